/*
 * Keeps a cached list of the user's execution plans from an ExecutionPlanStorage and tells
 * listeners when it changes. setExecutionPlanStorage must be called first: it loads the list and
 * starts a background thread that checks the storage's last-changed time every five seconds,
 * reloading the list and firing "listChanged" when that time differs. The index-based accessors
 * read the cached array, and getLongDescriptionForPlan retrieves the full plan to build its text.
 * run, getLongDescriptionForPlan and removeExecutionPlan lock the model, so a poll cannot replace
 * planInfo while one of them is running.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.BackupExecutionAction;
import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.ExecutionAction;
import com.qualatia.indelible.client.ExecutionPlan;
import com.qualatia.indelible.client.ExecutionPlanDisplayInfo;
import com.qualatia.indelible.client.ExecutionPlanStorage;
import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.InitiatorEvent;
import com.qualatia.indelible.client.RepeatingDate;
import com.qualatia.indelible.client.ScheduledExecutionPlan;
import com.qualatia.indelible.client.SynchronizationExecutionAction;
import com.qualatia.indelible.client.SynchronizationSet;

import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScheduleListModel extends DataBackupChangeModel implements Runnable
{
	ExecutionPlanStorage eps;
	ExecutionPlanDisplayInfo[] planInfo;
	Thread pollThread;
	/**
	 * Starts at -1, so the first poll normally reloads and fires even though
	 * setExecutionPlanStorage already loaded the list.
	 */
	long lastTime = -1;	// Last seen change time of the plan storage
	SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE, MMMM d yyyy 'at' h:mm a z"); //$NON-NLS-1$
	
	/**
	 * Each formatter is built from a localized pattern and is always given a single argument at
	 * index 0.
	 */
	MessageFormat damagedPlanNameFormatter = new MessageFormat(Messages.getString("ScheduleListModel.1")); //$NON-NLS-1$
	MessageFormat immediatePlanDescFormatter = new MessageFormat(Messages.getString("ScheduleListModel.2")); //$NON-NLS-1$
	MessageFormat scheduledPlanDescFormatter = new MessageFormat(Messages.getString("ScheduleListModel.3")); //$NON-NLS-1$
	MessageFormat atScheduledPlanDescFormatter = new MessageFormat(Messages.getString("ScheduleListModel.4")); //$NON-NLS-1$
	MessageFormat nextBackupTimeFormatter = new MessageFormat(Messages.getString("ScheduleListModel.5")); //$NON-NLS-1$
	public void run()
	{
		while (true)
		{
			try
			{
				// wait(5000) releases this lock while it sleeps, which lets the synchronized
				// description and removal calls run between polls.
				synchronized (this)
				{
					try
					{
					long changeTime  = eps.getLastChangedTime();
					if (changeTime != lastTime)
					{
						planInfo = eps.getExecutionPlansForUser();
						firePropertyChange("listChanged", false, true); //$NON-NLS-1$
					}
					// This is skipped when the reload throws, so the next poll sees the old time
					// and tries again.
					lastTime = changeTime;
					}
					finally
					{
						wait(5000);
					}
				}
			}
			catch (InterruptedException e)
			{
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * @return Returns the numExecutionPlans.
	 */
	public int getNumExecutionPlans() 
	{
		return planInfo.length;
	}

	/**
	 * Returns the equivalent of ExecutionPlan.getName()
	 * @param executionPlanNum
	 * @return
	 */
	public String getShortDescriptionForPlan(int executionPlanNum) 
	{
		return planInfo[executionPlanNum].getName();
	}

	/**
	 * For this method, I would like to construct a meaningful multi-line description of what this plan is doing.  This should probably
	 * function somewhat like the plan description in the Summary tab in .Mac backup
	 * 
	 * @return
	 */
	public synchronized String getLongDescriptionForPlan(int executionPlanNum)
	{
		// A negative index means nothing is selected, and it returns empty text without touching
		// storage.
		if (executionPlanNum < 0)
			return ""; //$NON-NLS-1$
		try
		{
			ExecutionPlan curPlan = eps.retrieveExecutionPlan(planInfo[executionPlanNum].getID());
		
			ExecutionAction[] actions = curPlan.listExecutionActions();
			// A plan with no actions is reported through the damaged-plan text, using its ID.
			if (actions == null || actions.length <= 0)
			{
				return damagedPlanNameFormatter.format(new Object[]{curPlan.getID()});
			}
			// This stays null when the first action is neither a backup nor a synchronization
			// action.
			String actionLongDescription = null;
			// For now, we'll assume only one action per ExecutionPlan
			if (actions[0] instanceof BackupExecutionAction)
			{
				BackupExecutionAction curBackupAction = (BackupExecutionAction)actions[0];
				BackupSet curBackupSet = curBackupAction.getBackupSet();
				actionLongDescription = curBackupSet.getLongDescription();
			}
			if (actions[0] instanceof SynchronizationExecutionAction)
			{
				SynchronizationExecutionAction curSyncAction = (SynchronizationExecutionAction)actions[0];
				SynchronizationSet curSyncSet = curSyncAction.getSynchronizationSet();
				actionLongDescription = curSyncSet.getLongDescription();
			}
			if (curPlan instanceof ImmediateExecutionPlan)
			{
				return immediatePlanDescFormatter.format(new Object[]{actionLongDescription});
			}
			if (curPlan instanceof ScheduledExecutionPlan)
			{
				MessageFormat formatter = scheduledPlanDescFormatter;
				ScheduledExecutionPlan curScheduledPlan = (ScheduledExecutionPlan)curPlan;
				
				Date [] executionDates = curScheduledPlan.getExecutionAtDates();
				boolean commaNeeded = false;
				// The "at" wording is used when the first date is a plain one-off date; a
				// RepeatingDate or an empty date list keeps the scheduled wording.
				if (executionDates.length > 0)
				{
					if (!(executionDates[0] instanceof RepeatingDate))
						formatter = atScheduledPlanDescFormatter;
				}
				String planDescription = formatter.format(new Object[]{actionLongDescription});
				// This local default-pattern formatter hides the dateFormatter field inside this
				// method.
				SimpleDateFormat dateFormatter = new SimpleDateFormat();
				for (int curDateNum = 0; curDateNum < executionDates.length; curDateNum++)
				{
					// commaNeeded is shared with the event loop, so two dates and one event read
					// "d1, d2, e1".
					if (commaNeeded)
						planDescription = planDescription + ", ";
					commaNeeded = true;
					
					
					Date curExecDate = executionDates[curDateNum];
					// The test is on the exact class, so only plain java.util.Date values are
					// formatted; subclasses such as RepeatingDate use their own toString. The
					// Class object is loaded once and cached in dateClass.
					if (curExecDate.getClass().equals(dateClass != null ? dateClass : (dateClass = loadClass("java.util.Date"))))
					{
						planDescription = planDescription+dateFormatter.format(curExecDate);
					}
					else
					{
						planDescription = planDescription+curExecDate.toString();
					}
				}
				InitiatorEvent [] events = curScheduledPlan.getInitiatingEvents();
				if (events != null)
				{
					// When there are no dates, "at " is placed before the event list.
					if (executionDates.length == 0)
					{
						planDescription = planDescription + "at ";
					}
					for (int curEventNum = 0; curEventNum < events.length; curEventNum++)
					{
						if (commaNeeded)
							planDescription = planDescription + ", ";
						commaNeeded = true;
						planDescription = planDescription+events[curEventNum];
					}
				}
				// The next run is computed from the current time; null means there is no upcoming
				// run, and nothing is added.
				Date nextBackupTime = curScheduledPlan.getNextExecutionTime(new Date());
				if (nextBackupTime != null)
					planDescription = planDescription+nextBackupTimeFormatter.format(new Object[]{nextBackupTime});
				return planDescription;
			}
		} catch (RemoteException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// Reached when storage fails or the plan is neither immediate nor scheduled; the plan's
		// name is used.
		return planInfo[executionPlanNum].getName();
	}
	
	/**
	 * Loads the list synchronously so the accessors work right away. If that load throws, planInfo
	 * keeps its previous value until the first successful poll. Then it starts the poll thread.
	 */
	public void setExecutionPlanStorage(ExecutionPlanStorage newEPS)
	{
		eps = newEPS;
		try
		{
			planInfo = eps.getExecutionPlansForUser();
		} catch (RemoteException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		pollThread = new Thread(this);
		pollThread.start();
	}
	/**
	 * planNum indexes the current cached list. The plan is deleted by its ID, then the list is
	 * reloaded and the change is fired. lastTime is not updated, so if the deletion moves the
	 * storage's change time, the next poll reloads and fires again.
	 */
	public synchronized void removeExecutionPlan(int planNum)
	{
		try
		{
			eps.deleteExecutionPlan(planInfo[planNum].getID());
			planInfo = eps.getExecutionPlansForUser();
			firePropertyChange("listChanged", false, true);
		} catch (RemoteException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	static Class dateClass;
	
	/**
	 * Converts ClassNotFoundException into an unchecked NoClassDefFoundError, so the lazy
	 * dateClass lookup needs no checked handling.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		} catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
