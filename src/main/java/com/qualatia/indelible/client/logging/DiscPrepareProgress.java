/*
 * Progress message holding one prepare percentage, boxed as Float, under key
 * DiscPrepareProgress.prepareProgress of the logMessages bundle.
 */
package com.qualatia.indelible.client.logging;

import com.qualatia.util.logging.StatusLogMessage;

import java.io.Serializable;

public class DiscPrepareProgress extends StatusLogMessage {

	private static final long serialVersionUID = -7813209336993738759L;

	public DiscPrepareProgress(float percentDone)	{
		super("com.qualatia.indelible.server.logMessages", "DiscPrepareProgress.prepareProgress", new Serializable[]{new Float(percentDone)});	//$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * The value is returned as the same float that was passed in.
	 */
	public float getPercentCompleted()
	{
		return ((Float)args[0]).floatValue();
	}

}
