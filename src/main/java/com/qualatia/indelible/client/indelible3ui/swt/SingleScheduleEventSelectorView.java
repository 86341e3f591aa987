/*
 * Shows one row of a schedule-event list as a stack of two pages. The empty page has a button that
 * asks to add an event. The event page is built on demand and holds the event's description, an
 * Edit button and a remove button. setScheduleEvent picks the page: null shows the empty page, and
 * anything else discards any earlier event page, builds a fresh one and fills in the description
 * with its first letter capitalised. setTarget supplies both the AddRemoveEditTarget and the row
 * index that all three buttons report, and it shades the row by that index's parity.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.AddRemoveEditTarget;
import com.qualatia.indelible.client.indelible3ui.ScheduleEvent;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.RemoveButton;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.RoundShadedButton;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.SingleRowComposite;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class SingleScheduleEventSelectorView extends SingleRowComposite
{
	/**
	 * Stack holding emptyView and eventView. The field shares its name with the inherited layout()
	 * method, which setScheduleEvent calls to re-lay out.
	 */
	private StackLayout layout = new StackLayout();
	private Composite emptyView;
	/**
	 * Null until the first non-null event is set, and rebuilt on every such set.
	 */
	private Composite eventView;
	private ScheduleEvent scheduleEvent;
	private Label eventDescriptionLabel;
	private Button btnEdit;
	private int panelNum;
	private AddRemoveEditTarget target;
	private Color bgColor;
	private static final Color kColor0 = SWTResourceManager.getColor(230, 230, 230);
	private static final Color kColor1 = SWTResourceManager.getColor(240, 240, 240);


	/**
	 * Create the composite.
	 */
	public SingleScheduleEventSelectorView(Composite parent, int style)
	{
		super(parent, style);
		setLayout(layout);
		
		// No topControl is set here, so the stack shows nothing until setScheduleEvent is called.
		emptyView = new Composite(this, SWT.NONE);
		emptyView.setLayout(new GridLayout(1, false));
		emptyView.setBackground(bgColor);
		RoundShadedButton newButton = new RoundShadedButton(emptyView, SWT.NONE);
		newButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		newButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				addSelected();
			}
		});
		newButton.setText(Internationalization.__("Press to add a new schedule event"));
		eventView = null;
	}

	/**
	 * Builds a fresh event page as a child of this row. setScheduleEvent calls it only after
	 * disposing any previous page, so at most one page exists. The new page takes the current
	 * bgColor, so a shade set earlier by setTarget carries over.
	 */
	public void createEventView()
	{
		eventView = new Composite(this, SWT.NONE);
		eventView.setLayout(new FormLayout());
		eventView.setBackground(bgColor);
		
		eventDescriptionLabel = new Label(eventView, SWT.NONE);
		FormData fd_eventDescriptionLabel = new FormData();
		fd_eventDescriptionLabel.top = new FormAttachment(0, 10);
		fd_eventDescriptionLabel.left = new FormAttachment(0, 10);
		eventDescriptionLabel.setText(Internationalization.__("New Label"));
		
		RemoveButton clearButton = new RemoveButton(eventView, SWT.NONE);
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
		fd_clearButton.right = new FormAttachment(100, -6);
		clearButton.setLayoutData(fd_clearButton);
		
		btnEdit = new Button(eventView, SWT.NONE);
		btnEdit.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				editSelected();
			}
		});
		FormData fd_btnEdit = new FormData();
		fd_btnEdit.right = new FormAttachment(clearButton, 0, SWT.LEFT);
		int btnEditHeight = btnEdit.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		// The top of the Edit button is its own preferred height below the remove button's centre
		// line.
		fd_btnEdit.top = new FormAttachment(clearButton, btnEditHeight, SWT.CENTER);
		
		btnEdit.setLayoutData(fd_btnEdit);
		btnEdit.setText(Internationalization.__("Edit"));
		
		// Set only after btnEdit exists, so the label's right edge can stop at the Edit button's
		// left edge.
		fd_eventDescriptionLabel.right = new FormAttachment(btnEdit, 0, SWT.LEFT);
		eventDescriptionLabel.setLayoutData(fd_eventDescriptionLabel);
	}
	@Override
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}

	public void setScheduleEvent(ScheduleEvent scheduleEvent)
	{
		this.scheduleEvent = scheduleEvent;
		if (scheduleEvent == null)
			layout.topControl = emptyView;
		else
		{
			if (eventView != null)
			{
				// Disposing the old page before building a new one leaves only one event page
				// among this row's children.
				eventView.dispose();
				eventView = null;
			}
			createEventView();
			layout.topControl = eventView;
			SimpleDateFormat dateFormat = new SimpleDateFormat();
			String eventString;
			// A scheduleEvent whose exact runtime class is Date is formatted as a date; anything
			// else is shown through toString.
			if (scheduleEvent.getClass().equals(Date.class))
				eventString = dateFormat.format(scheduleEvent);
			else
				eventString = scheduleEvent.toString();
			// Capitalises the first character, so "every monday" becomes "Every monday". The
			// string must be non-empty, because substring(0, 1) needs at least one character.
			String startChar = eventString.substring(0, 1);
			String remainder = eventString.substring(1);
			eventString = startChar.toUpperCase()+remainder;
			eventDescriptionLabel.setText(eventString);
		}
		// Re-lays out so the stack shows the newly chosen top control.
		layout();
	}

	public int getPanelNum()
	{
		return panelNum;
	}

	public void setTarget(AddRemoveEditTarget target, int panelNum)
	{
		this.target = target;
		this.panelNum = panelNum;
		// Even indices get kColor0 (230 grey) and odd ones get kColor1 (240 grey), so rows 0 and 1
		// differ.
		if ((panelNum & 1) == 0)
		{
			bgColor = kColor0;
		}
		else
		{
			bgColor = kColor1;
		}
		emptyView.setBackground(bgColor);
		// eventView may not exist yet. createEventView applies bgColor when it builds the page
		// later.
		if (eventView != null)
			eventView.setBackground(bgColor);
	}
	
	public void addSelected()
	{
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
		// Uses the live event page's preferred height, with a floor of 80. A preferred 60 gives
		// 80, and 95 gives 95. With no page, or a disposed one, the result is 80.
		int minimumHeight = 0;
		if (eventView != null && !eventView.isDisposed())
			minimumHeight = eventView.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		if (minimumHeight < 80)
			minimumHeight = 80;
		return minimumHeight;
	}
}
