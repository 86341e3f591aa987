/*
 * Java view for a seven-button day-of-week matrix that also contains a time selector. The
 * constructor creates the controller. awakeFromNib fetches the nested time selector from the
 * native view, so setModel must come after it. Button clicks are reconciled against the model day
 * by day through the controller.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.DayOfWeekSelectorController;
import com.qualatia.indelible.client.databackup.DayOfWeekSelectorModel;
import com.qualatia.indelible.client.databackup.DayOfWeekSelectorViewIF;
import com.qualatia.indelible.client.databackup.TimeSelectorViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.DayOfWeekSelectorNativeView;

public class DayOfWeekSelectorView implements DayOfWeekSelectorViewIF
{	
    public TimeSelectorViewIF timeSelector;

    DayOfWeekSelectorModel model;
    DayOfWeekSelectorController controller;
    private DayOfWeekSelectorNativeView nativeView;

    public DayOfWeekSelectorView(DayOfWeekSelectorNativeView nativeView)
    {
        this.nativeView = nativeView;
        controller = new DayOfWeekSelectorController(this);
    }

    public void awakeFromNib()
    {
    	timeSelector = nativeView.getTimeSelectorNativeView().getTimeSelectorView();
    }

    public void addButtonPressed()
    {
        controller.addButtonPressed();
    }
    
    public void enableAddButton(boolean enabled)
    {
    	nativeView.enableAddButton(enabled);
    }
    
    public boolean buttonState(int dayNum)
    {
    	return nativeView.buttonState(dayNum);
    }
    public void setModel(DayOfWeekSelectorModel model)
    {
        this.model = model;
        controller.setModel(this.model);
        // Needs timeSelector, which is set only in awakeFromNib, and passes it the model's time
        // submodel.
        timeSelector.setModel(this.model.getTimeModel());
    }

    /**
     * For each day 0 to 6, compares the native button with the model and calls dayButtonPressed
     * only where they differ. For example, if button 2 is on and the model has day 2 off, exactly
     * one call is made, for day 2.
     */
    public void matrixSelection() 
    {
        for (int curDayOfWeek = 0; curDayOfWeek < 7; curDayOfWeek++)
        {
            boolean cellState = nativeView.buttonState(curDayOfWeek);
            if (cellState != this.model.isDaySelected(curDayOfWeek))
                controller.dayButtonPressed(curDayOfWeek);
        }
    }
    
    public void setButtonState(int dayNum, boolean selected)
    {
    	nativeView.setButtonState(dayNum, selected);
    }
}
