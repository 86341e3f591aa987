/*
 * Forwards a button's selection to ScriptEditorView.deleteButtonPressed with the item index fixed
 * at construction, so one listener is made per deletable item; a default selection does nothing.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class DeleteButtonListener implements SelectionListener
{
	private ScriptEditorView parent;
	private int itemIndex;

	public DeleteButtonListener(ScriptEditorView parent, int itemIndex)
	{
		this.parent = parent;
		this.itemIndex = itemIndex;
	}
	@Override
	public void widgetSelected(SelectionEvent e) 
	{
		parent.deleteButtonPressed(itemIndex);
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
	
}
