/*
 * Serves as the executor's link to running GUI front ends. It keeps a list of remote front ends to
 * ask questions, such as which burner or volume to use, and a list of monitors that receive log
 * messages. Questions go to the front ends in list order, and any front end whose call throws is
 * dropped from the list. When a front end is needed and none is registered, launchGUI starts one
 * through the platform code and waits up to 30 seconds for both lists to fill. The constructor
 * publishes each new instance in the static controlImpl field.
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
import com.qualatia.util.Volume;
import com.qualatia.util.discburning.BurnFailedException;
import com.qualatia.util.discburning.BurnSetupProperties;
import com.qualatia.util.discburning.remote.RemoteDiscBurning;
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
	 * Set by every constructor call, so it holds the most recently created instance.
	 */
	public static ControlImplBase controlImpl;
	protected Vector <FrontEndRemote>frontEndRemotes = new Vector<FrontEndRemote>();
	protected Vector <ExecutorMonitorImpl>executorMonitors = new Vector<ExecutorMonitorImpl>();
	protected Logger logger;
	protected ExecutorStatus executorStatus;
	
	public ControlImplBase()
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

	public BurnSetupProperties selectBurnDevice(RemoteDiscBurning discBurning, String executingBackupName, String newVolumeName, int copyNum, User userSelecting)
	{
		BurnSetupProperties deviceProperties = null;
		int numLaunchTries = 0;
		// Trace: with one front end that throws, it is removed and the list becomes empty with no
		// launch tried yet, so the loop runs again and launches a GUI. Once a launch has been
		// tried, the loop ends even if no front end appeared.
		do
		{
			if (frontEndRemotes.size() == 0)
			{
				numLaunchTries ++;
				// Let's try and launch a GUI to handle this
				launchGUI(userSelecting);
			}
			if (frontEndRemotes.size() > 0)
			{
				Iterator <FrontEndRemote>ferIterator = new Vector<FrontEndRemote>(frontEndRemotes).iterator();
				while (ferIterator.hasNext())
				{
					FrontEndRemote curFER = ferIterator.next();
					try
					{
						deviceProperties = curFER.selectBurnDevice(discBurning, executingBackupName, newVolumeName, copyNum);
					}
					catch (Throwable t)
					{
						logger.error(new ErrorLogMessage("Got exception/error selecting burn device {0}", new Serializable [] {t.getLocalizedMessage()}));
						// The iteration runs over a copy, so the front end is removed from the
						// Vector directly.
						removeFrontEndRemote(curFER);
					}
					// The first non-null property set wins and later front ends are not asked; a
					// null answer moves on to the next one.
					if (deviceProperties != null)
						break;	// We got a valid property set
				}
			}
		}
		while (frontEndRemotes.size() == 0 && numLaunchTries == 0);
		
		// In this case the returned value is null, because no front end was left to answer.
		if (frontEndRemotes.size() == 0)
			logger.error(new ErrorLogMessage("GUI is not running.  Cannot select a burn device"));
		return deviceProperties;
	}
	
	public ClientFile selectNextVolumeForRestore(String[] volumeNames, MediaID[] validMediaIDs) throws RemoteException, IOException
    {
		ClientFile returnVolume = null;
		if (frontEndRemotes.size() > 0)
		{
			// The index is stepped back after a removal so the front end that shifts into the
			// freed slot is not skipped. For example, removing A from [A, B] moves B to index 0,
			// and the decrement followed by the increment lands on 0 again.
			for (int curFERNum = 0; curFERNum < frontEndRemotes.size(); curFERNum++)
			{
				FrontEndRemote curFER = frontEndRemotes.get(curFERNum);
				try
				{
					returnVolume = curFER.selectNextVolumeForRestore(volumeNames, validMediaIDs);
				}
				catch (Throwable t)
				{
					logger.error(new ErrorLogMessage("Got exception/error selecting burn device {0}", new Serializable [] {t.getLocalizedMessage()}));
					removeFrontEndRemote(curFER);
					curFERNum--;
				}
				// The first non-null volume is returned at once; if every front end returns null
				// or fails, null is returned.
				if (returnVolume != null)
					return returnVolume;
			}
		}
		else
		{
			// TODO - launch and retry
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
					// Uses the same first-non-null search as selectNextVolumeForRestore, but asks
					// for one specific volume.
					returnVolume = curFER.loadSpecificVolume(desiredVolume);
				}
				catch (Throwable t)
				{
					logger.error(new ErrorLogMessage("Got exception/error selecting burn device {0}", new Serializable [] {t.getLocalizedMessage()}));
					removeFrontEndRemote(curFER);
					curFERNum--;
				}
				if (returnVolume != null)
					return returnVolume;
			}
		}
		else
		{
			// TODO - launch and retry
		}
		
		return returnVolume;
    }
	
	public boolean shouldContinueAfterError(BurnFailedException e)
	{
		boolean shouldContinue = false;
		if (frontEndRemotes.size() > 0)
		{
			for (int curFERNum = 0; curFERNum < frontEndRemotes.size(); curFERNum++)
			{
				FrontEndRemote curFER = frontEndRemotes.get(curFERNum);
				try
				{
					// Unlike the volume searches, every front end is asked, and the answer of the
					// last one that did not throw is returned; with no front ends the result is
					// false.
					shouldContinue = curFER.shouldContinueAfterError(e);
				}
				catch (Throwable t)
				{
					logger.error(new ErrorLogMessage("Got exception/error selecting burn device {0}", new Serializable [] {t.getLocalizedMessage()}));
					removeFrontEndRemote(curFER);
					curFERNum--;
				}
				
			}
		}
		else
		{
			// TODO - fail if no GUI
		}
		
		return shouldContinue;
	}

	public int ensureMountability(Volume volumeToEnsure, String[] applicationPaths) throws RemoteException
    {
		if (frontEndRemotes.size() > 0)
		{
			for (int curFERNum = 0; curFERNum < frontEndRemotes.size(); curFERNum++)
			{
				FrontEndRemote curFER = frontEndRemotes.get(curFERNum);
				try
				{
					// The first front end that answers without throwing decides the result; 3 is
					// returned only when the list is empty or every front end failed.
					return curFER.ensureMountability(volumeToEnsure, applicationPaths);
				}
				catch (Throwable t)
				{
					logger.error(new ErrorLogMessage("Got exception/error selecting burn device {0}", new Serializable [] {t.getLocalizedMessage()}));
					removeFrontEndRemote(curFER);
					curFERNum--;
				}
				
			}
		}
		else
		{
			// TODO - fail if no GUI
		}
	    return 3;
    }

	public int mountVolume(Volume volumeToMount, long timeout, boolean userInteractionAllowed) throws RemoteException
    {
		if (frontEndRemotes.size() > 0)
		{
			for (int curFERNum = 0; curFERNum < frontEndRemotes.size(); curFERNum++)
			{
				FrontEndRemote curFER = frontEndRemotes.get(curFERNum);
				try
				{
					// Follows the same first-answer rule as ensureMountability, including the
					// fallback value 3.
					return curFER.mountVolume(volumeToMount, timeout, userInteractionAllowed);
				}
				catch (Throwable t)
				{
					logger.error(new ErrorLogMessage("Got exception/error selecting burn device {0}", new Serializable [] {t.getLocalizedMessage()}));
					removeFrontEndRemote(curFER);
					curFERNum--;
				}
				
			}
		}
		else
		{
			// TODO - fail if no GUI
		}
	    return 3;
    }

	public ExecutorMonitor getExecutorMonitor() throws RemoteException
    {

		// Each caller gets a new monitor sharing the current executorStatus. It stays registered,
		// and keeps receiving log messages, until releaseExecutorMonitor or the pruning in
		// logMessage removes it.
		ExecutorMonitor returnMonitor = new ExecutorMonitorImpl(executorStatus, this);
		executorMonitors.add((ExecutorMonitorImpl)returnMonitor);
	    return returnMonitor;
    }

	public void logMessage(LogMessage messageToLog)
    {
		int numLaunchTries = 0;
		boolean frontEndRequired = false;
		// The whole pass repeats only while a GUI is required and no monitor is registered,
		// allowing at most two launches. A repeat delivers the message to whatever monitors
		// registered during the launch wait.
		do
		{
			if (messageToLog instanceof com.qualatia.indelible.client.logging.CompletedMessage)
			{
				com.qualatia.indelible.client.logging.CompletedMessage completedMessage = (com.qualatia.indelible.client.logging.CompletedMessage)messageToLog;
				// If the Executor was launched by a command line then we won't have a GUI because GUI's are launched by user interaction
				// If this is the case then we'll launch a GUI to point out that the Executor finished its task
				// The user can easily choose not to take the action in the GUI at which point the process will be exited.
				int launchSetting = 1;
				try
				{
					// Trace for this preference: 0 never requires a GUI. 1, the default, requires
					// one only for a CompletedWithErrorsMessage whose failed() is true. 2 requires
					// one for any CompletedMessage. A non-numeric value keeps 1.
					launchSetting = Integer.parseInt(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.launchGUIOnCompletion", "1"));
	                	
				}
				catch (NumberFormatException e)
				{
					// Bad property - keep the default and log
					logger.error(new ErrorLogMessage("launchGUIOnCompletion property is improperly formatted"));
				}

				if (launchSetting == 2)
					frontEndRequired = true;
				if (launchSetting > 0 && completedMessage instanceof CompletedWithErrorsMessage)
				{
					CompletedWithErrorsMessage msg = (CompletedWithErrorsMessage)completedMessage;
					if (launchSetting == 2 || msg.failed())
					{
						frontEndRequired = true;
					}
				}
				// Launching is tied to the monitor list rather than the front end list, because
				// log messages are delivered only to monitors.
				if (frontEndRequired && executorMonitors.size() == 0)
				{
					numLaunchTries++;
					User initiatingUser = completedMessage.getInitiatingUser();
					launchGUI(initiatingUser);
				}
			}
		
			// TODO - we should catch either not running or not processing events and handle accordingly
		
			Iterator <ExecutorMonitorImpl>monitorIterator = new Vector<ExecutorMonitorImpl>(executorMonitors).iterator();
			while (monitorIterator.hasNext())
			{
				long now = System.currentTimeMillis();
				ExecutorMonitorImpl curMonitor = monitorIterator.next();
				long timeDelta = now - curMonitor.getLastStatusReadTime();
				int messageQueueSize = curMonitor.messageQueue.size();
				// A monitor whose queue holds more than 100 messages, or whose status has not been
				// read for over 500000 ms (about 8.3 minutes), is removed and closed instead of
				// receiving the message.
				if (messageQueueSize > 100 || timeDelta > 500000)
				{
					executorMonitors.remove(curMonitor);
					curMonitor.close();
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
		// The wait below runs whatever the platform launch returns. It sleeps in one-second steps
		// until both a monitor and a front end are registered or 30 sleeps have passed, so a call
		// can block for about 30 seconds.
		if (ExecutorPlatformSpecific.getPlatformSpecific().launchGUI(initiatingUser))
		{
			// Successfully launched

		}
		// TODO - fail if unable to launch
		try
		{
			// Wait for up to 30 seconds - otherwise break and punt by dropping the message
			for (int totalSleeps = 0; (executorMonitors.size() == 0 || frontEndRemotes.size() == 0) && totalSleeps < 30; totalSleeps++)
				Thread.sleep(1000);
		}
		catch (InterruptedException e)
		{
			// An interrupt ends the wait early and is only logged; the caller carries on as if the
			// wait had finished.
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
	}

	public void releaseExecutorMonitor(ExecutorMonitorImpl impl)
    {
    	// Removing the monitor here stops logMessage from delivering to it.
    	executorMonitors.remove(impl);
    }

	public int useLimitedPrestagingSpaceOK(long spaceAvailable, long prestagingSpaceAvailable, long totalSpaceAvailable, User initiatingUser)
	{
		// Starts at 1, the value returned when no front end answers. Otherwise the last front end
		// that answered without throwing decides, as in shouldContinueAfterError.
		int useAvailableSpace = 1;
		if (frontEndRemotes.size() > 0)
		{
			for (int curFERNum = 0; curFERNum < frontEndRemotes.size(); curFERNum++)
			{
				FrontEndRemote curFER = frontEndRemotes.get(curFERNum);
				try
				{
					useAvailableSpace = curFER.useLimitedPrestagingSpaceOK(spaceAvailable, prestagingSpaceAvailable, totalSpaceAvailable);
				}
				catch (Throwable t)
				{
					logger.error(new ErrorLogMessage("Got exception/error when asking about limited prestaging space", new Serializable [] {t.getLocalizedMessage()}), t);
					removeFrontEndRemote(curFER);
					curFERNum--;
				}
			}
		}
		else
		{
			// TODO - fail if no GUI
		}
		return useAvailableSpace;	
	}
}
