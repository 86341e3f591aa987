/*
 * Lists selected folders, files and volumes as a vertical stack of SingleDirectoryVolumeSelector
 * rows, always followed by one empty row. setDisplayList rebuilds every row from the controller's
 * list and registers each row as a file drop target. A drop or an add/remove press reaches the
 * controller together with the row's panel number. The controller writes results back through
 * setFile, which locates the row by that same number.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.AddRemoveEditTarget;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.MultipleDVSelectorController;
import com.qualatia.indelible.client.indelible3ui.MultipleDVSelectorModel;
import com.qualatia.indelible.client.indelible3ui.MultipleDVSelectorViewIF;
import com.qualatia.indelible.client.indelible3ui.SingleDirectoryVolumeSelectorIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ExpandingComposite;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FileList;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyVetoException;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

public class MultipleDVSelectorView extends ExpandingComposite<SingleDirectoryVolumeSelector> implements MultipleDVSelectorViewIF, AddRemoveEditTarget
{

	protected MultipleDVSelectorController controller;
	private MultipleDVSelectorModel model;
	private int selectedRowNum;
	private boolean addEnabled;
	public static Point startSize;
	private FileTransfer fileTransfer;
	
	public MultipleDVSelectorView(Composite parent, int style)
	{
		super(parent, style);
		// Rows in the stack are separated by a gap of 4.
		setComponentVerticalGap(4);
		controller = new MultipleDVSelectorController(this);
		// One FileTransfer instance is shared by every drop target this view creates.
		fileTransfer = FileTransfer.getInstance();
	}

	@Override
	protected void checkSubclass()
	{
	}

	@Override
	public Object chooseDirectoryOrFile()
	{
		// The factory returns null when nothing is chosen, and then null is returned. If the path
		// cannot be turned into a ClientFile, the IOException is logged and null is returned as
		// well.
		FilePath selectedFile = MVCFactory.getMVCFactory().openFileOrDirectory(null, null);
		ClientFile returnFile = null;
		if (selectedFile != null)
		{
			try
			{
				returnFile = SystemInfo.getSystemInfo().getClientFileForPath(selectedFile);
			} catch (IOException e)
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			}
		}
		return returnFile;
	}
	
	@Override
	public void setModel(MultipleDVSelectorModel model)
	{
		controller.setModel(model);
	}

	@Override
	public void enableAdd(boolean enable)
	{
		boolean oldEnabled = addEnabled;
		if (enable != oldEnabled)
		{
			addEnabled = enable;
		}
	}

	@Override
	public void enableRemove(boolean enable)
	{

	}

	@Override
	public synchronized void setDisplayList(Object[] displayList)
	{
		// startSize is static, so it holds the size of whichever instance was rebuilt most
		// recently.
		startSize = getSize();
		
		// Old rows are cleared first, so rebuilding never duplicates them.
		removeAll();
		for (int curObjectNum = 0; curObjectNum < displayList.length; curObjectNum++)
		{
			Object curObject = displayList[curObjectNum];
			// Elements that are neither a Volume nor a ClientFile give null and are skipped, but
			// curObjectNum still advances. For [Volume, String, ClientFile] the two rows get panel
			// numbers 0 and 2.
			SingleDirectoryVolumeSelector addMember = createMemberForObject(curObject);
			if (addMember != null)
			{
				addComposite(addMember);
				addMember.setMultipleDVSelectorViewParent(this);
				// When a row loses focus, this view re-lays out and packs itself, then re-fires
				// FocusOut so its own listeners see it.
				addMember.addListener(SWT.FocusOut, new Listener()
						{
							@Override
							public void handleEvent(Event event)
							{
								layout();
								pack();
								notifyListeners(SWT.FocusOut, event);
							}
						});
				addMember.setTarget(this);
				// The panel number is what removeSelected, fileDropped and setFile use to identify
				// the row.
				addMember.setPanelNum(curObjectNum);
				addDNDTarget(addMember);
			}
		}
		// The trailing empty row is added even for an empty list, so there is always a place to
		// add or drop an entry.
		addEmptyMember();
		
		shouldBeResized();
	}

	public SingleDirectoryVolumeSelector createMemberForObject(Object curObject)
	{
		SingleDirectoryVolumeSelector addMember = null;
		if (curObject instanceof Volume)
		{
			// A volume is shown through its root directory.
			addMember = new SingleDirectoryVolumeSelector(this, SWT.NONE, ((Volume)curObject).getRoot());
		}
		if (curObject instanceof ClientFile)
		{
			addMember = new SingleDirectoryVolumeSelector(this, SWT.NONE, (ClientFile)curObject);
		}
		return addMember;
	}

	public void addEmptyMember()
	{
		SingleDirectoryVolumeSelector emptyMember = new SingleDirectoryVolumeSelector(this, SWT.NONE, null);
		// The number equals the count of rows already added. After two filled rows the empty row
		// is panel 2.
		emptyMember.setPanelNum(displayMembers.size());
		emptyMember.setTarget(this);
		addDNDTarget(emptyMember);
		addComposite(emptyMember);
	}
	void addDNDTarget(SingleDirectoryVolumeSelector member)
	{
		// Copy, move and default operations are announced here, but the listener below narrows
		// every file drag to copy or none.
		DropTarget dndTarget = new DropTarget(member, DND.DROP_COPY|DND.DROP_MOVE|DND.DROP_DEFAULT);
		dndTarget.setTransfer(new Transfer[]{fileTransfer});
		dndTarget.addDropListener(new DropTargetListener(){

			@Override
			public void dragEnter(DropTargetEvent event) 
			{
				// A default operation becomes copy when the drag source allows copying, and
				// otherwise none.
				if (event.detail == DND.DROP_DEFAULT) {
					if ((event.operations & DND.DROP_COPY) != 0) {
						event.detail = DND.DROP_COPY;
					} else {
						event.detail = DND.DROP_NONE;
					}
				}

				// The first offered type that FileTransfer supports is chosen, and any operation
				// other than copy is refused for it.
				for (int i = 0; i < event.dataTypes.length; i++) {
					if (fileTransfer.isSupportedType(event.dataTypes[i])){
						event.currentDataType = event.dataTypes[i];
						// files should only be copied
						if (event.detail != DND.DROP_COPY) {
							event.detail = DND.DROP_NONE;
						}
						break;
					}
				}
			}

			@Override
			public void dragLeave(DropTargetEvent event) 
			{
			}

			@Override
			public void dragOperationChanged(DropTargetEvent event) 
			{
				// The same copy-only rule is applied again when the user changes the operation
				// mid-drag, for example with modifier keys.
				if (event.detail == DND.DROP_DEFAULT) {
					if ((event.operations & DND.DROP_COPY) != 0) {
						event.detail = DND.DROP_COPY;
					} else {
						event.detail = DND.DROP_NONE;
					}
				}

				// files should only be copied
				if (fileTransfer.isSupportedType(event.currentDataType)){
					if (event.detail != DND.DROP_COPY) {
						event.detail = DND.DROP_NONE;
					}
				}
			}

			@Override
			public void dragOver(DropTargetEvent event)
			{
			}

			@Override
			public void drop(DropTargetEvent event)
			{
				// Only the first path of a multi-file drop is used, and a null or empty array is
				// ignored.
				if (fileTransfer.isSupportedType(event.currentDataType)) 
				{
					String[] files = (String[]) event.data;
					if (files != null && files.length > 0)
					{
						String acceptFilePath = files[0];
						try
						{
							ClientFile acceptFile = SystemInfo.getSystemInfo().getClientFileForPath(acceptFilePath);

							// event.widget is the DropTarget itself, so its control gives the row
							// that received the drop.
							DropTarget curTarget = (DropTarget) event.widget;
							fileDropped(curTarget.getControl(), acceptFile);
						} catch (IOException e)
						{
							Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
						}
					}
				}
			}

			@Override
			public void dropAccept(DropTargetEvent event)
			{
			}

		});
	}
	@Override
	public void removeSelected(int targetNum)
	{
		controller.removeRow(targetNum);
	}

	@Override
	public void addSelected(int targetNum)
	{
		// targetNum is not passed on; the controller's addSelected takes no row number.
		controller.addSelected();		
	}

	@Override
	public void editSelected(int targetNum)
	{
	
	}
	
	@Override
	public void showBadFileDialog(String message)
	{
		// Shows a warning with a localized title and an OK button, attached to this view's shell.
		MVCFactory.getMVCFactory().runWarningAlertSheet(Internationalization.__("Invalid file/folder/volume selection"), message, Internationalization.__("OK"), null, getShell());
	}

	public void fileDropped(Widget target, ClientFile droppedFile)
	{
		// Drops on any other widget are ignored.
		if (target instanceof SingleDirectoryVolumeSelector)
		{
			SingleDirectoryVolumeSelectorIF selector = (SingleDirectoryVolumeSelectorIF) target;
			int panelNum = selector.getPanelNum();
			controller.fileDropped(panelNum, selector, droppedFile);			
		}
	}

	@Override
	public void setFile(int panelNum, ClientFile droppedFile) throws PropertyVetoException
	{
		// panelNum indexes displayMembers, matching the numbers set by setDisplayList and
		// addEmptyMember.
		SingleDirectoryVolumeSelectorIF panel = displayMembers.get(panelNum);
		panel.setFile(droppedFile);
	}
	
	@Override
	public void setFileList(int panelNum, FileList droppedFileList) throws PropertyVetoException
	{
		throw new UnsupportedOperationException();
	}
}
