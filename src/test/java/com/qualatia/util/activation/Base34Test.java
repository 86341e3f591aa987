/*
 * Checks Base34 conversion both ways: a large number survives a round trip, 34 is written "10",
 * "Z" reads as 33, and a string containing the letter O is refused with NumberFormatException.
 */
package com.qualatia.util.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;

import org.junit.Test;

public class Base34Test
{
	@Test
	public void numbersRoundTripAndUnknownDigitsAreRefused()
	{
		// 2^101 - 1 is too large for a long, so the round trip has to go through BigInteger
		// arithmetic.
		BigInteger big = BigInteger.ONE.shiftLeft(101).subtract(BigInteger.ONE);
		assertEquals(big, Base34.convertFromString(Base34.convertToString(big)));
		assertEquals("0", Base34.convertToString(BigInteger.ZERO));
		assertEquals("10", Base34.convertToString(BigInteger.valueOf(34)));
		assertEquals(BigInteger.valueOf(33), Base34.convertFromString("Z"));
		try
		{
			Base34.convertFromString("12O4");
			fail("letter O accepted as a digit");
		}
		catch (NumberFormatException e)
		{
		}
	}
}
