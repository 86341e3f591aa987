/*
 * Shows one script slot as either a prompt panel or a ScriptDisplayView, switched with a
 * StackLayout so only one child is visible at a time. The prompt's button and file drops pass into
 * a ScriptDisplayController built with this view, and the controller holds the script and panel
 * number. setScriptFile throws away the old child view and builds a new one for each file. Call
 * setTarget before setScriptFile: bgColor is null until then, so a child created earlier keeps the
 * default background.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.AddRemoveEditTarget;
import com.qualatia.indelible.client.indelible3ui.ScriptDisplayController;
import com.qualatia.indelible.client.indelible3ui.ScriptDisplayViewIF;
import com.qualatia.indelible.client.indelible3ui.SingleScriptDisplayViewIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.RoundShadedButton;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.SingleRowComposite;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;
import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.scripting.Script;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DragDetectEvent;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Displays either a ScriptDisplayView (if a script is specified) or "Drag here..."
 */
public class SingleScriptDisplayView extends SingleRowComposite implements ScriptDisplayViewIF, AddRemoveEditTarget, SingleScriptDisplayViewIF
{
	/**
	 * The same instance is both the drop target's only transfer type and the type checked in each
	 * drag callback.
	 */
	private FileTransfer fileTransfer = FileTransfer.getInstance();
	private ScriptDisplayController controller;
	private ScriptDisplayView scriptView;
	private Composite emptyView;
	private StackLayout stackLayout;
	/**
	 * The two stripe colors come from the SWTResourceManager cache, so every instance shares the
	 * same Color objects.
	 */
	private static final Color kColor0 = SWTResourceManager.getColor(230, 230, 230);
	private static final Color kColor1 = SWTResourceManager.getColor(240, 240, 240);
	/**
	 * Created once and reused by every chooseFile call. SWT.MULTI allows multiple selection, but
	 * open() reports only the first chosen path.
	 */
	private FileDialog chooseDialog;
	private Color bgColor;
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public SingleScriptDisplayView(Composite parent, int style) {
		super(parent, style);
		// StackLayout draws only topControl, so emptyView and scriptView can both stay children
		// while one is shown.
		stackLayout = new StackLayout();
		setLayout(stackLayout);
		
		chooseDialog = new FileDialog(getShell(), SWT.SHEET|SWT.MULTI);
		
		emptyView = new Composite(this, SWT.NONE);
		emptyView.setLayout(new GridLayout(1, false));
		
		RoundShadedButton btnPushToSelect = new RoundShadedButton(emptyView, SWT.NONE);
		btnPushToSelect.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		btnPushToSelect.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kRegularSize12Pt, SWT.NORMAL));
		btnPushToSelect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addSelected();
			}
		});
		btnPushToSelect.setText(Internationalization.__("Push to select or drag a script file here to select"));
		// Registered on the prompt panel only, so drops are received only while that panel is the
		// top control.
		DropTarget dndTarget = new DropTarget(emptyView, DND.DROP_DEFAULT|DND.DROP_COPY|DND.DROP_MOVE);
		// Receive data in File format only
		Transfer[] types = new Transfer[] {fileTransfer};
		dndTarget.setTransfer(types);
		dndTarget.addDropListener (new DropTargetListener() {
			public void dragEnter(DropTargetEvent event) 
			{
				// DROP_DEFAULT means no modifier key is held; it becomes a copy when the source
				// allows copying and is refused otherwise.
				if (event.detail == DND.DROP_DEFAULT) 
				{
					if ((event.operations & DND.DROP_COPY) != 0) 
					{
						event.detail = DND.DROP_COPY;
					} else 
					{
						event.detail = DND.DROP_NONE;
					}
				}
				// Picks the first offered type that FileTransfer understands; setting
				// currentDataType is what makes drop() receive a String[] of paths.
				for (int i = 0; i < event.dataTypes.length; i++) 
				{
					if (fileTransfer.isSupportedType(event.dataTypes[i])) 
					{
						event.currentDataType = event.dataTypes[i];
						// files should only be copied
						if (event.detail != DND.DROP_COPY) 
						{
							event.detail = DND.DROP_NONE;
						}
						break;
					}
				}
			}
			public void dragOver(DropTargetEvent event) {
			}
			// Runs the same normalization again when the user changes modifier keys in the middle
			// of a drag.
			public void dragOperationChanged(DropTargetEvent event) 
			{
				if (event.detail == DND.DROP_DEFAULT) 
				{
					if ((event.operations & DND.DROP_COPY) != 0) 
					{
						event.detail = DND.DROP_COPY;
					} else 
					{
						event.detail = DND.DROP_NONE;
					}
				}
				// files should only be copied
				if (fileTransfer.isSupportedType(event.currentDataType)) 
				{
					if (event.detail != DND.DROP_COPY) 
					{
						event.detail = DND.DROP_NONE;
					}
				}
			}

			public void dragLeave(DropTargetEvent event) {
			}
			public void dropAccept(DropTargetEvent event) {	
			}
			
			public void drop(DropTargetEvent event) 
			{
				if (fileTransfer.isSupportedType(event.currentDataType)) 
				{
					String [] files = (String[])event.data;
					if (files != null && files.length > 0)
					{
						// Only the first path is used, so the other files in a multi-file drag are
						// ignored.
						String acceptFilePath = files[0];

						try 
						{
							// If the path cannot be resolved, an IOException is logged and the
							// drop has no effect.
							ClientFile acceptFile = SystemInfo.getSystemInfo().getClientFileForPath(acceptFilePath);
							
							DropTarget curTarget = (DropTarget)event.widget;
							fileDropped(acceptFile);
						} catch (IOException e) 
						{
							Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
						}	
					}
				}
			}
		});

		// The controller is built after emptyView exists; with scriptView null,
		// showScriptView(false) puts the prompt on top.
		controller = new ScriptDisplayController(this);
		scriptView = null;
		showScriptView(false);
	}
	
	/**
	 * Called when the select button is pushed
	 */
	@Override
	public void addSelected() 
	{
		controller.addButtonSelected();		
	}
	
	/**
	 * The low bit of panelNum picks the stripe: panels 0 and 2 get 230 gray, and 1 and 3 get 240.
	 * The child view gets this view as its target, so its remove and edit requests come back to
	 * removeSelected and editSelected.
	 */
	public void setTarget(AddRemoveEditTarget target, int panelNum)
	{
		controller.setTarget(target, panelNum);
		if ((panelNum & 0x01) == 0)
			bgColor = kColor0;
		else
			bgColor = kColor1;
		emptyView.setBackground(bgColor);
		if (scriptView != null)
		{
			scriptView.setBackground(bgColor);
			scriptView.setTarget(this, panelNum);
		}
	}

	public int getPanelNum()
	{
		return controller.getPanelNum();
	}

	/**
	 * Sets the currently displayed script
	 * @param model
	 */
	public void setScript(Script model)
	{
		controller.setScript(model);
	}
	
	/**
	 * A request to show the script falls back to the prompt while no script view exists.
	 */
	public void showScriptView(boolean show)
	{
		if (show && scriptView != null)
			stackLayout.topControl = scriptView;
		else
			stackLayout.topControl = emptyView;
		layout();
		shouldBeResized();
	}
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Filters by OS: AppleScript extensions on macOS, PowerShell and AutoHotkey on Windows, and no
	 * filter on other systems. Returns null when the dialog is cancelled or the path cannot be
	 * resolved.
	 */
	public ClientFile chooseFile() {
		switch(SystemInfo.getSystemInfo().getOSType())
		{
		case kMacOSX:
			chooseDialog.setFilterExtensions(new String [] {"*.scpt","*.applescript"});
			break;
		case kWindows:
			chooseDialog.setFilterExtensions(new String [] {"*.ps1","*.ahk"});
			break;
		default:
			break;
		}
		String selectedFile = chooseDialog.open();

		ClientFile returnFile = null;
		if (selectedFile != null)
		{
			try {
				returnFile = SystemInfo.getSystemInfo().getClientFileForPath(selectedFile);
			} catch (IOException e) {
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			}
		}
		return returnFile;
	}

	/**
	 * A null file brings the prompt back and disposes the child. Otherwise the old child is always
	 * disposed and a new one is built, so no listeners or state carry over. Its drag detection is
	 * forwarded so listeners on this row see drags that start on the child.
	 */
	public void setScriptFile(ClientFile scriptFile)
	{
		if (scriptFile == null)
		{
			stackLayout.topControl = emptyView;

			if (scriptView != null)
			{
				scriptView.dispose();
				scriptView = null;
			}
		}
		else
		{
			if (scriptView != null)
			{
				scriptView.dispose();
				scriptView = null;
			}
			scriptView = new ScriptDisplayView(this, SWT.NONE);
			scriptView.setScriptFile(scriptFile);
			scriptView.setBackground(bgColor);
			scriptView.setTarget(this, 0);
			scriptView.addDragDetectListener(new DragDetectListener(){
				@Override
				public void dragDetected(DragDetectEvent e) {
					subDragDetected(e);
				}
			});
			stackLayout.topControl = scriptView;
		}
		
		// The composite must be laid out again for the topControl change to appear.
		layout();
	}

	@Override
	public void setScriptName(String scriptName) 
	{
		if (scriptView != null)
			scriptView.setScriptName(scriptName);
	}

	@Override
	public int getMinimumHeight()
	{
		// Returns a fixed 80 pixels when no live child exists; otherwise it returns the child's
		// preferred height.
		if (scriptView == null || scriptView.isDisposed())
			return 80;
		return scriptView.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
	}

	@Override
	public void setArguments(String[] arguments) 
	{
		scriptView.setArguments(arguments);
	}

	@Override
	public Script getScript() 
	{
		return controller.getScript();
	}

	@Override
	public void addSelected(int targetNum) 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeSelected(int targetNum) 
	{
		controller.removeSelected();
	}

	@Override
	public void editSelected(int targetNum) 
	{
		controller.editSelected();
	}

	@Override
	public void subDragDetected(DragDetectEvent e)
	{
		// Fires SWT.DragDetect again on this composite with the same button, modifiers and
		// coordinates; the coordinates are copied unchanged.
		Event event = new Event();
		event.button = e.button;
		event.x = e.x;
		event.y = e.y;
		event.stateMask = e.stateMask;
		notifyListeners(SWT.DragDetect, event);		
	}
	
	public void fileDropped(ClientFile droppedFile)
	{
		controller.fileDropped(droppedFile);
	}
}
