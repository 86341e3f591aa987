/*
 * Shows a row of seven day labels over a row of seven toggle buttons, with a time selector beside
 * them, and forwards each button press to a DayOfWeekSelectorController as a day index from 0 to
 * 6. The controller reads button states back through buttonState and pushes them through
 * setButtonState. Both index the same buttons array, so the array position, the grid column and
 * the index passed to dayButtonPressed all match. setModel gives the time part of the model to the
 * time selector and the whole model to the controller.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.DayOfWeekSelectorController;
import com.qualatia.indelible.client.indelible3ui.DayOfWeekSelectorModel;
import com.qualatia.indelible.client.indelible3ui.DayOfWeekSelectorViewIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;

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

public class DayOfWeekSelectorView extends Composite implements DayOfWeekSelectorViewIF
{
	private DayOfWeekSelectorController 	controller;

	/**
	 * Holds the seven toggle buttons in grid order; index 0 is the button under the first label.
	 */
	private Button[] buttons;



	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public DayOfWeekSelectorView(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		
		Composite composite = new Composite(this, SWT.NONE);
		// Seven equal-width columns with no spacing: the seven labels fill the first row and the
		// seven buttons wrap into the second, so each button lines up under its day label.
		GridLayout gl_composite = new GridLayout(7, true);
		gl_composite.verticalSpacing = 0;
		gl_composite.marginWidth = 0;
		gl_composite.marginHeight = 0;
		gl_composite.horizontalSpacing = 0;
		composite.setLayout(gl_composite);
		FormData fd_composite = new FormData();
		// The grid's top edge sits 20 pixels above the vertical middle of this composite, and its
		// left edge sits at the left side.
		fd_composite.top = new FormAttachment(50, -20);
		fd_composite.left = new FormAttachment();
		composite.setLayoutData(fd_composite);
		
		Label lblNewLabel = new Label(composite, SWT.NONE);
		// Every label uses the same 14 point standard font, with white text on black.
		lblNewLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
		lblNewLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		// Labels are added in the order Su, M, Tu, W, Th, F, Sa, which sets the day each button
		// column below belongs to.
		lblNewLabel.setText(Internationalization.__("Su"));
		lblNewLabel.setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		lblNewLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		Label lblNewLabel_1 = new Label(composite, SWT.NONE);
		lblNewLabel_1.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
		lblNewLabel_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblNewLabel_1.setText(Internationalization.__("M"));
		lblNewLabel_1.setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		lblNewLabel_1.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		Label lblNewLabel_2 = new Label(composite, SWT.NONE);
		lblNewLabel_2.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
		lblNewLabel_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblNewLabel_2.setText(Internationalization.__("Tu"));
		lblNewLabel_2.setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		lblNewLabel_2.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		Label lblNewLabel_3 = new Label(composite, SWT.NONE);
		lblNewLabel_3.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
		lblNewLabel_3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblNewLabel_3.setText(Internationalization.__("W"));
		lblNewLabel_3.setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		lblNewLabel_3.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		Label lblNewLabel_4 = new Label(composite, SWT.NONE);
		lblNewLabel_4.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
		lblNewLabel_4.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblNewLabel_4.setText(Internationalization.__("Th"));
		lblNewLabel_4.setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		lblNewLabel_4.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		Label lblNewLabel_5 = new Label(composite, SWT.NONE);
		lblNewLabel_5.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
		lblNewLabel_5.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblNewLabel_5.setText(Internationalization.__("F"));
		lblNewLabel_5.setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		lblNewLabel_5.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		Label lblNewLabel_6 = new Label(composite, SWT.NONE);
		lblNewLabel_6.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
		lblNewLabel_6.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblNewLabel_6.setText(Internationalization.__("Sa"));
		lblNewLabel_6.setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		lblNewLabel_6.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		// TOGGLE keeps the button pressed or released between clicks, so getSelection reports the
		// day as on or off.
		Button button0 = new Button(composite, SWT.TOGGLE | SWT.FLAT);
		button0.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// The listener reads the controller field when clicked, not when added, so it
				// works even though the controller is created only at the end of the constructor.
				controller.dayButtonPressed(0);
			}
		});
		button0.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		
		Button button1 = new Button(composite, SWT.TOGGLE | SWT.FLAT);
		button1.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.dayButtonPressed(1);
			}
		});
		button1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		
		Button button2 = new Button(composite, SWT.TOGGLE | SWT.FLAT);
		button2.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.dayButtonPressed(2);
			}
		});
		button2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		
		Button button3 = new Button(composite, SWT.TOGGLE | SWT.FLAT);
		button3.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.dayButtonPressed(3);
			}
		});
		button3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		
		Button button4 = new Button(composite, SWT.TOGGLE | SWT.FLAT);
		button4.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.dayButtonPressed(4);
			}
		});
		button4.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		
		Button button5 = new Button(composite, SWT.TOGGLE | SWT.FLAT);
		button5.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.dayButtonPressed(5);
			}
		});
		button5.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		
		Button button6 = new Button(composite, SWT.TOGGLE | SWT.FLAT);
		button6.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.dayButtonPressed(6);
			}
		});
		button6.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		
		timeSelectorView = new TimeSelectorView(this, SWT.NONE);
		timeSelectorView.setTitle(Internationalization.__("At this time"));
		FormData fd_timeSelectorView = new FormData();
		// The time selector sits 10 pixels to the right of the day grid, with its bottom 5 pixels
		// below the grid's bottom.
		fd_timeSelectorView.left = new FormAttachment(composite, 10);
		fd_timeSelectorView.bottom = new FormAttachment(composite, 5, SWT.BOTTOM);
		timeSelectorView.setLayoutData(fd_timeSelectorView);
		
		// Buttons are gathered here so the view methods can reach them by day index.
		buttons = new Button[7];
		buttons[0] = button0;
		buttons[1] = button1;
		buttons[2] = button2;
		buttons[3] = button3;
		buttons[4] = button4;
		buttons[5] = button5;
		buttons[6] = button6;
		
		// Created after buttons is filled, so any call the controller makes back into buttonState
		// or setButtonState finds the array ready.
		controller = new DayOfWeekSelectorController(this);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public boolean buttonState(int buttonNum) 
	{
		// buttonNum must be 0 to 6; any other value throws ArrayIndexOutOfBoundsException.
		return buttons[buttonNum].getSelection();
	}
	private TimeSelectorView timeSelectorView;
	
	@Override
	public void setModel(DayOfWeekSelectorModel newModel) 
	{
		// newModel must not be null; the time selector gets its part before the controller
		// receives the whole model.
		timeSelectorView.setModel(newModel.getTimeModel());
		controller.setModel(newModel);
	}

	@Override
	public void setButtonState(int dayOfWeek, boolean selected) 
	{
		// dayOfWeek uses the same 0 to 6 indexing; setSelection changes the toggle's state without
		// calling dayButtonPressed, since SWT fires no selection event for changes made in code.
		buttons[dayOfWeek].setSelection(selected);
	}
}
