package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import com.qualatia.util.logging.ErrorLogMessage;

import org.apache.log4j.Logger;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Both selection callbacks are final and delegate to the trapped methods. Any Throwable is logged
 * rather than passed back to SWT.
 */
public class TrappedSelectionAdapter extends SelectionAdapter
{
	@Override
	public final void widgetSelected(SelectionEvent e)
	{
		try
		{
			trappedWidgetSelected(e);
		}
		catch (Throwable t)		// Trap any and all exceptions so that we can catch them in the error log
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Exception in trappedWidgetSelected"), t);
		}
	}

	@Override
	public final void widgetDefaultSelected(SelectionEvent e)
	{
		try
		{
			trappedWidgetDefaultSelected(e);
		}
		catch (Throwable t)		// Trap any and all exceptions so that we can catch them in the error log
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Exception in widgetDefaultSelected"), t);
		}
		
	}

	/**
	 * Both trapped handlers default to doing nothing; override only the ones needed.
	 */
	public void trappedWidgetSelected(SelectionEvent e)
	{
		
	}
	
	public void trappedWidgetDefaultSelected(SelectionEvent e)
	{
	}
}
