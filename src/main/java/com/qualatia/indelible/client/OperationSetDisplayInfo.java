package com.qualatia.indelible.client;

import com.qualatia.indelible.oid.OperationSetID;

import java.io.Serializable;

/**
 * The ID and name of a stored operation set, for lists of sets
 */
public class OperationSetDisplayInfo implements Serializable
{
	static final long serialVersionUID = -2984466178893418815L;
	OperationSetID id;
	public String name;

	public OperationSetDisplayInfo(OperationSetID inID, String inName)
	{
		id = inID;
		name = inName;
	}

	public OperationSetID getID()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}
}
