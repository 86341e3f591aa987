package com.qualatia.indelible.client.databackup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Links a schedule view to its model. setView and setModel must both be called before any button
 * handler runs. setModel also registers this controller for the model's change events.
 */
public class ScheduleBackupController implements PropertyChangeListener {
	ScheduleBackupViewIF view;
	ScheduleBackupModel model;

	/**
	 * Sets the view that this controller interfaces with
	 * 
	 * @param newView
	 */
	public void setView(ScheduleBackupViewIF newView) {
		this.view = newView;
	}

	/**
	 * Response 1 means cancel, 0 means schedule and 2 means unschedule. The view passes this code
	 * on when it closes.
	 */
	public void cancelButtonPressed() {
		view.dismiss(1);
	}

	public void unscheduleButtonPressed() {
		view.dismiss(2);
	}

	/**
	 * Called just before the view is shown: nothing is selected in the event list yet, and
	 * scheduling needs at least one event.
	 */
	public void show() {
		view.enableRemoveButton(false);
		view.enableScheduleButton(model.getNumEvents() > 0);
	}

	public void scheduleButtonPressed() {
		// The view is dismissed before the model is told scheduling is done.
		view.dismiss(0);
		model.scheduleFinished();
	}
	/**
	 * Called when the model fires an event for us
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Only "events" changes toggle the schedule button, which is enabled only while at least
		// one event exists. Every change reloads the view.
		if (evt.getPropertyName().equals("events")) //$NON-NLS-1$
		{
			if (model.getNumEvents() > 0)
				view.enableScheduleButton(true);
			else
				view.enableScheduleButton(false);
		}
		view.reloadView();
	}

	/**
	 * Called when an event list entry is chosen
	 */
	public void eventListSelected() {
		view.enableRemoveButton(true);
	}

	public void removeButtonPressed() {
		int index = view.getSelectedEventListIndex();
		model.removeEventAtIndex(index);
		// Buttons are left as they are while events remain. Once the last event is removed, both
		// remove and schedule are disabled.
		if (model.getNumEvents() == 0) {
			view.enableRemoveButton(false);
			view.enableScheduleButton(false);
		}
	}
	/**
	 * Sets the data model that this controller interfaces with
	 * 
	 * @param newModel
	 */
	public void setModel(ScheduleBackupModel newModel) {
		model = newModel;
		model.addPropertyChangeListener(this);
	}
}
