/*
 * Keeps the current user's execution plans as an array of display info fetched from the
 * OperationSetManager, plus a ScheduleBackupModel used to edit one plan's schedule. The array is
 * replaced whenever the manager fires "executionPlansChanged", after which this model fires
 * "listChanged". Plans are addressed by their index in the most recently fetched array. Editing
 * goes prepareForScheduleEdit, then changes to the backup model, then rescheduleExecutionPlan.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.ExecutionPlan;
import com.qualatia.indelible.client.ExecutionPlanDisplayInfo;
import com.qualatia.indelible.client.InitiatorEvent;
import com.qualatia.indelible.client.ScheduledExecutionPlan;
import com.qualatia.indelible.oid.ExecutionPlanID;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Contains the list of scheduled backups
 */
public class ScheduleListModel extends DataBackupChangeModel
{
	OperationSetManager							osm;
	/**
	 * Starts as an empty array so counts and lookups work before, or without, a successful fetch.
	 */
	ExecutionPlanDisplayInfo[]					planInfo = new ExecutionPlanDisplayInfo[0];
	ScheduleBackupModel							scheduleBackupModel;
	Thread										pollThread;
	long										lastTime = -1L;
	SimpleDateFormat							dateFormatter = new SimpleDateFormat("EEEE, MMMM d yyyy 'at' h:mm a z");
	MessageFormat damagedPlanNameFormatter = new MessageFormat(Localizable.getString("ScheduleListModel.1"));
	
	MessageFormat immediatePlanDescFormatter = new MessageFormat(Localizable.getString("ScheduleListModel.2"));
	MessageFormat scheduledPlanDescFormatter = new MessageFormat(Localizable.getString("ScheduleListModel.3"));
	MessageFormat atScheduledPlanDescFormatter = new MessageFormat(Localizable.getString("ScheduleListModel.4"));
	MessageFormat nextBackupTimeFormatter = new MessageFormat(Localizable.getString("ScheduleListModel.5"));
	
	public ScheduleListModel()
	{
		scheduleBackupModel = new ScheduleBackupModel();
		osm = OperationSetManager.getOperationSetManager();
		osm.addPropertyChangeListener("executionPlansChanged", new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) 
			{
				try
				{
					planInfo = osm.getExecutionPlansForUser();
					// The array is swapped before "listChanged" fires, so listeners that reload
					// read the new plans.
					firePropertyChange("listChanged", false, true);
				} catch (RemoteException e)
				{
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				} catch (IOException e)
				{
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				}
			}
		});
		// If this first fetch fails, planInfo stays empty until the next executionPlansChanged
		// event.
		try
		{
			planInfo = osm.getExecutionPlansForUser();
		} catch (RemoteException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
	}
	
	public int getNumExecutionPlans()
	{
		return planInfo.length;
	}
	
	public String getShortDescriptionForPlan(int executionPlanNum)
	{
		return planInfo[executionPlanNum].getName();
	}
	
	public synchronized String getLongDescriptionForPlan(int executionPlanNum)
	{
		// A negative number means no selection; "" is returned without contacting the manager.
		if (executionPlanNum < 0)
			return "";
		try
		{
			ExecutionPlanID planID = planInfo[executionPlanNum].getID();
			// This local String shadows the planInfo array field inside the try block only; the
			// fallback below reads the array again.
			String planInfo = OperationSetManager.getOperationSetManager().getScheduleDescriptionForPlanID(planID);
			if (planInfo != null)
				return planInfo;
		} catch (RemoteException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// Fall back to the plan's name when no schedule description is available
		return planInfo[executionPlanNum].getName();
	}
	

	public synchronized void removeExecutionPlan(int planNum)
	{
		try
		{
			// planInfo is not changed here; the plan stays in the array until the
			// executionPlansChanged listener replaces it.
			osm.deleteExecutionPlan(planInfo[planNum].getID());
		} catch (RemoteException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public synchronized ExecutionPlanDisplayInfo[] getPlanInfo()
	{
		return planInfo;
	}

	public ScheduleBackupModel getScheduleBackupModel()
	{
		return scheduleBackupModel;
	}
	
	public void prepareForScheduleEdit(int planNum) throws RemoteException, IOException
	{
		ExecutionPlan editPlan = osm.retrieveExecutionPlan(planInfo[planNum].getID());
		// Plans of other types leave the backup model as it was, without a reset.
		if (editPlan instanceof ScheduledExecutionPlan)
		{
			ScheduledExecutionPlan	scheduledPlan = (ScheduledExecutionPlan)editPlan;
			scheduleBackupModel.reset();
			InitiatorEvent[] events = scheduledPlan.getInitiatingEvents();
			Date[] dates = scheduledPlan.getExecutionAtDates();
			// Dates are added before initiator events, so all dates come first; e.g. two dates and
			// one event give indices 0 and 1 for the dates and 2 for the event.
			for (int curDateNum = 0; curDateNum < dates.length; curDateNum++)
				scheduleBackupModel.addEvent(dates[curDateNum]);
			for (int curEventNum = 0; curEventNum < events.length; curEventNum++)
				scheduleBackupModel.addEvent(events[curEventNum]);
		}
	}

	public void rescheduleExecutionPlan(int planNum) throws RemoteException, IOException
	{
		// Sends the whole current events list, dates and initiator events mixed, as the plan's new
		// schedule.
		osm.changeScheduledPlanEvents(planInfo[planNum].getID(), scheduleBackupModel.getEvents());
	}
}
