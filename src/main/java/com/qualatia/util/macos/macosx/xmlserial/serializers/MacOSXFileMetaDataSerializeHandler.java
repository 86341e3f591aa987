/*
 * Turns one MacOSXFileMetaData into SAX events for an XML writer. serializeObject checks the
 * optional pauser, opens an element under the caller's name and fills a FieldEntry array. Each
 * slot is indexed by an offset constant whose position matches the same field's entry in the
 * static mdFieldMappings given to the superclass. The filled array then goes to the inherited
 * serializeFields, and the element is closed. The order of mdFieldMappings, the offsets and the
 * array slots must stay aligned, or values land under the wrong handler.
 */
package com.qualatia.util.macos.macosx.xmlserial.serializers;

import com.qualatia.util.macos.macosx.MacOSXFileMetaData;
import com.qualatia.util.macos.macosx.MacOSXHFSFileMetaData;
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
 * Writes a MacOSXFileMetaData as one element named by fieldName, with one child per field. The
 * field name constants are shared with MacOSXFileMetaDataParseHandler, so both sides must change
 * together.
 */
public class MacOSXFileMetaDataSerializeHandler extends ObjectToXMLSerializer 
{
	/**
	 * These strings are both the child element names written here and the keys the parse handler
	 * looks up, so renaming one leaves XML written earlier unreadable for that field.
	 */
	public static final String kOwnerIDFieldName = "ownerID";
	public static final String kGroupIDFieldName = "groupID";
	public static final String kAccessMaskFieldName = "accessMask";
	public static final String kLinkCountFieldName = "linkCount";
	public static final String kInodeNumFieldName = "inodeNum";
	public static final String kFlagsFieldName = "flags";
	public static final String kSymlinkTargetFieldName = "symlinkTarget";
	public static final String kFileTypeFieldName = "fileType";
	public static final String kCreateTimeFieldName = "createTime";
	public static final String kModifyTimeFieldName = "modifyTime";
	public static final String kChangeTimeFieldName = "changeTime";
	public static final String kAccessTimeFieldName = "accessTime";
	public static final String kBackupTimeFieldName = "backupTime";
	public static final String kDataLengthFieldName = "dataLength";
	public static final String kRsrcLengthFieldName = "rsrcLength";
	public static final String kTypeFieldName = "type";
	public static final String kCreatorFieldName = "creator";
	public static final String kFinderFlagsFieldName = "finderFlags";
	public static final String kDeviceIDFieldName = "deviceID";
	
	/**
	 * Entry order matches the k...Offset constants below. A new field needs an entry here, an
	 * offset there, and a matching mapping in the parse handler.
	 */
	static XMLObjectSerializeInfo[] mdFieldMappings =
	{
			new XMLObjectSerializeInfo(kOwnerIDFieldName, new IntegerSerializeHandler()),
			new XMLObjectSerializeInfo(kGroupIDFieldName, new IntegerSerializeHandler()),
			new XMLObjectSerializeInfo(kAccessMaskFieldName, new IntegerSerializeHandler()),
			new XMLObjectSerializeInfo(kLinkCountFieldName, new IntegerSerializeHandler()),
			new XMLObjectSerializeInfo(kInodeNumFieldName, new IntegerSerializeHandler()),
			new XMLObjectSerializeInfo(kFlagsFieldName, new IntegerSerializeHandler()),
			new XMLObjectSerializeInfo(kSymlinkTargetFieldName, new EncodedStringSerializeHandler()),
			new XMLObjectSerializeInfo(kFileTypeFieldName, new IntegerSerializeHandler()),
			new XMLObjectSerializeInfo(kCreateTimeFieldName, new LongSerializeHandler()),
			new XMLObjectSerializeInfo(kModifyTimeFieldName, new LongSerializeHandler()),
			new XMLObjectSerializeInfo(kChangeTimeFieldName, new LongSerializeHandler()),
			new XMLObjectSerializeInfo(kAccessTimeFieldName, new LongSerializeHandler()),
			new XMLObjectSerializeInfo(kBackupTimeFieldName, new LongSerializeHandler()),
			new XMLObjectSerializeInfo(kDataLengthFieldName, new LongSerializeHandler()),
			new XMLObjectSerializeInfo(kRsrcLengthFieldName, new LongSerializeHandler()),
			new XMLObjectSerializeInfo(kTypeFieldName, new IntegerSerializeHandler()),
			new XMLObjectSerializeInfo(kCreatorFieldName, new IntegerSerializeHandler()),
			new XMLObjectSerializeInfo(kFinderFlagsFieldName, new IntegerSerializeHandler()),
			new XMLObjectSerializeInfo(kDeviceIDFieldName, new IntegerSerializeHandler()),
	};
	/**
	 * Each offset is the previous one plus one. That makes kDeviceIDOffset 18 and kOSXMDLength 19,
	 * which equals the number of entries in mdFieldMappings.
	 */
	private static final int kOwnerIDOffset = 0;
	private static final int kGroupIDOffset = kOwnerIDOffset+1;
	private static final int kAccessMaskOffset = kGroupIDOffset+1;
	private static final int kLinkCountOffset = kAccessMaskOffset+1;
	private static final int kInodeNumOffset = kLinkCountOffset+1;
	private static final int kFlagsOffset = kInodeNumOffset+1;
	private static final int kSymlinkTargetOffset = kFlagsOffset+1;
	private static final int kFileTypeOffset = kSymlinkTargetOffset+1;
	private static final int kCreateTimeOffset = kFileTypeOffset+1;
	private static final int kModifyTimeOffset = kCreateTimeOffset+1;
	private static final int kChangeTimeOffset = kModifyTimeOffset+1;
	private static final int kAccessTimeOffset = kChangeTimeOffset+1;
	private static final int kBackupTimeOffset = kAccessTimeOffset+1;
	private static final int kDataLengthOffset = kBackupTimeOffset+1;
	private static final int kRsrcLengthOffset = kDataLengthOffset+1;
	private static final int kTypeOffset = kRsrcLengthOffset+1;
	private static final int kCreatorOffset = kTypeOffset+1;
	private static final int kFinderFlagsOffset = kCreatorOffset+1;
	private static final int kDeviceIDOffset = kFinderFlagsOffset+1;
	/**
	 * Array length for plain metadata: 19, one slot per entry in mdFieldMappings.
	 */
	private static final int kOSXMDLength = kDeviceIDOffset+1;

	/**
	 * Also evaluates to 19, the same as kOSXMDLength, so both branches in serializeObject allocate
	 * arrays of equal length.
	 */
	private static final int kOSXHFSMDLength = kDeviceIDOffset+1;


	/**
	 * Every instance is handed the same static mdFieldMappings array, so all instances work from
	 * one shared set of serialize handlers.
	 */
	public MacOSXFileMetaDataSerializeHandler()
	{
		super(mdFieldMappings);
	}

	/**
	 * The pause and abort check runs before startElement. An abort here therefore leaves no
	 * element half written.
	 */
	@Override
	public void serializeObject(String fieldName, ContentHandler xmlHandler,
			Object objectToSerialize, PauserControlleeIF pauser)
			throws SAXException, AbortedException, IOException {
		// A null pauser skips the check entirely; serialization then cannot be paused or aborted
		// at this point.
		if (pauser != null)
			pauser.checkPauseAndAbort();
		// Any object that is not a MacOSXFileMetaData fails this cast with ClassCastException
		// before any XML has been emitted.
		MacOSXFileMetaData md = (MacOSXFileMetaData)objectToSerialize;
		// Stays empty: the outer element carries no XML attributes, and every value goes into a
		// child element.
		AttributesImpl atts = new AttributesImpl();
		FieldEntry[] fieldEntries;
		// MacOSXHFSFileMetaData is still handled as a MacOSXFileMetaData, and the getters below
		// are the only data read from it.
		if (md instanceof MacOSXHFSFileMetaData)
			fieldEntries = new FieldEntry[kOSXHFSMDLength];
		else
			fieldEntries = new FieldEntry[kOSXMDLength];
		// The element opens before any field is computed. If a getter or serializeFields throws,
		// endElement is never reached and the output stays unbalanced.
		xmlHandler.startElement("", "", fieldName, atts);
		// Each slot index comes from an offset constant, not a literal, so the entry sits at the
		// same position as its mapping. For example, kOwnerIDOffset is 0, matching the first
		// mdFieldMappings entry.
		fieldEntries[kOwnerIDOffset] = new FieldEntry(kOwnerIDFieldName, md.getOwnerID());
		fieldEntries[kGroupIDOffset] = new FieldEntry(kGroupIDFieldName, md.getGroupID());
		fieldEntries[kAccessMaskOffset] = new FieldEntry(kAccessMaskFieldName, md.getAccessMask());
		// The parentheses have no effect; the link count is stored as returned.
		fieldEntries[kLinkCountOffset] = new FieldEntry(kLinkCountFieldName, (md.getLinkCount()));
		fieldEntries[kInodeNumOffset] = new FieldEntry(kInodeNumFieldName, md.getInodeNum());
		fieldEntries[kFlagsOffset] = new FieldEntry(kFlagsFieldName, md.getFlags());
		// file type 5 is a symbolic link; only then is the target written
		if (md.getFileType() == MacOSXFileMetaData.kSymbolicLinkType)
			fieldEntries[kSymlinkTargetOffset] = new FieldEntry(kSymlinkTargetFieldName, md.getSymlinkTarget());
		else
			fieldEntries[kSymlinkTargetOffset] = null;
		// Written for every file type, including 5, so the parse handler always has a value to
		// set. Only the symlink target is conditional.
		fieldEntries[kFileTypeOffset] = new FieldEntry(kFileTypeFieldName, md.getFileType());
		// Times are written as epoch milliseconds. A null date throws NullPointerException here,
		// after the element has already been started.
		fieldEntries[kCreateTimeOffset] = new FieldEntry(kCreateTimeFieldName, md.getCreateTime().getTime());
		fieldEntries[kModifyTimeOffset] = new FieldEntry(kModifyTimeFieldName, md.getModifyTime().getTime());
		fieldEntries[kChangeTimeOffset] = new FieldEntry(kChangeTimeFieldName, md.getChangeTime().getTime());
		fieldEntries[kAccessTimeOffset] = new FieldEntry(kAccessTimeFieldName, md.getAccessTime().getTime());
		fieldEntries[kBackupTimeOffset] = new FieldEntry(kBackupTimeFieldName, md.getBackupTime().getTime());
		// Data and resource lengths use LongSerializeHandler entries, matching the
		// LongParseHandlers on the reading side.
		fieldEntries[kDataLengthOffset] = new FieldEntry(kDataLengthFieldName, md.getDataLength());
		fieldEntries[kRsrcLengthOffset] = new FieldEntry(kRsrcLengthFieldName, md.getResourceLength());
		// Type and creator are passed as the getters return them and paired with
		// IntegerSerializeHandler entries in mdFieldMappings.
		fieldEntries[kTypeOffset] = new FieldEntry(kTypeFieldName, md.getType());
		fieldEntries[kCreatorOffset] = new FieldEntry(kCreatorFieldName, md.getCreator());
		// The parse handler casts this back to short, so only 16 bits round-trip.
		fieldEntries[kFinderFlagsOffset] = new FieldEntry(kFinderFlagsFieldName, md.getFinderFlags());
		// Last slot, index 18, so a 19-slot array is filled with no gaps apart from the symlink
		// slot when it is left null.
		fieldEntries[kDeviceIDOffset] = new FieldEntry(kDeviceIDFieldName, md.getDeviceID());

		// Writes the children from the filled array. For any file type other than 5, slot 6 is
		// null here, and the same pauser passed in is handed on.
		serializeFields(xmlHandler, fieldEntries, pauser);
		// Closes with the same fieldName used in startElement, so the element only balances when
		// this line is reached without an exception.
		xmlHandler.endElement("", "", fieldName);
	}

}
