package com.qualatia.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Properties that tell listeners of each change. A change (put, setProperty, load, putAll, remove,
 * replaceProperties) fires a PropertyChangeEvent named by the key, on the event dispatch thread of
 * the CheckCorrectDispatchThread (at once when there is none). A clone has no listeners.
 */
public class MonitoredProperties extends Properties
{
	private transient CheckCorrectDispatchThread checker;
	private transient PropertyChangeSupport changeSupport;

	public MonitoredProperties(CheckCorrectDispatchThread inChecker)
	{
		this(null, inChecker);
	}

	public MonitoredProperties(Properties defaults, CheckCorrectDispatchThread inChecker)
	{
		super(defaults);
		checker = inChecker;
	}

	private synchronized PropertyChangeSupport getChangeSupport()
	{
		if (changeSupport == null)
			changeSupport = new PropertyChangeSupport(this);
		return changeSupport;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		getChangeSupport().addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		getChangeSupport().addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		getChangeSupport().removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		getChangeSupport().removePropertyChangeListener(propertyName, listener);
	}

	public synchronized Object put(Object key, Object value)
	{
		Object oldValue = super.put(key, value);
		firePropertyChange(key, oldValue, value);
		return oldValue;
	}

	public synchronized Object remove(Object key)
	{
		Object oldValue = super.remove(key);
		if (oldValue != null)
			firePropertyChange(key, oldValue, null);
		return oldValue;
	}

	public synchronized void putAll(Map<?, ?> addMap)
	{
		Iterator<? extends Map.Entry<?, ?>> entryIterator = addMap.entrySet().iterator();
		while (entryIterator.hasNext())
		{
			Map.Entry<?, ?> curEntry = entryIterator.next();
			put(curEntry.getKey(), curEntry.getValue());
		}
	}

	/**
	 * Makes this hold exactly the entries of newProperties (defaults are left as they are), firing a
	 * change for each key that is removed, added or given another value.
	 */
	public synchronized void replaceProperties(Properties newProperties)
	{
		ArrayList<Object> removeKeys = new ArrayList<Object>();
		Iterator<Object> keyIterator = keySet().iterator();
		while (keyIterator.hasNext())
		{
			Object curKey = keyIterator.next();
			if (!newProperties.containsKey(curKey))
				removeKeys.add(curKey);
		}
		for (int curKeyNum = 0; curKeyNum < removeKeys.size(); curKeyNum++)
			remove(removeKeys.get(curKeyNum));
		putAll(newProperties);
	}

	public synchronized Object clone()
	{
		MonitoredProperties returnProperties = (MonitoredProperties)super.clone();
		returnProperties.changeSupport = null;
		return returnProperties;
	}

	private void firePropertyChange(Object key, Object oldValue, Object newValue)
	{
		ChangeModel.fireEventOnCorrectThread(checker, getChangeSupport(), new PropertyChangeEvent(this, key.toString(), oldValue, newValue));
	}
}
