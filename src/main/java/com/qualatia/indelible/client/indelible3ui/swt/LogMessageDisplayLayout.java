package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.LogFileCorruptedError;

import java.io.IOException;
import java.util.LinkedList;
import java.util.ListIterator;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Shows only the rows in view. Each pass disposes all children and builds one
 * SingleLogMessageDisplayPanel per visible event. eventAtRowList maps each row to an event number,
 * and a multi-line event fills consecutive rows with the same number.
 */
class LogMessageDisplayLayout extends Layout 
{
	/**
	 * This only grows until resetMaxWidth, so the horizontal range does not shrink as narrow rows
	 * scroll into view.
	 */
	private int maxWidth = 0;
    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.widgets.Layout#computeSize(org.eclipse.swt.widgets.Composite, int, int, boolean)
     */
    
    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint,
            boolean flushCache) 
    {
        // Children are never measured. The current size is returned, with each non-negative hint
        // replacing its dimension.
        Point size = composite.getSize();		// Just return what we're using now.
        if (wHint >= 0)
            size.x = wHint;
        if (hHint >= 0)
            size.y = hHint;
        return size;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.widgets.Layout#layout(org.eclipse.swt.widgets.Composite, boolean)
     */
    private boolean inLayout = false;
    @Override
    protected void layout(Composite composite, boolean flushCache) 
    {
    	// Building children and updating scroll bars can set off another layout of the same
    	// composite. The flag blocks that nested pass, and the finally block clears it.
    	if (inLayout)
    		return;
    	LogMessageDisplayPanel panel = (LogMessageDisplayPanel)composite;
    	try
    	{
    		inLayout = true;
    		Rectangle bounds = panel.getClientArea();
    		// The selection is negated so children shift left as the bar moves right.
    		int xOffset = -panel.getHorizontalBar().getSelection();
    		int startY = panel.getVerticalBar().getSelection();

    		int startRow = panel.getRowNumForY(startY);			// TODO - deal with partial rows
    		// The +1 covers a partly visible bottom row. With rowHeight 15, startY 30 and height
    		// 100, rows 2 to 9 are shown.
    		int endRow = panel.getRowNumForY(startY + bounds.height) + 1;
    		for (Control curControl:panel.getChildren())
    		{
    			curControl.dispose();
    		}
    		LinkedList<Integer> eventAtRowList = panel.getEventAtRowList();
    		// The same lock is taken by loadAdditional and updateVerticalScrollBar, which read and
    		// grow this list.
    		synchronized (eventAtRowList)
    		{
    			if (eventAtRowList.size() > startRow)		// Make sure we have rows available
    			{
					ListIterator<Integer> rowIterator = eventAtRowList.listIterator(startRow);
					// Reads the first visible row's event and steps back, leaving the iterator
					// where it was.
					int curEvent = rowIterator.next();
					rowIterator.previous();

					// As we are iterating over rows, it might be that the row of interest is not the first row of a message.  (Messages can be multiple lines).  Let's be kind
					// and make the first row displayed be the first row that displays an event
					// First we back up until we don't see the current event then roll forward
					boolean rollForward = false;
					// If index 0 is reached without meeting a different event, the iterator stays
					// at 0.
					while (rowIterator.previousIndex() >= 0)
					{
						if (rowIterator.previous() != curEvent)
						{
							rollForward = true;
							break;
						}
					}
					// The loop overshot by one row into the previous event, so this steps onto the
					// event's first row.
					if (rollForward)
						rowIterator.next();
					startRow = rowIterator.nextIndex();
    				
    				// Now, as each panel may be a different height, we align the top of the rectangle to a row boundary rather than aligning the use.  This means there may be a slight vertical scroll but the text will align nicely.
    				int yOffset = startRow * panel.getRowHeight() - startY;
    				// yOffset is negative when startY falls mid-row. For example, startRow 2,
    				// rowHeight 15 and startY 35 give -5.
    				while (rowIterator.nextIndex() < endRow && rowIterator.nextIndex() < eventAtRowList.size())				// Only show rows we have events for -- if endRow is past the number of available rows we'll get an exception
    				{
    					int startRowNum = rowIterator.nextIndex();
    					int curEventNum = rowIterator.next();
    					try 
    					{
    						LoggingEvent loggingEvent = panel.getModel().getLoggingEvent(curEventNum);
    						// A null event gets no panel, and no rows are inserted for it.
    						if (loggingEvent != null)
    						{
    							SingleLogMessageDisplayPanel curPanel = new SingleLogMessageDisplayPanel(panel, SWT.NONE);
    							curPanel.setMessage(loggingEvent);
    							Point preferredSize = curPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    							// Rounds up to whole rows: rowHeight 15 and a preferred height of
    							// 40 become 45, which is 3 rows.
    							if (preferredSize.y % panel.getRowHeight() != 0)
    							{
    								// For now, we only deal with full rows
    								preferredSize.y = preferredSize.y / panel.getRowHeight() * panel.getRowHeight() + panel.getRowHeight();
    							}
    							if (preferredSize.x > maxWidth)
    								maxWidth = preferredSize.x;
    							curPanel.setBounds(xOffset, yOffset, preferredSize.x, preferredSize.y);
    							yOffset += preferredSize.y;
    							
    							// Now let's make sure we have enough rows to display all the additional lines
    							int numRows = preferredSize.y / panel.getRowHeight();
    							int lastRow = startRowNum + numRows;
								if (rowIterator.nextIndex() < eventAtRowList.size())
    							{
    								// The event must own numRows consecutive rows. Rows that
    								// already match are skipped, and missing ones are inserted,
    								// which pushes later rows down and grows the scroll range.
    								while (rowIterator.nextIndex() < lastRow)
    								{
    									if (!(rowIterator.hasNext() && rowIterator.next() == curEventNum))
    									{
    										rowIterator.previous();
    										rowIterator.add(curEventNum);
    										panel.updateVerticalScrollBar();
    									}
    								}
    								// The row after the event must belong to another event. It is
    								// read and then stepped back so the outer loop resumes there.
    								if (rowIterator.next() == curEventNum)
    									throw new InternalError(Internationalization.__("Messed up the math somewhere!"));
    								rowIterator.previous();
    							} 
    						}

						} catch (IOException e) 
						{
							// A read failure for one event is logged, that row stays blank, and
							// the loop goes on.
							Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);	// Need to deal with this in the layout
							yOffset += panel.getRowHeight();
						} catch (LogFileCorruptedError e) 
						{
							Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);	// Need to deal with this in the layout
							yOffset += panel.getRowHeight();
						}          
						panel.updateHorizontalScrollBar(maxWidth);
						panel.updateVerticalScrollBar();
    				}
    			}
    		}
    	}
    	catch (Throwable t)
    	{
    		// Any other failure ends this pass and is logged; it is never rethrown to the layout
    		// caller.
    		Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), t);
    		t.printStackTrace();
    	}
    	finally
    	{
    		inLayout = false;
    	}
    }
    /**
     * Called on model reset so the horizontal range can shrink again.
     */
    public void resetMaxWidth()
    {
		maxWidth = 0;
    }
}
