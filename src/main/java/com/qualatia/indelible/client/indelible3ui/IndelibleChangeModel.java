package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.ChangeModel;

import java.beans.PropertyChangeEvent;

/**
 * Base for the models of the user interface.  Events reach the listeners on the UI thread, and a
 * "changed" flag tells whether the user has edited the model.
 */
public class IndelibleChangeModel extends ChangeModel
{
	public static final String kChangedPropertyName = "changed";
	private boolean changed = false;

	public IndelibleChangeModel()
	{
		super(MVCFactory.getMVCFactory());
	}

	/**
	 * Fires on every call, even when the value is unchanged.
	 */
	protected void setChanged(Object source, boolean newChanged)
	{
		changed = newChanged;
		PropertyChangeEvent changedEvent = new PropertyChangeEvent(source, kChangedPropertyName, Boolean.valueOf(!newChanged), Boolean.valueOf(newChanged));
		fireEventOnCorrectThread(changedEvent);
	}

	public boolean isChanged()
	{
		return changed;
	}
}
