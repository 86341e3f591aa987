/*
 * A ListScroller of ProcessedFileInfo items whose rows are ProcessedItemLine widgets; createLine
 * builds each row as a child of this list.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.ProcessedFileInfo;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ListScroller;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ListScrollerLine;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ProcessedItemList extends ListScroller<ProcessedFileInfo> {

	public ProcessedItemList(Composite parent, int style) 
	{
		super(parent, style);
	}

	@Override
	public ListScrollerLine<ProcessedFileInfo> createLine() 
	{
		return new ProcessedItemLine(this, SWT.NONE);
	}

}
