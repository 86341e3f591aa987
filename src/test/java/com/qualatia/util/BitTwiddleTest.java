/*
 * Pins down the byte orders BitTwiddle uses: the plain and "java" conversions are big-endian, the
 * native ones follow ByteOrder.nativeOrder(), and the UTF-8 reader stops at a zero byte or at its
 * length limit.
 */
package com.qualatia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class BitTwiddleTest
{
	@Test
	public void plainAndJavaFormsAreBigEndian()
	{
		byte [] bytes = new byte[8];
		BitTwiddle.intToByteArray(0x01020304, bytes, 2);
		// Offset 2 puts the four bytes, most significant first, into positions 2 to 5 and leaves
		// the rest zero.
		assertArrayEquals(new byte[]{0, 0, 1, 2, 3, 4, 0, 0}, bytes);
		assertEquals(0x01020304, BitTwiddle.javaByteArrayToInt(bytes, 2));

		BitTwiddle.longToJavaByteArray(-2L, bytes, 0);
		assertArrayEquals(new byte[]{-1, -1, -1, -1, -1, -1, -1, -2}, bytes);
		assertEquals(-2L, BitTwiddle.byteArrayToLong(bytes, 0));
		// The last two bytes of -2L are 0xFF and 0xFE, which read big-endian give the short
		// 0xFFFE, that is -2.
		assertEquals((short)0xFFFE, BitTwiddle.byteArrayToShort(bytes, 6));
		// Bytes 1 and 2 read big-endian give 1 * 256 + 2 = 258.
		assertEquals(258, BitTwiddle.byteArrayToShort(new byte[]{1, 2}, 0, BitTwiddle.kBigEndian));
	}

	@Test
	public void nativeFormsUseThisMachinesOrder()
	{
		// ByteBuffer writes an int at 0 and a long at 4 in native order, so the expected values
		// hold on either endianness.
		byte [] bytes = ByteBuffer.allocate(12).order(ByteOrder.nativeOrder()).putInt(0x0A0B0C0D).putLong(0x0102030405060708L).array();
		assertEquals(0x0A0B0C0D, BitTwiddle.nativeByteArrayToInt(bytes, 0));
		assertEquals(0x0102030405060708L, BitTwiddle.nativeByteArrayToLong(bytes, 4));
	}

	@Test
	public void utf8TextStopsAtTheZeroByteOrTheLimit()
	{
		byte [] bytes = new byte[20];
		byte [] text = "/Volumes/été".getBytes(StandardCharsets.UTF_8);
		System.arraycopy(text, 0, bytes, 1, text.length);
		// The buffer is zero after the text, so the string ends there, well before the 19-byte
		// limit; each é takes two UTF-8 bytes.
		assertEquals("/Volumes/été", BitTwiddle.nullTerminateUTF8ByteArrayToString(bytes, 1, 19));
		// A limit of 4 cuts the text to its first four bytes even though no zero byte comes first.
		assertEquals("/Vol", BitTwiddle.nullTerminateUTF8ByteArrayToString(bytes, 1, 4));
		// The byte is padded to 2 digits and taken as unsigned, so -1 gives ff with no sign.
		assertEquals("0a", BitTwiddle.toHexString((byte)10, 2));
		assertEquals("ff", BitTwiddle.toHexString((byte)-1, 2));
	}
}
