/*
 * An NSApplication subclass that starts the Cocoa front end and runs its event loop. The
 * constructor sets the library path and runs the factory's startup, and run() then reports the UI
 * as ready, installs the factory as the SystemInfo dispatcher and enters the loop. Work that the
 * factory queues is drained in sendEvent, either on an application-defined event or on the first
 * event after a modal session or sheet ends. The menu actions for duplicating, deleting and
 * renaming sets, and menu validation, go to the set management view when its window is key,
 * otherwise to the main screen.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSModalSession;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application._NSObsoleteMenuItemProtocol;
import com.apple.cocoa.foundation.NSBundle;
import com.qualatia.indelible.client.databackup.DataBackup;
import com.qualatia.indelible.client.databackup.MVCFactory;
import com.qualatia.util.SystemInfo;

public class DataBackupApp extends NSApplication {

	private static final long serialVersionUID = 3043845089905191006L;
	/**
	 * Cast from the generic factory, so a factory of another type fails here with a
	 * ClassCastException; the constructor calls its doStartup before run() is ever reached.
	 */
	CocoaMVCFactory uiFactory;
	/**
	 * A one-shot flag: each modal or sheet ending sets it, and sendEvent clears it when it drains
	 * the queue.
	 */
	private boolean runDeferredNow = false;
	
	public DataBackupApp()
	{
		String bundlePath = NSBundle.mainBundle().bundlePath();
		// Points the library path at the bundle's Contents/Resources/Java folder.
		System.setProperty("java.library.path", bundlePath + "/Contents/Resources/Java");
		uiFactory = (CocoaMVCFactory)MVCFactory.getMVCFactory();
		uiFactory.doStartup(this);
	}

	/**
	 * Called when the UI is ready and it's OK to launch the rest of the program
	 */
	public void run()
	{
		// These steps have to come before super.run(), which runs the Cocoa event loop and does
		// not return until the loop stops.
		DataBackup.uiReady();
		SystemInfo.getSystemInfo().setDispatcher(uiFactory);
		super.run();
	}
	
	public void awakeFromNib(){
		
	}

	
	public void sendEvent(NSEvent event)
	{
		try{
			// An application-defined event, or the first event after a modal session or sheet
			// ends, drains the queued work; an application-defined event is not passed to super.
			boolean appDefined = event.type() == NSEvent.ApplicationDefined;
			if (runDeferredNow || appDefined)
			{
				// The flag is cleared before draining, so only the next event after a modal ending
				// triggers the drain, not every later event.
				runDeferredNow = false;
				runDeferredEvents();
			}
			if (!appDefined)
				super.sendEvent(event);
		}catch (Throwable t)
		{
			// The Throwable is printed and swallowed so that one failing event or queued processor
			// does not end the event loop.
			t.printStackTrace();
		}
	}
	
	void runDeferredEvents()
	{
		// Calls runNextProcessor until it returns false; the body is empty because each call does
		// one unit of work.
		while(uiFactory.runNextProcessor())
		{
		
		}
	}
	
	public boolean isModal()
	{
		// Modal if the application has a modal window or the main screen's window has a sheet
		// attached; either alone is enough.
		NSWindow modalWindow = modalWindow();
		NSWindow modalSheet = uiFactory.mainScreen.window.attachedSheet();	// Check if there is attached modal sheet
		return modalWindow != null || modalSheet != null;
	}
	public void abortModal()
	{
		// This and the other modal and sheet overrides call super first, then set the flag so the
		// next event drains work held back while the modal was up.
		super.abortModal();
		runDeferredNow = true;
	}
	public void stopModal() {
		super.stopModal();
		runDeferredNow = true;
	}
	public void stopModalWithCode(int returnCode) {
		super.stopModalWithCode(returnCode);
		runDeferredNow = true;
	}
	public void endModalSession(NSModalSession modalSession) {
		super.endModalSession(modalSession);
		runDeferredNow = true;
	}
	public void endSheet(NSWindow sheet,
			int returnCode) {
		super.endSheet(sheet, returnCode);
		runDeferredNow = true;
	}
	public void endSheet(NSWindow sheet) {
		super.endSheet(sheet);
		runDeferredNow = true;
	}


	public void duplicateSetSelected(Object sender) {
		// The same key-window test is used by all three actions and by validateMenuItem, so a menu
		// item is enabled by the view that will also handle it.
		if (uiFactory.backupSetManagementView.window != null && uiFactory.backupSetManagementView.window.isKeyWindow())
			uiFactory.backupSetManagementView.duplicateBackupSetPressed(sender);
		else
			uiFactory.mainScreen.duplicateSetPressed(sender);
	}

	public void deleteSetSelected(Object sender) {
		if (uiFactory.backupSetManagementView.window != null && uiFactory.backupSetManagementView.window.isKeyWindow())
			uiFactory.backupSetManagementView.deleteBackupSetPressed(sender);
		else
			uiFactory.mainScreen.deleteSetPressed(sender);
	}

	public void renameSetSelected(Object sender)
	{
		if (uiFactory.backupSetManagementView.window != null && uiFactory.backupSetManagementView.window.isKeyWindow())
			uiFactory.backupSetManagementView.renameBackupSetPressed(sender);
		else
			uiFactory.mainScreen.renameSetPressed(sender);
	}
	
	public boolean validateMenuItem(_NSObsoleteMenuItemProtocol item)
	{
		if (uiFactory.backupSetManagementView.window != null && uiFactory.backupSetManagementView.window.isKeyWindow())
			return uiFactory.backupSetManagementView.validateMenuItem(item);
		else
			return uiFactory.mainScreen.validateMenuItem(item);
	}
	
	public void terminate(Object sender)
	{
		// Runs the program's exit preparation before super.terminate, which normally ends the
		// process.
		DataBackup.prepareToExit();
		super.terminate(sender);
	}
}
