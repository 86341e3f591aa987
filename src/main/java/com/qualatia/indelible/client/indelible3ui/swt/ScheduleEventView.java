/*
 * Lets the user choose one of four schedule kinds with a vertical column of radio buttons, and
 * shows the selector panel for each kind on a stacked panel where only one child is visible at a
 * time. The button listeners only notify a ScheduleEventController and change no panel themselves.
 * The view creates that controller at the end of construction. Through ScheduleEventViewIF it
 * exposes reading and setting the chosen button and bringing a kind's panel forward. setModel
 * hands each of the four sub-views its part of a ScheduleEventModel, then gives the whole model to
 * the controller.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.ScheduleEventController;
import com.qualatia.indelible.client.indelible3ui.ScheduleEventModel;
import com.qualatia.indelible.client.indelible3ui.ScheduleEventViewIF;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ScheduleEventView extends Composite implements ScheduleEventViewIF
{
	private Composite selectedDatesPanel;
	private Composite daysOfWeekPanel;
	private Composite selectedEventsPanel;
	private Composite intervalPanel;
	/**
	 * Decides which of the four panels inside selectorPanel is drawn; only its topControl is
	 * shown.
	 */
	private org.eclipse.swt.custom.StackLayout sl_selectorPanel;
	private Composite selectorPanel;
	private SelectedDatesView selectedDatesView;
	private IntervalSelectorView intervalSelectorView;
	private SelectedEventsView selectedEventsView;
	private DayOfWeekSelectorView dayOfWeekSelectorView;
	
	/**
	 * Assigned as the constructor's last step; the radio listeners read it only when a user
	 * selection event arrives, by which time it is set.
	 */
	private ScheduleEventController controller;
	private Composite eventTypeComposite;
	private Button intervalButton;
	private Button selectedEventsButton;
	private Button daysOfWeekButton;
	private Button selectedDatesButton;


	/**
	 * Create the composite.
	 */
	public ScheduleEventView(Composite parent, int style)
	{
		super(parent, style);
		setLayout(new FormLayout());
		
		eventTypeComposite = new Composite(this, SWT.NONE);
		RowLayout rl_eventTypeComposite = new RowLayout(org.eclipse.swt.SWT.VERTICAL);
		eventTypeComposite.setLayout(rl_eventTypeComposite);
		
		selectedDatesButton = new Button(eventTypeComposite, SWT.RADIO);
		// SWT sends widgetSelected both to the radio that gains selection and to the one that
		// loses it, so one click can reach the controller twice; the handlers pass no event
		// details on.
		selectedDatesButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.scheduleTypeSelected();
			}
		});
		selectedDatesButton.setText(Internationalization.__("Selected dates")); //$NON-NLS-1$
		
		intervalButton = new Button(eventTypeComposite, SWT.RADIO);
		intervalButton.setText(Internationalization.__("Interval")); //$NON-NLS-1$
		intervalButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.scheduleTypeSelected();
			}
		});
		
		selectedEventsButton = new Button(eventTypeComposite, SWT.RADIO);
		selectedEventsButton.setText(Internationalization.__("Selected events")); //$NON-NLS-1$
		selectedEventsButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.scheduleTypeSelected();
			}
		});
		
		daysOfWeekButton = new Button(eventTypeComposite, SWT.RADIO);
		daysOfWeekButton.setText(Internationalization.__("Days of week")); //$NON-NLS-1$
		daysOfWeekButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.scheduleTypeSelected();
			}
		});
		// Negative half of the column's preferred height: with a height of 120 the offset is -60,
		// so the column's top sits 60 pixels above the parent's vertical middle and the column is
		// centred.
		int centerOffset = -eventTypeComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y/2;
		FormData fd_eventTypeComposite = new FormData();
		fd_eventTypeComposite.left = new FormAttachment(0, 6);
		fd_eventTypeComposite.top = new FormAttachment(50, centerOffset);
		eventTypeComposite.setLayoutData(fd_eventTypeComposite);
		
		selectorPanel = new Composite(this, SWT.NONE);
		FormData fd_selectorPanel = new FormData();
		// Attaching to the column itself puts the panel's left edge at the column's right edge;
		// the right edge follows the parent's right edge.
		fd_selectorPanel.left = new FormAttachment(eventTypeComposite);
		fd_selectorPanel.right = new FormAttachment(100);
		fd_selectorPanel.top = new FormAttachment(0, 5);
		selectorPanel.setLayoutData(fd_selectorPanel);
		// topControl is not set here, so the stack shows no panel until showScreenForEventType
		// picks one.
		sl_selectorPanel = new StackLayout();
		selectorPanel.setLayout(sl_selectorPanel);
		
		selectedDatesPanel = new Composite(selectorPanel, SWT.NONE);
		GridLayout gl_selectedDatesPanel = new GridLayout(1, false);
		gl_selectedDatesPanel.verticalSpacing = 0;
		gl_selectedDatesPanel.marginWidth = 0;
		gl_selectedDatesPanel.marginHeight = 0;
		selectedDatesPanel.setLayout(gl_selectedDatesPanel);
		
		selectedDatesView = new SelectedDatesView(selectedDatesPanel, SWT.NONE);
		// Left-aligned, vertically centred and grabbing spare vertical space, so the view sits in
		// the middle of the panel's height rather than at its top.
		selectedDatesView.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		
		intervalPanel = new Composite(selectorPanel, SWT.NONE);
		intervalPanel.setLayout(new FillLayout());
		
		intervalSelectorView = new IntervalSelectorView(intervalPanel, SWT.NONE);
		
		selectedEventsPanel = new Composite(selectorPanel, SWT.NONE);
		GridLayout gl_selectedEventsPanel = new GridLayout(1, false);
		gl_selectedEventsPanel.marginHeight = 0;
		gl_selectedEventsPanel.marginWidth = 0;
		selectedEventsPanel.setLayout(gl_selectedEventsPanel);
		
		selectedEventsView = new SelectedEventsView(selectedEventsPanel, SWT.NONE);
		selectedEventsView.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		
		daysOfWeekPanel = new Composite(selectorPanel, SWT.NONE);
		daysOfWeekPanel.setLayout(new FillLayout());
		
		dayOfWeekSelectorView = new DayOfWeekSelectorView(daysOfWeekPanel, SWT.NONE);
		// A programmatic setSelection sends no selection event, so the still-null controller is
		// not called; selected dates is the starting kind.
		selectedDatesButton.setSelection(true);
		controller = new ScheduleEventController(this);
	}

	@Override
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public ScheduleEventViewIF.DisplayedEventType getDisplayedEventType()
	{
		// Checked in a fixed order, and the first selected button wins; if none is selected the
		// method throws InternalError rather than returning null.
		if (daysOfWeekButton.getSelection())
			return DisplayedEventType.kDaysOfWeek;
		if (intervalButton.getSelection())
			return DisplayedEventType.kInterval;
		if (selectedDatesButton.getSelection())
			return DisplayedEventType.kSelectedDates;
		if (selectedEventsButton.getSelection())
			return DisplayedEventType.kSelectedEvents;
		throw new InternalError("No type selected");
	}

	@Override
	public void setDisplayedEventType(DisplayedEventType eventType)
	{
		// A programmatic setSelection does not clear the other radios, so all four are cleared
		// first. A null eventType throws at the switch. An unmatched value leaves none selected,
		// after which getDisplayedEventType throws.
		daysOfWeekButton.setSelection(false);
		intervalButton.setSelection(false);
		selectedDatesButton.setSelection(false);
		selectedEventsButton.setSelection(false);
		switch(eventType)
		{
		case kDaysOfWeek:
			daysOfWeekButton.setSelection(true);
			break;
			
		case kInterval:
			intervalButton.setSelection(true);
			break;
			
		case kSelectedDates:
			selectedDatesButton.setSelection(true);
			break;
			
		case kSelectedEvents:
			selectedEventsButton.setSelection(true);
			break;
			
		default:
			break;
		}
		
	}

	@Override
	public void showScreenForEventType(DisplayedEventType eventType)
	{
		switch(eventType)
		{
		case kDaysOfWeek:
			sl_selectorPanel.topControl = daysOfWeekPanel;
			break;
			
		case kInterval:
			sl_selectorPanel.topControl = intervalPanel;
			break;
			
		case kSelectedDates:
			sl_selectorPanel.topControl = selectedDatesPanel;
			break;
			
		case kSelectedEvents:
			sl_selectorPanel.topControl = selectedEventsPanel;
			break;
			
		default:
			break;
		}
		// Changing topControl alone does not redraw; layout() makes the stack hide the old panel
		// and size and show the new one.
		selectorPanel.layout();
	}

	@Override
	public void setModel(ScheduleEventModel model)
	{
		// Every sub-view receives its part of the model before the controller gets the whole
		// model.
		dayOfWeekSelectorView.setModel(model.getDayOfWeekSelectorModel());
		intervalSelectorView.setModel(model.getIntervalSelectorModel());
		selectedDatesView.setModel(model.getSelectedDatesModel());
		selectedEventsView.setModel(model.getSelectedEventsModel());
		controller.setModel(model);
		
	}

}
