/*
 * Backs a date-selection view made of a day selector, a time selector and an add button. The
 * constructor links the controller to this view, and setModel later passes the day and time
 * sub-models to the child views and the whole model to the controller. The add action and
 * add-button enabling pass between this view and the controller.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSButton;
import com.qualatia.indelible.client.databackup.DaySelectorViewIF;
import com.qualatia.indelible.client.databackup.SelectedDatesController;
import com.qualatia.indelible.client.databackup.SelectedDatesModel;
import com.qualatia.indelible.client.databackup.SelectedDatesViewIF;
import com.qualatia.indelible.client.databackup.TimeSelectorViewIF;

public class SelectedDatesView implements SelectedDatesViewIF
{
    SelectedDatesModel  model;
    public DaySelectorViewIF    daySelectorView;
    public TimeSelectorViewIF       timeSelectorView;
    public NSButton addButton;
    
    /**
     * Linked to this view in the constructor, before any model exists.
     */
    SelectedDatesController controller = new SelectedDatesController();

    public void addButtonPressed(Object sender)
    {
        controller.addButtonPressed();
    }

    private TexturedButtonCompatibility addCompat;
    
    public void awakeFromNib()
    {
        // The wrapper is built only once the nib has connected addButton.
        addCompat = new TexturedButtonCompatibility(addButton);
    }
    
    public SelectedDatesView()
    {
        controller.setView(this);
    }
    
    /**
     * daySelectorView and timeSelectorView must already be connected, because each is given its
     * part of the new model before the controller gets the whole model.
     */
    public void setModel(SelectedDatesModel newModel)
    {
        model = newModel;
        daySelectorView.setModel(model.getDaySelectorModel());
        timeSelectorView.setModel(model.getTimeSelectorModel());
        controller.setModel(model);
    }
    
    public void enableAddButton(boolean enable)
    {
        addButton.setEnabled(enable);
    }
}
