package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.DnDBrowser;

/**
 * Native side of the drag and drop file browser.  Dropped files are passed on to the Java DnDBrowser.
 */
public class DnDNativeBrowser extends CocoaNativeObjectBase
{
	DnDBrowser browser;
	
    public DnDNativeBrowser()
    {
        browser = new DnDBrowser(this);
    }

	/**
	 * The dropped file name is forwarded as received, with no null or empty check in this class.
	 */
	public void acceptFile(String fileName)
    {
    	browser.acceptFile(fileName);
    }
    public native void setAcceptMultiple(boolean acceptMultiple);
	public native void loadColumnZero();
	public DnDBrowser getBrowser()
	{
		return(browser);
	}
}
