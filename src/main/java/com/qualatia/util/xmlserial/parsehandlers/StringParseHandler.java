package com.qualatia.util.xmlserial.parsehandlers;

import com.qualatia.util.xmlserial.XMLToObjectHandler;

import org.xml.sax.SAXException;

/**
 * The text of an element, as written. Null when the element was absent.
 */
public class StringParseHandler extends XMLToObjectHandler
{
	protected String value;

	protected void reset()
	{
		super.reset();
		value = null;
	}

	protected void endObject() throws SAXException
	{
		value = characterData.toString();
	}

	public Object getObject()
	{
		return value;
	}

	public String getValue()
	{
		return value;
	}
}
