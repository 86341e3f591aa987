package com.qualatia.util.unix;

import java.util.Date;

/**
 * A Date that converts to and from the UNIX form of whole seconds since 1970 plus a fraction
 * (nanoseconds when built, microseconds as read by getUSecs), precise to the millisecond.
 */
public class UnixDate extends Date
{
	private static final long serialVersionUID = 1L;

	public UnixDate()
	{
		super();
	}

	public UnixDate(long time)
	{
		super(time);
	}

	public UnixDate(Date date)
	{
		super(date.getTime());
	}

	public UnixDate(int secs, int nanoSecs)
	{
		super(secs * 1000L + nanoSecs / 1000000);
	}

	public int getSecs()
	{
		return (int)Math.floorDiv(getTime(), 1000L);
	}

	public int getUSecs()
	{
		return (int)Math.floorMod(getTime(), 1000L) * 1000;
	}
}
