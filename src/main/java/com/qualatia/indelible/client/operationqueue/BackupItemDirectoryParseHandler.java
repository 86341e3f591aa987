/*
 * Rebuilds a LocalBackupItemDirectory from parsed XML fields. It reuses the base item mappings and
 * adds a child field, then turns the collected values into a directory whose parent and children
 * are handles tied to the InventoryManager.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.util.objectcache.CachableObjectHandle;
import com.qualatia.util.xmlserial.XMLFieldParseInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class BackupItemDirectoryParseHandler extends BackupItemParseHandler
{
    public BackupItemDirectoryParseHandler(InventoryManager parentManager)
    {
        super(parentManager);
    }
    
    /**
     * Runs from the base constructor, before any fields of this class are set, so it must not rely
     * on them; the child mapping is the only one passed true.
     */
    protected ArrayList setupMappings(Inventory parentInventory)
    {
        ArrayList returnList = super.setupMappings(parentInventory);
        returnList.add(new XMLFieldParseInfo(BackupItemDirectorySerializeHandler.kChildFieldName, new ChildParseHandler(), true));
        return returnList;
    }
    
    public Object getObject()
    {
        return getValue();
    }

    public LocalBackupItem getValue()
    {
    	long id = ((Long)returnValues.get(BackupItemSerializeHandler.kIDFieldName)).longValue();
        String name = (String)returnValues.get(BackupItemSerializeHandler.kNameFieldName);
        // A missing parent field leaves the handle null, matching the serializer, which omits that
        // field when an item has no parent handle.
        Long parentID = (Long)returnValues.get(BackupItemSerializeHandler.kParentFieldName);
        CachableObjectHandle parentHandle = null;
        if (parentID != null)
        	parentHandle = new CachableObjectHandle(parentID, parentManager);
        int operation = ((Integer)returnValues.get(BackupItemSerializeHandler.kOperationFieldName)).intValue();
        int rootNum = ((Integer)returnValues.get(BackupItemSerializeHandler.kRootNumFieldName)).intValue();
        LocalBackupItemDirectory returnItem = new LocalBackupItemDirectory(parentManager, id, parentHandle, name, operation, rootNum);
        // Each parsed Child has a name and an ID, and the ID becomes a handle, so the child item
        // is not loaded here; with no child elements this is null and the directory starts empty.
        ArrayList children = (ArrayList)returnValues.get(BackupItemDirectorySerializeHandler.kChildFieldName);
        if (children != null)
        {
            for (Iterator curChildIterator = children.iterator(); curChildIterator.hasNext();)
            {
                Child curChild = (Child)curChildIterator.next();
                String childName = curChild.name;
                CachableObjectHandle handle = new CachableObjectHandle(curChild.id, parentManager);
                returnItem.add(handle, childName);
            }
        }
        insertProperties(returnItem);
        return returnItem;
    }
}
