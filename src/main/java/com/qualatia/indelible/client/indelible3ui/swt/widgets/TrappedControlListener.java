package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import com.qualatia.util.logging.ErrorLogMessage;

import org.apache.log4j.Logger;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

/**
 * Callbacks are final; subclasses override the trapped methods. Any Throwable they raise, Errors
 * included, is logged rather than passed back to SWT.
 */
public class TrappedControlListener implements ControlListener
{
	@Override
	public final void controlMoved(ControlEvent e)
	{
		try
		{
			trappedControlMoved(e);
		}
		catch (Throwable t)		// Trap any and all exceptions so that we can catch them in the error log
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught unexpected exception"), t);
		}
	}

	/**
	 * Defaults do nothing, so a subclass overrides only the events it needs.
	 */
	public void trappedControlMoved(ControlEvent e)
	{
	}

	@Override
	public final void controlResized(ControlEvent e)
	{
		try
		{
			trappedControlResized(e);
		}
		catch (Throwable t)		// Trap any and all exceptions so that we can catch them in the error log
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught unexpected exception"), t);
		}
		
	}
	
	public void trappedControlResized(ControlEvent e)
	{
	}

}
