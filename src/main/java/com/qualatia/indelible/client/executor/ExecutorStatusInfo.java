/*
 * Serializable pair of a status code and its log messages, both set at construction and read
 * through getters.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.logging.LogMessage;

import java.io.Serializable;

public class ExecutorStatusInfo implements Serializable
{
	static final long serialVersionUID = -3144906251469116855L;
	
	protected LogMessage[] messages;
	protected int status;
	
	public ExecutorStatusInfo(int inStatus, LogMessage[] inMessages)
	{
		messages = inMessages;
		status = inStatus;
	}
	
	public LogMessage[] getMessages()
	{
		return messages;
	}
	
	public int getStatus()
	{
		return status;
	}
}
