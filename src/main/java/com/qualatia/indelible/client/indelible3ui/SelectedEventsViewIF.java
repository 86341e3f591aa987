/*
 * Declares a view for choosing a backup's start trigger among three EventTypes, bound to a
 * SelectedEventsModel, with a toggleable destination-mount choice.
 */
package com.qualatia.indelible.client.indelible3ui;

/**
 * The events a backup can start on.
 */
public interface SelectedEventsViewIF
{
	public enum EventType
	{
		kSystemStartupEvent,
		kDestinationVolumeMountedEvent,
		kSourceVolumeMountedEvent
	}

	public void setModel(SelectedEventsModel newModel);
	public void setSelectedEvent(EventType eventType);
	public void enableDestinationMountEvent(boolean enable);
}
