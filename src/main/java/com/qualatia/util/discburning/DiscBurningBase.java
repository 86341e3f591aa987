package com.qualatia.util.discburning;

import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

/**
 * What the platforms' disc burning has in common: the writers attached, by ID, the listeners to
 * writers coming and going, the layout of a disc in a SimpleBurnVolume, and the progress of a burn
 * as the writer reports it.
 */
public abstract class DiscBurningBase implements DiscBurning
{
	/**
	 * Burn phases in the order the writers report them, those of BurnState.
	 */
	private static final BurnState [] kPhaseStates = {BurnState.kPreparingState, BurnState.kSessionOpenState, BurnState.kTrackOpenState, 
		BurnState.kBurningState, BurnState.kTrackCloseState, BurnState.kSessionCloseState, BurnState.kVerifyingState, BurnState.kErasingState};

	protected Logger logger;
	protected LinkedHashMap<BurnDeviceID, BurnDevice> devices = new LinkedHashMap<BurnDeviceID, BurnDevice>();
	protected ArrayList<BurnDeviceEventListener> listeners = new ArrayList<BurnDeviceEventListener>();

	protected DiscBurningBase(Logger logger)
	{
		this.logger = logger;
	}

	public synchronized BurnDevice[] getBurningDevices()
	{
		return devices.values().toArray(new BurnDevice[devices.size()]);
	}

	public synchronized BurnDevice getBurnDeviceForID(BurnDeviceID deviceID)
	{
		return devices.get(deviceID);
	}

	public synchronized void addBurnDeviceEventListener(BurnDeviceEventListener listener)
	{
		listeners.add(listener);
	}

	public BurnVolume createRecordableVolume(String volumeName, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		if (pauser != null)
			pauser.checkPauseAndAbort();
		return new SimpleBurnVolume(volumeName);
	}

	public void discardRecordableVolume(BurnVolume volumeToDiscard) throws IOException
	{
		volumeToDiscard.close();
	}

	/**
	 * Receives a burn's progress: the phase (an index into kPhaseStates) becomes the device's burn
	 * state and goes to the progress indicator, and a pause or abort asked for through the pauser is
	 * checked at each report. The first abort is kept in aborted, for the writer to throw once the
	 * burn has stopped.
	 */
	public class BurnProgressReporter
	{
		BurnDeviceBase device;
		BurnProgressIndicator progress;
		PauserControlleeIF pauser;
		public AbortedException aborted = null;

		public BurnProgressReporter(BurnDeviceBase device, BurnProgressIndicator progress, PauserControlleeIF pauser)
		{
			this.device = device;
			this.progress = progress;
			this.pauser = pauser;
		}

		/**
		 * True when the burn is to stop (an abort was asked for).
		 */
		public boolean burnProgress(int phase, float percentComplete)
		{
			if (phase >= 0 && phase < kPhaseStates.length)
			{
				device.setBurnState(kPhaseStates[phase]);
				if (progress != null)
				{
					switch (phase)
					{
					case 0:
						progress.updatePreparingProgress(percentComplete);
						break;
					case 1:
						progress.updateSessionOpenProgress(percentComplete);
						break;
					case 2:
						progress.updateTrackOpenProgress(percentComplete);
						break;
					case 3:
						progress.updateBurnProgress(percentComplete);
						break;
					case 4:
						progress.updateTrackCloseProgress(percentComplete);
						break;
					case 5:
						progress.updateSessionCloseProgress(percentComplete);
						break;
					case 6:
						progress.updateVerifyProgress(percentComplete);
						break;
					case 7:
						progress.updateErasingProgress(percentComplete);
						break;
					}
				}
			}
			if (pauser != null && aborted == null)
			{
				try
				{
					pauser.checkPauseAndAbort();
				}
				catch (AbortedException e)
				{
					logger.debug(new DebugLogMessage("Burn aborted"));
					aborted = e;
					if (progress != null)
						progress.burnAborting();
				}
			}
			return aborted != null;
		}
	}
}
