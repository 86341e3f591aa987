/*
 * Builds OperationSetIDs for this generator, each stamped by the inherited setTimeAndUniquifier.
 */
package com.qualatia.indelible.oid;

public class OperationSetIDFactory extends ObjectIDFactory
{
	public OperationSetIDFactory(GeneratorID inGeneratorID)
	{
		super(inGeneratorID);
	}
	
	public OperationSetID getNewBackupSetID()
	{
		OperationSetID returnID = new OperationSetID(generatorID);
		setTimeAndUniquifier(returnID);
		return returnID;
	}
}
