package com.qualatia.util.jdk14keycompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads objects (keys among them) written by an older Java whose classes carried other
 * serialVersionUIDs than this Java's: where a class in the stream differs from the local class
 * only by its serialVersionUID, the local class description is used.
 */
public class PublicKeyWorkaroundInputStream extends ObjectInputStream
{
	public PublicKeyWorkaroundInputStream(InputStream in) throws IOException
	{
		super(in);
	}

	protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException
	{
		ObjectStreamClass streamDescriptor = super.readClassDescriptor();
		Class localClass;
		try
		{
			localClass = resolveClass(streamDescriptor);
		}
		catch (ClassNotFoundException e)
		{
			return streamDescriptor;
		}
		ObjectStreamClass localDescriptor = ObjectStreamClass.lookup(localClass);
		if (localDescriptor != null && localDescriptor.getSerialVersionUID() != streamDescriptor.getSerialVersionUID())
			return localDescriptor;
		return streamDescriptor;
	}
}
