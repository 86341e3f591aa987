/*
 * View for choosing a volume or directory, either through an open panel or by dropping files on a
 * FileView. Every choice goes to a VolumeDirectorySelectorController, which then updates the view
 * through setFile and the enable methods. The constructor links the controller to this view and
 * looks up NSOpenPanel's setCanCreateDirectories by reflection. awakeFromNib registers this view
 * as the file view's drop client and wraps both buttons in TexturedButtonCompatibility. Null
 * checks let displayIcon and the two buttons be absent for setModel, setFile and the enable
 * methods.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.application.NSPanel;
import com.qualatia.indelible.client.databackup.DnDBrowserClientInterface;
import com.qualatia.indelible.client.databackup.MVCFactory;
import com.qualatia.indelible.client.databackup.VolumeDirectorySelectorController;
import com.qualatia.indelible.client.databackup.VolumeDirectorySelectorModel;
import com.qualatia.indelible.client.databackup.VolumeDirectorySelectorViewIF;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FileList;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

public class VolumeDirectorySelectorView implements VolumeDirectorySelectorViewIF, DnDBrowserClientInterface
{
	public FDImageView displayIcon;
	public FileView fileView;
	public NSButton clearButton;
	public NSButton selectButton;
	/**
	 * These fields are never read; the compatibility objects do all their work in their
	 * constructors.
	 */
	private TexturedButtonCompatibility clearButtonCompat, selectButtonCompat;
	
	/**
	 * Null when NSOpenPanel has no such method, in which case chooseDirectory skips the call; the
	 * reflective lookup keeps this class from naming the method directly.
	 */
	Method setCanCreateDirectories;

	VolumeDirectorySelectorController controller = new VolumeDirectorySelectorController();
	VolumeDirectorySelectorModel model;
	
	public void awakeFromNib()
	{
		// Routes drops on the file view to acceptFile and acceptFileList here, which forward to
		// the controller.
		fileView.setClient(this, false);
		clearButtonCompat = new TexturedButtonCompatibility(clearButton);
		selectButtonCompat = new TexturedButtonCompatibility(selectButton);
	}
	
	public VolumeDirectorySelectorView()
	{
		controller.setView(this);
		Class [] parameters = new Class [] {boolean.class};
		try
        {
			setCanCreateDirectories = NSOpenPanel.class.getMethod("setCanCreateDirectories", parameters);
        } catch (SecurityException e)
        {
        	Logger exceptionLogger = Logger.getLogger(getClass());
        	exceptionLogger.error("Caught exception SecurityException", e);
        } 
        catch (NoSuchMethodException e)
        {
        	// A SecurityException also leaves the field null, since it is never assigned in that
        	// branch, but the error is logged first.
        	setCanCreateDirectories = null;
        }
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
		// Reflection failures are logged and the panel still runs, just without folder creation
		// turned on.
		if (setCanCreateDirectories != null)
		{
			Object[] args = new Object[] {Boolean.TRUE};
			try
            {
				setCanCreateDirectories.invoke(selectorDialog, args);
            } catch (IllegalArgumentException e)
            {
            	Logger exceptionLogger = Logger.getLogger(getClass());
            	exceptionLogger.error("Caught exception IllegalArgumentException", e);
            } catch (IllegalAccessException e)
            {
            	Logger exceptionLogger = Logger.getLogger(getClass());
            	exceptionLogger.error("Caught exception IllegalAccessException", e);
            } catch (InvocationTargetException e)
            {
            	Logger exceptionLogger = Logger.getLogger(getClass());
            	exceptionLogger.error("Caught exception InvocationTargetException", e);
            }
		}
        selectorDialog.setAllowsMultipleSelection(false);
		int returnCode = selectorDialog.runModal();
		// Only the OK result is acted on. With single selection, filename gives the one chosen
		// path, and the controller's accept result is not checked here.
		if (returnCode == NSPanel.OKButton)
		{
			String filename = selectorDialog.filename();
			File selectedFile = new File(filename);
			controller.acceptFile(selectedFile);
		}
	}

	@Override
	public void setModel(VolumeDirectorySelectorModel newModel)
	{
		model = newModel;
		controller.setModel(model);
		// The icon shares the controller's model when that outlet is connected.
		if (displayIcon != null)
			displayIcon.setModel(model);
	}
	
	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.DnDBrowserClientInterface#acceptFile(java.io.File)
	 */
	public boolean acceptFile(File fileToAccept)
	{
		return controller.acceptFile(fileToAccept);
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.DnDBrowserClientInterface#acceptFileList(com.qualatia.util.FileList)
	 */
	public boolean acceptFileList(FileList fileListToAccept)
	{
		return controller.acceptFileList(fileListToAccept);
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.VolumeDirectorySelectorViewIF#enableClearButton(boolean)
	 */
	@Override
	public void enableClearButton(boolean enable)
	{
		if (clearButton != null)
			clearButton.setEnabled(enable);
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.VolumeDirectorySelectorViewIF#enableSelectButton(boolean)
	 */
	@Override
	public void enableSelectButton(boolean enable)
	{
		if (selectButton != null)
			selectButton.setEnabled(enable);
		
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.VolumeDirectorySelectorViewIF#setFile(com.qualatia.util.ClientFile)
	 */
	@Override
	public void setFile(ClientFile newDisplayFile)
	{
		if (displayIcon != null)
			displayIcon.setFile(newDisplayFile);
		fileView.setFile(newDisplayFile);
	}
    
    public void showBadFileDialog(String message)
    {
		((CocoaMVCFactory) MVCFactory.getMVCFactory()).runCriticalAlertSheet("", message, 
                Messages.getString("MainView.OK"), "", "", clearButton.window());

    }
}
