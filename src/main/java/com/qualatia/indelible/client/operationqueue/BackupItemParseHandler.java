/*
 * Turns parsed XML fields back into a LocalBackupItem. The constructor asks setupMappings which
 * element names to accept and with which value parser, and the superclass fills returnValues by
 * field name. getValue then reads those values, builds the item with a parent handle tied to the
 * InventoryManager, and copies any parsed properties onto it. Subclasses extend both setupMappings
 * and getValue to add fields.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.util.objectcache.CachableObjectHandle;
import com.qualatia.util.xmlserial.XMLFieldParseInfo;
import com.qualatia.util.xmlserial.XMLToObjectHandler;
import com.qualatia.util.xmlserial.parsehandlers.EncodedStringParseHandler;
import com.qualatia.util.xmlserial.parsehandlers.IntegerParseHandler;
import com.qualatia.util.xmlserial.parsehandlers.LongParseHandler;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BackupItemParseHandler extends XMLToObjectHandler
{
    /**
     * Source of the inventory whose property definitions shape the mappings; it is also passed to
     * every handle built in getValue.
     */
    protected InventoryManager parentManager;
    private LongParseHandler idHandler = new LongParseHandler();
    private EncodedStringParseHandler nameHandler = new EncodedStringParseHandler();
    private LongParseHandler parentIDHandler = new LongParseHandler();
    private IntegerParseHandler operationHandler = new IntegerParseHandler();
    private IntegerParseHandler rootNumHandler = new IntegerParseHandler();
    protected PropertiesParseHandler propertiesHandler;
    protected XMLFieldParseInfo[] mappings;
    
    public BackupItemParseHandler(InventoryManager inParentManager)
    {
        parentManager = inParentManager;
        // setupMappings is overridable and runs here, before any subclass constructor body; the
        // value parsers above are ready because field initializers run before this body.
        ArrayList mappingList = setupMappings(inParentManager.getInventory());
        XMLFieldParseInfo[] mappings = new XMLFieldParseInfo[mappingList.size()];
        mappings = (XMLFieldParseInfo[]) mappingList.toArray(mappings);
        setMappings(mappings);
    }

    protected ArrayList setupMappings(Inventory parentInventory)
    {
        ArrayList returnList = new ArrayList();
        returnList.add(new XMLFieldParseInfo(BackupItemSerializeHandler.kIDFieldName, idHandler, false));
        returnList.add(new XMLFieldParseInfo(BackupItemSerializeHandler.kNameFieldName, nameHandler, false));
        returnList.add(new XMLFieldParseInfo(BackupItemSerializeHandler.kParentFieldName, parentIDHandler, false));
        returnList.add(new XMLFieldParseInfo(BackupItemSerializeHandler.kOperationFieldName, operationHandler, false));
        returnList.add(new XMLFieldParseInfo(BackupItemSerializeHandler.kRootNumFieldName, rootNumHandler, false));
        // The properties mapping is added only when the inventory defines at least one property,
        // mirroring the serializer, which writes that element only in the same case.
        try {
            if (parentInventory.getPropertyInfo().length > 0)
            {
                propertiesHandler = new PropertiesParseHandler(parentInventory);
                returnList.add(new XMLFieldParseInfo(BackupItemSerializeHandler.kPropertiesFieldName, propertiesHandler, false));
            }
        } catch (IOException e) {
            // This is impossible
            throw new InternalError("Couldn't get property info");
        }
        return returnList;
    }
    
    public Object getObject()
    {
        return getValue();
    }

    public LocalBackupItem getValue()
    {
        // id, operation and rootNum are unboxed directly, so each of them must have been parsed.
        long id = ((Long)returnValues.get(BackupItemSerializeHandler.kIDFieldName)).longValue();
        String name = (String)returnValues.get(BackupItemSerializeHandler.kNameFieldName);
        Long parentID = (Long)returnValues.get(BackupItemSerializeHandler.kParentFieldName);
        CachableObjectHandle parentHandle = new CachableObjectHandle(parentID, parentManager);
        int operation = ((Integer)returnValues.get(BackupItemSerializeHandler.kOperationFieldName)).intValue();
        int rootNum = ((Integer)returnValues.get(BackupItemSerializeHandler.kRootNumFieldName)).intValue();
        LocalBackupItem returnItem = new LocalBackupItem(parentManager, id, parentHandle, name, operation, rootNum);
        insertProperties(returnItem);
        return returnItem;
    }
    /**
     * Copies each parsed property onto the item through setProperty. A record with no properties
     * element leaves the map absent and nothing is set. Entries whose value parsed to null are
     * skipped, so they never reach setProperty.
     */
    protected void insertProperties(LocalBackupItem returnItem)
            throws InternalError
    {
        HashMap propertyValues = (HashMap)returnValues.get(BackupItemSerializeHandler.kPropertiesFieldName);
        if (propertyValues == null)
            return;
        for (Iterator curKeyIterator = propertyValues.keySet().iterator(); curKeyIterator.hasNext();)
        {
            String curPropertyName = (String)curKeyIterator.next();
            Object propertyValue = propertyValues.get(curPropertyName);
            if (propertyValue != null)
                try {
                    returnItem.setProperty(curPropertyName, (Serializable)propertyValue);
                } catch (IOException e) {
                    // This is impossible
                    throw new InternalError("Caught IOException inserting property "+curPropertyName);
                }
        }
    }
}
