package com.qualatia.util.logging;

import org.apache.log4j.Level;

/**
 * Adds the STATUS level, between INFO and WARN, for progress messages.
 */
public class iGeekLevel extends Level
{
	public static final int STATUS_INT = INFO_INT + 5000;
	public static final iGeekLevel STATUS = new iGeekLevel(STATUS_INT, "STATUS", 5);

	protected iGeekLevel(int level, String levelStr, int syslogEquivalent)
	{
		super(level, levelStr, syslogEquivalent);
	}

	/**
	 * log4j calls this by reflection to rebuild the level of a logging event that crossed a socket.
	 */
	public static Level toLevel(int val)
	{
		if (val == STATUS_INT)
			return STATUS;
		return Level.toLevel(val);
	}
}
