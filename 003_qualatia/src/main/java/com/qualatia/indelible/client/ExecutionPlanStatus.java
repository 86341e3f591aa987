package com.qualatia.indelible.client;

import com.qualatia.indelible.client.objectstorage.SimpleIndelibleObject;

/**
 * The stored outcome of one run of an execution plan, kept by the ExecutionPlanStatusManager
 */
public class ExecutionPlanStatus extends SimpleIndelibleObject
{
	static final long serialVersionUID = -6655203930458122781L;
}
