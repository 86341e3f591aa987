package com.qualatia.util.xmlserial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Base of the SAX parse handlers. A handler is given the events of one element: the characters
 * inside it, and the field elements it holds, which go to the handlers mapped by setMappings.
 * When a field element ends, the value its handler built (getObject) is kept in returnValues
 * under the field name. Field elements with no mapping are skipped with everything inside them.
 * Each time the element starts again, the values of the previous one are cleared, in this handler
 * and in every mapped handler, so a field missing from one element never shows the value of an
 * earlier one.
 */
public abstract class XMLToObjectHandler
{
	protected HashMap returnValues = new HashMap();
	protected StringBuffer characterData = new StringBuffer();
	private HashMap fieldMappings = new HashMap();

	public XMLToObjectHandler()
	{
	}

	protected void setMappings(XMLFieldParseInfo[] mappings)
	{
		fieldMappings = new HashMap();
		for (int curMappingNum = 0; curMappingNum < mappings.length; curMappingNum++)
			fieldMappings.put(mappings[curMappingNum].getFieldName(), mappings[curMappingNum]);
	}

	/**
	 * The object built from the element parsed last.
	 */
	public abstract Object getObject();

	/**
	 * Clears what was parsed before, here and in the mapped handlers.
	 */
	protected void reset()
	{
		returnValues.clear();
		characterData.setLength(0);
		for (Iterator mappingIterator = fieldMappings.values().iterator(); mappingIterator.hasNext();)
		{
			XMLToObjectHandler curHandler = ((XMLFieldParseInfo)mappingIterator.next()).getParseHandler();
			if (curHandler != this)
				curHandler.reset();
		}
	}

	/**
	 * Called when this handler's element starts.
	 */
	protected void startObject(Attributes attributes) throws SAXException
	{
		reset();
	}

	protected void characters(char[] chars, int start, int length) throws SAXException
	{
		characterData.append(chars, start, length);
	}

	/**
	 * Called when this handler's element ends, before its value is taken by getObject.
	 */
	protected void endObject() throws SAXException
	{
	}

	/**
	 * Called with the value of each field element as it ends. Fields with multiple values are
	 * collected in an ArrayList.
	 */
	protected void fieldParsed(XMLFieldParseInfo fieldInfo, Object value) throws SAXException
	{
		if (fieldInfo.isMultipleValues())
		{
			ArrayList values = (ArrayList)returnValues.get(fieldInfo.getFieldName());
			if (values == null)
			{
				values = new ArrayList();
				returnValues.put(fieldInfo.getFieldName(), values);
			}
			values.add(value);
		}
		else
		{
			returnValues.put(fieldInfo.getFieldName(), value);
		}
	}

	XMLFieldParseInfo getFieldParseInfo(String fieldName)
	{
		return (XMLFieldParseInfo)fieldMappings.get(fieldName);
	}
}
