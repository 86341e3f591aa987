/*
 * Writes a LocalBackupItem as one XML element named by the caller. Fixed fields (id, name,
 * optional parent, operation, rootNum) go through the static mappings given to
 * ObjectToXMLSerializer. A properties element then holds each defined property that has a value.
 * The constructor builds one serializer per PropertyInfo name, and subclasses add fields by
 * overriding serializeItemFields.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.util.objectcache.CachableObjectHandle;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.xmlserial.FieldEntry;
import com.qualatia.util.xmlserial.ObjectToXMLSerializer;
import com.qualatia.util.xmlserial.XMLObjectSerializeHandler;
import com.qualatia.util.xmlserial.XMLObjectSerializeInfo;
import com.qualatia.util.xmlserial.serializers.EncodedStringSerializeHandler;
import com.qualatia.util.xmlserial.serializers.IntegerSerializeHandler;
import com.qualatia.util.xmlserial.serializers.LongSerializeHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class BackupItemSerializeHandler extends ObjectToXMLSerializer
{
    /**
     * Element names shared with the parse handlers; renaming one stops records written under the
     * old name from being read.
     */
    public static final String kIDFieldName = "id";
    public static final String kNameFieldName = "name";
    public static final String kParentFieldName = "parent";
    public static final String kOperationFieldName = "operation";
    public static final String kRootNumFieldName = "rootNum";
    public static final String kPropertiesFieldName = "properties";
    
    /**
     * Maps each defined property name to the serializer instance created for it.
     */
    private Hashtable propertySerializers;
    /**
     * Property names in PropertyInfo order, which sets the order properties are written in.
     */
    private String[] definedPropertyNames;
    /**
     * Static and shared by every instance; it tells the superclass which value serializer handles
     * each fixed field name used in serializeItemFields.
     */
    private static XMLObjectSerializeInfo[] mappings = {
        new XMLObjectSerializeInfo(kIDFieldName, new LongSerializeHandler()),
        new XMLObjectSerializeInfo(kNameFieldName, new EncodedStringSerializeHandler()),
        new XMLObjectSerializeInfo(kParentFieldName, new LongSerializeHandler()),
        new XMLObjectSerializeInfo(kOperationFieldName, new IntegerSerializeHandler()),
        new XMLObjectSerializeInfo(kRootNumFieldName, new IntegerSerializeHandler())
        };
    public BackupItemSerializeHandler(PropertyInfo[] propertyInfo)
    {
    	super(mappings);
    	definedPropertyNames = new String[propertyInfo.length];
    	propertySerializers = new Hashtable();
        for (int curPropertyInfoNum = 0; curPropertyInfoNum < propertyInfo.length; curPropertyInfoNum++)
        {
        	String curPropertyName = propertyInfo[curPropertyInfoNum].getPropertyName();
        	definedPropertyNames[curPropertyInfoNum] = curPropertyName;
        	XMLObjectSerializeHandler curSerializer;
    		try {
    			// Each property's serializer class is created through its public no-argument
    			// constructor; a class lacking one, or failing in it, surfaces as InternalError
    			// from this constructor.
    			curSerializer = (XMLObjectSerializeHandler)propertyInfo[curPropertyInfoNum].getXmlSerializerClass().getConstructor().newInstance();
    		} catch (Exception e) {
    			// This is impossible since we're only using the default constructor
    			throw new InternalError("Couldn't create parse handler for "+curPropertyName);
    		}
    		propertySerializers.put(curPropertyName, curSerializer);
        }
    }

    public void serializeObject(String fieldName, ContentHandler xmlHandler, Object objectToSerialize, PauserControlleeIF pauser) throws SAXException, AbortedException, IOException
    {
    	LocalBackupItem serializeItem = (LocalBackupItem)objectToSerialize;
        xmlHandler.startElement("", "", fieldName, new AttributesImpl());
        serializeItemFields(xmlHandler, serializeItem, pauser);
        serializeProperties(xmlHandler, serializeItem, pauser);
        xmlHandler.endElement("", "", fieldName);
    }
    protected void serializeItemFields(ContentHandler xmlHandler, LocalBackupItem serializeItem, PauserControlleeIF pauser) throws SAXException, AbortedException, IOException
    {
        // The capacity of 3 is only an initial size; up to five entries are added and the list
        // grows as needed.
        ArrayList entries = new ArrayList(3);
        entries.add(new FieldEntry(BackupItemSerializeHandler.kIDFieldName, serializeItem.getIDObject()));
        entries.add(new FieldEntry(BackupItemSerializeHandler.kNameFieldName, serializeItem.getName()));
        CachableObjectHandle parentHandle = serializeItem.getParentHandle();
        // The parent field is written only when the item has a parent handle, so a parentless item
        // produces no parent element.
        if (parentHandle != null)
        	entries.add(new FieldEntry(BackupItemSerializeHandler.kParentFieldName, parentHandle.getObjectID()));
        entries.add(new FieldEntry(BackupItemSerializeHandler.kOperationFieldName, new Integer(serializeItem.getOperation())));
        entries.add(new FieldEntry(BackupItemSerializeHandler.kRootNumFieldName, new Integer(serializeItem.getRootNum())));
        serializeFields(xmlHandler, entries, pauser);
    }

	protected void serializeProperties(ContentHandler xmlHandler,
			LocalBackupItem serializeItem, PauserControlleeIF pauser)
			throws SAXException, IOException, AbortedException {
		// With no defined properties no properties element is written at all, matching the parse
		// handler. Otherwise the element is always written, so two defined properties that are
		// both unset give an empty properties element.
		if (definedPropertyNames.length == 0)
			return;
		xmlHandler.startElement("", "", BackupItemSerializeHandler.kPropertiesFieldName, new AttributesImpl());
		
        for (int curDefinedPropertyNum = 0; curDefinedPropertyNum < definedPropertyNames.length; curDefinedPropertyNum++)
        {
        	String curPropertyName = definedPropertyNames[curDefinedPropertyNum];
        	Object propertyObject = serializeItem.getProperty(curPropertyName);
        	// Properties without a value are left out; the serializer lookup finds an entry
        	// because the constructor registered one per defined name.
        	if (propertyObject != null)
        	{
	        	XMLObjectSerializeHandler curSerializer = (XMLObjectSerializeHandler)propertySerializers.get(curPropertyName);
	        	curSerializer.serializeObject(curPropertyName, xmlHandler, propertyObject, pauser);
        	}
        }
		xmlHandler.endElement("", "", BackupItemSerializeHandler.kPropertiesFieldName);
	}
}
