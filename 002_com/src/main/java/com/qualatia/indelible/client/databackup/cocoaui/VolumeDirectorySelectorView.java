/*
 * Cocoa view for choosing a backup source volume or directory, either through an open panel or
 * through the file view, which gets this object as its client. Both routes hand a File to the
 * controller's acceptFile. The view listens to its model and, on any change, shows the selected
 * directory, or failing that the selected volume's root, in the icon view and the file view. The
 * constructor looks up the open panel's setCanCreateDirectories by reflection, so the view still
 * works where that method is absent.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.application.NSPanel;
import com.qualatia.indelible.client.databackup.DnDBrowserClientInterface;
import com.qualatia.indelible.client.databackup.VolumeDirectorySelectorController;
import com.qualatia.indelible.client.databackup.VolumeDirectorySelectorModel;
import com.qualatia.indelible.client.databackup.VolumeDirectorySelectorViewIF;
import com.qualatia.util.ClientFile;
import com.qualatia.util.Volume;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

public class VolumeDirectorySelectorView implements VolumeDirectorySelectorViewIF, PropertyChangeListener, DnDBrowserClientInterface
{
	// Connected directly to UI elements
	public FDImageView displayIcon;
	public NSButton clearButton;

	public FileView fileView;

	VolumeDirectorySelectorController controller = new VolumeDirectorySelectorController();
	VolumeDirectorySelectorModel model;
	
	/**
	 * Reflected NSOpenPanel.setCanCreateDirectories(boolean); it stays null when the lookup fails,
	 * and chooseDirectory then skips the call.
	 */
	Method setCanCreateDirectories;

	public VolumeDirectorySelectorView()
	{
		controller.setView(this);
		
		Class [] parameters = new Class[1];
		parameters[0] = boolean.class;
		try {
			// The NSOpenPanel class is loaded on first use and cached in the static field, so
			// later instances reuse it.
			setCanCreateDirectories = (nsOpenPanelClass == null ? 
					(nsOpenPanelClass = classForName("com.apple.cocoa.application.NSOpenPanel")) : nsOpenPanelClass).getMethod("setCanCreateDirectories", parameters);
		} catch (SecurityException e) {
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception SecurityException", e);
		} catch (NoSuchMethodException e) {
			// IF this call is not available, set it to null
			setCanCreateDirectories = null;
		} 
		
	}
	
	public void awakeFromNib()
	{
		// Runs from the nib loader after outlets such as fileView are connected, making this view
		// the file view's client.
		fileView.setClient(this, false);
	}

	public void selectButtonPushed(Object sender)
	{
		controller.selectButton_actionPerformed();
	}

	public void clearButtonPushed(Object sender)
	{
		controller.clearButton_actionPerformed();
	}
	
	public void chooseDirectory()
	{
		NSOpenPanel selectorDialog;

		selectorDialog = NSOpenPanel.openPanel();
		selectorDialog.setCanChooseDirectories(true);
		selectorDialog.setCanChooseFiles(false);
		// Lets the panel allow new folders where supported; invocation failures are only logged,
		// and the panel still opens.
		if (setCanCreateDirectories != null)
		{
			Object [] args = new Object[1];
			args[0] = Boolean.TRUE;
			try {
				setCanCreateDirectories.invoke(selectorDialog, args);
			} catch (IllegalArgumentException e) {
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception IllegalArgumentException", e);
			} catch (IllegalAccessException e) {
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception IllegalAccessException", e);
			} catch (InvocationTargetException e) {
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception InvocationTargetException", e);
			}
		}
		selectorDialog.setAllowsMultipleSelection(false);
		int returnCode = selectorDialog.runModal();
		// Only an OK result is passed on; the chosen path is wrapped in a File and the controller
		// decides whether to accept it.
		if (returnCode == NSPanel.OKButton)
		{
			String fileName = selectorDialog.filename();
			File selectedFile = new File(fileName);
			controller.acceptFile(selectedFile);
		}
	}

	public void setModel(VolumeDirectorySelectorModel newModel)
	{
		model = newModel;
		controller.setModel(model);

		// From here on, every property change on the model refreshes the display through
		// propertyChange.
		model.addPropertyChangeListener(this);
		displayIcon.setModel(model);
	}

	/**
	 * Ignores which property changed and re-reads the model: a directory wins over a volume, and
	 * when neither is set both views are cleared with null.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		Object newValue = model.getSelectedDirectory();
		if (newValue == null)
			newValue = model.getSelectedVolume();
		if (newValue == null)
		{
			displayIcon.setFile(null);
			fileView.setFile(null);
		}
		else
		{
			// A Volume is shown through its root ClientFile and a ClientFile is shown as it is; a
			// value of neither type leaves both views unchanged.
			if (newValue instanceof Volume)
			{
				Volume newVolume = (Volume)newValue;
				
				ClientFile volumeRoot = newVolume.getRoot();
				displayIcon.setFile(volumeRoot);
				fileView.setFile(volumeRoot);
			}
			if (newValue instanceof ClientFile)
			{
				ClientFile newFile = (ClientFile) newValue;
				newFile.getAbsolutePath();
				displayIcon.setFile(newFile);
				fileView.setFile(newFile);
			}
		}

	}

	/**
	 * Drop entry point from the file view; the controller's verdict is returned to the caller.
	 */
	public boolean acceptFile(File fileToAccept)
	{
		return controller.acceptFile(fileToAccept);
	}

	static Class nsOpenPanelClass;

	public void enableClearButton(boolean enable)
	{
		// The null check lets a nib without a clear button outlet still work.
		if (clearButton != null)
			clearButton.setEnabled(enable);
	}


	/**
	 * Turns a missing class into NoClassDefFoundError, an Error, so the constructor's catch blocks
	 * don't handle it.
	 */
	static Class classForName(String className)
	{
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
