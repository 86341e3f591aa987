/*
 * Specialises ListScroller for UnprocessedFileInfo by making createLine return UnprocessedItemLine
 * rows parented to this list.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.UnprocessedFileInfo;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ListScroller;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ListScrollerLine;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class UnprocessedItemList extends ListScroller<UnprocessedFileInfo>
{

	public UnprocessedItemList(Composite parent, int style) 
	{
		super(parent, style);
	}

	@Override
	public ListScrollerLine<UnprocessedFileInfo> createLine() 
	{
		// Each row is a child of this list composite.
		return new UnprocessedItemLine(this, SWT.NONE);
	}

}
