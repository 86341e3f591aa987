/*
 * Fills the native About window for the Cocoa UI: a controller created in the constructor is bound
 * to this view and pushes licence, user, serial and version details through the setters, each of
 * which forwards straight to the native view. After the nib loads, awakeFromNib sets the vendor
 * name and window title from vendor properties. show runs the controller's init before the native
 * window appears, and setModel hands the same model to the controller.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.databackup.AboutBoxController;
import com.qualatia.indelible.client.databackup.AboutBoxModel;
import com.qualatia.indelible.client.databackup.AboutBoxViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.AboutBoxNativeView;

import java.text.MessageFormat;

import org.apache.log4j.Logger;

public class AboutBoxView implements AboutBoxViewIF
{
	AboutBoxModel	model;
	AboutBoxController	controller;
	Logger	logger = Logger.getLogger(AboutBoxView.class);
	MessageFormat machinesLicensedFormatter;
	AboutBoxNativeView nativeView;
	
	/**
	 * This sets up the controller.
	 */
	public AboutBoxView(AboutBoxNativeView nativeView)
	{
		this.nativeView = nativeView;
		controller = new AboutBoxController(this);
		machinesLicensedFormatter = new MessageFormat(Messages.getString("AboutBoxView.0")); //$NON-NLS-1$
	}
	
	public void awakeFromNib()
	{
		
		nativeView.setVendorName(VendorProperties.getVendorName());
		nativeView.setTitle("About "+VendorProperties.getAppTitle());
	}
	
	public void show()
	{
		controller.init();
		nativeView.show();
	}
	
	
	public void setCompanyName(String companyName)
	{
		nativeView.setCompanyName(companyName);
	}
	
	public void setUserName(String userName)
	{
		nativeView.setUserName(userName);
	}
	
	public void setSerialNumberStr(String serialNumber)
	{
		nativeView.setSerialNumberStr(serialNumber);
	}
	
	/**
	 * Picks one of three messages: a negative count and a count of exactly 1 each get a fixed
	 * string, and any other count, including 0, goes through the formatter, so 5 yields the
	 * "AboutBoxView.0" pattern with 5 as its argument.
	 */
	public void setNumCopiesLicensed(int numCopiesLicensed)
	{
		if (numCopiesLicensed < 0)
			nativeView.setCopiesLicensedMsg(Messages.getString("AboutBoxView.1")); //$NON-NLS-1$
		else if (numCopiesLicensed == 1)
			nativeView.setCopiesLicensedMsg(Messages.getString("AboutBoxView.2")); //$NON-NLS-1$
		else
			nativeView.setCopiesLicensedMsg(machinesLicensedFormatter.format(new Object[]{new Integer(numCopiesLicensed)}));
	}
	
	public void showDemoLicense(boolean showDemo)
	{
	}
	
	public void setModel(AboutBoxModel newModel)
	{
		model = newModel;
		controller.setModel(model);
	}
	
	public void setVersionDisplay(String newVersionDisplay)
	{
		nativeView.setVersionDisplay(newVersionDisplay);
	}
}
