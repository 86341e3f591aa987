/*
 * Links an inventory-loading model to a progress view. setModel registers the controller with the
 * model and dismisses the view when "loadFinished" fires. updateProgress pushes byte counts into
 * the view, and show starts the load. setModel must come before show or abortButtonPressed.
 */
package com.qualatia.indelible.client.databackup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class InventoryParseProgressController 
{
    private InventoryParseProgressModel model;
    private InventoryParseProgressViewIF view;
    
    public InventoryParseProgressController(InventoryParseProgressViewIF view)
    {
        this.view = view;
    }

    public void setModel(InventoryParseProgressModel model)
    {
        this.model = model;
        model.setController(this);
        // The listener ignores the event's values; any loadFinished event closes the view.
        model.addPropertyChangeListener("loadFinished", new PropertyChangeListener() {
            
            public void propertyChange(PropertyChangeEvent evt)
            {
                view.dismiss();
            }
        });
    }
    
    public void abortButtonPressed()
    {
        model.abort();
        view.dismiss();
    }

    public void updateProgress(long bytesToParse, long bytesParsed)
    {
        view.setBytesToBeParsed(bytesToParse);
        view.setProgressValue(bytesParsed);
    }

    public void show()
    {
        model.loadInventory();
        if (!model.isInventoryLoading())
            return;
    }
}
