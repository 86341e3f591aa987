/*
 * Base class for one row widget of ListScroller: subclasses show the item given by
 * setDisplayObject and size their index column to the width given by setQueueIndexWidth.
 */
package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import org.eclipse.swt.widgets.Composite;

public abstract class ListScrollerLine<T> extends Composite
{
	public ListScrollerLine(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void checkSubclass() {

	}

	public abstract void setDisplayObject(T item);
	
	public abstract void setQueueIndexWidth(int width);
}
