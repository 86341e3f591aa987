package com.qualatia.util.objectcache;

import java.util.HashMap;

/**
 * The store behind CachableObjectHandles: hands out the object for an ID (null for an unknown
 * ID) and takes objects to keep.
 */
public interface CacheMissHandler
{
	public CachableObjectIF handleMiss(Object key);

	/**
	 * Puts the object for each non-null key into retrievedObjects.
	 */
	public void handleBulkMiss(HashMap retrievedObjects, Object keys[]);

	public void storeObject(CachableObjectIF storeObject);
}
