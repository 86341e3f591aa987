package com.qualatia.indelible.client.logging;

import com.qualatia.util.logging.StatusLogMessage;

import java.io.Serializable;

/**
 * Progress of closing a disc session while burning, in percent.
 */
public class SessionCloseProgress extends StatusLogMessage {

	public SessionCloseProgress(double percentDone)	{
		super("com.qualatia.indelible.server.logMessages", "SessionCloseProgress.sessionCloseProgress", new Serializable[]{new Double(percentDone)});	//$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public float getPercentCompleted()
	{
		return ((Double)args[0]).floatValue();
	}

}
