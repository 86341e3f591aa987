/*
 * Progress message holding one erase percentage, boxed as Float, under key
 * DiscEraseProgress.eraseProgress of the logMessages bundle.
 */
package com.qualatia.indelible.client.logging;

import com.qualatia.util.logging.StatusLogMessage;

import java.io.Serializable;

public class DiscEraseProgress extends StatusLogMessage {

	private static final long serialVersionUID = 2808823200437146578L;

	public DiscEraseProgress(float percentDone)	{
		super("com.qualatia.indelible.server.logMessages", "DiscEraseProgress.eraseProgress", new Serializable[]{new Float(percentDone)});	//$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * The value is returned as the same float that was passed in.
	 */
	public float getPercentCompleted()
	{
		return ((Float)args[0]).floatValue();
	}

}
