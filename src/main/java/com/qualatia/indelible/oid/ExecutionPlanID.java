/*
 * Object ID for execution plans, built from a generator ID with type 2, or parsed back from its
 * string form.
 */
package com.qualatia.indelible.oid;

import java.io.Serializable;

public class ExecutionPlanID extends ObjectID implements Serializable
{
    static final long serialVersionUID = -2231547701320611636L;
	
	ExecutionPlanID(GeneratorID inGeneratorID)
	{
		generatorID = inGeneratorID;
        type = 2;
	}

	ExecutionPlanID(String inPlanIDString)
	{
		super.setFromString(inPlanIDString);
	}
}
