/*
 * Writes a MacOSXFileMetaData object as one XML element whose child fields come from the base
 * ObjectToXMLSerializer. The static mdFieldMappings table pairs each field name with an integer,
 * long or encoded-string handler. serializeObject fills a FieldEntry array whose slots line up
 * with that table through the offset constants, then passes it to serializeFields between the
 * element's start and end events. The table, the offset constants and the slot assignments must
 * stay in step with one another.
 */
package com.qualatia.util.macos.macosx.xmlserial.serializers;

import com.qualatia.util.macos.macosx.MacOSXFileMetaData;
import com.qualatia.util.macos.macosx.MacOSXHFSFileMetaData;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.xmlserial.FieldEntry;
import com.qualatia.util.xmlserial.ObjectToXMLSerializer;
import com.qualatia.util.xmlserial.XMLObjectSerializeInfo;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class MacOSXFileMetaDataSerializeHandler extends ObjectToXMLSerializer   {
	/**
	 * These names serve both as the keys in mdFieldMappings and as the names given to each
	 * FieldEntry, so a name changed in one place changes it in both.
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
	 * Entry order is significant: the entry at index i is the one that the offset constant with
	 * value i refers to. There are 19 entries, from ownerID at 0 to deviceID at 18.
	 */
	static XMLObjectSerializeInfo[] mdFieldMappings = new XMLObjectSerializeInfo[]
    {                          
		new XMLObjectSerializeInfo(kOwnerIDFieldName, new com.qualatia.util.xmlserial.serializers.IntegerSerializeHandler()),
		new XMLObjectSerializeInfo(kGroupIDFieldName, new com.qualatia.util.xmlserial.serializers.IntegerSerializeHandler()),
		new XMLObjectSerializeInfo(kAccessMaskFieldName, new com.qualatia.util.xmlserial.serializers.IntegerSerializeHandler()),
		new XMLObjectSerializeInfo(kLinkCountFieldName, new com.qualatia.util.xmlserial.serializers.IntegerSerializeHandler()),
		new XMLObjectSerializeInfo(kInodeNumFieldName, new com.qualatia.util.xmlserial.serializers.IntegerSerializeHandler()),
		new XMLObjectSerializeInfo(kFlagsFieldName, new com.qualatia.util.xmlserial.serializers.IntegerSerializeHandler()),
		new XMLObjectSerializeInfo(kSymlinkTargetFieldName, new com.qualatia.util.xmlserial.serializers.EncodedStringSerializeHandler()),
		new XMLObjectSerializeInfo(kFileTypeFieldName, new com.qualatia.util.xmlserial.serializers.IntegerSerializeHandler()),
		new XMLObjectSerializeInfo(kCreateTimeFieldName, 
				new com.qualatia.util.xmlserial.serializers.LongSerializeHandler()),
		new XMLObjectSerializeInfo(kModifyTimeFieldName, 
				new com.qualatia.util.xmlserial.serializers.LongSerializeHandler()),
		new XMLObjectSerializeInfo(kChangeTimeFieldName, 
				new com.qualatia.util.xmlserial.serializers.LongSerializeHandler()),
		new XMLObjectSerializeInfo(kAccessTimeFieldName, 
				new com.qualatia.util.xmlserial.serializers.LongSerializeHandler()),
		new XMLObjectSerializeInfo(kBackupTimeFieldName, 
				new com.qualatia.util.xmlserial.serializers.LongSerializeHandler()),
		new XMLObjectSerializeInfo(kDataLengthFieldName, new com.qualatia.util.xmlserial.serializers.LongSerializeHandler()),
		new XMLObjectSerializeInfo(kRsrcLengthFieldName, new com.qualatia.util.xmlserial.serializers.LongSerializeHandler()),
		new XMLObjectSerializeInfo(kTypeFieldName, new com.qualatia.util.xmlserial.serializers.IntegerSerializeHandler()),
		new XMLObjectSerializeInfo(kCreatorFieldName, new com.qualatia.util.xmlserial.serializers.IntegerSerializeHandler()),
		new XMLObjectSerializeInfo(kFinderFlagsFieldName, new com.qualatia.util.xmlserial.serializers.IntegerSerializeHandler()),
		new XMLObjectSerializeInfo(kDeviceIDFieldName, new com.qualatia.util.xmlserial.serializers.IntegerSerializeHandler()),
    };
	/**
	 * Each offset is the index of the matching entry in mdFieldMappings. For example,
	 * kSymlinkTargetOffset is 6, the seventh entry, which is the EncodedStringSerializeHandler
	 * one.
	 */
	private static final int kOwnerIDOffset = 0;
	private static final int kGroupIDOffset = 1;
	private static final int kAccessMaskOffset = 2;
	private static final int kLinkCountOffset = 3;
	private static final int kInodeNumOffset = 4;
	private static final int kFlagsOffset = 5;
	private static final int kSymlinkTargetOffset = 6;
	private static final int kFileTypeOffset = 7;
	private static final int kCreateTimeOffset = 8;
	private static final int kModifyTimeOffset = 9;
	private static final int kChangeTimeOffset = 10;
	private static final int kAccessTimeOffset = 11;
	private static final int kBackupTimeOffset = 12;
	private static final int kDataLengthOffset = 13;
	private static final int kRsrcLengthOffset = 14;
	private static final int kTypeOffset = 15;
	private static final int kCreatorOffset = 16;
	private static final int kFinderFlagsOffset = 17;
	private static final int kDeviceIDOffset = 18;
	/**
	 * 19 is kDeviceIDOffset plus one, which matches the table size. A new field needs a new table
	 * entry, a new offset and a larger length here.
	 */
	private static final int kOSXMDLength = 19;
	/**
	 * The HFS length currently equals the plain length, so both branches in serializeObject
	 * allocate arrays of the same size.
	 */
	private static final int kOSXHFSMDLength = 19;
	
    /**
     * Every instance hands the same static mapping table to the base serializer.
     */
    public MacOSXFileMetaDataSerializeHandler()
    {
    	super(mdFieldMappings);
    }


	/**
	 * Emits one element named fieldName, holding one child per mapped field. The pause/abort check
	 * runs before any SAX event, so an abort at that point leaves no element half-opened.
	 */
	@Override
	public void serializeObject(String fieldName, ContentHandler xmlHandler,
			Object objectToSerialize, PauserControlleeIF pauser) throws org.xml.sax.SAXException, AbortedException, IOException
	{
		// A null pauser skips the pause/abort check entirely.
		if (pauser != null)
			pauser.checkPauseAndAbort();
		// Any object that is not a MacOSXFileMetaData fails this cast with a ClassCastException
		// before anything is written.
		MacOSXFileMetaData md = (MacOSXFileMetaData)objectToSerialize;
		AttributesImpl	atts = new AttributesImpl();
		// Slots are indexed by the offset constants rather than by position in the code, so the
		// assignment order below does not have to match the table.
		FieldEntry [] fieldEntries;	// Make sure to fill in the fieldEntries in the same order as the mapping table!
		// The array size is chosen per subclass, but with both lengths at 19 the resulting arrays
		// are identical.
		if (md instanceof MacOSXHFSFileMetaData)
		{
			fieldEntries = new FieldEntry[kOSXHFSMDLength];
		}
		else
		{
			fieldEntries = new FieldEntry[kOSXMDLength];
		}		
		// The start tag uses an empty namespace URI and local name, uses fieldName as the
		// qualified name, and carries no attributes.
		xmlHandler.startElement("", "", fieldName, atts);
		fieldEntries[kOwnerIDOffset] = new FieldEntry(kOwnerIDFieldName, md.getOwnerID());
		fieldEntries[kGroupIDOffset] = new FieldEntry(kGroupIDFieldName, md.getGroupID());
		fieldEntries[kAccessMaskOffset] = new FieldEntry(kAccessMaskFieldName, md.getAccessMask());
		fieldEntries[kLinkCountOffset] = new FieldEntry(kLinkCountFieldName, md.getLinkCount());
		fieldEntries[kInodeNumOffset] = new FieldEntry(kInodeNumFieldName, md.getInodeNum());
		fieldEntries[kFlagsOffset] = new FieldEntry(kFlagsFieldName, md.getFlags());
		
		// The symlink target is only written for symbolic links (file type 5)
		if (md.getFileType() == 5)
			fieldEntries[kSymlinkTargetOffset] = new FieldEntry(kSymlinkTargetFieldName, md.getSymlinkTarget());
		else
			fieldEntries[kSymlinkTargetOffset] = null;

		// The file type is stored as a field whether or not the symlink target slot was filled
		// above.
		fieldEntries[kFileTypeOffset] = new FieldEntry(kFileTypeFieldName, md.getFileType());
		// Each timestamp is reduced to the long returned by getTime(), which matches the
		// LongSerializeHandler in the table. A null time object here would throw a
		// NullPointerException after the start tag has already been emitted.
		fieldEntries[kCreateTimeOffset] = new FieldEntry(kCreateTimeFieldName, md.getCreateTime().getTime());
		fieldEntries[kModifyTimeOffset] = new FieldEntry(kModifyTimeFieldName, md.getModifyTime().getTime());
		fieldEntries[kChangeTimeOffset] = new FieldEntry(kChangeTimeFieldName, md.getChangeTime().getTime());
		fieldEntries[kAccessTimeOffset] = new FieldEntry(kAccessTimeFieldName, md.getAccessTime().getTime());
		fieldEntries[kBackupTimeOffset] = new FieldEntry(kBackupTimeFieldName, md.getBackupTime().getTime());
		// The data and resource lengths are passed as longs to match their LongSerializeHandler
		// entries.
		fieldEntries[kDataLengthOffset] = new FieldEntry(kDataLengthFieldName, md.getDataLength());
		fieldEntries[kRsrcLengthOffset] = new FieldEntry(kRsrcLengthFieldName, md.getResourceLength());
		// The type, creator and finder flags are ints, matching the IntegerSerializeHandler
		// entries at offsets 15 to 17.
		fieldEntries[kTypeOffset] = new FieldEntry(kTypeFieldName, md.getType());
		fieldEntries[kCreatorOffset] = new FieldEntry(kCreatorFieldName, md.getCreator());
		fieldEntries[kFinderFlagsOffset] = new FieldEntry(kFinderFlagsFieldName, md.getFinderFlags());
		fieldEntries[kDeviceIDOffset] = new FieldEntry(kDeviceIDFieldName, md.getDeviceID());
		// The base class pairs each entry with the handler at the same index in mdFieldMappings
		// and also receives the pauser.
		serializeFields(xmlHandler, fieldEntries, pauser);
		// The end tag repeats the same empty namespace and fieldName, which closes the element
		// opened before the fields.
		xmlHandler.endElement("", "", fieldName);
	}
}
