/*
 * Turns the three event button presses into event types written to a SelectedEventsModel, and
 * keeps the view showing the model's selected event and whether the destination mount event can be
 * chosen. setModel must run before any button press, since each press calls the model it stored.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.indelible3ui.SelectedEventsViewIF.EventType;
import com.qualatia.util.IgnoreSourcePropertyChangeAdapter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Connects the event buttons to a SelectedEventsModel.
 */
public class SelectedEventsController
{
	SelectedEventsModel model;
	SelectedEventsViewIF view;

	public SelectedEventsController(SelectedEventsViewIF inView)
	{
		view = inView;
	}

	public void systemStartupButtonPressed()
	{
		model.setEventType(this, EventType.kSystemStartupEvent);
	}

	public void destinationVolumeAppearanceButtonPressed()
	{
		model.setEventType(this, EventType.kDestinationVolumeMountedEvent);
	}

	public void sourceVolumeAppearanceButtonPressed()
	{
		model.setEventType(this, EventType.kSourceVolumeMountedEvent);
	}

	public void setModel(SelectedEventsModel newModel)
	{
		model = newModel;
		// Copies the model's current state to the view first, because the listeners below only
		// fire on later changes.
		view.setSelectedEvent(model.getEventType());
		view.enableDestinationMountEvent(model.isDestinationMountEventPossible());
		model.addPropertyChangeListener(SelectedEventsModel.kDestinationMountEventPossiblePropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// Re-reads the model rather than the event's new value, so the view matches the
				// model's getter.
				view.enableDestinationMountEvent(model.isDestinationMountEventPossible());
			}
		});
		// Button presses pass this controller as the source, so only changes made elsewhere move
		// the buttons.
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
