/*
 * Builds the month view of a schedule calendar: a large month title, Prev, Today and Next buttons
 * level with it, and below them a bordered grid of seven weekday headers over 42 day cells. Button
 * presses go to a ScheduleCalenderController built with this view, and setModel hands the model on
 * to that controller. The ScheduleCalendarViewIF methods then write the month text, day strings
 * and scheduled flags into cells. Cells are addressed either by a flat index from 0 to 41 or by
 * week and day.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.ScheduleCalendarModel;
import com.qualatia.indelible.client.indelible3ui.ScheduleCalendarViewIF;
import com.qualatia.indelible.client.indelible3ui.ScheduleCalenderController;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class ScheduleCalendarView extends Composite implements ScheduleCalendarViewIF {
	private Label label;
	/**
	 * Six weeks of seven days, stored in row order: index = week * 7 + day. Row 0 holds cells 0 to
	 * 6 and row 5 holds cells 35 to 41.
	 */
	private ScheduleCalendarCell[] calendarCells = new ScheduleCalendarCell[6 * 7];
	private ScheduleCalenderController controller;
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public ScheduleCalendarView(Composite parent, int style) {
		super(parent, style);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		setLayout(new FormLayout());
		
		label = new Label(this, SWT.NONE);
		label.setFont(SWTResourceManager.getFont("Lucida Grande", 24, SWT.NORMAL));
		FormData fd_label = new FormData();
		// The title is inset 10 pixels from the top and left edges, and the cell panel starts 10
		// pixels below it and fills the rest of the view.
		fd_label.top = new FormAttachment(0, 10);
		fd_label.left = new FormAttachment(0, 10);
		label.setLayoutData(fd_label);
		label.setText(Internationalization.__("September 2013"));
		
		Composite calendarCellsPanel = new Composite(this, SWT.BORDER);
		calendarCellsPanel.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		FormData fd_panel = new FormData();
		fd_panel.bottom = new FormAttachment(100);
		fd_panel.right = new FormAttachment(100);
		fd_panel.top = new FormAttachment(label, 10);
		fd_panel.left = new FormAttachment(0);
		calendarCellsPanel.setLayoutData(fd_panel);
		// Seven equal-width columns with no spacing or margins, so the cells touch and their
		// SWT.BORDER lines form the grid. Children fill the columns in creation order, so the
		// weekday headers must be created before the day cells to take the first row.
		GridLayout gridLayout = new GridLayout(7, true);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		calendarCellsPanel.setLayout(gridLayout);
		// dayOfWeek runs from 1 to 7, which matches Calendar.SUNDAY through Calendar.SATURDAY, so
		// the header row starts on Sunday.
		for (int dayOfWeek = 1; dayOfWeek <= 7; dayOfWeek++)
		{
			ScheduleCalendarDOWCell curDOWCell = new ScheduleCalendarDOWCell(calendarCellsPanel, SWT.BORDER);
			curDOWCell.setDayOfWeek(dayOfWeek);
			GridData gridData = new GridData();
			gridData.horizontalAlignment = SWT.FILL;
			gridData.grabExcessHorizontalSpace = true;
			gridData.verticalAlignment = SWT.FILL;
			gridData.grabExcessHorizontalSpace = true;
			gridData.grabExcessVerticalSpace = true;
			curDOWCell.setLayoutData(gridData);
		}
		for(int curCellNum = 0; curCellNum < calendarCells.length; curCellNum++)
		{
			calendarCells[curCellNum] = new ScheduleCalendarCell(calendarCellsPanel, SWT.BORDER);
			GridData gridData = new GridData();
			gridData.horizontalAlignment = SWT.FILL;
			gridData.grabExcessHorizontalSpace = true;
			gridData.verticalAlignment = SWT.FILL;
			gridData.grabExcessHorizontalSpace = true;
			gridData.grabExcessVerticalSpace = true;
			calendarCells[curCellNum].setLayoutData(gridData);
		}
		
		controller = new ScheduleCalenderController(this);
		Button nextButton = new Button(this, SWT.NONE);
		nextButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.nextButtonPressed();
			}
		});
		FormData fd_nextButton = new FormData();
		// All three buttons share the title's bottom edge and chain leftward: Next sits flush
		// right, Today attaches to Next's left side, and Prev attaches to Today's. Next must
		// therefore exist before Today, and Today before Prev.
		fd_nextButton.bottom = new FormAttachment(label, 0, SWT.BOTTOM);
		fd_nextButton.right = new FormAttachment(100);
		nextButton.setLayoutData(fd_nextButton);
		nextButton.setText(Internationalization.__("Next"));
		
		Button todayButton = new Button(this, SWT.NONE);
		todayButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.todayButtonPressed();
			}
		});
		FormData fd_todayButton = new FormData();
		fd_todayButton.bottom = new FormAttachment(label, 0, SWT.BOTTOM);
		fd_todayButton.right = new FormAttachment(nextButton);
		todayButton.setLayoutData(fd_todayButton);
		todayButton.setText(Internationalization.__("Today"));
		
		Button prevButton = new Button(this, SWT.NONE);
		prevButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.prevButtonPressed();
			}
		});
		FormData fd_prevButton = new FormData();
		fd_prevButton.bottom = new FormAttachment(label, 0, SWT.BOTTOM);
		fd_prevButton.right = new FormAttachment(todayButton);
		prevButton.setLayoutData(fd_prevButton);
		prevButton.setText(Internationalization.__("Prev"));

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Shows or hides the last grid row, cells 35 to 41. GridData.exclude is not set, so hidden
	 * cells still take up their grid space.
	 */
	public void displaySixthWeek(boolean show)
	{
		for (int cellNum = 35; cellNum < 42; cellNum++)
		{
			calendarCells[cellNum].setVisible(show);
		}
	}

	@Override
	public void setMonthString(String monthString) {
		label.setText(monthString);
	}

	@Override
	public void setDayString(int weekNum, int dayNum, String dateString) {
		// Turns a week row and a weekday column into the flat index; for example, week 2, day 3
		// gives 2 * 7 + 3 = 17. A day above 6 lands in a later week, and any result above 41
		// throws ArrayIndexOutOfBoundsException.
		int cellNum = weekNum * 7 + dayNum;
		setDayString(cellNum, dateString);
	}

	@Override
	public void setDayString(int cellNum, String dateString) {
		ScheduleCalendarCell setCell = calendarCells[cellNum];
		setCell.setDateString(dateString);
	}

	@Override
	public void setModel(ScheduleCalendarModel model) {
		controller.setModel(model);
	}

	@Override
	public void setScheduled(int cellNum, boolean scheduled)
	{
		// Uses the same flat index as setDayString, so cellNum must be from 0 to 41.
		ScheduleCalendarCell setCell = calendarCells[cellNum];
		setCell.setScheduled(scheduled);
	}
}
