/*
 * Displays one saved schedule entry as a row showing the plan name, an event description and the
 * next occurrence's date, laid out with FormLayout next to Edit and remove buttons.
 * setScheduleEvent fills the three fields from a ScheduleEventInfo. setPanelNum stores the row
 * index and alternates the background between two greys. The Edit and remove buttons forward that
 * index to the AddRemoveEditTarget given to setTarget, which must be set before either button is
 * pressed.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.AddRemoveEditTarget;
import com.qualatia.indelible.client.indelible3ui.ScheduleEvent;
import com.qualatia.indelible.client.indelible3ui.ScheduleEventInfo;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.RemoveButton;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.SingleRowComposite;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class SingleScheduleEventInfoView extends SingleRowComposite
{
	private ScheduleEventInfo scheduleEvent;
	private Text planNameText;
	private Text eventText;
	/**
	 * Row index handed to the target and used for shading; it stays 0 until setPanelNum runs.
	 */
	private int panelNum;
	private Button btnEdit;
	private Label nextDateLabel;
	private Color bgColor;
	private AddRemoveEditTarget target;
	private static final Color kColor0 = SWTResourceManager.getColor(230, 230, 230);
	private static final Color kColor1 = SWTResourceManager.getColor(240, 240, 240);

	/**
	 * Create the composite.
	 */
	public SingleScheduleEventInfoView(Composite parent, int style)
	{
		super(parent, style);
		setLayout(new FormLayout());
		
		RemoveButton clearButton = new RemoveButton(this, SWT.NONE);
		clearButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				clearSelected();
			}
		});
		FormData fd_clearButton = new FormData();
		fd_clearButton.top = new FormAttachment(0, 10);
		// Pinned 6 pixels in from the right edge. The Edit button and all three text fields are
		// positioned relative to this button.
		fd_clearButton.right = new FormAttachment(100, -6);
		clearButton.setLayoutData(fd_clearButton);
		
		btnEdit = new Button(this, SWT.NONE);
		btnEdit.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				editSelected();
			}
		});
		FormData fd_btnEdit = new FormData();
		int btnEditHeight = btnEdit.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		fd_btnEdit.top = new FormAttachment(0, 20);
		// Edit sits directly left of the remove button, 20 pixels from the top, which is 10 lower
		// than the remove button.
		fd_btnEdit.right = new FormAttachment(clearButton, 0, SWT.LEFT);
		
		btnEdit.setLayoutData(fd_btnEdit);
		btnEdit.setText(Internationalization.__("Edit"));
		
		// Read-only wrapping Text whose background is copied from the row, so it matches the row
		// until setPanelNum sets a shade.
		planNameText = new Text(this, SWT.READ_ONLY | SWT.WRAP);
		planNameText.setBackground(getBackground());
		FormData fd_operationSetNameText = new FormData();
		// The plan name spans from 10 pixels in to 30% of the width. The event text runs from 6
		// pixels after it to 66%, and the date label starts 6 pixels after that.
		fd_operationSetNameText.right = new FormAttachment(30);
		fd_operationSetNameText.top = new FormAttachment(clearButton, 0, SWT.TOP);
		fd_operationSetNameText.left = new FormAttachment(0, 10);
		planNameText.setLayoutData(fd_operationSetNameText);
		
		eventText = new Text(this, SWT.READ_ONLY | SWT.WRAP);
		eventText.setBackground(getBackground());
		FormData fd_eventText = new FormData();
		fd_eventText.right = new FormAttachment(66);
		fd_eventText.top = new FormAttachment(clearButton, 0, SWT.TOP);
		fd_eventText.left = new FormAttachment(planNameText, 6);
		eventText.setLayoutData(fd_eventText);
		
		nextDateLabel = new Label(this, SWT.NONE);
		FormData fd_nextDateLabel = new FormData();
		// The date's bottom edge lines up with the remove button's bottom edge.
		fd_nextDateLabel.bottom = new FormAttachment(clearButton, 0, SWT.BOTTOM);
		fd_nextDateLabel.left = new FormAttachment(eventText, 6);
		nextDateLabel.setLayoutData(fd_nextDateLabel);
		nextDateLabel.setText("New Label");

	}

	public void setTarget(AddRemoveEditTarget target)
	{
		this.target = target;
	}
	@Override
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}

	public void setScheduleEvent(ScheduleEventInfo scheduleEvent)
	{
		this.scheduleEvent = scheduleEvent;
		// scheduleEvent and its getEvent() are dereferenced without checks, so neither may be
		// null.
		planNameText.setText(scheduleEvent.getPlanName());
		// Events of type kSelectedDates show an empty description; every other type shows
		// getEventString.
		if (scheduleEvent.getEvent().getEventType() != ScheduleEvent.ScheduleEventType.kSelectedDates)
			eventText.setText(scheduleEvent.getEventString());
		else
			eventText.setText("");
		Date nextEvent = scheduleEvent.getNextEvent();
		String nextEventString;
		if (nextEvent != null)
		{
			// A SimpleDateFormat with no pattern uses the default locale's short date and time
			// form. A missing next event leaves the label blank.
			SimpleDateFormat formatter = new SimpleDateFormat();
			nextEventString = formatter.format(nextEvent);
		}
		else
		{
			nextEventString = "";
		}
		nextDateLabel.setText(nextEventString);
	}

	public int getPanelNum()
	{
		return panelNum;
	}

	public void setPanelNum(int panelNum)
	{
		this.panelNum = panelNum;
		// Even indices get kColor0 and odd ones get kColor1, so panel 2 (230 grey) is darker than
		// panel 3 (240 grey).
		if ((panelNum & 1) == 0)
		{
			bgColor = kColor0;
		}
		else
		{
			bgColor = kColor1;
		}
		setBackground(bgColor);
		// Each child is coloured explicitly so that the whole row shows one shade.
		eventText.setBackground(bgColor);
		planNameText.setBackground(bgColor);
		nextDateLabel.setBackground(bgColor);
	}
	
	public void addSelected()
	{
		// Reports this row's index to the target as an add request; setTarget must have been
		// called first.
		target.addSelected(panelNum);
	}


	public void clearSelected()
	{
		target.removeSelected(panelNum);
	}
	
	public void editSelected()
	{
		target.editSelected(panelNum);
	}

	@Override
	public int getMinimumHeight()
	{
		return 80;
	}
}
