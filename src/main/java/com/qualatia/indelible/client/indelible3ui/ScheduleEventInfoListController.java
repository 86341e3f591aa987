/*
 * Binds the list of scheduled entries to its view. Each model change replaces the whole display
 * list, and row actions reach the model or the main window by row index.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Lists the scheduled runs.  Edit opens the entry in its set's schedule; remove takes it out of
 * the set's scheduled plan.
 */
public class ScheduleEventInfoListController
{
	private ScheduleEventInfoListViewIF view;
	private ScheduleEventInfoListModel model;

	public ScheduleEventInfoListController(ScheduleEventInfoListViewIF view)
	{
		this.view = view;
	}

	public void setModel(ScheduleEventInfoListModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(ScheduleEventInfoListModel.kEventInfosPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				view.setDisplayList(model.getEventInfos());
			}
		});
		// Fills the view once with the current entries, since the listener only fires on later
		// refreshes.
		view.setDisplayList(model.getEventInfos());
	}

	public void removeSelected(int eventNum)
	{
		try
		{
			model.removeEventInfo(eventNum);
		} catch (IOException e)
		{
			// A failed plan read or save is only logged, and the user is not told.
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception removing schedule entry"), e);
		}
	}

	public void editSelected(int eventNum)
	{
		ScheduleEventInfo editInfo = model.getEventInfoAtIndex(eventNum);
		// An index outside the current list, such as -1, gives null, and nothing opens.
		if (editInfo == null)
			return;
		MainViewIF mainView = MVCFactory.getMVCFactory().getMainView();
		// The entry's set is shown before its event is edited, so the edit happens in that set's
		// schedule.
		mainView.showSetPressed(editInfo.getPlanName());
		mainView.editScheduleEvent(editInfo.getEvent());
	}
}
