/*
 * Writes the stored form of a file's Linux metadata, the form LinuxClientFileMetaDataParseHandler
 * reads. The field name constants are shared with the parse handler, and the static
 * mdFieldMappings, handed to the superclass, pair each name with an integer, long or encoded
 * string handler. serializeObject checks the pauser, opens the element, writes one FieldEntry per
 * field through serializeFields and then closes the element.
 */
package com.qualatia.util.linux;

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
 * Writes a LinuxClientFileMetaData as one element named by fieldName, with one child per field
 * (times in ms since 1970). LinuxClientFileMetaDataParseHandler reads it back.
 */
public class LinuxClientFileMetaDataSerializeHandler extends ObjectToXMLSerializer
{
	/**
	 * Names of the child elements; the parse handler maps by these same constants, so a change
	 * here changes both sides.
	 */
	public static final String kFileTypeFieldName = "fileType";
	public static final String kModeFieldName = "mode";
	public static final String kOwnerIDFieldName = "ownerID";
	public static final String kGroupIDFieldName = "groupID";
	public static final String kFileLengthFieldName = "fileLength";
	public static final String kModifyTimeFieldName = "modifyTime";
	public static final String kAccessTimeFieldName = "accessTime";
	public static final String kCreateTimeFieldName = "createTime";
	public static final String kSymlinkTargetFieldName = "symlinkTarget";
	
	/**
	 * Static and shared by every instance: ints for type, mode and ids, longs for length and
	 * times, and an encoded string for the link target.
	 */
	static XMLObjectSerializeInfo [] mdFieldMappings =
	{
		new XMLObjectSerializeInfo(kFileTypeFieldName, new IntegerSerializeHandler()),
		new XMLObjectSerializeInfo(kModeFieldName, new IntegerSerializeHandler()),
		new XMLObjectSerializeInfo(kOwnerIDFieldName, new IntegerSerializeHandler()),
		new XMLObjectSerializeInfo(kGroupIDFieldName, new IntegerSerializeHandler()),
		new XMLObjectSerializeInfo(kFileLengthFieldName, new LongSerializeHandler()),
		new XMLObjectSerializeInfo(kModifyTimeFieldName, new LongSerializeHandler()),
		new XMLObjectSerializeInfo(kAccessTimeFieldName, new LongSerializeHandler()),
		new XMLObjectSerializeInfo(kCreateTimeFieldName, new LongSerializeHandler()),
		new XMLObjectSerializeInfo(kSymlinkTargetFieldName, new EncodedStringSerializeHandler()),
	};
	
	public LinuxClientFileMetaDataSerializeHandler()
	{
		super(mdFieldMappings);
	}
	
	public void serializeObject(String fieldName, ContentHandler xmlHandler, Object objectToSerialize, PauserControlleeIF pauser)
		throws SAXException, AbortedException, IOException
	{
		// Checked before anything is written, so an abort here leaves no element from this call
		// half open.
		if (pauser != null)
			pauser.checkPauseAndAbort();
		LinuxClientFileMetaData md = (LinuxClientFileMetaData)objectToSerialize;
		xmlHandler.startElement("", "", fieldName, new AttributesImpl());
		// Times go out as getTime milliseconds, so a modification date one second after 1970 is
		// written as 1000; each of the three dates must be set, as a null one would throw here.
		// The backup time is not written.
		FieldEntry [] fieldEntries =
		{
			new FieldEntry(kFileTypeFieldName, md.getFileType()),
			new FieldEntry(kModeFieldName, md.getMode()),
			new FieldEntry(kOwnerIDFieldName, md.getOwnerID()),
			new FieldEntry(kGroupIDFieldName, md.getGroupID()),
			new FieldEntry(kFileLengthFieldName, md.getFileLength()),
			new FieldEntry(kModifyTimeFieldName, md.getModifyTime().getTime()),
			new FieldEntry(kAccessTimeFieldName, md.getAccessTime().getTime()),
			new FieldEntry(kCreateTimeFieldName, md.getCreateTime().getTime()),
			new FieldEntry(kSymlinkTargetFieldName, md.getSymlinkTarget()),	// none (null) for no link
		};
		serializeFields(xmlHandler, fieldEntries, pauser);
		// Closed only after all the fields, so every field is a child of this element.
		xmlHandler.endElement("", "", fieldName);
	}
}
