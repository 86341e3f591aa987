/*
 * Writes the value's toString as one element's text; IntegerParseHandler trims and parses it back.
 * A value such as -2147483648 therefore survives the round trip unchanged.
 */
package com.qualatia.util.xmlserial.serializers;

import com.qualatia.util.XMLUtils;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.xmlserial.XMLObjectSerializeHandler;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Writes the value's decimal text as the element's content.
 */
public class IntegerSerializeHandler implements XMLObjectSerializeHandler
{
	public void serializeObject(String fieldName, ContentHandler xmlHandler, Object objectToSerialize, PauserControlleeIF pauser)
		throws SAXException
	{
		// Any object is accepted, but only an Integer's text parses back; a null value fails at
		// toString.
		XMLUtils.appendSingleValElement(xmlHandler, fieldName, objectToSerialize.toString());
	}
}
