/*
 * Each metadata field gets its own small parse handler, registered by element name through
 * setMappings in the constructor. Parsing fills those handlers, and getObject then reads them out
 * into a new WindowsFileMetaData, so it belongs after the element has been parsed. The element
 * names are the constants of WindowsFileMetaDataSerializeHandler, so both classes read and write
 * the same names. Since the handlers are fields, one instance collects the values of one element
 * at a time.
 */
package com.qualatia.util.windows;

import com.qualatia.util.xmlserial.XMLFieldParseInfo;
import com.qualatia.util.xmlserial.XMLToObjectHandler;
import com.qualatia.util.xmlserial.parsehandlers.BooleanParseHandler;
import com.qualatia.util.xmlserial.parsehandlers.EncodedStringParseHandler;
import com.qualatia.util.xmlserial.parsehandlers.IntegerParseHandler;
import com.qualatia.util.xmlserial.parsehandlers.LongParseHandler;

import java.util.Date;

/**
 * Rebuilds a WindowsFileMetaData from the XML that WindowsFileMetaDataSerializeHandler writes.
 */
public class WindowsFileMetaDataParseHandler extends XMLToObjectHandler
{
	private IntegerParseHandler attributesHandler, fileTypeHandler;
	private LongParseHandler fileSizeHandler, createTimeHandler, modifyTimeHandler, accessTimeHandler;
	private EncodedStringParseHandler ownerNameHandler, groupHandler, securityDescriptorHandler, symlinkTargetHandler;
	private BooleanParseHandler symLinkHardHandler, ownerReadOnlyHandler;

	public WindowsFileMetaDataParseHandler()
	{
		super();
		attributesHandler = new IntegerParseHandler();
		fileTypeHandler = new IntegerParseHandler();
		fileSizeHandler = new LongParseHandler();
		createTimeHandler = new LongParseHandler();
		modifyTimeHandler = new LongParseHandler();
		accessTimeHandler = new LongParseHandler();
		ownerNameHandler = new EncodedStringParseHandler();
		groupHandler = new EncodedStringParseHandler();
		securityDescriptorHandler = new EncodedStringParseHandler();
		symlinkTargetHandler = new EncodedStringParseHandler();
		symLinkHardHandler = new BooleanParseHandler();
		ownerReadOnlyHandler = new BooleanParseHandler();
		// Each entry ties an element name to the handler that receives its text, so renaming a
		// constant on the serializing side changes both sides together.
		XMLFieldParseInfo [] mappings = {
			new XMLFieldParseInfo(WindowsFileMetaDataSerializeHandler.kAttributesFieldName, attributesHandler, false),
			new XMLFieldParseInfo(WindowsFileMetaDataSerializeHandler.kFileTypeFieldName, fileTypeHandler, false),
			new XMLFieldParseInfo(WindowsFileMetaDataSerializeHandler.kFileSizeFieldName, fileSizeHandler, false),
			new XMLFieldParseInfo(WindowsFileMetaDataSerializeHandler.kCreateTimeFieldName, createTimeHandler, false),
			new XMLFieldParseInfo(WindowsFileMetaDataSerializeHandler.kModifyTimeFieldName, modifyTimeHandler, false),
			new XMLFieldParseInfo(WindowsFileMetaDataSerializeHandler.kAccessTimeFieldName, accessTimeHandler, false),
			new XMLFieldParseInfo(WindowsFileMetaDataSerializeHandler.kOwnerNameFieldName, ownerNameHandler, false),
			new XMLFieldParseInfo(WindowsFileMetaDataSerializeHandler.kGroupFieldName, groupHandler, false),
			new XMLFieldParseInfo(WindowsFileMetaDataSerializeHandler.kSecurityDescriptorFieldName, securityDescriptorHandler, false),
			new XMLFieldParseInfo(WindowsFileMetaDataSerializeHandler.kSymlinkTargetFieldName, symlinkTargetHandler, false),
			new XMLFieldParseInfo(WindowsFileMetaDataSerializeHandler.kSymLinkHardFieldName, symLinkHardHandler, false),
			new XMLFieldParseInfo(WindowsFileMetaDataSerializeHandler.kOwnerReadOnlyFieldName, ownerReadOnlyHandler, false),
		};
		setMappings(mappings);
	}

	/**
	 * A time or string missing from the XML stays null.
	 */
	public Object getObject()
	{
		// A fresh object is built on every call, so callers do not share the result.
		WindowsFileMetaData returnMD = new WindowsFileMetaData();
		// Integers, the long size and the booleans are read with getValue directly, with no check
		// for a missing element, unlike the three times.
		returnMD.attributes = attributesHandler.getValue();
		returnMD.fileType = fileTypeHandler.getValue();
		// The element named fileSize fills dataLength.
		returnMD.dataLength = fileSizeHandler.getValue();
		// The serializer leaves out a time the file does not have, so checking the handler's
		// object for null keeps that time null; only a present value is turned from epoch
		// milliseconds back into a Date.
		if (createTimeHandler.getObject() != null)
			returnMD.createTime = new Date(createTimeHandler.getValue());
		if (modifyTimeHandler.getObject() != null)
			returnMD.modifyTime = new Date(modifyTimeHandler.getValue());
		if (accessTimeHandler.getObject() != null)
			returnMD.accessTime = new Date(accessTimeHandler.getValue());
		returnMD.ownerName = ownerNameHandler.getValue();
		returnMD.group = groupHandler.getValue();
		returnMD.securityDescriptor = securityDescriptorHandler.getValue();
		// The serializer writes symlinkTarget only for a symlink, so for other files this handler
		// has seen no element.
		returnMD.symlinkTarget = symlinkTargetHandler.getValue();
		returnMD.symLinkHard = symLinkHardHandler.getValue();
		returnMD.ownerReadOnly = ownerReadOnlyHandler.getValue();
		return returnMD;
	}
}
