/*
 * Each new execution plan ID takes this factory's generator ID, then gets its time and uniquifier
 * set; the static method parses one from a string.
 */
package com.qualatia.indelible.oid;

public class ExecutionPlanIDFactory extends ObjectIDFactory
{
	public ExecutionPlanIDFactory(GeneratorID inGeneratorID)
	{
		super(inGeneratorID);
	}

	public ExecutionPlanID getNewExecutionPlanID()
	{
		ExecutionPlanID returnID = new ExecutionPlanID(generatorID);
		setTimeAndUniquifier(returnID);
		return returnID;
	}

	public static ExecutionPlanID reconstitueIDFromString(String inPlanIDString)
	{
		return new ExecutionPlanID(inPlanIDString);
	}
}
