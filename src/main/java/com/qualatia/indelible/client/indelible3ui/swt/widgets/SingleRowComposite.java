package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.swt.SWTMVCFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DragDetectEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * One row of an ExpandingComposite.  A row is never shorter than its minimum height.
 */
public abstract class SingleRowComposite extends Composite
{
	public SingleRowComposite(Composite parent, int style)
	{
		super(parent, style);
	}

	public abstract int getMinimumHeight();

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		Point size = super.computeSize(wHint, hHint, changed);
		if (hHint == SWT.DEFAULT && size.y < getMinimumHeight())
			size.y = getMinimumHeight();
		return size;
	}

	/**
	 * A drag that starts on a child is raised as a drag of the whole row.
	 */
	public void subDragDetected(DragDetectEvent e)
	{
		Event event = new Event();
		event.button = e.button;
		event.x = e.x;
		event.y = e.y;
		event.stateMask = e.stateMask;
		notifyListeners(SWT.DragDetect, event);
	}

	/**
	 * Inform MVCFactory that the layout should be updated
	 */
	public void shouldBeResized()
	{
		// A resize request never fails the caller.
		try
		{
			((SWTMVCFactory)MVCFactory.getMVCFactory()).expandingComponentNeedsResize(this);
		}catch (Throwable t)
		{
		}
	}

	@Override
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}
}
