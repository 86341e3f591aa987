/*
 * ID type createID issues for MediaInfo classes, written with type 4 first in its string.
 */
package com.qualatia.indelible.oid;

import java.io.Serializable;

public class MediaID extends ObjectID implements Serializable
{
	static final long serialVersionUID = 6218465930262193541L;
	static final int kType = 4;

	MediaID(GeneratorID inGeneratorID)
	{
		generatorID = inGeneratorID;
		type = kType;
	}
}
