package com.qualatia.indelible.client.operationqueue;

import java.io.Serializable;

/**
 * Describes a property that items of an inventory may carry: its name, the class of its values and
 * the XML serialize and parse handler classes used when the inventory is written out and read
 * back. The handler classes need public no-argument constructors.
 */
public class PropertyInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String propertyName;
	private Class propertyClass;
	private Class xmlSerializerClass;
	private Class xmlParserClass;
	
	public PropertyInfo(String propertyName, Class propertyClass, Class xmlSerializerClass, Class xmlParserClass)
	{
		this.propertyName = propertyName;
		this.propertyClass = propertyClass;
		this.xmlSerializerClass = xmlSerializerClass;
		this.xmlParserClass = xmlParserClass;
	}

	public String getPropertyName()
	{
		return propertyName;
	}

	public Class getPropertyClass()
	{
		return propertyClass;
	}

	public Class getXmlSerializerClass()
	{
		return xmlSerializerClass;
	}

	public Class getXmlParserClass()
	{
		return xmlParserClass;
	}
}
