/*
 * Writes an Object[] as one wrapper element named by the field, with each item written inside it
 * by the item serializer under the one item element name. Pauser and content handler pass
 * unchanged to every item, so the item serializer controls each child element's shape.
 */
package com.qualatia.util.xmlserial.serializers;

import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.xmlserial.XMLObjectSerializeHandler;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes an Object[] as an element holding one element named elementName per item, each written
 * by itemSerializer. Null items are left out.
 */
public class ArraySerializeHandler implements XMLObjectSerializeHandler
{
	private String elementName;
	/**
	 * Writes each non-null item; its own element name comes from elementName, not from the field
	 * name.
	 */
	private XMLObjectSerializeHandler itemSerializer;

	public ArraySerializeHandler(String elementName, XMLObjectSerializeHandler itemSerializer)
	{
		this.elementName = elementName;
		this.itemSerializer = itemSerializer;
	}

	public void serializeObject(String fieldName, ContentHandler xmlHandler, Object objectToSerialize, PauserControlleeIF pauser)
		throws SAXException, AbortedException, IOException
	{
		// The value must be an Object[] (or an array of a reference type); an int[] or any other
		// value fails this cast with ClassCastException.
		Object [] items = (Object [])objectToSerialize;
		// The wrapper element is opened even for an empty array, so zero items still gives an
		// empty element named by the field.
		xmlHandler.startElement("", "", fieldName, new AttributesImpl());
		for (int curItemNum = 0; curItemNum < items.length; curItemNum++)
		{
			// A null item is skipped rather than written as an empty element, so {x, null, y} is
			// read back with two items, not three.
			if (items[curItemNum] != null)
				itemSerializer.serializeObject(elementName, xmlHandler, items[curItemNum], pauser);
		}
		xmlHandler.endElement("", "", fieldName);
	}
}
