/*
 * Writes a DiscInfo as XML through a SAX ContentHandler. serializeObject opens an element named by
 * the caller and emits four child fields: the disc number, the last-volume flag, the disc's own
 * volume info and the array of other volumes. It then closes the element. Each value is paired by
 * name with a serializer in the static fieldMappings given to the superclass. The same field-name
 * constants drive DiscInfoParseHandler when the XML is read back.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.client.mediasets.VolumeInfoSerializeHandler;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.xmlserial.FieldEntry;
import com.qualatia.util.xmlserial.ObjectToXMLSerializer;
import com.qualatia.util.xmlserial.XMLObjectSerializeInfo;
import com.qualatia.util.xmlserial.serializers.ArraySerializeHandler;
import com.qualatia.util.xmlserial.serializers.BooleanSerializeHandler;
import com.qualatia.util.xmlserial.serializers.IntegerSerializeHandler;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class DiscInfoSerializeHandler extends ObjectToXMLSerializer
{
	public static final String kDiscNumberFieldName = "discNumber";
	public static final String kLastVolumeFieldName = "lastVolume";
	public static final String kVolumeInfo = "volumeInfo";
	public static final String kOtherVolumeInfo = "otherVolumeInfo";
	/**
	 * One empty attribute set is shared by every element this class starts.
	 */
	private static final AttributesImpl attrs = new AttributesImpl();
	private static XMLObjectSerializeInfo[] fieldMappings = {	new XMLObjectSerializeInfo(kDiscNumberFieldName, new IntegerSerializeHandler()),
																new XMLObjectSerializeInfo(kLastVolumeFieldName, new BooleanSerializeHandler()),
																new XMLObjectSerializeInfo(kVolumeInfo, new VolumeInfoSerializeHandler()),
																new XMLObjectSerializeInfo(kOtherVolumeInfo, new ArraySerializeHandler("volumeInfo", new VolumeInfoSerializeHandler()))};
	
	public DiscInfoSerializeHandler()
	{
		super(fieldMappings);
	}

	public void serializeObject(String fieldName, ContentHandler xmlHandler,
			Object objectToSerialize, PauserControlleeIF pauser)
			throws SAXException, AbortedException, IOException 
			{
		DiscInfo discInfoToSerialize = (DiscInfo)objectToSerialize;
		xmlHandler.startElement("", "", fieldName, DiscInfoSerializeHandler.attrs);
		
		FieldEntry[] fieldEntries = {	new FieldEntry(kDiscNumberFieldName, discInfoToSerialize.getDiscNumber()),
										new FieldEntry(kLastVolumeFieldName, discInfoToSerialize.isLastVolume()),
										new FieldEntry(kVolumeInfo, discInfoToSerialize.getInfo()),
										new FieldEntry(kOtherVolumeInfo, discInfoToSerialize.getOtherVolumes())};
		// Runs between the start and end tags, so the fields become children of the element named
		// fieldName.
		super.serializeFields(xmlHandler, fieldEntries, pauser);
		
		xmlHandler.endElement("", "", fieldName);
	}
}
