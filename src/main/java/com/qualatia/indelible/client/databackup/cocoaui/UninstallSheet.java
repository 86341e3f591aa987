/*
 * Java side of the uninstall sheet. The constructor pairs an UninstallerController with a native
 * view. Remove and cancel presses go to the controller, which drives progress, buttons and text
 * through the ViewIF methods until it calls dismiss. show fills in the info text, displays the
 * sheet and then returns whatever code dismiss stored.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.databackup.UninstallerController;
import com.qualatia.indelible.client.databackup.UninstallerModel;
import com.qualatia.indelible.client.databackup.UninstallerViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.CocoaNativeObjectBase;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.UninstallerNativeView;

import java.text.MessageFormat;

public class UninstallSheet implements UninstallerViewIF
{

	/**
	 * Written by dismiss and read by show; it stays 0 if dismiss has not run by the time
	 * nativeView.show returns.
	 */
	private int returnCode;
	private UninstallerNativeView nativeView;
	
	private UninstallerController controller;
	
	
	public UninstallSheet()
	{
		controller = new UninstallerController(this);
		nativeView = new UninstallerNativeView(this);
	} 
	
	public int show(CocoaNativeObjectBase parent)
	{
		// The application title is passed as argument {0} of the localized message.
		setInfoText(MessageFormat.format(Messages.getString("UninstallSheet.UninstallMessage"), VendorProperties.getAppTitle()));
		nativeView.show(parent);
		return returnCode;
	}
	@Override
	public void setProgressNumber(int intValue)
	{
		nativeView.setProgressNumber(intValue);
	}

	@Override
	public void setProgressText(String newValue)
	{
		nativeView.setProgressText(newValue);
	}

	public void setModel(UninstallerModel uninstallerModel)
	{
		controller.setModel(uninstallerModel);
	}

	public void removePressed()
	{
		controller.removePressed();
	}

	public void cancelPressed()
	{
		controller.cancelPressed();
	}

	@Override
	public void dismiss(int dismissCode)
	{
		nativeView.dismiss();
		returnCode = dismissCode;
	}

	@Override
	public void enableCancelButton(boolean enable)
	{
		nativeView.enableCancelButton(enable);
	}

	@Override
	public void enableRemoveButton(boolean enable)
	{
		nativeView.enableRemoveButton(enable);
	}

	@Override
	public void setInfoText(String infoText)
	{
		nativeView.setInfoText(infoText);
	}

}
