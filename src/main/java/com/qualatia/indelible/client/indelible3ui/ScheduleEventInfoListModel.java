/*
 * A daemon thread polls the plan storage and rebuilds the entry list from each scheduled plan's
 * dates and initiating events whenever the storage's last-changed time differs from the one last
 * seen. The new array replaces the old one under the object's lock, and a property change tells
 * listeners, who read it back through the synchronized getters. Removing an entry edits and saves
 * its plan, then rebuilds at once instead of waiting for the next poll.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.ExecutionPlan;
import com.qualatia.indelible.client.ExecutionPlanDisplayInfo;
import com.qualatia.indelible.client.InitiatorEvent;
import com.qualatia.indelible.client.ScheduledExecutionPlan;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Every entry of the user's scheduled plans, soonest first; entries with no next time (events,
 * past dates) come last.  The list is read again whenever the plan storage changes.
 */
public class ScheduleEventInfoListModel extends IndelibleChangeModel implements Runnable
{
	public static final String kEventInfosPropertyName = "eventInfos";
	/**
	 * Pause between polls in milliseconds, also used after a failed poll.
	 */
	public static final long kRefreshIntervalMS = 5000;

	private ExecutionPlanStorage eps;
	private ScheduleEventInfo [] eventInfos = new ScheduleEventInfo[0];
	/**
	 * Starting at -1 makes the first poll rebuild, unless the storage itself reports -1.
	 */
	private long lastChangedTime = -1;
	private Thread refreshThread;

	public void setExecutionPlanStorage(ExecutionPlanStorage eps)
	{
		this.eps = eps;
		// Only the first call starts the thread; later calls just swap the storage, which the
		// running loop reads on its next pass.
		if (refreshThread == null)
		{
			refreshThread = new Thread(this, "Schedule list refresh");
			refreshThread.setDaemon(true);
			refreshThread.start();
		}
	}

	public void run()
	{
		while (true)
		{
			try
			{
				long changedTime = eps.getLastChangedTime();
				if (changedTime != lastChangedTime)
				{
					// Stored before refresh, so a refresh that throws is not retried until the
					// storage changes again.
					lastChangedTime = changedTime;
					refresh();
				}
				Thread.sleep(kRefreshIntervalMS);
			} catch (Exception e)
			{
				// Any failure is logged, and the loop waits the same interval before polling
				// again, so the thread keeps running.
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception reading the schedule"), e);
				try
				{
					Thread.sleep(kRefreshIntervalMS);
				} catch (InterruptedException e1)
				{
				}
			}
		}
	}

	/**
	 * Reads the scheduled plans from the plan storage.  A plan removed since it was listed, as an
	 * immediate plan is once it has run, is passed over.
	 */
	public void refresh() throws IOException
	{
		ArrayList<ScheduleEventInfo> newInfos = new ArrayList<ScheduleEventInfo>();
		ExecutionPlanDisplayInfo [] plans = eps.getExecutionPlansForUser();
		for (ExecutionPlanDisplayInfo curPlanInfo:plans)
		{
			ExecutionPlan curPlan;
			try
			{
				curPlan = eps.retrieveExecutionPlan(curPlanInfo.getID());
			} catch (FileNotFoundException e)
			{
				continue;
			}
			if (curPlan instanceof ScheduledExecutionPlan)
			{
				ScheduledExecutionPlan scheduledPlan = (ScheduledExecutionPlan)curPlan;
				for (Date curDate:scheduledPlan.getExecutionAtDates())
					newInfos.add(new ScheduleEventInfo(scheduledPlan.getName(), curPlanInfo.getID(), new ScheduleEvent(curDate)));
				for (InitiatorEvent curEvent:scheduledPlan.getInitiatingEvents())
					newInfos.add(new ScheduleEventInfo(scheduledPlan.getName(), curPlanInfo.getID(), new ScheduleEvent(curEvent)));
			}
		}
		ScheduleEventInfo [] sortedInfos = newInfos.toArray(new ScheduleEventInfo[newInfos.size()]);
		// One fixed instant for the whole sort, so every comparison measures next times from the
		// same moment.
		final Date now = new Date();
		Arrays.sort(sortedInfos, new Comparator<ScheduleEventInfo>()
		{
			public int compare(ScheduleEventInfo info1, ScheduleEventInfo info2)
			{
				Date next1 = info1.getEvent().getNextEventTime(now);
				Date next2 = info2.getEvent().getNextEventTime(now);
				// For example, next times of 10:00, none and 09:00 sort as 09:00, 10:00, none.
				if (next1 == null)
					return next2 == null ? 0 : 1;
				if (next2 == null)
					return -1;
				return next1.compareTo(next2);
			}
		});
		synchronized(this)
		{
			// The array is swapped whole, so a reader holding the old one never sees it change.
			eventInfos = sortedInfos;
		}
		// The new count is passed as the value; listeners read the list itself through
		// getEventInfos.
		firePropertyChange(kEventInfosPropertyName, null, Integer.valueOf(sortedInfos.length));
	}

	public synchronized ScheduleEventInfo[] getEventInfos()
	{
		return eventInfos;
	}

	/**
	 * Null outside the list.
	 */
	public synchronized ScheduleEventInfo getEventInfoAtIndex(int index)
	{
		if (index < 0 || index >= eventInfos.length)
			return null;
		return eventInfos[index];
	}

	/**
	 * Takes the entry out of its plan and saves the plan.
	 */
	public void removeEventInfo(int index) throws IOException
	{
		ScheduleEventInfo removeInfo = getEventInfoAtIndex(index);
		if (removeInfo == null)
			return;
		ExecutionPlan plan = eps.retrieveExecutionPlan(removeInfo.getPlanID());
		if (!(plan instanceof ScheduledExecutionPlan))
			return;
		ScheduledExecutionPlan scheduledPlan = (ScheduledExecutionPlan)plan;
		ScheduleEvent removeEvent = removeInfo.getEvent();
		// An entry built from an initiating event carries that event; otherwise it was built from
		// a date, as in refresh.
		if (removeEvent.getInitiatorEvent() != null)
			scheduledPlan.removeInitiatorEvent(removeEvent.getInitiatorEvent());
		else
			scheduledPlan.removeExecutionAtDate(removeEvent.getDate());
		eps.updateExecutionPlan(scheduledPlan, true);
		refresh();
	}
}
