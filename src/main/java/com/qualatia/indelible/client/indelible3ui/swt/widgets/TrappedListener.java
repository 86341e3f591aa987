package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import com.qualatia.util.logging.ErrorLogMessage;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * handleEvent is final; subclasses implement trappedHandleEvent. Any Throwable it throws,
 * including Errors, is logged and swallowed.
 */
public abstract class TrappedListener implements Listener
{
	@Override
	public final void handleEvent(Event event)
	{
		try
		{
			trappedHandleEvent(event);
		}
		catch (Throwable t)		// Trap any and all exceptions so that we can catch them in the error log
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Exception in handleEvent"), t);
		}
	}
 
	public abstract void trappedHandleEvent(Event event);
		
}
