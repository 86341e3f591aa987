package com.qualatia.util.xmlserial.parsehandlers;

import com.qualatia.util.xmlserial.XMLFieldParseInfo;
import com.qualatia.util.xmlserial.XMLToObjectHandler;

import java.util.ArrayList;

/**
 * An array written by ArraySerializeHandler: one element named elementName per item, each parsed
 * by itemHandler. Empty when the array element was absent.
 */
public class ArrayParseHandler extends XMLToObjectHandler
{
	private String elementName;

	public ArrayParseHandler(String elementName, XMLToObjectHandler itemHandler)
	{
		this.elementName = elementName;
		setMappings(new XMLFieldParseInfo[] {new XMLFieldParseInfo(elementName, itemHandler, true)});
	}

	public Object getObject()
	{
		return getValue();
	}

	public Object[] getValue()
	{
		ArrayList items = (ArrayList)returnValues.get(elementName);
		if (items == null)
			return new Object[0];
		return items.toArray();
	}
}
