package com.qualatia.util.xmlserial;

/**
 * Maps one field element name to the handler that parses its contents. A field marked as having
 * multiple values may appear any number of times; its values are collected in an ArrayList, in
 * document order.
 */
public class XMLFieldParseInfo
{
	private String fieldName;
	private XMLToObjectHandler parseHandler;
	private boolean multipleValues;

	public XMLFieldParseInfo(String fieldName, XMLToObjectHandler parseHandler, boolean multipleValues)
	{
		this.fieldName = fieldName;
		this.parseHandler = parseHandler;
		this.multipleValues = multipleValues;
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public XMLToObjectHandler getParseHandler()
	{
		return parseHandler;
	}

	public boolean isMultipleValues()
	{
		return multipleValues;
	}
}
