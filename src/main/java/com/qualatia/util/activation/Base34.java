package com.qualatia.util.activation;

import java.math.BigInteger;

/**
 * Writes non-negative numbers in base 34, with the digits 0-9 and the capital letters except I
 * and O (which are too easily read as 1 and 0).
 */
public final class Base34
{
	private static final String kDigits = "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ";
	private static final BigInteger kBase = BigInteger.valueOf(kDigits.length());

	private Base34()
	{
	}

	public static String convertToString(BigInteger value)
	{
		if (value.signum() == 0)
			return "0";
		StringBuffer digits = new StringBuffer();
		BigInteger remaining = value;
		while (remaining.signum() > 0)
		{
			BigInteger [] quotientAndRemainder = remaining.divideAndRemainder(kBase);
			digits.insert(0, kDigits.charAt(quotientAndRemainder[1].intValue()));
			remaining = quotientAndRemainder[0];
		}
		return digits.toString();
	}

	/**
	 * Throws NumberFormatException for a character that is no base 34 digit.
	 */
	public static BigInteger convertFromString(String digits)
	{
		BigInteger value = BigInteger.ZERO;
		for (int curDigitNum = 0; curDigitNum < digits.length(); curDigitNum++)
		{
			int digitValue = kDigits.indexOf(digits.charAt(curDigitNum));
			if (digitValue < 0)
				throw new NumberFormatException("Not a base 34 digit: "+digits.charAt(curDigitNum));
			value = value.multiply(kBase).add(BigInteger.valueOf(digitValue));
		}
		return value;
	}
}
