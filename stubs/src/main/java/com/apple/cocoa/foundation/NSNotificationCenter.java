// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.foundation.NSNotificationCenter): delivers posted notifications to the
// observers registered for their name and object.
package com.apple.cocoa.foundation;

import java.util.ArrayList;

public class NSNotificationCenter extends NSObject
{
	private static NSNotificationCenter defaultCenter = new NSNotificationCenter();

	private static class Observer
	{
		Object observer;
		NSSelector selector;
		String name;
		Object object;
	}

	/**
	 * Registrations are never removed, since this stub offers no removeObserver as Cocoa's center
	 * does.
	 */
	private ArrayList<Observer> observers = new ArrayList<Observer>();

	public static NSNotificationCenter defaultCenter()
	{
		return defaultCenter;
	}

	public synchronized void addObserver(Object anObserver, NSSelector aSelector, String notificationName, Object anObject)
	{
		Observer newObserver = new Observer();
		newObserver.observer = anObserver;
		newObserver.selector = aSelector;
		newObserver.name = notificationName;
		newObserver.object = anObject;
		observers.add(newObserver);
	}

	public void postNotification(NSNotification notification)
	{
		ArrayList<Observer> toNotify = new ArrayList<Observer>();
		synchronized (this)
		{
			for (Observer curObserver : observers)
			{
				if ((curObserver.name == null || curObserver.name.equals(notification.name()))
						&& (curObserver.object == null || curObserver.object == notification.object()))
					toNotify.add(curObserver);
			}
		}
		for (Observer curObserver : toNotify)
		{
			try
			{
				curObserver.selector.invoke(curObserver.observer, new Object[]{notification});
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	}
}
