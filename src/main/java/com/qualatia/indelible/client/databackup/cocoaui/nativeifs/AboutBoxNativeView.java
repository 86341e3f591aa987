/*
 * Native-backed about box. The constructor creates the AboutBoxView bound to this object,
 * awakeFromNib is handed on to it, and the native setters fill in the vendor, title, user,
 * serial-number, licence and version text.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.AboutBoxView;

public class AboutBoxNativeView extends CocoaNativeObjectBase
{
	AboutBoxView javaView;
	public AboutBoxNativeView()
	{
		javaView = new AboutBoxView(this);
	}
	
	public AboutBoxView getAboutBoxView()
	{
		return javaView;
	}
	
	public void awakeFromNib()
	{
		javaView.awakeFromNib();
	}
	public native void setVendorName(String vendorName);
	public native void setTitle(String title);
	public native void show();
	public native void setCompanyName(String companyName);
	public native void setUserName(String userName);
	public native void setSerialNumberStr(String serialNumberStr);
	public native void setCopiesLicensedMsg(String copiesLicensedMsg);
	public native void setVersionDisplay(String versionDisplay);
}
