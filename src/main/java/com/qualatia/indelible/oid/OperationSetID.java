package com.qualatia.indelible.oid;

import java.io.Serializable;

public class OperationSetID extends ObjectID implements Serializable
{
	static final long serialVersionUID = 2286353067503175137L;
	/**
	 * Create a new OperationSetID for the given generator.  The time and uniquifier
	 * are filled in by the factory.
	 */
	OperationSetID(GeneratorID inGeneratorID)
    {
    	generatorID = inGeneratorID;
    	// Type 1 marks an operation set ID; ExecutionPlanID uses 2, so the two values must stay
    	// distinct.
    	type = 1;
    }
}
