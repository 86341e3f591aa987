/*
 * ID type createID issues for Inventory classes, written with type 7 first in its string.
 */
package com.qualatia.indelible.oid;

import java.io.Serializable;

public class InventoryID extends ObjectID implements Serializable
{
	static final long serialVersionUID = -1384925187420953713L;
	static final int kType = 7;

	InventoryID(GeneratorID inGeneratorID)
	{
		generatorID = inGeneratorID;
		type = kType;
	}
}
