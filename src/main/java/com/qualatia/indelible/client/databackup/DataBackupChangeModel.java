/*
 * Keeps one changed flag for UI models and announces each update as a "changed" property change
 * event through ChangeModel.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.ChangeModel;

import java.beans.PropertyChangeEvent;

public class DataBackupChangeModel extends ChangeModel
{
    MVCFactory uiFactory;
    
	public DataBackupChangeModel()
	{
		super(MVCFactory.getMVCFactory());
        uiFactory = MVCFactory.getMVCFactory();
	}

	public static final String kChangedPropertyName = "changed";
	private boolean changed = false;

	protected void setChanged(Object source, boolean newChanged)
	{
		boolean oldChanged = changed;
		changed = newChanged;

		// Old value is the negation of newChanged, so old and new never match, even when the flag
		// was already set.
		PropertyChangeEvent changedEvent = new PropertyChangeEvent(source, kChangedPropertyName, new Boolean(!newChanged), new Boolean(newChanged));
		fireEventOnCorrectThread(changedEvent);
	}
	
	public boolean isChanged()
	{
		return changed;
	}
}
