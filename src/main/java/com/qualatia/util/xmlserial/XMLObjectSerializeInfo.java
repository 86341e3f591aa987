package com.qualatia.util.xmlserial;

/**
 * Maps one field name to the handler that writes its value.
 */
public class XMLObjectSerializeInfo
{
	private String fieldName;
	private XMLObjectSerializeHandler serializeHandler;

	public XMLObjectSerializeInfo(String fieldName, XMLObjectSerializeHandler serializeHandler)
	{
		this.fieldName = fieldName;
		this.serializeHandler = serializeHandler;
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public XMLObjectSerializeHandler getSerializeHandler()
	{
		return serializeHandler;
	}
}
