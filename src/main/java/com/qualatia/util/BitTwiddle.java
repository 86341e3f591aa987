/*
 * Builds numbers by shifting bytes in from the most significant end, taking them in array order
 * for big-endian and in reverse for little-endian, and writes numbers back only in big-endian
 * order. Each public method calls one of the three private loops with a width of 2, 4 or 8 bytes.
 * Shorts and ints keep the low bits of the long result, so their sign comes from the most
 * significant byte.
 */
package com.qualatia.util;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Packs and unpacks shorts, ints and longs in byte arrays. The plain and "java" names use big-endian
 * order (the order of on-disk formats and of Java's DataOutput); the "native" names use the byte
 * order of this machine (buffers filled by the operating system).
 */
public final class BitTwiddle
{
	/**
	 * These are the values for the byteOrder argument of byteArrayToShort; any value other than
	 * kBigEndian reads little-endian.
	 */
	public static final int kBigEndian = 0;
	public static final int kLittleEndian = 1;
	private static final boolean kNativeIsBigEndian = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;

	private BitTwiddle()
	{
	}

	private static long getBigEndian(byte [] bytes, int offset, int length)
	{
		long value = 0;
		for (int curByte = 0; curByte < length; curByte++)
			value = (value << 8) | (bytes[offset + curByte] & 0xFF);
		return value;
	}

	private static long getLittleEndian(byte [] bytes, int offset, int length)
	{
		long value = 0;
		// Starting at the last byte makes it the most significant, so {0x12, 0xF0} give 0xF0, then
		// 0xF012.
		for (int curByte = length - 1; curByte >= 0; curByte--)
			value = (value << 8) | (bytes[offset + curByte] & 0xFF);
		return value;
	}

	private static void putBigEndian(long value, byte [] bytes, int offset, int length)
	{
		// Fills from the end, low byte first: 0x01020304 over 4 bytes sets bytes[3]=0x04 down to
		// bytes[0]=0x01, and any bits beyond length bytes are dropped.
		for (int curByte = length - 1; curByte >= 0; curByte--)
		{
			bytes[offset + curByte] = (byte)value;
			value >>>= 8;
		}
	}

	public static short byteArrayToShort(byte [] bytes, int offset)
	{
		// Bytes 0xFF 0xFE become 0xFFFE, which the cast turns into -2.
		return (short)getBigEndian(bytes, offset, 2);
	}

	public static short byteArrayToShort(byte [] bytes, int offset, int byteOrder)
	{
		if (byteOrder == kBigEndian)
			return (short)getBigEndian(bytes, offset, 2);
		return (short)getLittleEndian(bytes, offset, 2);
	}

	public static int byteArrayToInt(byte [] bytes, int offset)
	{
		return (int)getBigEndian(bytes, offset, 4);
	}

	public static long byteArrayToLong(byte [] bytes, int offset)
	{
		return getBigEndian(bytes, offset, 8);
	}

	public static void shortToByteArray(short value, byte [] bytes, int offset)
	{
		putBigEndian(value, bytes, offset, 2);
	}

	public static void intToByteArray(int value, byte [] bytes, int offset)
	{
		putBigEndian(value, bytes, offset, 4);
	}

	public static short javaByteArrayToShort(byte [] bytes, int offset)
	{
		return (short)getBigEndian(bytes, offset, 2);
	}

	public static int javaByteArrayToInt(byte [] bytes, int offset)
	{
		return (int)getBigEndian(bytes, offset, 4);
	}

	public static long javaByteArrayToLong(byte [] bytes, int offset)
	{
		return getBigEndian(bytes, offset, 8);
	}

	public static void shortToJavaByteArray(short value, byte [] bytes, int offset)
	{
		putBigEndian(value, bytes, offset, 2);
	}

	public static void intToJavaByteArray(int value, byte [] bytes, int offset)
	{
		putBigEndian(value, bytes, offset, 4);
	}

	public static void longToJavaByteArray(long value, byte [] bytes, int offset)
	{
		putBigEndian(value, bytes, offset, 8);
	}

	public static short nativeByteArrayToShort(byte [] bytes, int offset)
	{
		return (short)(kNativeIsBigEndian ? getBigEndian(bytes, offset, 2) : getLittleEndian(bytes, offset, 2));
	}

	public static int nativeByteArrayToInt(byte [] bytes, int offset)
	{
		return (int)(kNativeIsBigEndian ? getBigEndian(bytes, offset, 4) : getLittleEndian(bytes, offset, 4));
	}

	public static long nativeByteArrayToLong(byte [] bytes, int offset)
	{
		return kNativeIsBigEndian ? getBigEndian(bytes, offset, 8) : getLittleEndian(bytes, offset, 8);
	}

	/**
	 * @return the UTF-8 text starting at offset, ending at the first zero byte or after maxLength bytes
	 */
	public static String nullTerminateUTF8ByteArrayToString(byte [] bytes, int offset, int maxLength)
	{
		int length = 0;
		// Stops at maxLength, at the end of the array or at a zero byte, whichever comes first;
		// the zero byte is not part of the string.
		while (length < maxLength && offset + length < bytes.length && bytes[offset + length] != 0)
			length++;
		return new String(bytes, offset, length, StandardCharsets.UTF_8);
	}

	public static short andShortWithMask(short value, int mask)
	{
		// The value is sign-extended to int before the mask, and the cast keeps the low 16 bits:
		// -1 with mask 0xFF gives 255.
		return (short)(value & mask);
	}

	/**
	 * @return the unsigned value of the byte in hex, padded with zeros to numDigits digits
	 */
	public static String toHexString(byte value, int numDigits)
	{
		// The mask keeps byte -1 as "ff" instead of "ffffffff"; 10 with numDigits 2 gives "a",
		// which is padded to "0a". Longer results are not cut.
		StringBuffer hexBuffer = new StringBuffer(Integer.toHexString(value & 0xFF));
		while (hexBuffer.length() < numDigits)
			hexBuffer.insert(0, '0');
		return hexBuffer.toString();
	}
}
