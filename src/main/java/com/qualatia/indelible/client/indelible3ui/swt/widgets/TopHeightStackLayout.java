/*
 * Sizes the stack by its visible top control, or by its first child when none is set, instead of
 * by the largest child.
 */
package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class TopHeightStackLayout extends StackLayout 
{
	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
	{
		if (topControl != null)
			return topControl.computeSize(wHint, hHint);
		return composite.getChildren()[0].computeSize(wHint, hHint);
	}
}
