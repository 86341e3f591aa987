/*
 * Rebuilds a MacOSXFileMetaData from XML by giving each metadata field its own child parse handler
 * and later copying every handler's value into a new object. The constructor creates nineteen
 * handlers: integers for ids, masks, counts and Finder values, longs for times and lengths, and an
 * encoded string for the symlink target. It registers them with the XMLToObjectHandler base class
 * under field-name constants taken from MacOSXFileMetaDataSerializeHandler. The handlers are the
 * state shared between parsing and building, and getObject reads whatever values they hold when it
 * is called.
 */
package com.qualatia.util.macos.macosx.xmlserial.parsehandlers;

import com.qualatia.util.macos.macosx.MacOSXFileMetaData;
import com.qualatia.util.macos.macosx.xmlserial.serializers.MacOSXFileMetaDataSerializeHandler;
import com.qualatia.util.xmlserial.XMLFieldParseInfo;
import com.qualatia.util.xmlserial.XMLToObjectHandler;
import com.qualatia.util.xmlserial.parsehandlers.IntegerParseHandler;
import com.qualatia.util.xmlserial.parsehandlers.LongParseHandler;
import com.qualatia.util.xmlserial.parsehandlers.EncodedStringParseHandler;

import java.util.Date;

public class MacOSXFileMetaDataParseHandler extends XMLToObjectHandler {

	/**
	 * The handlers are kept as fields, and not only inside the mappings table, because getObject
	 * must reach the same instances to read their parsed values.
	 */
	private IntegerParseHandler	ownerIDHandler, groupIDHandler, accessMaskHandler, linkCountHandler, inodeNumHandler, flagsHandler, fileTypeHandler, 
								typeHandler, creatorHandler, finderFlagsHandler, deviceIDHandler;
	private EncodedStringParseHandler	symlinkTargetHandler;
	private LongParseHandler	createTimeHandler, modifyTimeHandler, changeTimeHandler, accessTimeHandler, backupTimeHandler, dataLengthHandler, resourceLengthHandler;
	public MacOSXFileMetaDataParseHandler()
	{
		super();
		ownerIDHandler = new IntegerParseHandler();
		groupIDHandler = new IntegerParseHandler();
		accessMaskHandler = new IntegerParseHandler();
		linkCountHandler = new IntegerParseHandler();
		inodeNumHandler = new IntegerParseHandler();
		flagsHandler = new IntegerParseHandler();
		symlinkTargetHandler = new EncodedStringParseHandler();
		fileTypeHandler = new IntegerParseHandler();
		createTimeHandler = new LongParseHandler();
		modifyTimeHandler = new LongParseHandler();
		changeTimeHandler = new LongParseHandler();
		accessTimeHandler = new LongParseHandler();
		backupTimeHandler = new LongParseHandler();
		dataLengthHandler = new LongParseHandler();
		resourceLengthHandler = new LongParseHandler();
		typeHandler = new IntegerParseHandler();
		creatorHandler = new IntegerParseHandler();
		finderFlagsHandler = new IntegerParseHandler();
		deviceIDHandler = new IntegerParseHandler();
		// The array length must match the entries filled below. Adding a field means raising 19
		// and adding a handler, a mapping, and a setter call in getObject.
		XMLFieldParseInfo [] mappings = new XMLFieldParseInfo[19];
		mappings[0] = new XMLFieldParseInfo(MacOSXFileMetaDataSerializeHandler.kOwnerIDFieldName, ownerIDHandler, false);
		mappings[1] = new XMLFieldParseInfo(MacOSXFileMetaDataSerializeHandler.kGroupIDFieldName, groupIDHandler, false);
		mappings[2] = new XMLFieldParseInfo(MacOSXFileMetaDataSerializeHandler.kAccessMaskFieldName, accessMaskHandler, false);
		mappings[3] = new XMLFieldParseInfo(MacOSXFileMetaDataSerializeHandler.kLinkCountFieldName, linkCountHandler, false);
		mappings[4] = new XMLFieldParseInfo(MacOSXFileMetaDataSerializeHandler.kInodeNumFieldName, inodeNumHandler, false);
		mappings[5] = new XMLFieldParseInfo(MacOSXFileMetaDataSerializeHandler.kFlagsFieldName, flagsHandler, false);
		mappings[6] = new XMLFieldParseInfo(MacOSXFileMetaDataSerializeHandler.kSymlinkTargetFieldName, symlinkTargetHandler, false);
		mappings[7] = new XMLFieldParseInfo(MacOSXFileMetaDataSerializeHandler.kFileTypeFieldName, fileTypeHandler, false);
		mappings[8] = new XMLFieldParseInfo(MacOSXFileMetaDataSerializeHandler.kCreateTimeFieldName, createTimeHandler, false);
		mappings[9] = new XMLFieldParseInfo(MacOSXFileMetaDataSerializeHandler.kModifyTimeFieldName, modifyTimeHandler, false);
		mappings[10] = new XMLFieldParseInfo(MacOSXFileMetaDataSerializeHandler.kChangeTimeFieldName, changeTimeHandler, false);
		mappings[11] = new XMLFieldParseInfo(MacOSXFileMetaDataSerializeHandler.kAccessTimeFieldName, accessTimeHandler, false);
		mappings[12] = new XMLFieldParseInfo(MacOSXFileMetaDataSerializeHandler.kBackupTimeFieldName, backupTimeHandler, false);
		mappings[13] = new XMLFieldParseInfo(MacOSXFileMetaDataSerializeHandler.kDataLengthFieldName, dataLengthHandler, false);
		mappings[14] = new XMLFieldParseInfo(MacOSXFileMetaDataSerializeHandler.kRsrcLengthFieldName, resourceLengthHandler, false);
		mappings[15] = new XMLFieldParseInfo(MacOSXFileMetaDataSerializeHandler.kTypeFieldName, typeHandler, false);
		mappings[16] = new XMLFieldParseInfo(MacOSXFileMetaDataSerializeHandler.kCreatorFieldName, creatorHandler, false);
		mappings[17] = new XMLFieldParseInfo(MacOSXFileMetaDataSerializeHandler.kFinderFlagsFieldName, finderFlagsHandler, false);
		mappings[18] = new XMLFieldParseInfo(MacOSXFileMetaDataSerializeHandler.kDeviceIDFieldName, deviceIDHandler, false);
		
		// The table is handed over once. The handler fields are never reassigned afterward, so
		// values parsed through the table are the ones getObject reads.
		setMappings(mappings);
	}
	
	/**
	 * Builds a fresh MacOSXFileMetaData on each call from the handlers' current values, so calling
	 * it twice gives two separate objects with equal contents.
	 */
	public Object getObject()
	{
		MacOSXFileMetaData returnMD = new MacOSXFileMetaData();
		returnMD.setOwner(ownerIDHandler.getValue());
		returnMD.setGroup(groupIDHandler.getValue());
		returnMD.setAccessMask(accessMaskHandler.getValue());
		returnMD.setLinkCount(linkCountHandler.getValue());
		returnMD.setInodeNum(inodeNumHandler.getValue());
		returnMD.setFlags(flagsHandler.getValue());
		// The target is applied only when the handler produced one, so metadata without a symlink
		// target keeps its own default instead of receiving null.
		String symlinkTarget = (String)symlinkTargetHandler.getObject();
		if (symlinkTarget != null)
			returnMD.setSymlinkTarget(symlinkTarget);
		returnMD.setFileType(fileTypeHandler.getValue());
		// Times travel as long milliseconds and are wrapped in Date. For example, 0 becomes the
		// epoch instant and 1000 becomes one second after it.
		returnMD.setCreateTime(new Date(createTimeHandler.getValue()));
		returnMD.setModifyTime(new Date(modifyTimeHandler.getValue()));
		returnMD.setChangeTime(new Date(changeTimeHandler.getValue()));
		returnMD.setAccessTime(new Date(accessTimeHandler.getValue()));
		returnMD.setBackupTime(new Date(backupTimeHandler.getValue()));
		returnMD.setDataLength(dataLengthHandler.getValue());
		returnMD.setResourceLength(resourceLengthHandler.getValue());
		returnMD.setType(typeHandler.getValue());
		returnMD.setCreator(creatorHandler.getValue());
		// The flags are parsed as an int and narrowed to short, keeping only the low 16 bits. For
		// example, 0x10001 becomes 1 and 0xFFFF becomes -1.
		returnMD.setFinderFlags((short)finderFlagsHandler.getValue());
		returnMD.setDeviceID(deviceIDHandler.getValue());
		
		return returnMD;
	}

}
