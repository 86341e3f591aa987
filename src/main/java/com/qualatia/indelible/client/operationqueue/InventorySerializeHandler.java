/*
 * Emits an inventory as one element with three runs of children: a propertyInfo element per
 * property definition, a root element per root number, then the item tree of each set root,
 * written depth first by the recursive serializeItem. Roots are fetched through the inventory's
 * InventoryManager, so a root it holds in memory is written from that copy. The pauser is checked
 * before each item, and an AbortedException leaves the enclosing element unclosed.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.xmlserial.FieldEntry;
import com.qualatia.util.xmlserial.ObjectToXMLSerializer;
import com.qualatia.util.xmlserial.XMLObjectSerializeInfo;
import com.qualatia.util.xmlserial.serializers.BooleanSerializeHandler;
import com.qualatia.util.xmlserial.serializers.EncodedStringSerializeHandler;
import com.qualatia.util.xmlserial.serializers.IntegerSerializeHandler;
import com.qualatia.util.xmlserial.serializers.LongSerializeHandler;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes a whole Inventory (one that has an InventoryManager as its parent) as XML: first its
 * property definitions, then its roots, then every item of every root, each directory before its
 * contents. InventoryParseHandler reads it back into another inventory.
 */
public class InventorySerializeHandler extends ObjectToXMLSerializer
{
	/**
	 * InventoryParseHandler matches on these element names, so renaming one makes inventories
	 * already written unreadable.
	 */
	public static final String kPropertyInfoFieldName = "propertyInfo";
	public static final String kPropertyNameFieldName = "name";
	public static final String kPropertyClassFieldName = "propertyClass";
	public static final String kSerializeHandlerFieldName = "serializeHandler";
	public static final String kParseHandlerFieldName = "parseHandler";
	public static final String kRootFieldName = "root";
	public static final String kRootNumFieldName = "rootNum";
	public static final String kRootIDFieldName = "rootID";
	public static final String kAbsoluteFieldName = "absolute";
	public static final String kRootInfoFieldName = "rootInfo";
	public static final String kItemFieldName = "item";
	public static final String kDirectoryFieldName = "directory";
	
	/**
	 * Encoders for the leaf fields passed to serializeFields; item and directory elements are
	 * written by their own serializers below.
	 */
	private static XMLObjectSerializeInfo[] fieldMappings = {
		new XMLObjectSerializeInfo(kPropertyNameFieldName, new EncodedStringSerializeHandler()),
		new XMLObjectSerializeInfo(kPropertyClassFieldName, new EncodedStringSerializeHandler()),
		new XMLObjectSerializeInfo(kSerializeHandlerFieldName, new EncodedStringSerializeHandler()),
		new XMLObjectSerializeInfo(kParseHandlerFieldName, new EncodedStringSerializeHandler()),
		new XMLObjectSerializeInfo(kRootNumFieldName, new IntegerSerializeHandler()),
		new XMLObjectSerializeInfo(kRootIDFieldName, new LongSerializeHandler()),
		new XMLObjectSerializeInfo(kAbsoluteFieldName, new BooleanSerializeHandler()),
		new XMLObjectSerializeInfo(kRootInfoFieldName, new EncodedStringSerializeHandler())};
	
	public InventorySerializeHandler()
	{
		super(fieldMappings);
	}

	public void serializeObject(String fieldName, ContentHandler xmlHandler,
			Object objectToSerialize, PauserControlleeIF pauser)
			throws SAXException, AbortedException, IOException
	{
		Inventory serializeInventory = (Inventory)objectToSerialize;
		InventoryManager manager = serializeInventory.getParent();
		PropertyInfo [] propertyInfo = serializeInventory.getPropertyInfo();
		xmlHandler.startElement("", "", fieldName, new AttributesImpl());
		for (int curPropertyInfoNum = 0; curPropertyInfoNum < propertyInfo.length; curPropertyInfoNum++)
		{
			xmlHandler.startElement("", "", kPropertyInfoFieldName, new AttributesImpl());
			// Classes are written by their binary names, which InventoryParseHandler resolves
			// again with Class.forName.
			FieldEntry [] propertyInfoEntries = {
					new FieldEntry(kPropertyNameFieldName, propertyInfo[curPropertyInfoNum].getPropertyName()),
					new FieldEntry(kPropertyClassFieldName, propertyInfo[curPropertyInfoNum].getPropertyClass().getName()),
					new FieldEntry(kSerializeHandlerFieldName, propertyInfo[curPropertyInfoNum].getXmlSerializerClass().getName()),
					new FieldEntry(kParseHandlerFieldName, propertyInfo[curPropertyInfoNum].getXmlParserClass().getName())};
			serializeFields(xmlHandler, propertyInfoEntries, pauser);
			xmlHandler.endElement("", "", kPropertyInfoFieldName);
		}
		int numRoots = serializeInventory.getNumRoots();
		for (int curRootNum = 0; curRootNum < numRoots; curRootNum++)
		{
			long rootID = serializeInventory.getRoot(curRootNum);
			xmlHandler.startElement("", "", kRootFieldName, new AttributesImpl());
			// For a root never set (ID zero), the absolute flag and root info are passed as null,
			// since only a set root has them; an inventory with roots 0 and 2 set and root 1 unset
			// writes three root elements, with nulls in the second.
			FieldEntry [] rootEntries = {
					new FieldEntry(kRootNumFieldName, new Integer(curRootNum)),
					new FieldEntry(kRootIDFieldName, new Long(rootID)),
					new FieldEntry(kAbsoluteFieldName, rootID != 0 ? Boolean.valueOf(serializeInventory.isAbsolute(curRootNum)) : null),
					new FieldEntry(kRootInfoFieldName, rootID != 0 ? serializeInventory.getRootInfo(curRootNum) : null)};
			serializeFields(xmlHandler, rootEntries, pauser);
			xmlHandler.endElement("", "", kRootFieldName);
		}
		// Both item serializers get the same property definitions written above, so each item's
		// properties match definitions the reader has already registered.
		BackupItemSerializeHandler itemSerializer = new BackupItemSerializeHandler(propertyInfo);
		BackupItemDirectorySerializeHandler directorySerializer = new BackupItemDirectorySerializeHandler(propertyInfo);
		for (int curRootNum = 0; curRootNum < numRoots; curRootNum++)
		{
			// getRoot yields null for an unset root or when reading it fails, and that root's tree
			// is skipped; in the example above only roots 0 and 2 are walked.
			LocalBackupItemDirectory curRoot = manager.getRoot(curRootNum);
			if (curRoot != null)
				serializeItem(xmlHandler, curRoot, itemSerializer, directorySerializer, pauser);
		}
		xmlHandler.endElement("", "", fieldName);
	}
	
	/**
	 * Writes a directory element before recursing into its children, so on reading a parent is
	 * stored before its contents; recursion goes as deep as the tree.
	 */
	private void serializeItem(ContentHandler xmlHandler, LocalBackupItem serializeItem, BackupItemSerializeHandler itemSerializer,
			BackupItemDirectorySerializeHandler directorySerializer, PauserControlleeIF pauser) throws SAXException, AbortedException, IOException
	{
		// Checked once per item, so a long run can be paused or aborted between items.
		if (pauser != null)
			pauser.checkPauseAndAbort();
		if (serializeItem instanceof LocalBackupItemDirectory)
		{
			LocalBackupItemDirectory serializeDirectory = (LocalBackupItemDirectory)serializeItem;
			directorySerializer.serializeObject(kDirectoryFieldName, xmlHandler, serializeDirectory, pauser);
			String [] childNames = serializeDirectory.list();
			for (int curChildNum = 0; curChildNum < childNames.length; curChildNum++)
			{
				LocalBackupItem curChild = (LocalBackupItem)serializeDirectory.getChild(childNames[curChildNum]);
				// A listed name whose getChild returns null is skipped rather than written.
				if (curChild != null)
					serializeItem(xmlHandler, curChild, itemSerializer, directorySerializer, pauser);
			}
		}
		else
		{
			itemSerializer.serializeObject(kItemFieldName, xmlHandler, serializeItem, pauser);
		}
	}
}
