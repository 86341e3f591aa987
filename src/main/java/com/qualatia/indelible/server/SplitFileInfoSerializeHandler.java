/*
 * Writes a SegmentInfo array as SAX events. An element named by fieldName wraps one segment
 * element per array entry. Inside each one, serializeFields writes volumeNum, segmentFileName and
 * segmentLength through the handler that fieldMappings gives for each name. The public name
 * constants are also used by SplitFileInfoParseHandler, so the writer and the reader stay in step.
 */
package com.qualatia.indelible.server;

import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.xmlserial.FieldEntry;
import com.qualatia.util.xmlserial.ObjectToXMLSerializer;
import com.qualatia.util.xmlserial.XMLObjectSerializeInfo;
import com.qualatia.util.xmlserial.serializers.EncodedStringSerializeHandler;
import com.qualatia.util.xmlserial.serializers.IntegerSerializeHandler;
import com.qualatia.util.xmlserial.serializers.LongSerializeHandler;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes the "splitFileInfo" property of an inventory item, a SegmentInfo array, as one segment
 * element per segment. SplitFileInfoParseHandler reads it back.
 */
public class SplitFileInfoSerializeHandler extends ObjectToXMLSerializer
{
	/**
	 * These strings are the XML element names on both write and read. Changing one leaves XML
	 * written before the change unreadable by the parse handler.
	 */
	public static final String kSegmentFieldName = "segment";
	public static final String kVolumeNumFieldName = "volumeNum";
	public static final String kSegmentFileNameFieldName = "segmentFileName";
	public static final String kSegmentLengthFieldName = "segmentLength";
	/**
	 * Static, so every instance shares these handlers. Each field has a handler for its own type:
	 * Integer, encoded String and Long, matching the boxed values that serializeObject passes in.
	 */
	private static XMLObjectSerializeInfo[] fieldMappings = {
		new XMLObjectSerializeInfo(kVolumeNumFieldName, new IntegerSerializeHandler()),
		new XMLObjectSerializeInfo(kSegmentFileNameFieldName, new EncodedStringSerializeHandler()),
		new XMLObjectSerializeInfo(kSegmentLengthFieldName, new LongSerializeHandler())};
	
	public SplitFileInfoSerializeHandler()
	{
		super(fieldMappings);
	}

	public void serializeObject(String fieldName, ContentHandler xmlHandler,
			Object objectToSerialize, PauserControlleeIF pauser)
			throws SAXException, AbortedException, IOException
	{
		// Anything other than a SegmentInfo array fails here with ClassCastException. An empty
		// array still writes the outer element, with no segment elements inside it.
		SegmentInfo [] segments = (SegmentInfo [])objectToSerialize;
		xmlHandler.startElement("", "", fieldName, new AttributesImpl());
		for (int curSegmentNum = 0; curSegmentNum < segments.length; curSegmentNum++)
		{
			xmlHandler.startElement("", "", kSegmentFieldName, new AttributesImpl());
			// Boxes the primitive values so that serializeFields can give each one to its handler.
			// The pauser is passed on so the write can be paused or aborted.
			FieldEntry[] fieldEntries = {	new FieldEntry(kVolumeNumFieldName, new Integer(segments[curSegmentNum].getVolumeNum())),
											new FieldEntry(kSegmentFileNameFieldName, segments[curSegmentNum].getSegmentFileName()),
											new FieldEntry(kSegmentLengthFieldName, new Long(segments[curSegmentNum].getSegmentLength()))};
			serializeFields(xmlHandler, fieldEntries, pauser);
			xmlHandler.endElement("", "", kSegmentFieldName);
		}
		// Closed only after every segment has been written, so the segment elements always nest
		// inside the fieldName element.
		xmlHandler.endElement("", "", fieldName);
	}
}
