/*
 * Passes each text change from one argument field to ScriptEditorView.argumentTextModified, along
 * with that field's index, so one editor method can serve every field.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class ItemModifiedListener implements ModifyListener
{
	private ScriptEditorView parent;
	private int itemIndex;
	
	public ItemModifiedListener(ScriptEditorView parent, int itemIndex)
	{
		this.parent = parent;
		this.itemIndex = itemIndex;
	}
	
	@Override
	public void modifyText(ModifyEvent e) 
	{
		parent.argumentTextModified(itemIndex);
	}
}
