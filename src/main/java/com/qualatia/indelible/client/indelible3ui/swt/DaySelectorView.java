/*
 * Lets the user pick a date from three read-only combos for month, day and year inside a titled
 * group, and reports each change to a DaySelectorController. Month and year are passed as
 * zero-based list indices, while the day is passed as a day number, one more than its index. The
 * controller fills the day and year lists through setDaysDisplayed and setYearsDisplayed and sets
 * the selections through the select methods.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.DaySelectorController;
import com.qualatia.indelible.client.indelible3ui.DaySelectorModel;
import com.qualatia.indelible.client.indelible3ui.DaySelectorViewIF;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class DaySelectorView extends Composite implements DaySelectorViewIF {
	private Combo 						monthCombo;
	private Combo 						dayCombo;
	private Combo 						yearCombo;
	private DaySelectorController 		controller;
	private DaySelectorModel			model;
	private Group grpDate;
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public DaySelectorView(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		
		grpDate = new Group(this, SWT.NONE);
		grpDate.setLayout(new FormLayout());
		FormData fd_grpDate = new FormData();
		// The group is fixed at 40 pixels high and stretches across the full width.
		fd_grpDate.height = 40;
		fd_grpDate.top = new FormAttachment(0);
		fd_grpDate.right = new FormAttachment(100);
		fd_grpDate.left = new FormAttachment();
		grpDate.setLayoutData(fd_grpDate);
		
		monthCombo = new Combo(grpDate, SWT.READ_ONLY);
		monthCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.monthSelected(monthCombo.getSelectionIndex());
			}
		});
		FormData fd_monthCombo = new FormData();
		fd_monthCombo.top = new FormAttachment(0, 5);
		fd_monthCombo.left = new FormAttachment(0, 10);
		monthCombo.setLayoutData(fd_monthCombo);
		// A month's position in this list is the index handed to monthSelected, so January is 0
		// and December is 11.
		monthCombo.setItems(new String[] {Internationalization.__("January"), Internationalization.__("February"), Internationalization.__("March"), Internationalization.__("April"), Internationalization.__("May"), Internationalization.__("June"), Internationalization.__("July"), Internationalization.__("August"), Internationalization.__("September"), Internationalization.__("October"), Internationalization.__("November"), Internationalization.__("December")});
		monthCombo.select(0);
		
		dayCombo = new Combo(grpDate, SWT.READ_ONLY);
		dayCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Converts the zero-based index to a day number: the first entry, index 0, is
				// reported as day 1.
				controller.daySelected(dayCombo.getSelectionIndex() + 1);
			}
		});
		FormData fd_dayCombo = new FormData();
		// The day combo starts 5 pixels to the right of the month combo and ends 60 pixels past
		// its right edge, so it is 55 pixels wide.
		fd_dayCombo.right = new FormAttachment(monthCombo, 60, SWT.RIGHT);
		fd_dayCombo.left = new FormAttachment(monthCombo, 5);
		fd_dayCombo.top = new FormAttachment(monthCombo, 0, SWT.TOP);
		dayCombo.setLayoutData(fd_dayCombo);
		// Holds a single entry until setDaysDisplayed replaces the list.
		dayCombo.setItems(new String[] {"31"});
		dayCombo.select(0);
		
		
		yearCombo = new Combo(grpDate, SWT.READ_ONLY);
		yearCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.yearIndexSelected(yearCombo.getSelectionIndex());
			}
		});
		yearCombo.setItems(new String[] {"2013"});
		FormData fd_yearCombo = new FormData();
		// The year combo runs from the day combo's right edge to 72 pixels beyond it.
		fd_yearCombo.right = new FormAttachment(dayCombo, 72, SWT.RIGHT);
		fd_yearCombo.left = new FormAttachment(dayCombo);
		fd_yearCombo.top = new FormAttachment(dayCombo, 0, SWT.TOP);
		yearCombo.setLayoutData(fd_yearCombo);
		yearCombo.select(0);
		
		controller = new DaySelectorController(this);

	}
	
	@Override
	public void setTitle(String title)
	{
		grpDate.setText(title);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void selectMonth(int month) 
	{
		monthCombo.select(month);
	}

	@Override
	public void selectDay(int day) 
	{
		// Inverse of the listener above: day 1 selects index 0, so day must start at 1.
		dayCombo.select(day - 1);
	}

	@Override
	public void selectYearAtIndex(int yearIndex) 
	{
		yearCombo.select(yearIndex);
	}

	@Override
	public void setDaysDisplayed(String[] dayStrings) 
	{
		// Replacing the items resets the combo's selection in SWT, so selectDay should follow to
		// show a day again.
		dayCombo.setItems(dayStrings);
	}

	@Override
	public void setYearsDisplayed(String[] yearStrings) 
	{
		yearCombo.setItems(yearStrings);
	}

	@Override
	public void setModel(DaySelectorModel model) 
	{
		this.model = model;
		controller.setModel(model);
	}
}
