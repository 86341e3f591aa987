/*
 * A calendar day cell that shows a day number in gray at its top-right corner, with two full-width
 * text lines stacked under it. The cell paints its whole background blue or white to mark whether
 * the day is scheduled. The calendar grid updates it through setDateString and setScheduled.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class ScheduleCalendarCell extends Composite {

	private Label dayLabel;
	private Label line1Label;
	private Label line2Label;
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public ScheduleCalendarCell(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		
		dayLabel = new Label(this, SWT.NONE);
		dayLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_GRAY));
		FormData fd_dayLabel = new FormData();
		fd_dayLabel.top = new FormAttachment(0);
		fd_dayLabel.right = new FormAttachment(100);
		dayLabel.setLayoutData(fd_dayLabel);
		dayLabel.setText("31");
		
		line1Label = new Label(this, SWT.NONE);
		FormData fd_line1 = new FormData();
		// Each line attaches its top to the bottom of the widget above it, so line1 sits under the
		// day number and line2 under line1. Both lines stretch from the left edge (0%) to the
		// right edge (100%).
		fd_line1.top = new FormAttachment(dayLabel);
		fd_line1.left = new FormAttachment(0);
		fd_line1.right = new FormAttachment(100);
		line1Label.setLayoutData(fd_line1);
		line1Label.setText("");
		
		line2Label = new Label(this, SWT.NONE);
		FormData fd_line2 = new FormData();
		fd_line2.top = new FormAttachment(line1Label);
		fd_line2.left = new FormAttachment(0);
		fd_line2.right = new FormAttachment(100);
		line2Label.setLayoutData(fd_line2);
		line2Label.setText("");
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public void setDateString(String dateString)
	{
		dayLabel.setText(dateString);
	}

	public void setScheduled(boolean scheduled)
	{
		// True paints the cell blue and false paints it white, so repeated calls can toggle the
		// cell back and forth.
		if (scheduled)
			setBackground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		else
			setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
	}
}
