package com.qualatia.util.xmlserial.serializers;

import com.qualatia.util.XMLUtils;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.xmlserial.XMLObjectSerializeHandler;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Writes a string encoded with XMLUtils.encodeString, so that any name (control characters, lone
 * surrogates, leading or trailing blanks) survives the XML. EncodedStringParseHandler reads it back.
 */
public class EncodedStringSerializeHandler implements XMLObjectSerializeHandler
{
	public void serializeObject(String fieldName, ContentHandler xmlHandler, Object objectToSerialize, PauserControlleeIF pauser)
		throws SAXException
	{
		XMLUtils.appendSingleValElement(xmlHandler, fieldName, XMLUtils.encodeString((String)objectToSerialize));
	}
}
