/*
 * ID type createID issues for Queue classes, written with type 6 first in its string.
 */
package com.qualatia.indelible.oid;

import java.io.Serializable;

public class QueueID extends ObjectID implements Serializable
{
	static final long serialVersionUID = -4469728413986352207L;
	static final int kType = 6;

	QueueID(GeneratorID inGeneratorID)
	{
		generatorID = inGeneratorID;
		type = kType;
	}
}
