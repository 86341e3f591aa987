/*
 * Displays a model's log events as a stack of rows scrolled by pixel, where eventAtRowList maps
 * each row to an event number and LogMessageDisplayLayout turns the visible rows into child
 * panels. Moving either scroll bar, or pressing an arrow or page key inside the panel, changes a
 * bar selection and calls layout, which rebuilds the children. setModel subscribes to the model's
 * message-count and reset properties, which grow the row list or replace it. Access to the list is
 * synchronized on the list object, and every row is taken to be rowHeight pixels tall.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.LogFileViewerModel;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.TrappedRunnable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class LogMessageDisplayPanel extends Composite
{

	private LogFileViewerModel model;
	private PropertyChangeListener numMessagesListener, modelResetListener;
	/**
	 * One entry per display row holding that row's event number; a message spanning several rows
	 * fills consecutive entries.
	 */
	private LinkedList<Integer>eventAtRowList;
	private LogMessageDisplayLayout layout;
	private int rowHeight;
	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public LogMessageDisplayPanel(Composite parent, int style) 
	{
		// Both bars are always created because the layout and key handlers read and set their
		// selections as pixel offsets.
		super(parent, style | SWT.H_SCROLL | SWT.V_SCROLL);
		eventAtRowList = new LinkedList<Integer>();
		layout = new LogMessageDisplayLayout();
		setLayout(layout);
		
		// Row height is measured once by laying out a throwaway panel holding a one-character
		// message, then disposing it so it never shows.
		SingleLogMessageDisplayPanel checkPanel = new SingleLogMessageDisplayPanel(this, SWT.NONE);
        LoggingEvent minimalMessage = 
			new LoggingEvent("", Logger.getLogger(getClass()), Level.FATAL, "A", null);	
		checkPanel.setMessage(minimalMessage);
		Point preferredSize = checkPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		rowHeight = preferredSize.y;
		checkPanel.dispose();
		
		getVerticalBar().addSelectionListener(new SelectionListener(){

			@Override
			public void widgetDefaultSelected(SelectionEvent e) 
			{
			}

			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				layout();					
			}});
		getHorizontalBar().addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				layout();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		// A Display filter sees key presses from every widget in the application, so isChild
		// limits handling to widgets inside this panel.
		getDisplay().addFilter(SWT.KeyDown, new Listener()
		{

			@Override
			public void handleEvent(Event event) 
			{
				if (event.widget instanceof Control && isChild(LogMessageDisplayPanel.this, (Control)event.widget))
				{
					System.out.println("Our event");
					if (event.keyCode == SWT.ARROW_UP)
						upArrowPressed();
					if (event.keyCode == SWT.ARROW_DOWN)
						downArrowPressed();
					if (event.keyCode == SWT.PAGE_UP)
						pageUpPressed();
					if (event.keyCode == SWT.PAGE_DOWN)
						pageDownPressed();
				}

			}
			
		});
	}

	/**
	 * Walks up the parent chain recursively; a disposed widget answers false before its parent is
	 * read, and reaching a null parent without meeting the panel also answers false.
	 */
	private static boolean isChild(Control parent, Control child)
	{
		if (child.isDisposed())
			return false;
		if (child.equals(parent))
			return true;
		Composite p = child.getParent();
		if (p != null)
			return isChild(parent, p);
		return false;
	}
	
	/* (non-Javadoc)
     * @see org.eclipse.swt.widgets.Composite#checkSubclass()
     */
    @Override
    protected void checkSubclass() 
    {
        // Disable the check that prevents subclassing of SWT components
    }
    
    /**
     * The initial fill touches widgets, so it runs through runOnUIThread. A null model only clears
     * the view. The previous model's listeners are removed, so it no longer drives the view.
     */
    public void setModel(LogFileViewerModel inModel)
    {
    	if (model != null)
    	{
    		model.removePropertyChangeListener(LogFileViewerModel.kNumMessagePropertyName, numMessagesListener);
    		model.removePropertyChangeListener(LogFileViewerModel.kModelResetPropertyName, modelResetListener);
    	}
    	model = inModel;
    	if (model != null)
    	{
    		// Listeners are kept in fields so a later setModel call can remove exactly these
    		// instances.
    		model.addPropertyChangeListener(LogFileViewerModel.kNumMessagePropertyName, numMessagesListener = new PropertyChangeListener()
    		{
    			public void propertyChange(PropertyChangeEvent evt) 
    			{
    				loadAdditional();
    			}
    			
    		});

    		model.addPropertyChangeListener(LogFileViewerModel.kModelResetPropertyName, modelResetListener = new PropertyChangeListener()
    		{
    			public void propertyChange(PropertyChangeEvent evt) 
    			{
    				modelWasReset();	// The model was reset, reset ourselves
    			}
    			
    		});
    		MVCFactory.getMVCFactory().runOnUIThread(new TrappedRunnable(){

				@Override
				public void runTrapped() 
				{
			        // The reset runs first so the row list is empty and loadAdditional refills it
			        // from event 0.
			        modelWasReset();
			        loadAdditional();
				}});

    	}
        else
        {
        	MVCFactory.getMVCFactory().runOnUIThread(new TrappedRunnable(){

				@Override
				public void runTrapped() 
				{
			        modelWasReset();
				}});
        }
    }
    
    public void modelWasReset()
    {
        // Replaced rather than cleared; the layout fetches the list through getEventAtRowList on
        // each pass, so it picks up the new one.
        eventAtRowList = new LinkedList<Integer>();	
        getVerticalBar().setMaximum(0);
        getVerticalBar().setMinimum(0);
        getVerticalBar().setVisible(false);
        getHorizontalBar().setVisible(false);
		// Clearing the remembered width lets the horizontal bar shrink to the new content instead
		// of keeping the widest message seen before.
		layout.resetMaxWidth();
        updateHorizontalScrollBar(0);
        updateVerticalScrollBar();
        layout();
    }
    
    public void loadAdditional()
    {
    	int startNum;
    	synchronized(eventAtRowList)
    	{
    		// Appends event numbers from the current row count up to the model's entry count; with
    		// 10 rows and 13 entries it adds 10, 11 and 12.
    		startNum = eventAtRowList.size();
    		int numEntries = model.getNumEntries();
    		for (int curEventNum = startNum; curEventNum < numEntries; curEventNum++)
    		{
    			eventAtRowList.add(curEventNum);
    		}
    	}
		updateVerticalScrollBar();
		// startNum is the row count before appending, so this shows the bar when the earlier rows
		// alone overflow the client area.
		if (startNum * rowHeight > getClientArea().height)
		{
			getVerticalBar().setVisible(true);
		}
		layout();
	}

	protected void updateVerticalScrollBar() 
	{
		synchronized(eventAtRowList)
		{
			// Worked case: 100 rows of 20 px in a 400 px panel give 2000, the bar shows, and 2000
			// - 300 leaves a maximum of 1700; the fifth is 80, so the increment is 1700 / 80 = 21,
			// kept because it is at least one row.
			int computedHeight = eventAtRowList.size() * rowHeight;
			boolean showScrollBar = computedHeight > getSize().y;
			getVerticalBar().setVisible(showScrollBar);
			getBounds();
			computedHeight -= getSize().y / 4 * 3;

			if (showScrollBar)
				getVerticalBar().setMaximum(computedHeight);
			else
				getVerticalBar().setMaximum(1);
			
			// A panel shorter than five pixels (e.g. not yet laid out) falls back to one row per step
			int visibleFifth = getSize().y / 5;
			int increment = visibleFifth > 0 ? getVerticalBar().getMaximum() / visibleFifth : rowHeight;
			if (increment < rowHeight)
				increment = rowHeight;
			getVerticalBar().setIncrement(increment);
		}		
	}

	
	protected void updateHorizontalScrollBar(int maxWidth) 
	{
		// The 20 px margin is added past the widest message: 900 px content in a 600 px area gives
		// a maximum of 320.
		int maxHorizontalScroll = maxWidth - getClientArea().width + 20;
		if (maxHorizontalScroll > 0)
		{
			getHorizontalBar().setVisible(true);
			getHorizontalBar().setMaximum(maxHorizontalScroll);			
		}
		else
		{
			getHorizontalBar().setVisible(false);
			// Resetting the selection matters because the layout uses the negated selection as
			// every child's x offset.
			getHorizontalBar().setSelection(0);
		}    			

	}

	public int getRowHeight() 
	{
		return rowHeight;
	}

	public LogFileViewerModel getModel() 
	{
		return model;
	}

	/**
	 * @return the eventAtRowList
	 */
	LinkedList<Integer> getEventAtRowList() 
	{
		return eventAtRowList;
	}

	public int getRowNumForY(int y)
	{
		// Integer division, so y = 45 with 20 px rows is row 2; negative positions clamp to row 0.
		int returnRowNum = y / rowHeight;
		if (returnRowNum < 0)
			returnRowNum = 0;
		return returnRowNum;
	}
	
	protected void upArrowPressed()
	{
		moveUp();
	}
	
	protected void downArrowPressed()
	{
		moveDown();
	}
	
	protected void moveDown()
	{
		// One row down, clamped at the bar's maximum; forceFocus then puts focus on the panel
		// itself so the key filter keeps matching later presses.
		int position = getVerticalBar().getSelection();
		position += rowHeight;
		if (position > getVerticalBar().getMaximum())
			position = getVerticalBar().getMaximum();
		getVerticalBar().setSelection(position);		
		layout();
		forceFocus();
	}
	
	protected void moveUp()
	{
		int position = getVerticalBar().getSelection();
		position -= rowHeight;
		if (position < 0)
			position = 0;
		getVerticalBar().setSelection(position);		
		layout();
		forceFocus();
	}
	
	protected void pageDownPressed()
	{
		int position = getVerticalBar().getSelection();
		// A page is one client-area height, clamped at the maximum like a single-row move.
		position += getClientArea().height;
		if (position > getVerticalBar().getMaximum())
			position = getVerticalBar().getMaximum();
		getVerticalBar().setSelection(position);		
		layout();
		forceFocus();
	}
	
	protected void pageUpPressed()
	{
		int position = getVerticalBar().getSelection();
		position -= getClientArea().height;
		if (position < 0)
			position = 0;
		getVerticalBar().setSelection(position);		
		layout();
		forceFocus();
	}
}
