/*
 * Converts a property definition to and from a fixed 1032-byte record. A definition is a 32-bit
 * property number plus four strings: the property name, its class name and two handler class
 * names. Each string occupies a slot made of one length byte followed by 256 bytes of UTF-8 text.
 * The first constructor rejects any string whose encoding needs 256 bytes or more, so the length
 * always fits in the single byte. Strings are kept beside their encoded bytes, which toByteArray
 * copies directly, and the byte-array constructor rebuilds both from a record.
 */
package com.qualatia.indelible.client.operationqueue.fileinventory;

import com.qualatia.util.BitTwiddle;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

public class PropertyDefinitionRecord
{
	/**
	 * Layout: number at 0-3, then name length at 4 and text at 5-260, class name length at 261 and
	 * text at 262-517, serialize handler length at 518 and text at 519-774, parse handler length
	 * at 775 and text at 776-1031.
	 */
	public static final int kPropertyNumOffset = 0;
	public static final int kPropertyNumLength = 4;
	public static final int kPropertyNameLengthOffset = 4;
	public static final int kPropertyNameLengthLength = 1;
	public static final int kPropertyNameOffset = 5;
	public static final int kPropertyNameLength = 256;
	public static final int kPropertyClassNameLengthOffset = kPropertyNameOffset + kPropertyNameLength;
	public static final int kPropertyClassNameLengthLength = 1;
	public static final int kPropertyClassNameOffset = kPropertyClassNameLengthOffset + kPropertyClassNameLengthLength;
	public static final int kPropertyClassNameLength = 256;
	public static final int kSerializeHandlerClassNameLengthOffset = kPropertyClassNameOffset + kPropertyClassNameLength;
	public static final int kSerializeHandlerClassNameLengthLength = 1;
	public static final int kSerializeHandlerClassNameOffset = kSerializeHandlerClassNameLengthOffset + kSerializeHandlerClassNameLengthLength;
	public static final int kSerializeHandlerClassNameLength = 256;
	public static final int kParseHandlerClassNameLengthOffset = kSerializeHandlerClassNameOffset + kSerializeHandlerClassNameLength;
	public static final int kParseHandlerClassNameLengthLength = 1;
	public static final int kParseHandlerClassNameOffset = kParseHandlerClassNameLengthOffset + kParseHandlerClassNameLengthLength;
	public static final int kParseHandlerClassNameLength = 256;

	/**
	 * 776 + 256 gives 1032 bytes per record.
	 */
	public static final int kRecordSize = kParseHandlerClassNameOffset + kParseHandlerClassNameLength;
	
	
	/**
	 * Each string has a parallel encoded copy; both constructors set both, and toByteArray reads
	 * only the byte arrays.
	 */
	private int propertyNum;
	private String propertyName;
	private byte [] propertyNameBytes;
	private String propertyClassName;
	private byte [] propertyClassNameBytes;
	private String serializeHandlerClassName;
	private byte [] serializeHandlerClassNameBytes;
	private String parseHandlerClassName;
	private byte [] parseHandlerClassNameBytes;
    
	public PropertyDefinitionRecord(int propertyNum, String propertyName, String propertyClassName, 
			String serializeHandlerClassName, String parseHandlerClassName)
	{
		this.propertyNum = propertyNum;
		this.propertyName = propertyName;
		this.propertyClassName = propertyClassName;
		this.serializeHandlerClassName = serializeHandlerClassName;
		this.parseHandlerClassName = parseHandlerClassName;
		// A null string throws NullPointerException at its getBytes call, so all four strings must
		// be non-null.
		try
		{
			// The limits below apply to these encoded lengths, not to character counts: 255 bytes
			// is the most accepted, so 100 three-byte characters (300 bytes) are rejected.
			propertyNameBytes = propertyName.getBytes("UTF-8");
			propertyClassNameBytes = propertyClassName.getBytes("UTF-8");
			serializeHandlerClassNameBytes = serializeHandlerClassName.getBytes("UTF-8");
			parseHandlerClassNameBytes = parseHandlerClassName.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			// Every Java platform must support UTF-8, so this path is not expected to run; it is
			// logged and turned into an InternalError.
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			throw new InternalError("Couldn't get UTF-8 encoding");
		}
		// TODO - check for UTF-8 characters and back them off in an intelligent way
		if (propertyNameBytes.length >= kPropertyNameLength)
			throw new IllegalArgumentException("Property name length of "+propertyNameBytes.length+" UTF-8 chars exceeds max length of "+
					(kPropertyNameLength - 1));
		if (propertyClassNameBytes.length >= kPropertyClassNameLength)
			throw new IllegalArgumentException("Property class name length of "+propertyClassNameBytes.length+" UTF-8 chars exceeds max length of "+
					(kPropertyClassNameLength - 1));
		if (serializeHandlerClassNameBytes.length >= kSerializeHandlerClassNameLength)
			throw new IllegalArgumentException("Serialize handler class name length of "+serializeHandlerClassNameBytes.length+" UTF-8 chars exceeds max length of "+
					(kSerializeHandlerClassNameLength - 1));
		if (parseHandlerClassNameBytes.length >= kParseHandlerClassNameLength)
			throw new IllegalArgumentException("Parse handler class name length of "+ parseHandlerClassNameBytes.length+" UTF-8 chars exceeds max length of "+
					(kParseHandlerClassNameLength - 1));
	}
	
	public PropertyDefinitionRecord(byte [] recordBytes)
	{
		// Only the full 1032-byte length is accepted, so a caller must pass the whole record, not
		// just the used part of each slot.
		if (recordBytes.length != kRecordSize)
			throw new IllegalArgumentException("Called with "+recordBytes.length+"bytes,  expecting "+kRecordSize);
		
		propertyNum = BitTwiddle.javaByteArrayToInt(recordBytes, kPropertyNumOffset);
		// The mask turns the signed byte into 0-255, so a stored -1 becomes 255; because every
		// slot holds 256 bytes, the copy never runs past its slot.
		int propertyNameLength = recordBytes[kPropertyNameLengthOffset] & 0xff;
		propertyNameBytes = new byte[propertyNameLength];
		// Bytes after the stated length in the slot are ignored.
		System.arraycopy(recordBytes, kPropertyNameOffset, propertyNameBytes, 0, propertyNameLength);
		
		int propertyClassNameLength = recordBytes[kPropertyClassNameLengthOffset] & 0xff;
		propertyClassNameBytes = new byte[propertyClassNameLength];
		System.arraycopy(recordBytes, kPropertyClassNameOffset, propertyClassNameBytes, 0, propertyClassNameLength);
		
		int serializeHandlerClassLength = recordBytes[kSerializeHandlerClassNameLengthOffset] & 0xff;
		serializeHandlerClassNameBytes = new byte[serializeHandlerClassLength];
		System.arraycopy(recordBytes, kSerializeHandlerClassNameOffset, serializeHandlerClassNameBytes, 0, serializeHandlerClassLength);
		
		int parseHandlerClassLength = recordBytes[kParseHandlerClassNameLengthOffset] & 0xff;
		parseHandlerClassNameBytes = new byte[parseHandlerClassLength];
		System.arraycopy(recordBytes, kParseHandlerClassNameOffset, parseHandlerClassNameBytes, 0, parseHandlerClassLength);

		try 
		{
			// This String constructor substitutes replacement characters for malformed UTF-8
			// rather than throwing.
			propertyName = new String(propertyNameBytes, "UTF-8");
			propertyClassName = new String(propertyClassNameBytes, "UTF-8");
			serializeHandlerClassName = new String(serializeHandlerClassNameBytes, "UTF-8");
			parseHandlerClassName = new String(parseHandlerClassNameBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) 
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			throw new InternalError("Couldn't get UTF-8 encoding");
		}
	}
	
	public byte [] toByteArray()
	{
		byte [] returnBytes = new byte[kRecordSize];
		BitTwiddle.intToJavaByteArray(propertyNum, returnBytes, kPropertyNumOffset);
		// Lengths of 128-255 become negative bytes here, and the reading constructor recovers them
		// with its 0xff mask.
		returnBytes[kPropertyNameLengthOffset] = (byte) propertyNameBytes.length;
		// Slot bytes past the string stay zero, as the new array starts zeroed.
		System.arraycopy(propertyNameBytes, 0, returnBytes, kPropertyNameOffset, propertyNameBytes.length);
		returnBytes[kPropertyClassNameLengthOffset] = (byte) propertyClassNameBytes.length;
		System.arraycopy(propertyClassNameBytes, 0, returnBytes, kPropertyClassNameOffset, propertyClassNameBytes.length);
		returnBytes[kSerializeHandlerClassNameLengthOffset] = (byte) serializeHandlerClassNameBytes.length;
		System.arraycopy(serializeHandlerClassNameBytes, 0, returnBytes, kSerializeHandlerClassNameOffset, serializeHandlerClassNameBytes.length);
		returnBytes[kParseHandlerClassNameLengthOffset] = (byte) parseHandlerClassNameBytes.length;
		System.arraycopy(parseHandlerClassNameBytes, 0, returnBytes, kParseHandlerClassNameOffset, parseHandlerClassNameBytes.length);
		
		return returnBytes;
	}

	public String getParseHandlerClassName()
	{
		return parseHandlerClassName;
	}

	public String getPropertyClassName()
	{
		return propertyClassName;
	}

	public String getPropertyName()
	{
		return propertyName;
	}

	public int getPropertyNum()
	{
		return propertyNum;
	}

	public String getSerializeHandlerClassName()
	{
		return serializeHandlerClassName;
	}
}
