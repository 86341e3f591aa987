package com.qualatia.indelible.client.operationqueue;

import com.qualatia.util.xmlserial.XMLFieldParseInfo;
import com.qualatia.util.xmlserial.XMLToObjectHandler;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the properties element of an item: one element per property, named after it and parsed
 * by the parse handler its PropertyInfo names. Gives a HashMap of property name to value.
 */
class PropertiesParseHandler extends XMLToObjectHandler
{
	PropertiesParseHandler(Inventory parentInventory)
	{
		PropertyInfo [] propertyInfo;
		try
		{
			propertyInfo = parentInventory.getPropertyInfo();
		} catch (IOException e)
		{
			// The inventory is open while it is being read or written
			throw new InternalError("Couldn't get property info");
		}
		XMLFieldParseInfo [] mappings = new XMLFieldParseInfo[propertyInfo.length];
		for (int curPropertyInfoNum = 0; curPropertyInfoNum < propertyInfo.length; curPropertyInfoNum++)
		{
			XMLToObjectHandler curParser;
			try
			{
				curParser = (XMLToObjectHandler)propertyInfo[curPropertyInfoNum].getXmlParserClass().getConstructor().newInstance();
			} catch (Exception e)
			{
				throw new InternalError("Couldn't create parse handler for "+propertyInfo[curPropertyInfoNum].getPropertyName());
			}
			mappings[curPropertyInfoNum] = new XMLFieldParseInfo(propertyInfo[curPropertyInfoNum].getPropertyName(), curParser, false);
		}
		setMappings(mappings);
	}

	public Object getObject()
	{
		return new HashMap(returnValues);
	}
}
