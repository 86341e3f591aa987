/*
 * Cocoa side of a repeating-interval picker made of a number popup, a units popup, a time
 * selector, a day-of-week popup and a start-day selector. Button and popup actions are forwarded
 * to an IntervalSelectorController built with this view, and the controller reads and writes the
 * popups back through the getters and setters here. setModel hands sub-models to the time and
 * start-day selectors before giving the model to the controller. The nib must load first, because
 * awakeFromNib creates the helpers that showTimeSelector relies on.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSBox;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTabView;
import com.qualatia.indelible.client.databackup.IntervalSelectorController;
import com.qualatia.indelible.client.databackup.IntervalSelectorModel;
import com.qualatia.indelible.client.databackup.IntervalSelectorViewIF;
import com.qualatia.indelible.client.databackup.TimeSelectorViewIF;

public class IntervalSelectorView implements IntervalSelectorViewIF {

    public NSButton addButton;
    public NSPopUpButton numberPopup;
    public TimeSelectorViewIF timeSelector;
    public NSPopUpButton unitsPopup;
	public NSBox atThisTimeBox;	//Time selector - hide/show to correspond to when model says
    public NSTabView dowTabView;
    public NSPopUpButton dowPopup;
    public DaySelectorView startDaySelector;

    /**
     * Created in awakeFromNib; showTimeSelector hides or shows the box through it instead of
     * touching the box directly.
     */
    private ViewHider atThisTimeBoxHider;
    private TexturedButtonCompatibility addCompat;
    /**
     * Built along with the view, so the controller already exists when the nib loads and before
     * any model is set.
     */
    IntervalSelectorController controller = new IntervalSelectorController(this);
    IntervalSelectorModel model;
    
    public IntervalSelectorView()
    {
        super();
    }

    public void awakeFromNib()
    {
        // The outlets are only connected after the nib loads, so the wrappers cannot be created in
        // the constructor.
        atThisTimeBoxHider = new ViewHider(atThisTimeBox);
        
        addCompat = new TexturedButtonCompatibility(addButton);
    }
    public void addButtonPressed(Object sender)
    {
        controller.addButtonPressed();
    }

    public void numberSelected(Object sender)
    {
        controller.numberSelected();
    }
    
    public void unitsSelected(Object sender)
    {
        controller.unitsSelected();
    }

    public int getSelectedUnitType()
    {
        return unitsPopup.indexOfSelectedItem();
    }

    
	public void setSelectedUnitType(int newUnit) {
		unitsPopup.selectItemAtIndex(newUnit);
	}

    public int getSelectedValue()
    {
        // The selected item's title is parsed as an integer, so every string passed to
        // setNumbersPopupStrings must be a decimal number.
        return Integer.parseInt(numberPopup.selectedItem().title());
    }
    
    public void setSelectedValue(int value)
    {
        String valueStr = Integer.toString(value);
        // Looks up the item by its decimal title (15 matches "15"); when no item matches, the
        // current selection is left unchanged.
        NSMenuItem itemToSelect = numberPopup.itemWithTitle(valueStr);
        if (itemToSelect != null)
            numberPopup.selectItem(itemToSelect);
    }
    
	public void setModel(IntervalSelectorModel newModel) {
		model = newModel;
		// Sub-models are taken from the new model and given to the child selectors before the
		// controller sees the model.
		timeSelector.setModel(model.getTimeSelectorModel());
        startDaySelector.setModel(newModel.getStartDaySelectorModel());
		controller.setModel(model);
	}

    public void setNumbersPopupStrings(String [] values)
    {
        numberPopup.removeAllItems();
        for (int curValueNum = 0; curValueNum < values.length; curValueNum++)
        {
            numberPopup.addItem(values[curValueNum]);
        }
        
        // After refilling, the first value is selected so that getSelectedValue has an item to
        // read.
        numberPopup.selectItemAtIndex(0);
    }
    
	/**
	 * Unit types are popup indexes, so the order of these strings sets which index stands for
	 * which unit.
	 */
	public void setUnitsPopupStrings(String[] unitStrings) {
		unitsPopup.removeAllItems();
		for (int curUnitStringNum = 0; curUnitStringNum < unitStrings.length; curUnitStringNum++)
		{
			unitsPopup.addItem(unitStrings[curUnitStringNum]);
		}
	}
	
	public void showTimeSelector(boolean show) {
		if (atThisTimeBox != null)
			atThisTimeBoxHider.setHidden(!show);
	}

	public void showHours(boolean show) {
		timeSelector.showHours(show);
		// The AM/PM popup is changed only in 12-hour mode, and it appears and disappears together
		// with the hours; a model must already be set.
		if (model.getTimeSelectorModel().getUseAMPM())
		{
			timeSelector.hideAMPMPopup(!show);	// AM/PM popup is shown only together with the hours
		}
	}
	
    public void showSecondarySelector(int selector)
    {
        // The tab identifiers are the selector numbers written as decimal strings.
        dowTabView.selectTabViewItemWithIdentifier(Integer.toString(selector));
    }
    
    public void dowSelected(Object source)
    {
        controller.dowSelected();
    }

    public int getDayOfWeekSelected()
    {
        return dowPopup.indexOfSelectedItem();
    }
    

    public void setDayOfWeek(int dayOfWeek)
    {
        dowPopup.selectItemAtIndex(dayOfWeek);
    }
}
