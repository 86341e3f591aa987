/*
 * Turns the child elements of one stored metadata element back into a LinuxClientFileMetaData. The
 * constructor gives each field its own parse handler and maps it to the field name the serialize
 * handler writes; parsing fills those handlers, and getObject then reads their values and builds a
 * new object. The handlers are the only state, so getObject reflects whichever element was parsed
 * last, and a second object needs a second parse.
 */
package com.qualatia.util.linux;

import com.qualatia.util.xmlserial.XMLFieldParseInfo;
import com.qualatia.util.xmlserial.XMLToObjectHandler;
import com.qualatia.util.xmlserial.parsehandlers.EncodedStringParseHandler;
import com.qualatia.util.xmlserial.parsehandlers.IntegerParseHandler;
import com.qualatia.util.xmlserial.parsehandlers.LongParseHandler;

import java.util.Date;

/**
 * Rebuilds a LinuxClientFileMetaData from the XML LinuxClientFileMetaDataSerializeHandler writes.
 */
public class LinuxClientFileMetaDataParseHandler extends XMLToObjectHandler
{
	/**
	 * Values of the integer fields: file type, permission bits, owner id and group id.
	 */
	private IntegerParseHandler fileTypeHandler, modeHandler, ownerIDHandler, groupIDHandler;
	/**
	 * The length and the three times, each time as milliseconds since 1970.
	 */
	private LongParseHandler fileLengthHandler, modifyTimeHandler, accessTimeHandler, createTimeHandler;
	private EncodedStringParseHandler symlinkTargetHandler;
	
	public LinuxClientFileMetaDataParseHandler()
	{
		fileTypeHandler = new IntegerParseHandler();
		modeHandler = new IntegerParseHandler();
		ownerIDHandler = new IntegerParseHandler();
		groupIDHandler = new IntegerParseHandler();
		fileLengthHandler = new LongParseHandler();
		modifyTimeHandler = new LongParseHandler();
		accessTimeHandler = new LongParseHandler();
		createTimeHandler = new LongParseHandler();
		symlinkTargetHandler = new EncodedStringParseHandler();
		// The names come from the serialize handler's constants, so both sides use the same child
		// element names.
		setMappings(new XMLFieldParseInfo[]
		{
			new XMLFieldParseInfo(LinuxClientFileMetaDataSerializeHandler.kFileTypeFieldName, fileTypeHandler, false),
			new XMLFieldParseInfo(LinuxClientFileMetaDataSerializeHandler.kModeFieldName, modeHandler, false),
			new XMLFieldParseInfo(LinuxClientFileMetaDataSerializeHandler.kOwnerIDFieldName, ownerIDHandler, false),
			new XMLFieldParseInfo(LinuxClientFileMetaDataSerializeHandler.kGroupIDFieldName, groupIDHandler, false),
			new XMLFieldParseInfo(LinuxClientFileMetaDataSerializeHandler.kFileLengthFieldName, fileLengthHandler, false),
			new XMLFieldParseInfo(LinuxClientFileMetaDataSerializeHandler.kModifyTimeFieldName, modifyTimeHandler, false),
			new XMLFieldParseInfo(LinuxClientFileMetaDataSerializeHandler.kAccessTimeFieldName, accessTimeHandler, false),
			new XMLFieldParseInfo(LinuxClientFileMetaDataSerializeHandler.kCreateTimeFieldName, createTimeHandler, false),
			new XMLFieldParseInfo(LinuxClientFileMetaDataSerializeHandler.kSymlinkTargetFieldName, symlinkTargetHandler, false),
		});
	}
	
	/**
	 * A new object from the element parsed last.
	 */
	public Object getObject()
	{
		// Each stored time becomes a Date again, so 1000 gives a date one second after 1970; the
		// backup time is not stored and stays null in the result.
		return new LinuxClientFileMetaData(fileTypeHandler.getValue(), modeHandler.getValue(), ownerIDHandler.getValue(),
				groupIDHandler.getValue(), fileLengthHandler.getValue(), new Date(modifyTimeHandler.getValue()),
				new Date(accessTimeHandler.getValue()), new Date(createTimeHandler.getValue()),
				(String)symlinkTargetHandler.getObject());
	}
}
