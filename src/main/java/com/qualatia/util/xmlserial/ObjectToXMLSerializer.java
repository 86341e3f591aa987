package com.qualatia.util.xmlserial;

import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Base of the serializers for objects made of fields. A subclass writes its own element and calls
 * serializeFields for the fields inside it; each field is written by the handler mapped to its
 * name in the constructor.
 */
public abstract class ObjectToXMLSerializer implements XMLObjectSerializeHandler
{
	private HashMap fieldSerializers;

	public ObjectToXMLSerializer(XMLObjectSerializeInfo[] fieldMappings)
	{
		fieldSerializers = new HashMap();
		for (int curMappingNum = 0; curMappingNum < fieldMappings.length; curMappingNum++)
			fieldSerializers.put(fieldMappings[curMappingNum].getFieldName(), fieldMappings[curMappingNum].getSerializeHandler());
	}

	/**
	 * Null entries and entries with a null value are skipped, so that field is absent from the
	 * output.
	 */
	protected void serializeFields(ContentHandler xmlHandler, FieldEntry[] fieldEntries, PauserControlleeIF pauser)
		throws SAXException, AbortedException, IOException
	{
		for (int curEntryNum = 0; curEntryNum < fieldEntries.length; curEntryNum++)
			serializeField(xmlHandler, fieldEntries[curEntryNum], pauser);
	}

	protected void serializeFields(ContentHandler xmlHandler, List fieldEntries, PauserControlleeIF pauser)
		throws SAXException, AbortedException, IOException
	{
		for (Iterator entryIterator = fieldEntries.iterator(); entryIterator.hasNext();)
			serializeField(xmlHandler, (FieldEntry)entryIterator.next(), pauser);
	}

	private void serializeField(ContentHandler xmlHandler, FieldEntry curEntry, PauserControlleeIF pauser)
		throws SAXException, AbortedException, IOException
	{
		if (curEntry == null || curEntry.getValue() == null)
			return;
		XMLObjectSerializeHandler fieldSerializer = (XMLObjectSerializeHandler)fieldSerializers.get(curEntry.getFieldName());
		if (fieldSerializer == null)
			throw new SAXException("No serializer mapped for field "+curEntry.getFieldName());
		fieldSerializer.serializeObject(curEntry.getFieldName(), xmlHandler, curEntry.getValue(), pauser);
	}
}
