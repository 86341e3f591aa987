package com.qualatia.util.xmlserial.parsehandlers;

import com.qualatia.util.XMLUtils;

import org.xml.sax.SAXException;

/**
 * Reads a string written by EncodedStringSerializeHandler, decoding it with XMLUtils.decodeString.
 */
public class EncodedStringParseHandler extends StringParseHandler
{
	protected void endObject() throws SAXException
	{
		try
		{
			value = XMLUtils.decodeString(characterData.toString());
		}
		catch (IllegalArgumentException e)
		{
			throw new SAXException(e.getMessage());
		}
	}
}
