package com.qualatia.indelible.oid;

import java.io.Serializable;

/**
 * Identifies a stored object: the generator that issued it, the object type, the time it was issued and
 * a uniquifier for IDs issued in the same millisecond.  The string form is fixed-width hex
 * (type, generator, time, uniquifier) and is used for file names.
 */
public abstract class ObjectID implements Serializable
{
	static final long serialVersionUID = 6052813263381236455L;
	protected GeneratorID generatorID;
	protected int type;
	protected long time;
	protected int uniquifier;

	protected ObjectID()
	{
	}

	protected void setFromString(String idString)
	{
		if (idString == null || idString.length() != 44)
			throw new IllegalArgumentException("Bad object ID string "+idString);
		type = Integer.parseInt(idString.substring(0, 4), 16);
		generatorID = new GeneratorID(Long.parseUnsignedLong(idString.substring(4, 20), 16));
		time = Long.parseUnsignedLong(idString.substring(20, 36), 16);
		uniquifier = Integer.parseUnsignedInt(idString.substring(36, 44), 16);
	}

	public int getType()
	{
		return type;
	}

	public String toString()
	{
		return String.format("%04x%016x%016x%08x", type, generatorID.getID(), time, uniquifier);
	}

	public boolean equals(Object checkObject)
	{
		if (!(checkObject instanceof ObjectID))
			return false;
		ObjectID checkID = (ObjectID)checkObject;
		return type == checkID.type && time == checkID.time && uniquifier == checkID.uniquifier &&
			(generatorID == null ? checkID.generatorID == null : generatorID.equals(checkID.generatorID));
	}

	public int hashCode()
	{
		return (int)(time ^ (time >>> 32)) ^ uniquifier ^ (type << 24) ^ (generatorID == null ? 0 : generatorID.hashCode());
	}
}
