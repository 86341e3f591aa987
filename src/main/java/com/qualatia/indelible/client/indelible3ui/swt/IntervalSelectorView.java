/*
 * Builds an SWT panel for choosing a backup interval. A number combo and a units combo sit in a
 * group, and an "@" label and a time selector sit to the right of the group. Below the group is a
 * stacked panel that shows either a start-day selector or a day-of-week combo. Each combo's
 * selection is reported to an IntervalSelectorController, which the constructor creates last and
 * gives this view. The controller then reads the choices back through the getters and drives the
 * display through the setters and show methods. setModel passes the model to the controller and
 * passes sub-models to the time and start-day views.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.IntervalSelectorController;
import com.qualatia.indelible.client.indelible3ui.IntervalSelectorModel;
import com.qualatia.indelible.client.indelible3ui.IntervalSelectorViewIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class IntervalSelectorView extends Composite implements IntervalSelectorViewIF {
	private IntervalSelectorController controller;
	private TimeSelectorView timeSelectorView;
	private Combo numbersCombo;
	private Combo unitsCombo;
	private DaySelectorView startDaySelectorView;
	private Label lblOn;
    private Composite secondarySelectorComposite;
	private Composite dayOfWeekSelectorPanel;
	private StackLayout sl_secondarySelectorComposite;
	private Combo dayOfWeekCombo;
	private Label atLabel;

	/**
	 * Create the composite
	 */
	public IntervalSelectorView(Composite parent, int style) {
		super(parent, style);
		// FormLayout places each child through FormData attachments, either to this composite's
		// edges or to sibling controls, so the order of creation matters only where a sibling must
		// already exist.
		setLayout(new FormLayout());
		
		Group group = new Group(this, SWT.NONE);
		group.setLayout(new FormLayout());
		FormData fd_group = new FormData();
		fd_group.left = new FormAttachment(0, 10);
		fd_group.top = new FormAttachment(0, 10);
		group.setLayoutData(fd_group);
		
		Label lblBackupEvery = new Label(group, SWT.NONE);
		FormData fd_lblBackupEvery = new FormData();
		fd_lblBackupEvery.top = new FormAttachment(0, 8);
		fd_lblBackupEvery.left = new FormAttachment(0, 3);
		lblBackupEvery.setLayoutData(fd_lblBackupEvery);
		lblBackupEvery.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
		lblBackupEvery.setText(Internationalization.__("Backup every"));
		
		numbersCombo = new Combo(group, SWT.READ_ONLY);
		numbersCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.numberSelected();
			}
		});
		FormData fd_numbersCombo = new FormData();
		// The combo's top is 3 pixels above the label's top, and its left edge touches the label's
		// right edge, so the combo text lines up with the label text.
		fd_numbersCombo.top = new FormAttachment(lblBackupEvery, -3, SWT.TOP);
		fd_numbersCombo.left = new FormAttachment(lblBackupEvery);
		numbersCombo.setLayoutData(fd_numbersCombo);
		// These are default items that setNumbersStrings can replace. getSelectedValue and
		// setSelectedValue parse every item with Integer.parseInt, so each item must be a numeric
		// string.
		numbersCombo.setItems(new String[] {"1", "2", "30"});
		numbersCombo.select(0);
		
		unitsCombo = new Combo(group, SWT.READ_ONLY);
		unitsCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.unitsSelected();
			}
		});

		FormData fd_unitsCombo = new FormData();
		fd_unitsCombo.top = new FormAttachment(numbersCombo, 0, SWT.TOP);
		fd_unitsCombo.left = new FormAttachment(numbersCombo);
		unitsCombo.setLayoutData(fd_unitsCombo);
		// getSelectedUnitType returns the index in this list: minutes is 0, hours 1, days 2 and
		// weeks 3, until setUnitsStrings replaces the list.
		unitsCombo.setItems(new String[] {Internationalization.__("minutes"), Internationalization.__("hours"), Internationalization.__("days"), Internationalization.__("weeks")});
		unitsCombo.select(0);
		
        atLabel = new Label(this, SWT.NONE);
        FormData fd_atLabel = new FormData();
        fd_atLabel.left = new FormAttachment(group, 10);
        fd_atLabel.top = new FormAttachment(group, 10, SWT.TOP);
        atLabel.setLayoutData(fd_atLabel);
        atLabel.setText("@");
        
		timeSelectorView = new TimeSelectorView(this, SWT.NONE);
		FormData fd_timeSelectorView = new FormData();
		fd_timeSelectorView.left = new FormAttachment(atLabel, 5);
		fd_timeSelectorView.top = new FormAttachment(0, 10);
		// The group's bottom is tied to the time selector's bottom, so the group grows to the same
		// height as the control placed beside it.
		fd_group.bottom = new FormAttachment(timeSelectorView, 0, SWT.BOTTOM);
		timeSelectorView.setLayoutData(fd_timeSelectorView);
		
		secondarySelectorComposite = new Composite(this, SWT.NONE);
		// StackLayout shows only its topControl. showSecondarySelector sets topControl to one of
		// the two children created below.
		sl_secondarySelectorComposite = new StackLayout();
		secondarySelectorComposite.setLayout(sl_secondarySelectorComposite);
		FormData fd_secondarySelectorComposite = new FormData();
		fd_secondarySelectorComposite.top = new FormAttachment(group, 6);
		fd_secondarySelectorComposite.left = new FormAttachment(group, 0, SWT.LEFT);
		secondarySelectorComposite.setLayoutData(fd_secondarySelectorComposite);
		
		startDaySelectorView = new DaySelectorView(secondarySelectorComposite, SWT.NONE);
		startDaySelectorView.setTitle(Internationalization.__("Starting from"));
		
		dayOfWeekSelectorPanel = new Composite(secondarySelectorComposite, SWT.NONE);
		dayOfWeekSelectorPanel.setLayout(new FormLayout());
		
		lblOn = new Label(dayOfWeekSelectorPanel, SWT.NONE);
		lblOn.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
		FormData fd_lblOn = new FormData();
		lblOn.setLayoutData(fd_lblOn);
		lblOn.setText(Internationalization.__("on"));
		
		dayOfWeekCombo = new Combo(dayOfWeekSelectorPanel, SWT.READ_ONLY);
		dayOfWeekCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.dowSelected();
			}
		});
		// The label is placed from the combo: its right edge sits 6 pixels left of the combo and
		// its top 2 pixels below the combo's top. The combo's fixed 38-pixel left offset leaves
		// room for the label.
		fd_lblOn.top = new FormAttachment(dayOfWeekCombo, 2, SWT.TOP);
		fd_lblOn.right = new FormAttachment(dayOfWeekCombo, -6);
		// Monday is index 0 and Sunday is index 6. setDayOfWeek and getDayOfWeekSelected use these
		// indexes directly.
		dayOfWeekCombo.setItems(new String[] {Internationalization.__("Monday"), Internationalization.__("Tuesday"), Internationalization.__("Wednesday"), Internationalization.__("Thursday"), Internationalization.__("Friday"), Internationalization.__("Saturday"), Internationalization.__("Sunday")});
		FormData fd_dayOfWeekCombo = new FormData();
		fd_dayOfWeekCombo.top = new FormAttachment(0, 10);
		fd_dayOfWeekCombo.left = new FormAttachment(0, 38);
		dayOfWeekCombo.setLayoutData(fd_dayOfWeekCombo);
		dayOfWeekCombo.select(0);
		// The listeners above use controller only when the user makes a selection. Assigning it
		// here, after every widget exists, lets the controller act on a fully built view.
		controller = new IntervalSelectorController(this);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}


	/**
	 * SWT returns -1 when nothing is selected. With the default list, choosing "hours" returns 1.
	 */
	public int getSelectedUnitType()
	{
		return unitsCombo.getSelectionIndex();
	}

	public void setSelectedUnitType(int newUnit)
	{
		unitsCombo.select(newUnit);
	}

	/**
	 * A selection must exist, because the selection index is passed to getItem. With the default
	 * items, selecting "30" is index 2, and the text "30" is parsed to 30.
	 */
	public int getSelectedValue()
	{
		String numberValueComboValue = numbersCombo.getItem(numbersCombo.getSelectionIndex());
		return Integer.parseInt(numberValueComboValue);		
	}

	/**
	 * The first item whose parsed value equals value becomes selected. With the default items, 2
	 * selects index 1, while 5 matches nothing and leaves the current selection as it is.
	 */
	public void setSelectedValue(int value)
	{
		for (int checkIndex = 0; checkIndex < numbersCombo.getItemCount(); checkIndex++)
		{
			if (Integer.parseInt(numbersCombo.getItem(checkIndex)) == value)
			{
				numbersCombo.select(checkIndex);
				break;
			}
		}
	}

	/**
	 * The controller gets the whole model, and the two child views each get their own sub-model
	 * taken from it.
	 */
	public void setModel(IntervalSelectorModel newModel)
	{
		controller.setModel(newModel);
		timeSelectorView.setModel(newModel.getTimeSelectorModel());
		startDaySelectorView.setModel(newModel.getStartDaySelectorModel());
	}

	/**
	 * The whole item list is replaced, so any index read from this combo afterwards refers to the
	 * new list.
	 */
	public void setNumbersStrings(String[] values)
	{
		numbersCombo.setItems(values);
	}

	public void setUnitsStrings(String[] unitStrings)
	{
		unitsCombo.setItems(unitStrings);
	}

	public void showTimeSelector(boolean show)
	{
		timeSelectorView.setVisible(show);
	}

	public void setDayOfWeek(int dayOfWeek)
	{
		dayOfWeekCombo.select(dayOfWeek);
	}

	public void showHours(boolean show)
	{
		timeSelectorView.showHours(show);
		
	}

	public int getDayOfWeekSelected()
	{
		return dayOfWeekCombo.getSelectionIndex();
	}

	/**
	 * kBlankSelector hides both the "@" label and the stacked panel. The other two cases show them
	 * and choose which child is on top. Any other value leaves the display unchanged.
	 */
	public void showSecondarySelector(SecondarySelectorType selectorType)
	{
		switch(selectorType)
		{
		case kBlankSelector:
            atLabel.setVisible(false);
            secondarySelectorComposite.setVisible(false);
			break;
		case kDayOfWeekSelector:
            atLabel.setVisible(true);
            secondarySelectorComposite.setVisible(true);
            sl_secondarySelectorComposite.topControl = dayOfWeekSelectorPanel;
            // layout() is needed because a new StackLayout topControl does not appear until the
            // composite is laid out again.
            secondarySelectorComposite.layout();
			break;
		case kStartDaySelector:
            atLabel.setVisible(true);
            secondarySelectorComposite.setVisible(true);
            sl_secondarySelectorComposite.topControl = startDaySelectorView;
            secondarySelectorComposite.layout();
			break;
		}
		
	}
}
