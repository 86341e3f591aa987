package com.qualatia.util.objectcache;

/**
 * An object kept by a CacheMissHandler under its ID.
 */
public interface CachableObjectIF
{
	public Object getIDObject();
}
