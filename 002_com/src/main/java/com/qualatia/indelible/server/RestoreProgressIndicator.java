/*
 * Restore progress indicator that only passes the logger to BackupServerProgressIndicator's
 * constructor.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.client.logging.IndelibleLogger;

public class RestoreProgressIndicator extends BackupServerProgressIndicator
{

	public RestoreProgressIndicator(IndelibleLogger inLogger)
	{
		super(inLogger);
	}

}
