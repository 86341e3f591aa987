/*
 * Lets the user pick a time of day from three read-only drop-downs (hour, minute, AM/PM) inside a
 * titled group, and passes every selection change to a TimeSelectorController created at the end
 * of the constructor. The controller drives the view back through the setters here, replacing
 * popup items, selecting indexes and hiding the AM/PM choice, and reads the user's choice through
 * the getters. Disposing the composite releases the controller.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.TimeSelectorController;
import com.qualatia.indelible.client.indelible3ui.TimeSelectorModel;
import com.qualatia.indelible.client.indelible3ui.TimeSelectorViewIF;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class TimeSelectorView extends Composite implements TimeSelectorViewIF
{
	/**
	 * Package-visible and assigned only as the last constructor step; the listeners below all call
	 * it, and SWT delivers their events only after construction has returned.
	 */
	TimeSelectorController controller;
	private Combo hourCombo;
	private Combo minuteCombo;
	private Combo amPMCombo;
	private Group grpTime;
	/**
	 * Remembers the last hideAMPMPopup request so that showHours can keep the AM/PM choice hidden
	 * when hours are shown again.
	 */
	private boolean hideAMPM;
	
	/**
	 * Create the composite.
	 */
	public TimeSelectorView(Composite parent, int style) 
	{
		super(parent, style);
		addDisposeListener(new DisposeListener() 
		{
			public void widgetDisposed(DisposeEvent e) 
			{
				controller.release();
			}
		});
		setLayout(new FormLayout());
		
		grpTime = new Group(this, SWT.NONE);
		grpTime.setLayout(new FormLayout());
		FormData fd_grpTime = new FormData();
		// The group is fixed at 40 pixels high and stretches across the full width of the
		// composite.
		fd_grpTime.height = 40;
		fd_grpTime.top = new FormAttachment(0);
		fd_grpTime.right = new FormAttachment(100);
		fd_grpTime.left = new FormAttachment();
		grpTime.setLayoutData(fd_grpTime);
		
		hourCombo = new Combo(grpTime, SWT.READ_ONLY);
		hourCombo.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.hourSelected();
			}
		});
		FormData fd_hourCombo = new FormData();
		fd_hourCombo.top = new FormAttachment(0, 5);
		fd_hourCombo.left = new FormAttachment(0, 10);
		hourCombo.setLayoutData(fd_hourCombo);
		// Default hours run 00 to 23, so index and value coincide: index 7 is "07". The controller
		// can swap in another list with setHoursPopupItems.
		hourCombo.setItems(new String[]{"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12",
				"13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"});
		hourCombo.select(0);
		
		minuteCombo = new Combo(grpTime, SWT.READ_ONLY);
		minuteCombo.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.minuteSelected();
			}
		});
		FormData fd_minuteCombo = new FormData();
		fd_minuteCombo.left = new FormAttachment(hourCombo, 5);
		fd_minuteCombo.top = new FormAttachment(hourCombo, 0, SWT.TOP);
		minuteCombo.setLayoutData(fd_minuteCombo);
		// Default minutes are quarter-hour steps, so index 2 means "30".
		minuteCombo.setItems(new String[]{"00", "15", "30", "45"});
		minuteCombo.select(0);
		
		amPMCombo = new Combo(grpTime, SWT.READ_ONLY);
		amPMCombo.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.amPmSelected();
			}
		});
		amPMCombo.setItems(new String[]{"AM", "PM"});
		FormData fd_amPMCombo = new FormData();
		// With no offset, AM/PM sits flush against the minute combo and is aligned on its top
		// edge.
		fd_amPMCombo.left = new FormAttachment(minuteCombo);
		fd_amPMCombo.top = new FormAttachment(minuteCombo, 0, SWT.TOP);
		amPMCombo.setLayoutData(fd_amPMCombo);
		amPMCombo.select(0);
		controller = new TimeSelectorController(this);
	}

	@Override
	public void setTitle(String title) 
	{
		grpTime.setText(title);
	}

	@Override
	protected void checkSubclass() 
	{
		// Disable the check that prevents subclassing of SWT components
	}

	public String getHourSelectedString() 
	{
		// Returns the label text of the selected entry rather than its index, so the controller
		// receives strings such as "07".
		return hourCombo.getItem(hourCombo.getSelectionIndex());
	}

	public String getMinuteSelectedString() 
	{
		return minuteCombo.getItem(minuteCombo.getSelectionIndex());
	}
	@Override
	public void setHoursPopupItems(String[] hoursStrings) 
	{
		hourCombo.setItems(hoursStrings);
	}
	
	public void setMinutesPopupItems(String[] minutesStrings) 
	{
		minuteCombo.setItems(minutesStrings);
	}

	public void setModel(TimeSelectorModel newModel) 
	{
		controller.setModel(newModel);		
	}

	public void setHoursPopupSelectedIndex(int newIndex) 
	{
		hourCombo.select(newIndex);
		
	}

	public void setMinutesPopupSelectedIndex(int newIndex) 
	{
		minuteCombo.select(newIndex);
	}

	public void hideAMPMPopup(boolean hide) 
	{
		hideAMPM = hide;
		amPMCombo.setVisible(!hide);
	}

	public boolean amSelected() 
	{
		// Index 0 is "AM" in the item order set in the constructor, so any other index counts as
		// PM.
		return amPMCombo.getSelectionIndex() == 0;
	}

	public void setAMSelected(boolean isAM) 
	{
		if (isAM)
			amPMCombo.select(0);
		else
			amPMCombo.select(1);		
	}

	public void showHours(boolean show) 
	{
		hourCombo.setVisible(show);
		// Showing hours brings back AM/PM only if hideAMPMPopup has not hidden it; hiding hours
		// always hides AM/PM too.
		if (show && !hideAMPM)
			amPMCombo.setVisible(true);
		else
			amPMCombo.setVisible(false);
	}
}
