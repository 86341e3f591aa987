/*
 * Cocoa view for picking a time from hour, minute and AM/PM pop-ups. Pop-up actions go to a
 * TimeSelectorController created with this view, which reads selections back through the getters
 * and fills and selects items through the setters. The AM/PM and hour pop-ups are hidden through
 * ViewHider objects made in awakeFromNib, so hideAMPMPopup and showHours need the nib loaded
 * first.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSBox;
import com.apple.cocoa.application.NSPopUpButton;
import com.qualatia.indelible.client.databackup.TimeSelectorController;
import com.qualatia.indelible.client.databackup.TimeSelectorModel;
import com.qualatia.indelible.client.databackup.TimeSelectorViewIF;

public class TimeSelectorView implements TimeSelectorViewIF
{
    public NSBox                         box;
    public NSPopUpButton                 hoursPopup;
    public NSPopUpButton                 amPmPopup;
    public NSPopUpButton                 minutesPopup;
    private ViewHider                    amPmPopupHider, hoursPopupHider;
    TimeSelectorModel model;
    TimeSelectorController               controller = new TimeSelectorController(this);
    boolean pm;

    public void awakeFromNib()
    {
        // Each ViewHider records the pop-up's current superview, so the pop-up can be added back
        // after being removed on systems that hide by removal.
        amPmPopupHider = new ViewHider(amPmPopup);
        hoursPopupHider = new ViewHider(hoursPopup);
    }
    
    public void amPmSelected(Object sender)
    {
        controller.amPmSelected();
    }
    
    public void hourSelected(Object sender)
    {
        controller.hourSelected();
    }
    
    public void minuteSelected(Object sender)
    {
        controller.minuteSelected();
    }

    public String getHourSelectedString()
    {
        // Returns the title of the selected item, so the controller works with the displayed text
        // rather than an index.
        return hoursPopup.itemAtIndex(hoursPopup.indexOfSelectedItem()).title();
    }
    
    public String getMinuteSelectedString()
    {
        return minutesPopup.itemAtIndex(minutesPopup.indexOfSelectedItem()).title();
    }
    
    public void setHoursPopupItems(String [] hoursStrings)
    {
        // Replaces the whole item list; the selection is then set separately through
        // setHoursPopupSelectedIndex.
        hoursPopup.removeAllItems();
        for (int curItem = 0; curItem < hoursStrings.length; curItem++)
        {
            hoursPopup.addItem(hoursStrings[curItem]);
        }
    }
    
    public void setMinutesPopupItems(String [] minutesStrings)
    {
        minutesPopup.removeAllItems();
        for (int curItem = 0; curItem < minutesStrings.length; curItem++)
        {
            minutesPopup.addItem(minutesStrings[curItem]);
        }
    }

    public void setModel(TimeSelectorModel newModel)
    {
        model = newModel;
        controller.setModel(newModel);
    }

    public void setHoursPopupSelectedIndex(int newIndex)
    {
        hoursPopup.selectItemAtIndex(newIndex);
    }

    public void setMinutesPopupSelectedIndex(int newIndex)
    {
        minutesPopup.selectItemAtIndex(newIndex);
    }

    public void hideAMPMPopup(boolean hide)
    {
        amPmPopupHider.setHidden(hide);
    }

    public boolean amSelected()
    {
        // Item 0 is treated as AM and any other index as PM, which matches setAMSelected.
        if (amPmPopup.indexOfSelectedItem() == 0)
            return true;
        return false;
    }
    
    public void setAMSelected(boolean isAM)
    {
        if (isAM)
            amPmPopup.selectItemAtIndex(0);
        else
            amPmPopup.selectItemAtIndex(1);
    }

    public void showHours(boolean show)
    {
        // Takes the opposite sense from hideAMPMPopup: passing true here shows the pop-up.
        hoursPopupHider.setHidden(!show);
    }
}
