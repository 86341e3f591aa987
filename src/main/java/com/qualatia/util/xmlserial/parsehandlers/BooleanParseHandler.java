package com.qualatia.util.xmlserial.parsehandlers;

import com.qualatia.util.xmlserial.XMLToObjectHandler;

import org.xml.sax.SAXException;

/**
 * "true" or "false". getObject is null and getValue false when the element was absent.
 */
public class BooleanParseHandler extends XMLToObjectHandler
{
	private Boolean value;

	protected void reset()
	{
		super.reset();
		value = null;
	}

	protected void endObject() throws SAXException
	{
		value = Boolean.valueOf(characterData.toString().trim());
	}

	public Object getObject()
	{
		return value;
	}

	public boolean getValue()
	{
		if (value == null)
			return false;
		return value.booleanValue();
	}
}
