/*
 * Snapshot of one I/O Registry entry. The constructor reads the name and copies every property
 * into a Hashtable of Strings, so later property reads make no native calls. The entry holds its
 * native reference until release or finalize; release zeroes the reference, so a second call does
 * nothing. Parent and child lookups work in a named plane, "IOService" by default, and return new
 * entries that each own their own reference.
 */
package com.qualatia.util.macos.macosx;

import com.qualatia.util.macos.macosx.cftypes.CFString;
import com.qualatia.util.macos.macosx.cftypes.CFType;
import com.qualatia.util.macos.macosx.cftypes.CFTypeFactory;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class IORegistryEntry
{
	int registryRef;
	Hashtable entryProperties;
	String name;
	MacOSXNativeRegistryRoutines registryRoutines;
	
	protected IORegistryEntry(MacOSXNativeRegistryRoutines registryRoutines, int registryRef)
	{
		this.registryRoutines = registryRoutines;
		this.registryRef = registryRef;
		this.name = registryRoutines.IORegistryEntryGetName(registryRef);
		int cfDictionaryRef = registryRoutines.IORegistryEntryCreateCFProperties(registryRef);
		int numValues = registryRoutines.CFDictionaryGetCount(cfDictionaryRef);
		
		int keys [] = new int[numValues];
		int values [] = new int[numValues];
		registryRoutines.CFDictionaryGetKeysAndValues(cfDictionaryRef, keys, values);
		entryProperties = new Hashtable();
		for (int curValuePairNum = 0; curValuePairNum < numValues; curValuePairNum++)
		{
		        // Each key and value is retained before it is wrapped, and the release calls below
		        // balance this, so the wrappers stay valid even after the dictionary is released.
		        registryRoutines.CFRetain(keys[curValuePairNum]);
                registryRoutines.CFRetain(values[curValuePairNum]);
			// Assumes every key is a CFString; any other key type throws ClassCastException.
			CFString nameCF = (CFString)CFTypeFactory.getCFTypeObject(keys[curValuePairNum]);
			CFType valueCF = CFTypeFactory.getCFTypeObject(values[curValuePairNum]);
			// Example: a numeric property is stored as "", so getProperty returns null for an
			// absent name and "" for a value that is not a string.
			if (valueCF != null && valueCF instanceof CFString)
			{
				entryProperties.put(nameCF.toString(), ((CFString)valueCF).toString());
			}
			else
				entryProperties.put(nameCF.toString(), "");
			// When the factory gives no wrapper, the raw retained reference is released directly
			// instead.
			if (valueCF != null)
			    valueCF.release();
			else
			    registryRoutines.CFRelease(values[curValuePairNum]);
			nameCF.release();
		}
		// The properties are now held as Java strings, so the native dictionary is no longer
		// needed.
		registryRoutines.CFRelease(cfDictionaryRef);
	}
	
	public String getProperty(String propertyName)
	{
		return (String)entryProperties.get(propertyName);
	}
	
	public Iterator getKeyIterator()
	{
		return entryProperties.keySet().iterator();
	}
	
	public IORegistryEntry getParent()
	{
		return getParent("IOService");
	}
	
	public IORegistryEntry getParent(String planeName)
	{
		int parentRef = registryRoutines.IORegistryEntryGetParentEntry(registryRef, planeName);
                if (parentRef == 0)
                    return null;
		return new IORegistryEntry(registryRoutines, parentRef);
	}

	public IORegistryEntry [] getChildren()
	{
		return getChildren("IOService");
	}

	public IORegistryEntry [] getChildren(String planeName)
	{
		int childIterator = registryRoutines.IORegistryEntryGetChildIterator(registryRef, planeName);
		int curChildRef;
		Vector childrenVector = new Vector();
		// A zero iterator means there are no children; the loop ends at the first zero reference.
		while (childIterator != 0)
		{
			curChildRef = registryRoutines.IOIteratorNext(childIterator);
			if (curChildRef != 0)
			{
				IORegistryEntry curChild = new IORegistryEntry(registryRoutines, curChildRef);
				childrenVector.add(curChild);
			}
			else
				break;
		}
		registryRoutines.IOObjectRelease(childIterator);
		IORegistryEntry [] returnEntries = new IORegistryEntry[childrenVector.size()];
        childrenVector.toArray(returnEntries);
		return returnEntries;
	}
	
	/**
	 * The first child in the plane with the given name, or null. The other children are released.
	 */
	public IORegistryEntry getChildByName(String planeName, String childName)
	{
		IORegistryEntry [] children = getChildren(planeName);
		IORegistryEntry returnEntry = null;
		for (int curChildNum = 0; curChildNum < children.length; curChildNum++)
		{
			// Only the first child with a matching name is kept; later ones with the same name are
			// released too. The caller owns the returned entry.
			if (returnEntry == null && childName.equals(children[curChildNum].getName()))
				returnEntry = children[curChildNum];
			else
				children[curChildNum].release();
		}
		return returnEntry;
	}
	
	public void release()
	{
		if (registryRef != 0)
		{
			registryRoutines.IOObjectRelease(registryRef);
			registryRef = 0;
		}
	}	
	
	/**
	 * Releases the native reference if the caller never did.
	 */
	public void finalize()
	{
		release();
	}
	
	public String getName()
	{
		return name;
	}
	
	public String toString()
	{
		return name;
	}
}
