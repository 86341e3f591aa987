package com.qualatia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Helpers for the small XML info files (DOM) and for the SAX serializers. Single value elements
 * are written as <name>value</name> children of their parent. A value appended "encoded" is
 * written with encodeString and marked with the attribute encoded="true", and getNodeValue
 * decodes it again.
 */
public final class XMLUtils
{
	private static final String kEncodedAttributeName = "encoded";
	private static final char kEscapeChar = '%';

	private XMLUtils()
	{
	}

	public static Document getDocument(InputStream inStream) throws SAXException, IOException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return factory.newDocumentBuilder().parse(inStream);
		}
		catch (ParserConfigurationException e)
		{
			throw new IOException("Could not create XML parser", e);
		}
	}

	/**
	 * The first child element of parent with the given name, or null.
	 */
	public static Element getElementByName(Element parent, String name)
	{
		for (Node curChild = parent.getFirstChild(); curChild != null; curChild = curChild.getNextSibling())
		{
			if (curChild instanceof Element && curChild.getNodeName().equals(name))
				return (Element)curChild;
		}
		return null;
	}

	/**
	 * The text of the first child element of parent with the given name (decoded if it was
	 * appended encoded), or null when there is no such element.
	 */
	public static String getNodeValue(Element parent, String name)
	{
		Element valueElement = getElementByName(parent, name);
		if (valueElement == null)
			return null;
		String value = valueElement.getTextContent();
		if ("true".equals(valueElement.getAttribute(kEncodedAttributeName)))
			value = decodeString(value);
		return value;
	}

	public static void appendSingleValElement(Document doc, Element parent, String name, String value)
	{
		parent.appendChild(createSingleValElement(doc, name, value));
	}

	public static void appendSingleValElementEncoded(Document doc, Element parent, String name, String value)
	{
		Element valueElement = createSingleValElement(doc, name, value == null ? null : encodeString(value));
		valueElement.setAttribute(kEncodedAttributeName, "true");
		parent.appendChild(valueElement);
	}

	private static Element createSingleValElement(Document doc, String name, String value)
	{
		Element valueElement = doc.createElement(name);
		if (value != null)
			valueElement.appendChild(doc.createTextNode(value));
		return valueElement;
	}

	/**
	 * Writes <name>value</name> to a SAX ContentHandler.
	 */
	public static void appendSingleValElement(ContentHandler xmlHandler, String name, String value) throws SAXException
	{
		char [] valueChars = value.toCharArray();
		xmlHandler.startElement("", "", name, new AttributesImpl());
		xmlHandler.characters(valueChars, 0, valueChars.length);
		xmlHandler.endElement("", "", name);
	}

	public static void serializeToFile(Document doc, File outFile) throws IOException
	{
		FileOutputStream outStream = new FileOutputStream(outFile);
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(doc), new StreamResult(outStream));
		}
		catch (TransformerException e)
		{
			throw new IOException("Could not write "+outFile, e);
		}
		finally
		{
			outStream.close();
		}
	}

	/**
	 * Makes any string safe as XML element content: '%' and every character that XML 1.0 cannot
	 * carry or does not keep as it is (control characters including tab, CR and LF, surrogates,
	 * U+FFFE, U+FFFF) become '%' followed by four hex digits. Everything else stays as it is.
	 */
	public static String encodeString(String decoded)
	{
		StringBuffer encoded = new StringBuffer(decoded.length());
		for (int curCharNum = 0; curCharNum < decoded.length(); curCharNum++)
		{
			char curChar = decoded.charAt(curCharNum);
			if (curChar == kEscapeChar || curChar < 0x20 || Character.isSurrogate(curChar) || curChar == '\ufffe' || curChar == '\uffff')
			{
				String hex = Integer.toHexString(curChar);
				encoded.append(kEscapeChar);
				for (int padNum = hex.length(); padNum < 4; padNum++)
					encoded.append('0');
				encoded.append(hex);
			}
			else
			{
				encoded.append(curChar);
			}
		}
		return encoded.toString();
	}

	/**
	 * Reverses encodeString. Throws IllegalArgumentException for a '%' not followed by four hex
	 * digits.
	 */
	public static String decodeString(String encoded)
	{
		StringBuffer decoded = new StringBuffer(encoded.length());
		for (int curCharNum = 0; curCharNum < encoded.length(); curCharNum++)
		{
			char curChar = encoded.charAt(curCharNum);
			if (curChar == kEscapeChar)
			{
				if (curCharNum + 5 > encoded.length())
					throw new IllegalArgumentException("Truncated escape in encoded string "+encoded);
				try
				{
					decoded.append((char)Integer.parseInt(encoded.substring(curCharNum + 1, curCharNum + 5), 16));
				}
				catch (NumberFormatException e)
				{
					throw new IllegalArgumentException("Bad escape in encoded string "+encoded);
				}
				curCharNum += 4;
			}
			else
			{
				decoded.append(curChar);
			}
		}
		return decoded.toString();
	}
}
