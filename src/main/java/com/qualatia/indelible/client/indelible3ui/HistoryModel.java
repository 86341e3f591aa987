package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.executor.ExecutionPlanStatusManager;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.log4j.Logger;

/**
 * The recorded runs, newest first, as the executor's status manager keeps them; read again
 * whenever the manager changes.  A model for one backup set lists only that set's runs.
 */
public class HistoryModel extends IndelibleChangeModel implements Runnable
{
	public static final String kStatusesPropertyName = "statuses";
	public static final long kRefreshIntervalMS = 2000;

	private ExecutionPlanStatusManager statusManager;
	private ObjectID operationSetID;
	private ExecutionPlanStatus [] statuses = new ExecutionPlanStatus[0];
	private long lastChangeTime = -1;
	private Thread refreshThread;

	/**
	 * From now on lists only the runs of this backup set; null lists all runs.
	 */
	public void setOperationSetID(ObjectID operationSetID)
	{
		synchronized(this)
		{
			this.operationSetID = operationSetID;
			lastChangeTime = -1;
		}
		if (refreshThread != null)
			refreshThread.interrupt();
	}

	public void setExecutorControl(ExecutorControl executorControl)
	{
		try
		{
			statusManager = executorControl.getExecutionPlanStatusManager();
		} catch (RemoteException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception getting the execution plan status manager"), e);
			return;
		}
		if (refreshThread == null)
		{
			refreshThread = new Thread(this, "History refresh");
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
				long changeTime = statusManager.getLastChangeTime();
				ObjectID showSetID = null;
				boolean changed;
				synchronized(this)
				{
					changed = changeTime != lastChangeTime;
					showSetID = operationSetID;
				}
				if (changed)
				{
					ExecutionPlanStatus [] newStatuses = getRunStatuses(statusManager, showSetID);
					synchronized(this)
					{
						if (showSetID == operationSetID)
							lastChangeTime = changeTime;
					}
					setStatuses(newStatuses);
				}
			} catch (Exception e)
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception reading the history"), e);
			}
			try
			{
				Thread.sleep(kRefreshIntervalMS);
			} catch (InterruptedException e)
			{
			}
		}
	}

	/**
	 * The runs that reported how they ended (the others have nothing to show), newest first; with
	 * a set ID, only that set's.
	 */
	static ExecutionPlanStatus[] getRunStatuses(ExecutionPlanStatusManager statusManager, ObjectID operationSetID) throws RemoteException
	{
		ArrayList<ExecutionPlanStatus> runStatuses = new ArrayList<ExecutionPlanStatus>();
		for (ExecutionPlanStatus curStatus:statusManager.getStatus())
		{
			if (curStatus.getStatuses().length > 0
					&& (operationSetID == null || operationSetID.equals(curStatus.getOperationSetID())))
				runStatuses.add(curStatus);
		}
		ExecutionPlanStatus [] returnStatuses = runStatuses.toArray(new ExecutionPlanStatus[runStatuses.size()]);
		Arrays.sort(returnStatuses, new Comparator<ExecutionPlanStatus>()
		{
			public int compare(ExecutionPlanStatus status1, ExecutionPlanStatus status2)
			{
				return status2.getPlanStarted().compareTo(status1.getPlanStarted());
			}
		});
		return returnStatuses;
	}

	void setStatuses(ExecutionPlanStatus[] newStatuses)
	{
		synchronized(this)
		{
			statuses = newStatuses;
		}
		firePropertyChange(kStatusesPropertyName, null, Integer.valueOf(newStatuses.length));
	}

	public synchronized ExecutionPlanStatus[] getStatuses()
	{
		return statuses;
	}

	/**
	 * Null outside the list.
	 */
	public synchronized ExecutionPlanStatus getStatus(int statusNum)
	{
		if (statusNum < 0 || statusNum >= statuses.length)
			return null;
		return statuses[statusNum];
	}

	/**
	 * The run's log, read into the two viewer models: by file (the first) and by phase.  Null
	 * when the run has no log file any more.
	 */
	public LogFileViewerModel[] getLogFileViewerModels(ExecutionPlanStatus status) throws IOException
	{
		File logFile = new File(status.getLogFilePath());
		if (!logFile.exists())
			return null;
		LogFileViewerModel byItemsModel = new LogFileViewerModel(logFile);
		return new LogFileViewerModel[]{byItemsModel, new LogFileViewerModel(byItemsModel)};
	}
}
