/*
 * ID type createID issues for MediaSet classes, written with type 3 first in its string.
 */
package com.qualatia.indelible.oid;

import java.io.Serializable;

public class MediaSetID extends ObjectID implements Serializable
{
	static final long serialVersionUID = -7306157373626186590L;
	static final int kType = 3;

	MediaSetID(GeneratorID inGeneratorID)
	{
		generatorID = inGeneratorID;
		type = kType;
	}
}
