package com.qualatia.indelible.client;

import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.client.objectstorage.SimpleIndelibleObject;
import com.qualatia.indelible.oid.ObjectID;

import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

/**
 * The stored outcome of one run of an execution plan, kept by the ExecutionPlanStatusManager.
 * While the plan runs, the recorder appender sits on the plan's logger: every completion message
 * adds the status of the action that sent it, and the errors and warnings logged are counted.
 */
public class ExecutionPlanStatus extends SimpleIndelibleObject
{
	static final long serialVersionUID = -6655203930458122781L;

	private String planName;
	private ObjectID operationSetID;
	private Date planStarted, planFinished;
	private int numErrors, numWarnings;
	private ArrayList<ExecutionActionStatus> statuses = new ArrayList<ExecutionActionStatus>();
	private String logFilePath;
	private transient StatusRecorder recorder;

	/**
	 * @param logFilePath - the plan's own log file, the one the log viewer reads
	 */
	public ExecutionPlanStatus(ExecutionPlan plan, Date planStarted, String logFilePath)
	{
		planName = plan.getName();
		setOwner(plan.getOwner());
		this.planStarted = planStarted;
		this.logFilePath = logFilePath;
		ExecutionAction [] actions = plan.listExecutionActions();
		if (actions.length > 0 && actions[0] instanceof BackupExecutionAction)
		{
			BackupSet backupSet = ((BackupExecutionAction)actions[0]).getBackupSet();
			if (backupSet != null)
				operationSetID = backupSet.getOID();
		}
	}

	/**
	 * Takes one event of the plan's logger.
	 */
	public synchronized void recordEvent(LoggingEvent event)
	{
		if (event.getLevel().isGreaterOrEqual(Level.ERROR))
			numErrors++;
		else if (event.getLevel().equals(Level.WARN))
			numWarnings++;
		if (event.getMessage() instanceof CompletedMessage)
			statuses.add(new ExecutionActionStatus((CompletedMessage)event.getMessage(), new Date(event.timeStamp)));
	}

	/**
	 * The appender to add to the plan's logger while it runs.
	 */
	public synchronized AppenderSkeleton getRecorder()
	{
		if (recorder == null)
			recorder = new StatusRecorder();
		return recorder;
	}

	class StatusRecorder extends AppenderSkeleton
	{
		@Override
		protected void append(LoggingEvent event)
		{
			recordEvent(event);
		}

		@Override
		public void close()
		{
		}

		@Override
		public boolean requiresLayout()
		{
			return false;
		}
	}

	public String getPlanName()
	{
		return planName;
	}

	/**
	 * The ID of the backup set the plan ran, null if it ran none.
	 */
	public ObjectID getOperationSetID()
	{
		return operationSetID;
	}

	public Date getPlanStarted()
	{
		return planStarted;
	}

	/**
	 * Null until the plan has finished.
	 */
	public Date getPlanFinished()
	{
		return planFinished;
	}

	public void setPlanFinished(Date planFinished)
	{
		this.planFinished = planFinished;
	}

	public synchronized int getNumErrors()
	{
		return numErrors;
	}

	public synchronized int getNumWarnings()
	{
		return numWarnings;
	}

	/**
	 * One status per action that reported its completion, in the order they finished.
	 */
	public synchronized ExecutionActionStatus[] getStatuses()
	{
		return statuses.toArray(new ExecutionActionStatus[statuses.size()]);
	}

	public String getLogFilePath()
	{
		return logFilePath;
	}
}
