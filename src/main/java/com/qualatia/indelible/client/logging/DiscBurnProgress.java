/*
 * Progress message holding one burn percentage as a Double under key DiscBurnProgress.burnProgress
 * of the logMessages bundle.
 */
package com.qualatia.indelible.client.logging;

import com.qualatia.util.logging.StatusLogMessage;

import java.io.Serializable;

public class DiscBurnProgress extends StatusLogMessage {

	private static final long serialVersionUID = -4300218038162847578L;

	public DiscBurnProgress(double percentDone)	{
		super("com.qualatia.indelible.server.logMessages", "DiscBurnProgress.burnProgress", new Serializable[]{new Double(percentDone)});	//$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * The stored double is narrowed to float on the way out.
	 */
	public float getPercentCompleted()
	{
		return ((Double)args[0]).floatValue();
	}

}
