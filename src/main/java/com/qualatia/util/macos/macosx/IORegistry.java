/*
 * Looks up entries in the macOS I/O Registry through native routines, using a master port fetched
 * once when the object is built. getIORegistry hands out one shared instance, created lazily under
 * synchronization, though the public constructor can still make others. Each lookup wraps a native
 * entry reference in an IORegistryEntry, which reads its name and properties at once.
 */
package com.qualatia.util.macos.macosx;

import java.util.Vector;

public class IORegistry
{
	private static IORegistry ioRegistry = null;
	MacOSXNativeRegistryRoutines registryRoutines;
	int IOMasterPort;
	
	/**
	 * The one registry, made on first use.
	 */
	public static synchronized IORegistry getIORegistry()
	{
		if (ioRegistry == null)
			ioRegistry = new IORegistry();
		return ioRegistry;
	}
	public IORegistry()
	{
		registryRoutines = new MacOSXNativeRegistryRoutines();
		
		IOMasterPort = registryRoutines.getMasterPort();
	}
	
	/**
	 * The matching iterator is drained and released here. The returned entries each own their
	 * reference, so callers should release them. The array is empty when nothing matches.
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
	
	/**
	 * The entry at an I/O Registry path (e.g. "IOService:/..."), or null if there is none.
	 */
	public IORegistryEntry lookupByIORegPath(String ioRegPath)
	{
		int entryRef = registryRoutines.IORegistryEntryFromPath(IOMasterPort, ioRegPath);
		if (entryRef == 0)
			return null;
		return new IORegistryEntry(registryRoutines, entryRef);
	}
	
	/**
	 * Unlike lookupByIORegPath, a zero reference is not checked before it is wrapped.
	 */
	public IORegistryEntry getRootEntry()
	{
	        int rootRef = registryRoutines.IORegistryGetRootEntry(IOMasterPort);
	        return new IORegistryEntry(registryRoutines, rootRef);
	}
}
