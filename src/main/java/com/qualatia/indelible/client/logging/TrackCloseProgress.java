package com.qualatia.indelible.client.logging;

import com.qualatia.util.logging.StatusLogMessage;

import java.io.Serializable;

/**
 * Progress of closing a disc track while burning, in percent.
 */
public class TrackCloseProgress extends StatusLogMessage {

	public TrackCloseProgress(double percentDone)	{
		super("com.qualatia.indelible.server.logMessages", "TrackCloseProgress.trackCloseProgress", new Serializable[]{new Double(percentDone)});	//$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public float getPercentCompleted()
	{
		return ((Double)args[0]).floatValue();
	}

}
