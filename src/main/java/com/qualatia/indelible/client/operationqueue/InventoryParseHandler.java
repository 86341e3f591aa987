/*
 * Turns an XML inventory stream into calls on an Inventory and its InventoryManager. Four element
 * kinds are mapped (property definitions, root entries, items and directories), and fieldParsed
 * dispatches on the element name as each one completes. Property definitions are registered before
 * the item handlers are rebuilt, so items read later can map them; root entries fill the root
 * table; items and directories go through InventoryManager.storeObject. Storage failures are
 * wrapped in SAXException.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.util.xmlserial.XMLFieldParseInfo;
import com.qualatia.util.xmlserial.XMLToObjectHandler;
import com.qualatia.util.xmlserial.parsehandlers.BooleanParseHandler;
import com.qualatia.util.xmlserial.parsehandlers.EncodedStringParseHandler;
import com.qualatia.util.xmlserial.parsehandlers.IntegerParseHandler;
import com.qualatia.util.xmlserial.parsehandlers.LongParseHandler;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Reads an inventory written by InventorySerializeHandler into inventory (which must have an
 * InventoryManager as its parent). Property definitions, roots and items are stored into it as
 * they are read, so the whole file is never held in memory.
 */
public class InventoryParseHandler extends XMLToObjectHandler
{
	private Inventory inventory;
	private PropertyInfoParseHandler propertyInfoHandler = new PropertyInfoParseHandler();
	private RootParseHandler rootHandler = new RootParseHandler();
	
	public InventoryParseHandler(Inventory inventory)
	{
		this.inventory = inventory;
		// setupMappings reads inventory.getParent(), so the inventory must already have its
		// InventoryManager when this handler is built.
		setupMappings();
	}
	
	/**
	 * The item handlers map the properties the inventory defines when they are made, so they are
	 * made again whenever a property definition is read.
	 */
	private void setupMappings()
	{
		setMappings(new XMLFieldParseInfo[] {
				new XMLFieldParseInfo(InventorySerializeHandler.kPropertyInfoFieldName, propertyInfoHandler, false),
				new XMLFieldParseInfo(InventorySerializeHandler.kRootFieldName, rootHandler, false),
				new XMLFieldParseInfo(InventorySerializeHandler.kItemFieldName, new BackupItemParseHandler(inventory.getParent()), false),
				new XMLFieldParseInfo(InventorySerializeHandler.kDirectoryFieldName, new BackupItemDirectoryParseHandler(inventory.getParent()), false)});
	}

	protected void fieldParsed(XMLFieldParseInfo fieldInfo, Object value) throws SAXException
	{
		try
		{
			if (fieldInfo.getFieldName().equals(InventorySerializeHandler.kPropertyInfoFieldName))
			{
				PropertyInfo newPropertyInfo = (PropertyInfo)value;
				// A definition whose name is already registered is skipped, so the inventory keeps
				// its earlier definition of that property.
				if (!inventory.isRegisteredPropertyName(newPropertyInfo.getPropertyName()))
					inventory.addPropertyInfo(newPropertyInfo);
				// The mappings are rebuilt even for a skipped definition; only items parsed after
				// this point use the new handlers.
				setupMappings();
			}
			if (fieldInfo.getFieldName().equals(InventorySerializeHandler.kRootFieldName))
			{
				RootEntry newRoot = (RootEntry)value;
				// A root ID of zero marks a root that was never set; it is still stored so root
				// numbers stay in sequence, but its absolute flag and info, which the serializer
				// passes as null, are not applied.
				inventory.setRoot(newRoot.rootNum, newRoot.rootID);
				if (newRoot.rootID != 0)
				{
					inventory.setAbsolute(newRoot.rootNum, newRoot.absolute);
					if (newRoot.rootInfo != null)
						inventory.setRootInfo(newRoot.rootNum, newRoot.rootInfo);
				}
			}
			if (fieldInfo.getFieldName().equals(InventorySerializeHandler.kItemFieldName) ||
				fieldInfo.getFieldName().equals(InventorySerializeHandler.kDirectoryFieldName))
			{
				// storeObject drops any cached copy and raises the manager's next ID past this
				// key: storing key 41 while the next ID is 10 makes it 42.
				inventory.getParent().storeObject((LocalBackupItem)value);
			}
		} catch (IOException e)
		{
			// The IOException is kept as the cause, so the parse fails with the storage error
			// attached.
			throw new SAXException("Could not store inventory entry: "+e.getMessage(), e);
		}
	}

	public Object getObject()
	{
		return inventory;
	}
	
	static class PropertyInfoParseHandler extends XMLToObjectHandler
	{
		private EncodedStringParseHandler nameHandler = new EncodedStringParseHandler();
		private EncodedStringParseHandler propertyClassHandler = new EncodedStringParseHandler();
		private EncodedStringParseHandler serializeHandlerHandler = new EncodedStringParseHandler();
		private EncodedStringParseHandler parseHandlerHandler = new EncodedStringParseHandler();
		private PropertyInfo value;
		
		PropertyInfoParseHandler()
		{
			setMappings(new XMLFieldParseInfo[] {
					new XMLFieldParseInfo(InventorySerializeHandler.kPropertyNameFieldName, nameHandler, false),
					new XMLFieldParseInfo(InventorySerializeHandler.kPropertyClassFieldName, propertyClassHandler, false),
					new XMLFieldParseInfo(InventorySerializeHandler.kSerializeHandlerFieldName, serializeHandlerHandler, false),
					new XMLFieldParseInfo(InventorySerializeHandler.kParseHandlerFieldName, parseHandlerHandler, false)});
		}
		
		protected void endObject() throws SAXException
		{
			try
			{
				// Each class name is resolved with Class.forName, so the property class and both
				// handler classes must be loadable in the reading process.
				value = new PropertyInfo(nameHandler.getValue(), Class.forName(propertyClassHandler.getValue()),
						Class.forName(serializeHandlerHandler.getValue()), Class.forName(parseHandlerHandler.getValue()));
			} catch (ClassNotFoundException e)
			{
				// Only the ClassNotFoundException message is kept; the definition fails with a
				// SAXException.
				throw new SAXException("Inventory property "+nameHandler.getValue()+" uses an unknown class: "+e.getMessage());
			}
		}
		
		public Object getObject()
		{
			return value;
		}
	}
	
	/**
	 * Values of one root element, handed from RootParseHandler to fieldParsed.
	 */
	static class RootEntry
	{
		int rootNum;
		long rootID;
		boolean absolute;
		String rootInfo;
	}
	
	static class RootParseHandler extends XMLToObjectHandler
	{
		private IntegerParseHandler rootNumHandler = new IntegerParseHandler();
		private LongParseHandler rootIDHandler = new LongParseHandler();
		private BooleanParseHandler absoluteHandler = new BooleanParseHandler();
		private EncodedStringParseHandler rootInfoHandler = new EncodedStringParseHandler();
		
		RootParseHandler()
		{
			setMappings(new XMLFieldParseInfo[] {
					new XMLFieldParseInfo(InventorySerializeHandler.kRootNumFieldName, rootNumHandler, false),
					new XMLFieldParseInfo(InventorySerializeHandler.kRootIDFieldName, rootIDHandler, false),
					new XMLFieldParseInfo(InventorySerializeHandler.kAbsoluteFieldName, absoluteHandler, false),
					new XMLFieldParseInfo(InventorySerializeHandler.kRootInfoFieldName, rootInfoHandler, false)});
		}
		
		public Object getObject()
		{
			RootEntry returnEntry = new RootEntry();
			returnEntry.rootNum = rootNumHandler.getValue();
			returnEntry.rootID = rootIDHandler.getValue();
			returnEntry.absolute = absoluteHandler.getValue();
			// rootInfo may be null, which fieldParsed checks before setting it.
			returnEntry.rootInfo = rootInfoHandler.getValue();
			return returnEntry;
		}
	}
}
