package com.qualatia.util.discburning;

import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * Media states cross RMI and the CD/DVD backup server compares them with ==, so a state read
 * back must be the constant itself.
 */
public class MediaStateTest
{
	@Test
	public void deserializedStateIsTheConstant() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(MediaState.kPresentState);
		out.writeObject(MediaType.kMediaTypeDVDPlusR);
		out.close();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertSame(MediaState.kPresentState, in.readObject());
		assertSame(MediaType.kMediaTypeDVDPlusR, in.readObject());
	}
}
