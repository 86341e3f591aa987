package com.qualatia.indelible.client.logging;

import com.qualatia.util.logging.StatusLogMessage;

import java.io.Serializable;

/**
 * Progress of opening a disc track while burning, in percent.
 */
public class TrackOpenProgress extends StatusLogMessage {

	public TrackOpenProgress(double percentDone)	{
		super("com.qualatia.indelible.server.logMessages", "TrackOpenProgress.trackOpenProgress", new Serializable[]{new Double(percentDone)});	//$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public float getPercentCompleted()
	{
		return ((Double)args[0]).floatValue();
	}

}
