package com.qualatia.util.objectcache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of at most maxEntries entries; adding one more drops the entry used least recently.
 */
public class LRUQueue<K, V> extends LinkedHashMap<K, V>
{
	private static final long serialVersionUID = 1L;
	private int maxEntries;

	public LRUQueue(int maxEntries)
	{
		super(16, 0.75f, true);
		this.maxEntries = maxEntries;
	}

	protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
	{
		return size() > maxEntries;
	}
}
