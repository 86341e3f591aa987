/*
 * Writes a WindowsFileMetaData to a SAX ContentHandler. serializeObject checks the pauser, gathers
 * the fields into FieldEntry pairs of name and value, then emits a start element, the fields
 * through serializeFields and the matching end element. serializeFields writes each entry with the
 * serializer paired with its name in mdFieldMappings. The parse handler reads the same names back,
 * so the constants here are the contract between writing and reading.
 */
package com.qualatia.util.windows;

import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.xmlserial.FieldEntry;
import com.qualatia.util.xmlserial.ObjectToXMLSerializer;
import com.qualatia.util.xmlserial.XMLObjectSerializeInfo;
import com.qualatia.util.xmlserial.serializers.BooleanSerializeHandler;
import com.qualatia.util.xmlserial.serializers.EncodedStringSerializeHandler;
import com.qualatia.util.xmlserial.serializers.IntegerSerializeHandler;
import com.qualatia.util.xmlserial.serializers.LongSerializeHandler;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes a WindowsFileMetaData as one element named by fieldName, with one child per field that
 * has a value. The field names are shared with WindowsFileMetaDataParseHandler.
 */
public class WindowsFileMetaDataSerializeHandler extends ObjectToXMLSerializer
{
	/**
	 * Renaming any of these changes the XML, so data written earlier under the old name would no
	 * longer fill that field when parsed.
	 */
	public static final String kAttributesFieldName = "attributes";
	public static final String kFileTypeFieldName = "fileType";
	public static final String kFileSizeFieldName = "fileSize";
	public static final String kCreateTimeFieldName = "createTime";
	public static final String kModifyTimeFieldName = "modifyTime";
	public static final String kAccessTimeFieldName = "accessTime";
	public static final String kOwnerNameFieldName = "ownerName";
	public static final String kGroupFieldName = "group";
	public static final String kSecurityDescriptorFieldName = "securityDescriptor";
	public static final String kSymlinkTargetFieldName = "symlinkTarget";
	public static final String kSymLinkHardFieldName = "symLinkHard";
	public static final String kOwnerReadOnlyFieldName = "ownerReadOnly";

	/**
	 * Shared by all instances; it pairs each name with the serializer for its value type: integers
	 * for attributes and file type, longs for size and the three times, encoded strings for the
	 * four text fields and booleans for the two flags.
	 */
	static XMLObjectSerializeInfo[] mdFieldMappings =
	{
		new XMLObjectSerializeInfo(kAttributesFieldName, new IntegerSerializeHandler()),
		new XMLObjectSerializeInfo(kFileTypeFieldName, new IntegerSerializeHandler()),
		new XMLObjectSerializeInfo(kFileSizeFieldName, new LongSerializeHandler()),
		new XMLObjectSerializeInfo(kCreateTimeFieldName, new LongSerializeHandler()),
		new XMLObjectSerializeInfo(kModifyTimeFieldName, new LongSerializeHandler()),
		new XMLObjectSerializeInfo(kAccessTimeFieldName, new LongSerializeHandler()),
		new XMLObjectSerializeInfo(kOwnerNameFieldName, new EncodedStringSerializeHandler()),
		new XMLObjectSerializeInfo(kGroupFieldName, new EncodedStringSerializeHandler()),
		new XMLObjectSerializeInfo(kSecurityDescriptorFieldName, new EncodedStringSerializeHandler()),
		new XMLObjectSerializeInfo(kSymlinkTargetFieldName, new EncodedStringSerializeHandler()),
		new XMLObjectSerializeInfo(kSymLinkHardFieldName, new BooleanSerializeHandler()),
		new XMLObjectSerializeInfo(kOwnerReadOnlyFieldName, new BooleanSerializeHandler()),
	};

	public WindowsFileMetaDataSerializeHandler()
	{
		super(mdFieldMappings);
	}

	public void serializeObject(String fieldName, ContentHandler xmlHandler, Object objectToSerialize, PauserControlleeIF pauser)
			throws SAXException, AbortedException, IOException
	{
		// The pauser may be null; when given, a pause or abort is honored before anything is
		// written for this object.
		if (pauser != null)
			pauser.checkPauseAndAbort();
		// Any other object type fails here with a ClassCastException.
		WindowsFileMetaData md = (WindowsFileMetaData)objectToSerialize;
		ArrayList<FieldEntry> fieldEntries = new ArrayList<FieldEntry>();
		fieldEntries.add(new FieldEntry(kAttributesFieldName, md.attributes));
		fieldEntries.add(new FieldEntry(kFileTypeFieldName, md.fileType));
		// The value comes from dataLength but is written under the name fileSize.
		fieldEntries.add(new FieldEntry(kFileSizeFieldName, md.dataLength));
		// Times are written as epoch milliseconds; a time the file doesn't have is left out.
		if (md.createTime != null)
			fieldEntries.add(new FieldEntry(kCreateTimeFieldName, md.createTime.getTime()));
		if (md.modifyTime != null)
			fieldEntries.add(new FieldEntry(kModifyTimeFieldName, md.modifyTime.getTime()));
		if (md.accessTime != null)
			fieldEntries.add(new FieldEntry(kAccessTimeFieldName, md.accessTime.getTime()));
		// Unlike the times, these three strings are added even when null.
		fieldEntries.add(new FieldEntry(kOwnerNameFieldName, md.ownerName));
		fieldEntries.add(new FieldEntry(kGroupFieldName, md.group));
		fieldEntries.add(new FieldEntry(kSecurityDescriptorFieldName, md.securityDescriptor));
		// The link target is added only when the metadata is a symlink, so other files carry no
		// symlinkTarget element.
		if (md.isSymlink())
			fieldEntries.add(new FieldEntry(kSymlinkTargetFieldName, md.symlinkTarget));
		fieldEntries.add(new FieldEntry(kSymLinkHardFieldName, md.symLinkHard));
		fieldEntries.add(new FieldEntry(kOwnerReadOnlyFieldName, md.ownerReadOnly));
		// The element uses an empty namespace URI and local name, fieldName as its qualified name,
		// and no attributes; endElement below uses the same name so the element closes.
		xmlHandler.startElement("", "", fieldName, new AttributesImpl());
		// The pauser is passed on as well, so serializeFields receives the same pause and abort
		// control.
		serializeFields(xmlHandler, fieldEntries, pauser);
		xmlHandler.endElement("", "", fieldName);
	}
}
