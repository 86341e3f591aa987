package com.qualatia.util.xmlserial;

import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Writes one object as an element named fieldName to a SAX ContentHandler.
 */
public interface XMLObjectSerializeHandler
{
	public void serializeObject(String fieldName, ContentHandler xmlHandler, Object objectToSerialize, PauserControlleeIF pauser)
		throws SAXException, AbortedException, IOException;
}
