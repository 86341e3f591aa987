package com.qualatia.util.xmlserial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.qualatia.util.XMLUtils;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.xmlserial.parsehandlers.ArrayParseHandler;
import com.qualatia.util.xmlserial.parsehandlers.BooleanParseHandler;
import com.qualatia.util.xmlserial.parsehandlers.EncodedStringParseHandler;
import com.qualatia.util.xmlserial.parsehandlers.IntegerParseHandler;
import com.qualatia.util.xmlserial.parsehandlers.LongParseHandler;
import com.qualatia.util.xmlserial.serializers.ArraySerializeHandler;
import com.qualatia.util.xmlserial.serializers.BooleanSerializeHandler;
import com.qualatia.util.xmlserial.serializers.EncodedStringSerializeHandler;
import com.qualatia.util.xmlserial.serializers.IntegerSerializeHandler;
import com.qualatia.util.xmlserial.serializers.LongSerializeHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.xerces.dom.DocumentImpl;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class XMLSerialTest
{
	private static final String kAwkwardName = " a%b\t<&>\r\n\u0001x\uD800\u00e9 ";

	static class Entry
	{
		String name;
		long size;
		int count;
		boolean flag;
		Entry[] children = new Entry[0];
	}

	static class EntrySerializer extends ObjectToXMLSerializer
	{
		boolean withChildren;

		EntrySerializer(boolean withChildren)
		{
			super(withChildren ? new XMLObjectSerializeInfo[] {new XMLObjectSerializeInfo("name", new EncodedStringSerializeHandler()),
				new XMLObjectSerializeInfo("size", new LongSerializeHandler()), new XMLObjectSerializeInfo("count", new IntegerSerializeHandler()),
				new XMLObjectSerializeInfo("flag", new BooleanSerializeHandler()),
				new XMLObjectSerializeInfo("children", new ArraySerializeHandler("entry", new EntrySerializer(false)))}
				: new XMLObjectSerializeInfo[] {new XMLObjectSerializeInfo("name", new EncodedStringSerializeHandler()),
				new XMLObjectSerializeInfo("size", new LongSerializeHandler()), new XMLObjectSerializeInfo("count", new IntegerSerializeHandler()),
				new XMLObjectSerializeInfo("flag", new BooleanSerializeHandler())});
			this.withChildren = withChildren;
		}

		public void serializeObject(String fieldName, ContentHandler xmlHandler, Object objectToSerialize, PauserControlleeIF pauser)
			throws SAXException, AbortedException, IOException
		{
			Entry entry = (Entry)objectToSerialize;
			xmlHandler.startElement("", "", fieldName, new AttributesImpl());
			serializeFields(xmlHandler, new FieldEntry[] {new FieldEntry("name", entry.name), new FieldEntry("size", entry.size),
				new FieldEntry("count", entry.count), new FieldEntry("flag", entry.flag), withChildren ? new FieldEntry("children", entry.children) : null}, pauser);
			xmlHandler.endElement("", "", fieldName);
		}
	}

	static class EntryParser extends XMLToObjectHandler
	{
		EncodedStringParseHandler nameHandler = new EncodedStringParseHandler();
		LongParseHandler sizeHandler = new LongParseHandler();
		IntegerParseHandler countHandler = new IntegerParseHandler();
		BooleanParseHandler flagHandler = new BooleanParseHandler();
		ArrayParseHandler childrenHandler;

		EntryParser(boolean withChildren)
		{
			if (withChildren)
				childrenHandler = new ArrayParseHandler("entry", new EntryParser(false));
			setMappings(withChildren ? new XMLFieldParseInfo[] {new XMLFieldParseInfo("name", nameHandler, false),
				new XMLFieldParseInfo("size", sizeHandler, false), new XMLFieldParseInfo("count", countHandler, false),
				new XMLFieldParseInfo("flag", flagHandler, false), new XMLFieldParseInfo("children", childrenHandler, false)}
				: new XMLFieldParseInfo[] {new XMLFieldParseInfo("name", nameHandler, false),
				new XMLFieldParseInfo("size", sizeHandler, false), new XMLFieldParseInfo("count", countHandler, false),
				new XMLFieldParseInfo("flag", flagHandler, false)});
		}

		public Object getObject()
		{
			Entry entry = new Entry();
			entry.name = nameHandler.getValue();
			entry.size = sizeHandler.getValue();
			entry.count = countHandler.getValue();
			entry.flag = flagHandler.getValue();
			if (childrenHandler != null)
			{
				Object [] children = childrenHandler.getValue();
				entry.children = new Entry[children.length];
				System.arraycopy(children, 0, entry.children, 0, children.length);
			}
			return entry;
		}
	}

	private static Entry makeEntry(String name, long size, int count, boolean flag)
	{
		Entry entry = new Entry();
		entry.name = name;
		entry.size = size;
		entry.count = count;
		entry.flag = flag;
		return entry;
	}

	private static byte[] serialize(Entry entry) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XMLDocSerializer<Entry>("entry", new EntrySerializer(true)).serialize(out, entry, null);
		return out.toByteArray();
	}

	private static Entry parse(byte[] xml) throws Exception
	{
		return new XMLDocParser<Entry>("entry", new EntryParser(true)).parse(new InputSource(new ByteArrayInputStream(xml)), null);
	}

	@Test
	public void serializedObjectParsesBackEqualIncludingAwkwardName() throws Exception
	{
		Entry original = makeEntry(kAwkwardName, 1L << 40, -7, true);
		original.children = new Entry[] {makeEntry("child%1", 5, 1, false), makeEntry("\u0000", 0, 0, true)};

		Entry back = parse(serialize(original));

		assertEquals(kAwkwardName, back.name);
		assertEquals(1L << 40, back.size);
		assertEquals(-7, back.count);
		assertEquals(true, back.flag);
		assertEquals(2, back.children.length);
		assertEquals("child%1", back.children[0].name);
		assertEquals(5, back.children[0].size);
		assertEquals("\u0000", back.children[1].name);
		assertEquals(true, back.children[1].flag);
	}

	@Test
	public void fieldMissingFromAnItemDoesNotKeepTheEarlierItemsValue() throws Exception
	{
		Entry original = makeEntry("parent", 1, 1, false);
		original.children = new Entry[] {makeEntry("first", 10, 3, true), makeEntry(null, 20, 4, false)};

		Entry back = parse(serialize(original));

		assertEquals("first", back.children[0].name);
		assertNull(back.children[1].name);
		assertEquals(20, back.children[1].size);
	}

	@Test
	public void otherRootElementOrBrokenDocumentIsAnIOException() throws Exception
	{
		byte [] xml = serialize(makeEntry("x", 1, 1, true));
		try
		{
			new XMLDocParser<Entry>("inventory", new EntryParser(true)).parse(new InputSource(new ByteArrayInputStream(xml)), null);
			fail("wrong root element accepted");
		}
		catch (IOException e)
		{
		}
		try
		{
			parse(new String(xml, "UTF-8").substring(0, xml.length / 2).getBytes("UTF-8"));
			fail("truncated document accepted");
		}
		catch (IOException e)
		{
		}
	}

	@Test
	public void domValueAppendedEncodedReadsBackThroughGetNodeValue() throws Exception
	{
		Document doc = new DocumentImpl();
		Element files = doc.createElement("files");
		doc.appendChild(files);
		Element file = doc.createElement("file");
		files.appendChild(file);
		XMLUtils.appendSingleValElementEncoded(doc, file, "name", kAwkwardName);
		XMLUtils.appendSingleValElement(doc, file, "modified", "42");
		File xmlFile = File.createTempFile("xmlutils", ".xml");
		try
		{
			XMLUtils.serializeToFile(doc, xmlFile);
			FileInputStream in = new FileInputStream(xmlFile);
			Document back = XMLUtils.getDocument(in);
			in.close();
			Element backFile = XMLUtils.getElementByName(back.getDocumentElement(), "file");
			assertEquals(kAwkwardName, XMLUtils.getNodeValue(backFile, "name"));
			assertEquals("42", XMLUtils.getNodeValue(backFile, "modified"));
			assertNull(XMLUtils.getNodeValue(backFile, "missing"));
		}
		finally
		{
			xmlFile.delete();
		}
	}

	@Test
	public void encodedStringRejectsBrokenEscape()
	{
		assertArrayEquals(new char[] {'%', 'a'}, XMLUtils.decodeString(XMLUtils.encodeString("%a")).toCharArray());
		try
		{
			XMLUtils.decodeString("abc%00");
			fail("truncated escape accepted");
		}
		catch (IllegalArgumentException e)
		{
		}
	}
}
