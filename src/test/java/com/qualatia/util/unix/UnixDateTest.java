package com.qualatia.util.unix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnixDateTest
{
	@Test
	public void secondsAndFractionConvertBothWays()
	{
		UnixDate date = new UnixDate(1234567890, 987654321);
		assertEquals(1234567890987L, date.getTime());
		assertEquals(1234567890, date.getSecs());
		assertEquals(987000, date.getUSecs());

		UnixDate beforeEpoch = new UnixDate(-1500L);
		assertEquals(-2, beforeEpoch.getSecs());
		assertEquals(500000, beforeEpoch.getUSecs());
	}
}
