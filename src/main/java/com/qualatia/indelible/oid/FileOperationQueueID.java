/*
 * ID type that createID issues for FileOperationQueue classes, written with type 8 first in its
 * string.
 */
package com.qualatia.indelible.oid;

import java.io.Serializable;

public class FileOperationQueueID extends ObjectID implements Serializable
{
	static final long serialVersionUID = 2957318839108463224L;
	static final int kType = 8;

	FileOperationQueueID(GeneratorID inGeneratorID)
	{
		generatorID = inGeneratorID;
		type = kType;
	}
}
