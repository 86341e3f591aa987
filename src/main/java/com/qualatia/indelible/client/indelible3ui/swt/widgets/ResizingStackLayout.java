package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * A StackLayout whose size is that of the control on top, rather than of the largest one, so the
 * composite shrinks and grows with the panel shown.
 */
public class ResizingStackLayout extends StackLayout
{
	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
	{
		if (topControl == null)
			return super.computeSize(composite, wHint, hHint, flushCache);
		Point size = topControl.computeSize(wHint, hHint, flushCache);
		size.x += 2 * marginWidth;
		size.y += 2 * marginHeight;
		return size;
	}
}
