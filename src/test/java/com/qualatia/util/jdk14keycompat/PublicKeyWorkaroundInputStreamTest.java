/*
 * Checks that PublicKeyWorkaroundInputStream reads an object whose stream names a serialVersionUID
 * other than the local class's, where a plain ObjectInputStream throws InvalidClassException. The
 * mismatched stream is made by serializing StoredKey and altering its UID in place.
 */
package com.qualatia.util.jdk14keycompat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;

import org.junit.Test;

public class PublicKeyWorkaroundInputStreamTest
{
	static class StoredKey implements Serializable
	{
		/**
		 * A distinctive value, so its eight bytes can be found in the serialized stream.
		 */
		private static final long serialVersionUID = 0x1122334455667788L;
		byte [] encoded = {1, 2, 3};
	}

	/**
	 * The stream as an older Java would have written it: the same class with another
	 * serialVersionUID.
	 */
	private static byte[] writtenWithOtherUID() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(new StoredKey());
		out.close();
		byte [] stream = bytes.toByteArray();
		// Every 8-byte window is read big-endian, as ObjectOutputStream writes a long, until the
		// class's UID turns up.
		for (int offset = 0; offset + 8 <= stream.length; offset++)
		{
			if (ByteBuffer.wrap(stream, offset, 8).getLong() == 0x1122334455667788L)
			{
				// Flipping bits in the last byte gives another UID while the stream keeps its
				// length and the rest of its structure.
				stream[offset + 7] ^= 0x55;
				return stream;
			}
		}
		throw new IllegalStateException("serialVersionUID not found in stream");
	}

	@Test
	public void objectWithOtherSerialVersionUIDIsRead() throws Exception
	{
		byte [] stream = writtenWithOtherUID();
		try
		{
			new ObjectInputStream(new ByteArrayInputStream(stream)).readObject();
			fail("plain stream read a mismatched class");
		}
		catch (InvalidClassException e)
		{
		}
		StoredKey key = (StoredKey)new PublicKeyWorkaroundInputStream(new ByteArrayInputStream(stream)).readObject();
		// The field's contents come through as written, third byte 3.
		assertEquals(3, key.encoded[2]);
	}
}
