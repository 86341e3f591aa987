/*
 * Extends UnixDate so a date can be read from or written to an eight-byte record: a seconds int
 * followed by a nanoseconds int, both converted through BitTwiddle.
 */
package com.qualatia.util.macos.macosx;

import com.qualatia.util.BitTwiddle;
import com.qualatia.util.unix.UnixDate;

import java.util.Date;

public class MacOSXDate extends UnixDate {
	public MacOSXDate()
	{
		// Inherits time of now
	}
	
	public MacOSXDate(int secs, int nsecs)
	{
		super(secs, nsecs);
	}
	
	public MacOSXDate(Date inDate)
	{
		super(inDate);
	}
	
	public MacOSXDate(long inTime)
	{
		super(inTime);
	}
	
	public MacOSXDate(byte [] rawData, int offset)
	{
		// Needs eight bytes from offset: seconds at offset, nanoseconds at offset + 4.
		super(BitTwiddle.byteArrayToInt(rawData, offset), BitTwiddle.byteArrayToInt(rawData, offset + 4));
		
	}
	
	public void toByteArray(byte [] outputArray, int offset)
	{
		long ourTime = getTime();
		
		int secs = (int)(ourTime / 1000);
		// Keeps only millisecond precision; for example, 1500 ms writes secs 1 and nSecs
		// 500000000.
		int nSecs = (int)(ourTime % 1000) * 1000000;
		BitTwiddle.intToByteArray(secs, outputArray, offset);
		BitTwiddle.intToByteArray(nSecs, outputArray, offset + 4);
	}

	@Override
	public boolean equals(Object obj) {
		// Only another MacOSXDate can be equal.
		if (!(obj instanceof MacOSXDate))
			return false;
		return getTime() == ((MacOSXDate)obj).getTime();
	}
	

}
