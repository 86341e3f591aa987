/*
 * Connects a SelectedEventsViewIF to a SelectedEventsModel. Each button handler sets the model's
 * event type, passing this controller as the source, and the add button asks the model to build
 * the chosen event. setModel must run before any handler, since handlers use the model field
 * directly. Once a model is set, the view shows its current state and two listeners keep it in
 * step.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.IgnoreSourcePropertyChangeAdapter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class SelectedEventsController
{
	SelectedEventsModel model;
	SelectedEventsViewIF view;
	
	public SelectedEventsController(SelectedEventsViewIF inView)
	{
		view = inView;
	}
	
	public void addButtonPressed()
	{
		model.eventFinished();
	}
	
	public void appearanceButtonPressed()
	{
		// The appearance button selects the destination-volume-mounted event.
		model.setEventType(this, SelectedEventsModel.kDestinationVolumeMountedEvent);
	}
	
	public void systemStartupButtonPressed()
	{
		model.setEventType(this, SelectedEventsModel.kSystemStartupEvent);
	}

    public void systemShutdownButtonPressed()
    {
        model.setEventType(this, SelectedEventsModel.kSystemShutdownEvent);
    }

	public void sourceVolumeAppearanceButtonPressed()
	{
		model.setEventType(this, SelectedEventsModel.kSourceVolumeMountedEvent);
	}
	
	/**
	 * @param newModel The model to set.
	 */
	public void setModel(SelectedEventsModel newModel)
	{
		model = newModel;
        view.setSelectedEvent(model.getEventType());
        view.enableDestinationMountEvent(model.isDestinationMountEventPossible());
        // Re-enables or disables the destination-mount choice whenever the model's possibility
        // flag changes.
        model.addPropertyChangeListener(SelectedEventsModel.kDestinationMountEventPossiblePropertyName, 
                new PropertyChangeListener(){
            public void propertyChange(PropertyChangeEvent evt)
            {
                view.enableDestinationMountEvent(model.isDestinationMountEventPossible());
            }
        });
        // The adapter is built with this controller, the same object the button handlers pass as
        // source to setEventType.
        model.addPropertyChangeListener(SelectedEventsModel.kEventTypePropertyName, new IgnoreSourcePropertyChangeAdapter(this)
                {

                    @Override
                    protected void handlePropertyChange(PropertyChangeEvent evt)
                    {
                        view.setSelectedEvent(model.getEventType());
                    }
        });
	}
}
