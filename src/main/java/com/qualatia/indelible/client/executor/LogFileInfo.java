/*
 * Holds a log file with its name and start and end dates, all set only in the constructor. The
 * getters return the stored Date objects themselves, not copies.
 */
package com.qualatia.indelible.client.executor;

import java.io.File;
import java.util.Date;

public class LogFileInfo
{
	private File logFile;
	private String name;
	private Date start;
	private Date end;
	
	public LogFileInfo(File inLogFile, String inName, Date inStart, Date inEnd)
	{
		logFile = inLogFile;
		name = inName;
		start = inStart;
		end = inEnd;
	}
	public Date getEnd()
	{
		return end;
	}
	public File getLogFile()
	{
		return logFile;
	}
	public String getName()
	{
		return name;
	}
	public Date getStart()
	{
		return start;
	}
	
}
