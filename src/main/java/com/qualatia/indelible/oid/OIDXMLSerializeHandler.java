/*
 * Writes an ObjectID into the XML stream as one element, named by the field, that holds the
 * 44-character hex string ObjectIDFactory.reconstituteFromString parses back; any object that is
 * not an ObjectID fails the cast.
 */
package com.qualatia.indelible.oid;

import com.qualatia.util.XMLUtils;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.xmlserial.XMLObjectSerializeHandler;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Writes an ObjectID as its string form.  OIDXMLParseHandler reads it back.
 */
public class OIDXMLSerializeHandler implements XMLObjectSerializeHandler
{
	public void serializeObject(String fieldName, ContentHandler xmlHandler, Object objectToSerialize, PauserControlleeIF pauser)
		throws SAXException
	{
		XMLUtils.appendSingleValElement(xmlHandler, fieldName, ((ObjectID)objectToSerialize).toString());
	}
}
