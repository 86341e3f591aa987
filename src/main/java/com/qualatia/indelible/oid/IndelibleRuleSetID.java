/*
 * ID type that createID issues for IndelibleRuleSet classes, written with type 5 first in its
 * string.
 */
package com.qualatia.indelible.oid;

import java.io.Serializable;

public class IndelibleRuleSetID extends ObjectID implements Serializable
{
	static final long serialVersionUID = 8843950719306645132L;
	static final int kType = 5;

	IndelibleRuleSetID(GeneratorID inGeneratorID)
	{
		generatorID = inGeneratorID;
		type = kType;
	}
}
