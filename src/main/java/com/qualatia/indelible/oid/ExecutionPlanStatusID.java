/*
 * ID type that createID issues for ExecutionPlanStatus classes, written with type 9 first in its
 * string.
 */
package com.qualatia.indelible.oid;

import java.io.Serializable;

public class ExecutionPlanStatusID extends ObjectID implements Serializable
{
	static final long serialVersionUID = -2054127394850416873L;
	static final int kType = 9;

	ExecutionPlanStatusID(GeneratorID inGeneratorID)
	{
		generatorID = inGeneratorID;
		type = kType;
	}
}
