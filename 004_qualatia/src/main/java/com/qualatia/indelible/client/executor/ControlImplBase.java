/*
 * Relays requests from the backup executor to every registered front end and delivers log messages
 * to every registered executor monitor, launching the GUI when neither is present. Front ends and
 * monitors register themselves into the two shared Vectors, and launchGUI polls those Vectors
 * until both are non-empty. A front end whose remote call throws is dropped from the list and the
 * next one is asked. The constructor publishes the newest instance through the static controlImpl
 * field.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.FrontEndRemote;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.client.logging.CompletedWithErrorsMessage;
import com.qualatia.indelible.client.mediasets.VolumeInfo;
import com.qualatia.indelible.oid.MediaID;
import com.qualatia.util.ClientFile;
import com.qualatia.util.User;
import com.qualatia.util.discburning.BurnFailedException;
import com.qualatia.util.discburning.BurnSetupProperties;
import com.qualatia.util.discburning.DiscBurning;
import com.qualatia.util.discburning.remote.RemoteDiscBurningImpl;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.LogMessage;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ControlImplBase
{
	/**
	 * Set by every constructor call, so it refers to the most recently constructed instance.
	 */
	public static ControlImplBase controlImpl;    
	protected Logger logger;
    protected Vector<FrontEndRemote> frontEndRemotes = new Vector<FrontEndRemote>();
    protected Vector<ExecutorMonitorImpl> executorMonitors = new Vector<ExecutorMonitorImpl>();
    
    /**
     * Handed to each monitor created by getExecutorMonitor, so all monitors share this one status
     * object.
     */
    protected ExecutorStatus executorStatus;
    
	public ControlImplBase ()
	{
		logger = Logger.getLogger(getClass());
		controlImpl = this;
	}
	
	public void addFrontEndRemote(FrontEndRemote newRemote)
	{
		frontEndRemotes.add(newRemote);
	}
	
	public void removeFrontEndRemote(FrontEndRemote remoteToRemove)
	{
		frontEndRemotes.remove(remoteToRemove);
	}
	
	public BurnSetupProperties selectBurnDevice(DiscBurning discBurning, String executingBackupName, String newVolumeName, int copyNum, User userSelecting)
	{
		BurnSetupProperties deviceProperties = null;
		int numLaunchTries = 0;
		// At most one launch happens here. If the list starts empty, the launch sets
		// numLaunchTries to 1 and the loop ends after one pass. If every front end throws and is
		// removed, the loop repeats once with the tries count still 0 and launches then.
		do
		{
			if (frontEndRemotes.size() == 0)
			{
				numLaunchTries++;
				launchGUI(userSelecting);
			}
			if (frontEndRemotes.size() > 0)
			{
				// Iterates a copy because a failing front end is removed from the live Vector
				// during the loop.
				Iterator<FrontEndRemote> ferIterator = new Vector<FrontEndRemote>(frontEndRemotes).iterator();
				while (ferIterator.hasNext())
				{
					FrontEndRemote curFER = ferIterator.next();
					try
					{
						// The first front end that returns a non-null device wins. A front end
						// that throws is removed from the Vector; the iteration runs over a copy.
						deviceProperties = curFER.selectBurnDevice(new RemoteDiscBurningImpl(discBurning), executingBackupName, newVolumeName, copyNum);
					} catch (Throwable t)
					{
						logger.error(new ErrorLogMessage("Got exception/error selecting burn device {0}", new Serializable[]{t.getLocalizedMessage()}));
						removeFrontEndRemote(curFER);
					}
					if (deviceProperties != null)
						break;
				}
			}
		} while (frontEndRemotes.size() == 0 && numLaunchTries == 0);
		
		// Logged when no front end is left after the launch attempt; in that case null is
		// returned.
		if (frontEndRemotes.size() == 0)
			logger.error(new ErrorLogMessage("GUI is not running.  Cannot select a burn device"));
		return deviceProperties;
	}
	
	public ClientFile selectNextVolumeForRestore(String [] volumeNames, MediaID [] validMediaIDs) throws RemoteException, IOException
	{
		ClientFile returnVolume = null;
		if (frontEndRemotes.size() > 0)
		{
			// The index is decremented after a removal because the next front end shifts into the
			// current slot. Without that it would be skipped. The first non-null volume ends the
			// search.
			for (int curFERNum = 0; curFERNum < frontEndRemotes.size(); curFERNum++)
			{
				FrontEndRemote curFER = frontEndRemotes.get(curFERNum);
					try
					{
						returnVolume = curFER.selectNextVolumeForRestore(volumeNames, validMediaIDs);
					} catch (Throwable t)
					{
						logger.error(new ErrorLogMessage("Got exception/error selecting burn device {0}", new Serializable[]{t.getLocalizedMessage()}));
						removeFrontEndRemote(curFER);
						curFERNum--;
					}
				if (returnVolume != null)
					break;
			}
		}		
		return returnVolume;
	}

	public ClientFile loadSpecificVolume(VolumeInfo desiredVolume) throws RemoteException, IOException
	{
		ClientFile returnVolume = null;
		if (frontEndRemotes.size() > 0)
		{
			for (int curFERNum = 0; curFERNum < frontEndRemotes.size(); curFERNum++)
			{
				FrontEndRemote curFER = frontEndRemotes.get(curFERNum);
					try
					{
						returnVolume = curFER.loadSpecificVolume(desiredVolume);
					} catch (Throwable t)
					{
						logger.error(new ErrorLogMessage("Got exception/error selecting burn device {0}", new Serializable[]{t.getLocalizedMessage()}));
						removeFrontEndRemote(curFER);
						curFERNum--;
					}
				if (returnVolume != null)
					break;
			}
		}		
		return returnVolume;
	}

	public boolean shouldContinueAfterError(BurnFailedException e)
	{
		boolean shouldContinue = false;
		if (frontEndRemotes.size() > 0)
		{
			// There is no break, so every front end is asked and the last one that answers without
			// throwing decides. With no front ends the answer is false.
			for (int curFERNum = 0; curFERNum < frontEndRemotes.size(); curFERNum++)
			{
				FrontEndRemote curFER = frontEndRemotes.get(curFERNum);
					try
					{
						shouldContinue = curFER.shouldContinueAfterError(e);
					} catch (Throwable t)
					{
						logger.error(new ErrorLogMessage("Got exception/error selecting burn device {0}", new Serializable[]{t.getLocalizedMessage()}));
						removeFrontEndRemote(curFER);
						curFERNum--;
					}
			}
		}
		return shouldContinue;

	}
	
	public ExecutorMonitor getExecutorMonitor() throws RemoteException
	{
		// Each call creates and registers a fresh monitor. It stays in executorMonitors until
		// releaseExecutorMonitor or the zombie check in logMessage removes it.
		ExecutorMonitorImpl returnMonitor = new ExecutorMonitorImpl(executorStatus, this);
		executorMonitors.add(returnMonitor);
		return returnMonitor;
	}
	
	public void logMessage(LogMessage messageToLog)
	{
		int numLaunchTries = 0;
		boolean frontEndRequired = false;
		// The loop repeats only while a front end is required and no monitor is registered. Each
		// such pass launches the GUI, so there are at most two launches.
		do	// Try twice at most
		{
			if (messageToLog instanceof CompletedMessage)
			{
				CompletedMessage completedMessage = (CompletedMessage)messageToLog;
				
				// Meaning of the preference: 0 always requires a front end for a completion
				// message. 1 requires one only when a CompletedWithErrorsMessage reports failed().
				// 2 requires one for any CompletedWithErrorsMessage. A negative value never
				// requires one. A malformed value is logged and treated as 1.
				int launchSetting = 1;
				try
				{
					launchSetting = Integer.parseInt(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.launchGUIOnCompletion", "1"));
				}
				catch (NumberFormatException e)
				{
					logger.error(new ErrorLogMessage("launchGUIOnCompletion property is improperly formatted"));
				}
				if (launchSetting == 0)
				{
					frontEndRequired = true;
				}
				if (launchSetting > 0 && completedMessage instanceof CompletedWithErrorsMessage)
				{
					CompletedWithErrorsMessage msg = (CompletedWithErrorsMessage)completedMessage;
					if (launchSetting == 2 || msg.failed())
					{
						frontEndRequired = true;
					}
				}
				if (frontEndRequired && executorMonitors.size() == 0)
				{
					numLaunchTries++;
					User initiatingUser = completedMessage.getInitiatingUser();
					launchGUI(initiatingUser);
				}
			}
			// A monitor is treated as a zombie when it has more than 100 queued messages and its
			// status was last read more than 50000 ms ago. A zombie is unregistered instead of
			// receiving the message. The loop runs over a copy so removal is allowed.
			Iterator<ExecutorMonitorImpl> monitorIterator = new Vector<ExecutorMonitorImpl>(executorMonitors).iterator();
			long now = System.currentTimeMillis();
			while (monitorIterator.hasNext())
			{
				ExecutorMonitorImpl curMonitor = monitorIterator.next();
				if (curMonitor.messageQueue.size() > 100 && now - curMonitor.getLastStatusReadTime() > 50000)	// Remove zombies hanging out wasting memory
				{
					executorMonitors.remove(curMonitor);
				}
				else
				{
					curMonitor.addMessage(messageToLog);
				}
			}
		}
		while (frontEndRequired && numLaunchTries < 2 && executorMonitors.size() == 0);
	}
	
	private void launchGUI(User initiatingUser)
	{
		logger.error(new ErrorLogMessage("GUI is not running.  Attempting to launch"));
		// The result of the platform launch is not used; the wait below runs either way.
		if (ExecutorPlatformSpecific.getPlatformSpecific().launchGUI(initiatingUser))
		{
			// See if it's come online
		}
		// Waits up to 30 one-second polls for a monitor and a front end to register, whatever the
		// launch returned.
		// An interrupt ends the wait early and is logged.
		try
		{
			int totalSleeps = 0;
			while ((executorMonitors.size() == 0 || frontEndRemotes.size() == 0) && totalSleeps < 30)
			{
				Thread.sleep(1000);	// See if there is a monitor available yet
				totalSleeps++;
			}
		} catch (InterruptedException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
	}

	public void releaseExecutorMonitor(ExecutorMonitorImpl impl)
	{
		executorMonitors.remove(impl);
	}
	
	/**
	 * The default answer 1 is returned when there are no front ends or all of them fail. Otherwise
	 * the last successful answer wins, as every front end is asked.
	 */
	public int useLimitedPrestagingSpaceOK(long spaceAvailable, long prestagingSpaceAvailable, long totalSpaceAvailable, User initiatingUser)
	{
		int useAvailableSpace = 1;
		if (frontEndRemotes.size() > 0)
		{
			for (int curFERNum = 0; curFERNum < frontEndRemotes.size(); curFERNum++)
			{
				FrontEndRemote curFER = frontEndRemotes.get(curFERNum);
				try
				{
					useAvailableSpace = curFER.useLimitedPrestagingSpaceOK(spaceAvailable, prestagingSpaceAvailable, totalSpaceAvailable);
				} catch (Throwable t)
				{
					logger.error(new ErrorLogMessage("Got exception/error when asking about limited prestaging space", new Serializable[]{t.getLocalizedMessage()}), t);
					removeFrontEndRemote(curFER);
					curFERNum--;
				}
			}
		}		
		return useAvailableSpace;
	}
}
