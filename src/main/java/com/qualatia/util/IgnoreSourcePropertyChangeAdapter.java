package com.qualatia.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Passes on property changes except those whose source is the object given to the constructor, so
 * a controller does not hear back the changes it made itself.
 */
public abstract class IgnoreSourcePropertyChangeAdapter implements PropertyChangeListener
{
	protected Object ignoreSource;

	public IgnoreSourcePropertyChangeAdapter(Object inIgnoreSource)
	{
		ignoreSource = inIgnoreSource;
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		if (evt.getSource() != ignoreSource)
			handlePropertyChange(evt);
	}

	protected abstract void handlePropertyChange(PropertyChangeEvent evt);
}
