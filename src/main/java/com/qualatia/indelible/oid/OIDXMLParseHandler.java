package com.qualatia.indelible.oid;

import com.qualatia.util.xmlserial.XMLToObjectHandler;

import org.xml.sax.SAXException;

/**
 * Reads an ObjectID written by OIDXMLSerializeHandler, as its string form.  Null when the element was
 * absent.
 */
public class OIDXMLParseHandler extends XMLToObjectHandler
{
	private ObjectID value;

	protected void reset()
	{
		super.reset();
		value = null;
	}

	protected void endObject() throws SAXException
	{
		try
		{
			value = ObjectIDFactory.reconstituteFromString(characterData.toString().trim());
		}
		catch (IllegalArgumentException e)
		{
			throw new SAXException("Bad object ID "+characterData);
		}
	}

	public Object getObject()
	{
		return value;
	}

	public ObjectID getValue()
	{
		return value;
	}
}
