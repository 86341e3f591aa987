/*
 * Progress message holding one verify percentage, boxed as Float, under key
 * DiscVerifyProgress.verifyProgress of the logMessages bundle.
 */
package com.qualatia.indelible.client.logging;

import com.qualatia.util.logging.StatusLogMessage;

import java.io.Serializable;

public class DiscVerifyProgress extends StatusLogMessage {

	private static final long serialVersionUID = -5012800713416357571L;

	public DiscVerifyProgress(float percentDone)	{
		super("com.qualatia.indelible.server.logMessages", "DiscVerifyProgress.verifyProgress", new Serializable[]{new Float(percentDone)});	//$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * The value is returned as the same float that was passed in.
	 */
	public float getPercentCompleted()
	{
		return ((Float)args[0]).floatValue();
	}

}
