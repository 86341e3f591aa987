/*
 * Status log message that puts the output of one subprocess start step into a fixed template.
 */
package com.qualatia.indelible.client.logging;

import com.qualatia.util.logging.StatusLogMessage;

public class SubprocessStartProcess extends StatusLogMessage
{
	public SubprocessStartProcess(String stepMessage)
	{
		super("Subprocess start step - output = {0}", new Object[]{stepMessage});
	}
}
