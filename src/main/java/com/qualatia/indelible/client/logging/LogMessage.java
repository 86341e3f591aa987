/*
 * Abstract serializable base type for log messages, with a no-argument constructor.
 */
package com.qualatia.indelible.client.logging;

import java.io.Serializable;

public abstract class LogMessage implements Serializable {

	public LogMessage()
	{	
	}
}
