/*
 * Subclasses the Cocoa application to bootstrap the UI. It points java.library.path at the
 * bundle's Resources/Java folder and starts the MVC factory. It signals DataBackup that the UI is
 * ready before entering the event loop. Application-defined events go to the factory's next
 * processor instead of normal dispatch.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.foundation.NSBundle;
import com.qualatia.indelible.client.databackup.DataBackup;
import com.qualatia.indelible.client.databackup.MVCFactory;

public class DataBackupApp extends NSApplication
{

	public DataBackupApp()
	{
		String mainBundlePath = NSBundle.mainBundle().bundlePath();
		System.setProperty("java.library.path", mainBundlePath+"/Contents/Resources/Java");


		// The cast throws ClassCastException if the factory returned is not the Cocoa one.
		uiFactory = (CocoaMVCFactory)MVCFactory.getMVCFactory();
		uiFactory.doStartup(this);
	}
	public void run()
	{
		// uiReady runs before super.run() enters the event loop, which blocks.
		DataBackup.uiReady();
		super.run();
    }
	public void awakeFromNib()
    {
		System.out.println("DataBackupApp awakeFromNib called");
    }
	public void sendEvent(NSEvent eventToSend)
    {
		try
		{
			if (eventToSend.type() == NSEvent.ApplicationDefined)
			{
				// This special event is for handling UI processing
				uiFactory.runNextProcessor();
			}
			else
			{
				super.sendEvent(eventToSend);
			}
		}
		catch (Throwable t)
		{
			// Any Throwable is printed and swallowed so sendEvent returns normally.
			t.printStackTrace();
		}
    }
	CocoaMVCFactory uiFactory;
	

}
