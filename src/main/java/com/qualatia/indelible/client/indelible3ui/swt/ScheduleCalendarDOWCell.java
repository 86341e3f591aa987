/*
 * A header cell for the calendar grid that shows a short weekday name in one label, which fills
 * the cell through a FillLayout. The text starts as the Sunday name, and setDayOfWeek replaces it
 * using a java.util.Calendar day constant.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import java.util.Calendar;

import com.qualatia.indelible.client.Internationalization;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ScheduleCalendarDOWCell extends Composite {
	private Label dayLabel;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public ScheduleCalendarDOWCell(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout(SWT.HORIZONTAL));
		
		dayLabel = new Label(this, SWT.NONE);
		dayLabel.setText(Internationalization.__("Su"));
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public void setDayOfWeek(int dayOfWeek)
	{
		// Expects Calendar.SUNDAY (1) through Calendar.SATURDAY (7); any other value matches no
		// case and leaves the current text unchanged. Each name passes through
		// Internationalization.__ before it is shown.
		switch(dayOfWeek)
		{
		case Calendar.SUNDAY:
			dayLabel.setText(Internationalization.__("Su"));
			break;
		case Calendar.MONDAY:
			dayLabel.setText(Internationalization.__("M"));
			break;
		case Calendar.TUESDAY:
			dayLabel.setText(Internationalization.__("T"));
			break;
		case Calendar.WEDNESDAY:
			dayLabel.setText(Internationalization.__("W"));
			break;
		case Calendar.THURSDAY:
			dayLabel.setText(Internationalization.__("Th"));
			break;
		case Calendar.FRIDAY:
			dayLabel.setText(Internationalization.__("F"));
			break;
		case Calendar.SATURDAY:
			dayLabel.setText(Internationalization.__("S"));
			break;
		}
		
	}
}
