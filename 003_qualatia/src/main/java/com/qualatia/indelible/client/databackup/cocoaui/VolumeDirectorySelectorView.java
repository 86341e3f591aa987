/*
 * Connects a native directory-selector widget to a VolumeDirectorySelectorController. The
 * constructor creates the controller and registers itself as its view. awakeFromNib pulls the file
 * view and the optional icon view out of the native view. Button presses, directory choices and
 * accepted files are passed on to the controller, which answers through the ViewIF methods to
 * enable buttons, show the chosen file or raise an alert. fileView stays null until awakeFromNib,
 * so setFile throws if called before it. The icon only receives a model when setModel runs after
 * awakeFromNib.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.DnDBrowserClientInterface;
import com.qualatia.indelible.client.databackup.MVCFactory;
import com.qualatia.indelible.client.databackup.VolumeDirectorySelectorController;
import com.qualatia.indelible.client.databackup.VolumeDirectorySelectorModel;
import com.qualatia.indelible.client.databackup.VolumeDirectorySelectorViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.FDImageNativeView;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.FileNativeView;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.VolumeDirectorySelectorNativeView;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FileList;

import java.io.File;

public class VolumeDirectorySelectorView implements VolumeDirectorySelectorViewIF, DnDBrowserClientInterface
{
	/**
	 * Null when the native view has no image view; every use of it checks for that.
	 */
	public FDImageView displayIcon;
	public FileView fileView;
	VolumeDirectorySelectorNativeView nativeView;
	VolumeDirectorySelectorController controller;
	VolumeDirectorySelectorModel model;
	
	
	public VolumeDirectorySelectorView(VolumeDirectorySelectorNativeView nativeView)
	{
		this.nativeView = nativeView;
		controller = new VolumeDirectorySelectorController();
		controller.setView(this);
	}
	
	public void awakeFromNib()
	{
		// We need to pull the native components out...
		FileNativeView fileNativeView = nativeView.getFileNativeView();
		fileView = fileNativeView.getFileView();
		
		// Registers this object, which implements DnDBrowserClientInterface, as the file view's
		// client.
		fileView.setClient(this, false);
		
		FDImageNativeView nativeIcon = nativeView.getFDImageNativeView();
		if (nativeIcon != null)
			displayIcon = nativeIcon.getFDImageView();
		else
			displayIcon = null;
		
	}
	
	public void selectButtonPressed()
	{
		controller.selectButtonPushed();
	}
	
	public void clearButtonPressed()
	{
		controller.clearButtonPushed();
	}
	public void chooseDirectory()
	{
		String filePath = nativeView.chooseDirectory();
		// A null path from the native chooser leaves the controller untouched.
		if (filePath != null)
		{
			File selectedFile = new File(filePath);
			controller.acceptFile(selectedFile);
		}
	}

	@Override
	public void setModel(VolumeDirectorySelectorModel newModel)
	{
		model = newModel;
		controller.setModel(model);
        if (displayIcon != null)
            displayIcon.setModel(model);
	}

	@Override
	public boolean acceptFile(File fileToAccept)
	{
		return controller.acceptFile(fileToAccept);
	}

	@Override
	public boolean acceptFileList(FileList fileListToAccept)
	{
		return controller.acceptFileList(fileListToAccept);
	}

	@Override
	public void enableClearButton(boolean enable)
	{
		nativeView.enableClearButton(enable);
	}

	@Override
	public void enableSelectButton(boolean enable)
	{
		nativeView.enableSelectButton(enable);
	}

	@Override
	public void setFile(ClientFile newDisplayFile)
	{
        if (displayIcon != null)
            displayIcon.setFile(newDisplayFile);
        fileView.setFile(newDisplayFile);
	}

    public void showBadFileDialog(String message)
    {
        // The cast assumes the active factory is the Cocoa one; any other factory type throws
        // ClassCastException here.
        CocoaMVCFactory factory = (CocoaMVCFactory)MVCFactory.getMVCFactory();
        factory.runCriticalAlertSheet("", message, Messages.getString("MainView.OK"), "", "", nativeView);
    }
}
