// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSApplication): an event queue run by run() and by
// runModalForWindow() until stopModal/abortModal, sheet bookkeeping, and the shared instance
// (the first application object made). No nib files exist here, so loadNibNamed loads nothing.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSSelector;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class NSApplication extends NSResponder
{
	public static final int RunStoppedResponse = -1000;
	public static final int RunAbortedResponse = -1001;
	private static NSApplication sharedApplication;
	private LinkedBlockingDeque<NSEvent> eventQueue = new LinkedBlockingDeque<NSEvent>();
	private volatile NSWindow modalWindow;
	private volatile Integer modalStopCode;

	public NSApplication()
	{
		synchronized (NSApplication.class)
		{
			if (sharedApplication == null)
				sharedApplication = this;
		}
	}

	public static synchronized NSApplication sharedApplication()
	{
		if (sharedApplication == null)
			new NSApplication();
		return sharedApplication;
	}

	public static boolean loadNibNamed(String nibName, Object owner)
	{
		return false;
	}

	public void run()
	{
		while (true)
		{
			try
			{
				dispatch(eventQueue.take());
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	public void sendEvent(NSEvent event)
	{
	}

	/**
	 * Work the stand-in queued itself (a panel or alert ending) runs directly, as the bridge calls
	 * such delegates outside sendEvent; every other event goes to sendEvent.
	 */
	private void dispatch(NSEvent event)
	{
		if (event.work != null)
			event.work.run();
		else
			sendEvent(event);
	}

	public void postEvent(NSEvent event, boolean atStart)
	{
		if (atStart)
			eventQueue.addFirst(event);
		else
			eventQueue.addLast(event);
	}

	/**
	 * Queues a call of a delegate's selector, as the bridge does when a panel or alert ends.
	 */
	void postInvocation(final Object target, final NSSelector selector, final Object[] args)
	{
		NSEvent invocationEvent = new NSEvent(NSEvent.AppKitDefined);
		invocationEvent.work = new Runnable()
		{
			public void run()
			{
				invoke(target, selector, args);
			}
		};
		postEvent(invocationEvent, false);
	}

	static void invoke(Object target, NSSelector selector, Object[] args)
	{
		try
		{
			selector.invoke(target, args);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public int runModalForWindow(NSWindow theWindow)
	{
		NSWindow outerModalWindow = modalWindow;
		modalWindow = theWindow;
		modalStopCode = null;
		theWindow.orderFront(this);
		try
		{
			while (modalStopCode == null)
			{
				NSEvent nextEvent = eventQueue.poll(100, TimeUnit.MILLISECONDS);
				if (nextEvent != null)
					dispatch(nextEvent);
			}
			return modalStopCode;
		}
		catch (InterruptedException e)
		{
			return RunAbortedResponse;
		}
		finally
		{
			modalStopCode = null;
			modalWindow = outerModalWindow;
		}
	}

	public NSWindow modalWindow()
	{
		return modalWindow;
	}

	public void stopModal()
	{
		stopModalWithCode(RunStoppedResponse);
	}

	public void stopModalWithCode(int returnCode)
	{
		if (modalWindow != null)
			modalStopCode = returnCode;
	}

	public void abortModal()
	{
		stopModalWithCode(RunAbortedResponse);
	}

	public void endModalSession(NSModalSession session)
	{
	}

	public void beginSheet(NSWindow sheet, NSWindow docWindow, Object modalDelegate, NSSelector didEndSelector, Object contextInfo)
	{
		sheet.sheetParent = docWindow;
		sheet.sheetDelegate = modalDelegate;
		sheet.sheetDidEndSelector = didEndSelector;
		sheet.sheetContextInfo = contextInfo;
		docWindow.attachedSheet = sheet;
		sheet.orderFront(this);
	}

	public void endSheet(NSWindow sheet)
	{
		endSheet(sheet, 0);
	}

	public void endSheet(NSWindow sheet, int returnCode)
	{
		if (sheet.sheetParent != null && sheet.sheetParent.attachedSheet == sheet)
			sheet.sheetParent.attachedSheet = null;
		sheet.sheetParent = null;
		if (sheet.sheetDidEndSelector != null)
			invoke(sheet.sheetDelegate, sheet.sheetDidEndSelector, new Object[]{sheet, Integer.valueOf(returnCode), sheet.sheetContextInfo});
	}

	public void activateIgnoringOtherApps(boolean flag)
	{
	}

	public void terminate(Object sender)
	{
		System.exit(0);
	}
}
