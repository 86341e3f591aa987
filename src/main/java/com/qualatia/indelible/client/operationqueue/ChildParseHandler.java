/*
 * Turns one child element into a Child by mapping the name and ID fields named in
 * BackupItemDirectorySerializeHandler to two sub-parsers.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.util.xmlserial.XMLFieldParseInfo;
import com.qualatia.util.xmlserial.XMLToObjectHandler;
import com.qualatia.util.xmlserial.parsehandlers.EncodedStringParseHandler;
import com.qualatia.util.xmlserial.parsehandlers.LongParseHandler;

/**
 * Reads a child element written by BackupItemDirectorySerializeHandler.
 */
class ChildParseHandler extends XMLToObjectHandler
{
	private EncodedStringParseHandler nameHandler = new EncodedStringParseHandler();
	private LongParseHandler idHandler = new LongParseHandler();
	
	ChildParseHandler()
	{
		setMappings(new XMLFieldParseInfo[] {
				new XMLFieldParseInfo(BackupItemDirectorySerializeHandler.kChildNameFieldName, nameHandler, false),
				new XMLFieldParseInfo(BackupItemDirectorySerializeHandler.kChildIDFieldName, idHandler, false)});
	}

	public Object getObject()
	{
		// A new Child is built on each call from the latest values the two sub-parsers hold; the
		// ID comes back boxed and is cast to Long.
		Child returnChild = new Child();
		returnChild.name = nameHandler.getValue();
		returnChild.id = (Long)idHandler.getObject();
		return returnChild;
	}
}
