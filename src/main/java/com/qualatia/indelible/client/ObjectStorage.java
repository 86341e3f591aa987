package com.qualatia.indelible.client;

/**
 * Base class holding the shared storage for operation sets and execution plans.
 *
 */
public abstract class ObjectStorage
{
	protected static OperationSetStorage operationSetStorage;
	protected static ExecutionPlanStorage executionPlanStorage;
	
	public static OperationSetStorage getOperationSetStorage()
	{
		return operationSetStorage;
	}
	
	public static ExecutionPlanStorage getExecutionPlanStorage()
	{
		return executionPlanStorage;
	}

}
