/*
 * Turns an object into an XML document by pushing SAX events into a JAXP identity
 * TransformerHandler, which writes them as text to the stream. startDocument, the root
 * serializer's element and endDocument must come in that order around one root element.
 */
package com.qualatia.util.xmlserial;

import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;

/**
 * Writes an object as a UTF-8 XML document whose root element, named rootElementName, is written
 * by the root serializer. The stream is flushed but left open.
 */
public class XMLDocSerializer<T>
{
	private String rootElementName;
	private ObjectToXMLSerializer rootSerializer;

	public XMLDocSerializer(String rootElementName, ObjectToXMLSerializer rootSerializer)
	{
		this.rootElementName = rootElementName;
		this.rootSerializer = rootSerializer;
	}

	public void serialize(OutputStream outStream, T objectToSerialize, PauserControlleeIF pauser)
		throws SAXException, IOException, AbortedException
	{
		TransformerHandler xmlHandler;
		try
		{
			xmlHandler = ((SAXTransformerFactory)SAXTransformerFactory.newInstance()).newTransformerHandler();
		}
		catch (TransformerConfigurationException e)
		{
			// A failure to create the writer is reported as a SAXException, like errors raised
			// while writing.
			throw new SAXException("Could not create XML writer", e);
		}
		// The encoding is set before setResult and startDocument, so the XML declaration and the
		// bytes written both use UTF-8.
		xmlHandler.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		xmlHandler.setResult(new StreamResult(outStream));
		xmlHandler.startDocument();
		rootSerializer.serializeObject(rootElementName, xmlHandler, objectToSerialize, pauser);
		xmlHandler.endDocument();
		// Only flushed, because the caller owns the stream and closes it.
		outStream.flush();
	}
}
