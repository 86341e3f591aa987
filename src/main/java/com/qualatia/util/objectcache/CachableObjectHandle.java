package com.qualatia.util.objectcache;

/**
 * Refers to an object by its ID rather than holding it, so the object can be dropped from memory
 * and fetched again from its CacheMissHandler when needed. Any caching is the handler's.
 */
public class CachableObjectHandle
{
	private Object objectID;
	private CacheMissHandler missHandler;

	public CachableObjectHandle(Object objectID, CacheMissHandler missHandler)
	{
		this.objectID = objectID;
		this.missHandler = missHandler;
	}

	public Object getObjectID()
	{
		return objectID;
	}

	public CachableObjectIF getCachableObject()
	{
		return missHandler.handleMiss(objectID);
	}
}
