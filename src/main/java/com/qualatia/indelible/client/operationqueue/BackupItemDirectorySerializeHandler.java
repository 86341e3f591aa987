/*
 * Writes a directory item as XML: the base item fields first, then one child element per entry
 * holding the entry name and the child's ID, with the properties element added afterwards by the
 * base serializeObject. Only IDs are written, and BackupItemDirectoryParseHandler turns them back
 * into handles.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.util.objectcache.CachableObjectHandle;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.xmlserial.serializers.EncodedStringSerializeHandler;
import com.qualatia.util.xmlserial.serializers.LongSerializeHandler;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class BackupItemDirectorySerializeHandler extends BackupItemSerializeHandler
{

    /**
     * Element names nested inside each child element; they reuse the item-level id and name
     * strings but sit one level deeper, inside the child element.
     */
    public static final String kChildIDFieldName = "id";
    public static final String kChildNameFieldName = "name";  
    public static final String kChildFieldName = "child";      
    
    public BackupItemDirectorySerializeHandler(PropertyInfo[] propertyInfo)
    {
        super(propertyInfo);
    }

    protected void serializeItemFields(ContentHandler xmlHandler, LocalBackupItem serializeItem, PauserControlleeIF pauser) throws SAXException, AbortedException, IOException
    {
        LocalBackupItemDirectory serializeDirectory = (LocalBackupItemDirectory)serializeItem;
        // Base fields must come first, so the children land after rootNum and before the
        // properties element that serializeObject appends.
        super.serializeItemFields(xmlHandler, serializeItem, pauser);
        Set entries = serializeDirectory.getEntries();
        Iterator entriesIterator = entries.iterator();

        EncodedStringSerializeHandler nameHandler = new EncodedStringSerializeHandler();
        LongSerializeHandler longHandler = new LongSerializeHandler();
        AttributesImpl emptyAttrs = new AttributesImpl();
        while(entriesIterator.hasNext())
        {
            Map.Entry curEntry = (Map.Entry)entriesIterator.next();
            String entryName = (String)curEntry.getKey();
            CachableObjectHandle entryHandle = (CachableObjectHandle)curEntry.getValue();
            // The handle's ID is written rather than the object, so the child need not be loaded;
            // the cast expects Long IDs, which is what the parser builds handles from.
            Long entryID = (Long)entryHandle.getObjectID();
            xmlHandler.startElement("", "", kChildFieldName, emptyAttrs);
            nameHandler.serializeObject(kChildNameFieldName, xmlHandler, entryName, pauser);
            longHandler.serializeObject(kChildIDFieldName, xmlHandler, entryID, pauser);
            xmlHandler.endElement("", "", kChildFieldName);
        }
    }
}
