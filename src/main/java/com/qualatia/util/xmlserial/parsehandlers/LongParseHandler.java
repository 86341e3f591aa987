package com.qualatia.util.xmlserial.parsehandlers;

import com.qualatia.util.xmlserial.XMLToObjectHandler;

import org.xml.sax.SAXException;

/**
 * A long written in decimal. getObject is null and getValue 0 when the element was absent.
 */
public class LongParseHandler extends XMLToObjectHandler
{
	private Long value;

	protected void reset()
	{
		super.reset();
		value = null;
	}

	protected void endObject() throws SAXException
	{
		try
		{
			value = Long.valueOf(characterData.toString().trim());
		}
		catch (NumberFormatException e)
		{
			throw new SAXException("Bad long value "+characterData);
		}
	}

	public Object getObject()
	{
		return value;
	}

	public long getValue()
	{
		if (value == null)
			return 0;
		return value.longValue();
	}
}
