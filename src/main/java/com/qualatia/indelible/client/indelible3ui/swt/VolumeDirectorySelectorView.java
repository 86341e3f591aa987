/*
 * Wraps a single directory or volume selector in a composite it fills, and serves as the view half
 * of a controller pair. Button actions and dropped files are handed to the controller, while the
 * view interface methods update the selector or ask the user for a choice. The model arrives
 * through setModel, which also passes it to the controller. Dragged files are accepted only as
 * copies, and a drop passes on just the first file. Losing focus in the inner selector is
 * announced again as this composite's own FocusOut.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.AddRemoveEditTarget;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.VolumeDirectorySelectorController;
import com.qualatia.indelible.client.indelible3ui.VolumeDirectorySelectorModel;
import com.qualatia.indelible.client.indelible3ui.VolumeDirectorySelectorViewIF;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

public class VolumeDirectorySelectorView extends Composite implements
		VolumeDirectorySelectorViewIF, AddRemoveEditTarget 
{
	private VolumeDirectorySelectorModel model;
	private VolumeDirectorySelectorController controller;
	private SingleDirectoryVolumeSelector volumeDirectoryView;
	private FileTransfer fileTransfer = FileTransfer.getInstance();

	/**
	 * Create the composite.
	 *
	 * @param parent
	 * @param style
	 */
	public VolumeDirectorySelectorView(Composite parent, int style) 
	{
		super(parent, style);
		// The controller is created before any child, so it exists when the selector or the drop
		// handler first calls into this view. It has no model until setModel is called.
		controller = new VolumeDirectorySelectorController(this);
		FormLayout formLayout = new FormLayout();
		setLayout(formLayout);
		
		volumeDirectoryView = new SingleDirectoryVolumeSelector(this, SWT.NONE, null);
		FormData fd_volumeDirectoryView = new FormData();
		fd_volumeDirectoryView.bottom = new FormAttachment(100);
		fd_volumeDirectoryView.right = new FormAttachment(100);
		fd_volumeDirectoryView.top = new FormAttachment(0);
		fd_volumeDirectoryView.left = new FormAttachment(0);
		// This view is passed as the selector's target; addSelected and removeSelected at the end
		// of the class forward those actions to the controller.
		volumeDirectoryView.setTarget(this);
		volumeDirectoryView.setLayoutData(fd_volumeDirectoryView);
		volumeDirectoryView.addListener(SWT.FocusOut, new Listener() {
			
			@Override
			public void handleEvent(Event event) 
			{
				// Lays out again first, then forwards the same event, so listeners on this
				// composite hear the focus loss and not only those on the inner selector.
				layout();
				notifyListeners(SWT.FocusOut, event);
			}
		});

		DropTarget dndTarget = new DropTarget(volumeDirectoryView, 
				DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY );
		dndTarget.setTransfer(new Transfer[] { fileTransfer });

		dndTarget.addDropListener( new DropTargetListener()
		{

			public void dragEnter( DropTargetEvent event )
			{
				// DROP_DEFAULT becomes a copy when the source allows it, and otherwise the drop is
				// refused.
				if ( event.detail == DND.DROP_DEFAULT )
				{
					if ( ( event.operations & DND.DROP_COPY ) != 0 )
					{
					      event.detail = DND.DROP_COPY;
					}
					else
					{
						event.detail = DND.DROP_NONE;
					}
				}

				// Will accept files only.
				for( int i = 0; i < event.dataTypes.length; i++ )
				{
					if ( fileTransfer.isSupportedType( event.dataTypes[i] ) )
					{
						event.currentDataType = event.dataTypes[i];
					      // Once a file type is found, any operation other than copy, such as a
					      // move the user chose, becomes no drop. The first supported type is
					      // taken and the loop stops.
					      if ( event.detail != DND.DROP_COPY )
					      {
					        event.detail = DND.DROP_NONE;
					      }
						break;
					}
				}

			}

			public void dragLeave( DropTargetEvent event )
			{
			}

			public void dragOperationChanged( DropTargetEvent event )
			{
				if ( event.detail == DND.DROP_DEFAULT )
				{
					if ( ( event.operations & DND.DROP_COPY ) != 0 )
					{
					      event.detail = DND.DROP_COPY;
					}
					else
					{
						event.detail = DND.DROP_NONE;
					}
				}


				// Repeats the copy-only rule when the user changes the drag operation partway
				// through, for example with modifier keys.
				if ( fileTransfer.isSupportedType( event.currentDataType ) )
				{
					if ( event.detail != DND.DROP_COPY )
					{
						event.detail = DND.DROP_NONE;
					}
				}
			}

			public void dragOver( DropTargetEvent event )
			{
			}

			public void drop( DropTargetEvent event )
			{
				if ( fileTransfer.isSupportedType( event.currentDataType ) )
				{
					String[] files = (String[])event.data;
					// A missing or empty list is ignored. With several files only files[0] is
					// used, so dropping three folders selects the first.
					if (files == null || files.length <= 0)
						return;
					String acceptFilePath = files[0]; 
					try
					{
						ClientFile acceptFile = SystemInfo.getSystemInfo().getClientFileForPath(acceptFilePath);
						// event.widget is the DropTarget, so getControl returns the selector it
						// was built on, which fileDropped checks.
						DropTarget curTarget = (DropTarget) event.widget;
						fileDropped(curTarget.getControl(), acceptFile);
					}
					catch (IOException e) 
					{
						// A path that cannot become a ClientFile is logged, and nothing is passed
						// on.
						Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
					}
				}
			}

			public void dropAccept( DropTargetEvent event )
			{
			}

		}

		);
	}

	
	   public void fileDropped(Widget target, ClientFile droppedFile)
	    {
	       // Only drops on the inner selector reach the controller; drops on any other widget are
	       // ignored.
	       if (target instanceof SingleDirectoryVolumeSelector)
	       {
	    	   controller.acceptFile(droppedFile);
	       }
	    }	

	@Override
	protected void checkSubclass() 
	{
	}

	@Override
	public void setModel(VolumeDirectorySelectorModel model) 
	{
		this.model = model;
		controller.setModel(model);
	}

	@Override
	public void setFile(ClientFile displayFile) 
	{
		volumeDirectoryView.setFile(displayFile);
	}
	
	@Override
	public void showBadFileDialog(String message) {
		MVCFactory.getMVCFactory().runWarningAlertSheet(Internationalization.__("Invalid file/folder/volume selection"), 
				message, Internationalization.__("OK"), null, getShell());
	}

	@Override
	public void enableClearButton(boolean enable) 
	{
		volumeDirectoryView.showClearButton(enable);
		
	}

	@Override
	public ClientFile chooseDirectoryOrFile() 
	{
		FilePath selectedFile = MVCFactory.getMVCFactory().openFileOrDirectory(null, null);
		ClientFile returnFile = null;
		// A cancelled dialog (null) or a failed conversion both return null to the caller.
		if (selectedFile != null)
		{
			try 
			{
				returnFile = SystemInfo.getSystemInfo().getClientFileForPath(selectedFile);
			}
			catch (IOException e) 
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			}

		}
			return returnFile;
	}

	@Override
	public void addSelected(int targetNum) 
	{
		// targetNum is not used. Add and remove map to the controller's select and clear buttons,
		// and edit does nothing.
		controller.selectButtonPushed();
	}

	@Override
	public void removeSelected(int targetNum) 
	{
		controller.clearButtonPushed();
	}

	@Override
	public void editSelected(int targetNum) 
	{
		
	}
}
