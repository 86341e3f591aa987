package com.qualatia.indelible.client;

import com.qualatia.indelible.oid.ExecutionPlanID;

import java.io.Serializable;

/**
 * The ID and name of a stored execution plan, for lists of plans
 */
public class ExecutionPlanDisplayInfo implements Serializable
{
	static final long serialVersionUID = 5012963418201478322L;
	ExecutionPlanID id;
	String name;

	public ExecutionPlanDisplayInfo(ExecutionPlanID inID, String inName)
	{
		id = inID;
		name = inName;
	}

	public ExecutionPlanID getID()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}
}
