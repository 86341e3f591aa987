/*
 * Describes the store that tracks backup items: it is opened and closed, can be temporary, belongs
 * to an InventoryManager and handles cache misses. It holds numbered roots, each with a long ID,
 * an info string and an absolute flag. It also holds registered PropertyInfo entries, which
 * BackupItemParseHandler reads to decide whether to parse a properties element.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.indelible.client.objectstorage.IndelibleObject;
import com.qualatia.util.exceptions.CorruptedFileException;
import com.qualatia.util.objectcache.CacheMissHandler;

import java.io.IOException;

/**
 * An Inventory keeps track of BackupItems.
 */
public interface Inventory extends CacheMissHandler, IndelibleObject
{
	public void open() throws IOException, CorruptedFileException;
    public void close() throws IOException;
    public boolean isOpen();
    public boolean isTemporary();
    
	public void setParent(InventoryManager parent);
	public InventoryManager getParent();

	public int getNumRoots();
	public void setRoot(int rootNum, long rootID) throws IOException;
	public void setRootInfo(int rootNum, String infoString) throws IOException;
	public long getRoot(int rootNum) throws IOException;
	public String getRootInfo(int rootNum) throws IOException;
	public boolean isAbsolute(int rootNum) throws IOException;
	public void setAbsolute(int rootNum, boolean absolute) throws IOException;
	
	public void removeObject(Object oid);

	public long getLastKey();
	
	public void addPropertyInfo(PropertyInfo propertyInfo) throws IOException;
	public PropertyInfo[] getPropertyInfo() throws IOException;
	public boolean isRegisteredPropertyName(String propertyName);
}
