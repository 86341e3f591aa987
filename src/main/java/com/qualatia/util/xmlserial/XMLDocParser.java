/*
 * Parses an XML document back into an object by driving a stack of XMLToObjectHandler instances
 * from SAX events. The root element goes to the root handler. Each nested element is looked up in
 * the field mappings of the handler on top of the stack, and that handler parses it. When an
 * element ends, its value is passed to the handler below it through fieldParsed. Elements with no
 * mapping are skipped with all their contents, tracked by a depth count. An abort raised by the
 * pauser is carried past the SAX parser in a field and rethrown unchanged.
 */
package com.qualatia.util.xmlserial;

import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;
import java.util.Stack;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a document written by XMLDocSerializer: the root element is parsed by the root handler,
 * and its fields by the handlers mapped below it.
 */
public class XMLDocParser<T>
{
	private String rootElementName;
	private XMLToObjectHandler rootHandler;

	public XMLDocParser(String rootElementName, XMLToObjectHandler rootHandler)
	{
		this.rootElementName = rootElementName;
		this.rootHandler = rootHandler;
	}

	/**
	 * Returns the root handler's object. A document that is not well formed or has another root
	 * element gives an IOException. The pauser, when not null, is checked at every element.
	 */
	public T parse(InputSource source, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		ParseContentHandler contentHandler = new ParseContentHandler(pauser);
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// These features stop the parser from fetching external entities or an external DTD
			// while parsing the source.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.newSAXParser().parse(source, contentHandler);
		}
		catch (SAXException e)
		{
			// The SAXException here only wraps the abort, so the original AbortedException is
			// rethrown and callers can tell an abort from a bad document.
			if (contentHandler.abortedException != null)
				throw contentHandler.abortedException;
			throw new IOException("Could not parse "+rootElementName+" document: "+e.getMessage(), e);
		}
		catch (ParserConfigurationException e)
		{
			throw new IOException("Could not create XML parser", e);
		}
		return (T)rootHandler.getObject();
	}

	class ParseContentHandler extends DefaultHandler
	{
		private PauserControlleeIF pauser;
		private Stack handlers = new Stack();
		/**
		 * Zero when not skipping; otherwise the number of open elements inside an unmapped field,
		 * counting that field itself as one.
		 */
		private int skipDepth = 0;
		private boolean rootSeen = false;
		AbortedException abortedException;

		ParseContentHandler(PauserControlleeIF pauser)
		{
			this.pauser = pauser;
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			if (pauser != null)
			{
				try
				{
					pauser.checkPauseAndAbort();
				}
				catch (AbortedException e)
				{
					abortedException = e;
					throw new SAXException("Aborted");
				}
			}
			// For an unmapped field with one child, the depth goes 1 at its start, 2 at the
			// child's start, 1 at the child's end and 0 at its own end, so no handler sees either
			// element.
			if (skipDepth > 0)
			{
				skipDepth++;
				return;
			}
			XMLToObjectHandler startHandler;
			if (handlers.isEmpty())
			{
				// rootSeen rejects a second top-level element once the root handler has been
				// popped.
				if (rootSeen || !qName.equals(rootElementName))
					throw new SAXException("Root element is "+qName+", expected "+rootElementName);
				rootSeen = true;
				startHandler = rootHandler;
			}
			else
			{
				XMLFieldParseInfo fieldInfo = ((XMLToObjectHandler)handlers.peek()).getFieldParseInfo(qName);
				if (fieldInfo == null)
				{
					skipDepth = 1;
					return;
				}
				startHandler = fieldInfo.getParseHandler();
			}
			startHandler.startObject(attributes);
			handlers.push(startHandler);
		}

		public void characters(char[] ch, int start, int length) throws SAXException
		{
			// Text inside skipped elements or outside the root is dropped.
			if (skipDepth == 0 && !handlers.isEmpty())
				((XMLToObjectHandler)handlers.peek()).characters(ch, start, length);
		}

		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			if (skipDepth > 0)
			{
				skipDepth--;
				return;
			}
			XMLToObjectHandler finishedHandler = (XMLToObjectHandler)handlers.pop();
			finishedHandler.endObject();
			if (!handlers.isEmpty())
			{
				XMLToObjectHandler parentHandler = (XMLToObjectHandler)handlers.peek();
				// The mapping is looked up again by qName; it is the one that started this child,
				// because the parent was on top of the stack then.
				parentHandler.fieldParsed(parentHandler.getFieldParseInfo(qName), finishedHandler.getObject());
			}
		}
	}
}
