package com.qualatia.indelible.oid;

import java.io.Serializable;

/**
 * Identifies the storage that issues object IDs, so IDs from different installations never clash.
 */
public class GeneratorID implements Serializable
{
	static final long serialVersionUID = -3419375834452125671L;
	private long id;

	GeneratorID(long inID)
	{
		id = inID;
	}

	long getID()
	{
		return id;
	}

	public boolean equals(Object checkObject)
	{
		return checkObject instanceof GeneratorID && ((GeneratorID)checkObject).id == id;
	}

	public int hashCode()
	{
		return (int)(id ^ (id >>> 32));
	}
}
