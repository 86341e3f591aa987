package com.qualatia.util.xmlserial.parsehandlers;

import com.qualatia.util.xmlserial.XMLToObjectHandler;

import org.xml.sax.SAXException;

/**
 * An int written in decimal. getObject is null and getValue 0 when the element was absent.
 */
public class IntegerParseHandler extends XMLToObjectHandler
{
	private Integer value;

	protected void reset()
	{
		super.reset();
		value = null;
	}

	protected void endObject() throws SAXException
	{
		try
		{
			value = Integer.valueOf(characterData.toString().trim());
		}
		catch (NumberFormatException e)
		{
			throw new SAXException("Bad integer value "+characterData);
		}
	}

	public Object getObject()
	{
		return value;
	}

	public int getValue()
	{
		if (value == null)
			return 0;
		return value.intValue();
	}
}
