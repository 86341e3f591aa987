package com.qualatia.util.macos.macosx;

import java.util.Vector;

/**
 * A single master port is fetched at construction and used for every lookup.
 */
public class IORegistry
{
	MacOSXNativeRegistryRoutines registryRoutines;
	int IOMasterPort;
	public IORegistry()
	{
		registryRoutines = new MacOSXNativeRegistryRoutines();
		
		IOMasterPort = registryRoutines.getMasterPort();
	}
	
	/**
	 * Returns an empty array when nothing matches. The iterator is released here, but each
	 * returned entry keeps its own reference until release() is called on it.
	 */
	public IORegistryEntry [] lookupByBSDName(String bsdName)
	{
		int nameDict = registryRoutines.IOBSDNameMatching(IOMasterPort, bsdName);
		int iterator = registryRoutines.IOServiceGetMatchingServices(IOMasterPort, nameDict);
		int curEntryRef;
		Vector entries = new Vector();
		while((curEntryRef = registryRoutines.IOIteratorNext(iterator)) != 0)
		{
			IORegistryEntry curEntry = new IORegistryEntry(registryRoutines, curEntryRef);
			entries.add(curEntry);
		}
		registryRoutines.IOObjectRelease(iterator);
		
		IORegistryEntry [] returnEntries = new IORegistryEntry[entries.size()];
		entries.toArray(returnEntries);
		return returnEntries;
	}
	
	public IORegistryEntry getRootEntry()
	{
	        int rootRef = registryRoutines.IORegistryGetRootEntry(IOMasterPort);
	        IORegistryEntry returnEntry = new IORegistryEntry(registryRoutines, rootRef);
	        return returnEntry;
	}
}
