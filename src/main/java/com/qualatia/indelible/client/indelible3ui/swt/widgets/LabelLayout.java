/*
 * Stacks a composite's children vertically at full composite width: the first child sits at the
 * top, the last is bottom-justified, and the ones between are spaced evenly. computeSize reports
 * the height needed when children are separated by at least minVerticalSpacing, while layout
 * spreads them over whatever height the composite actually has.
 */
package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

class LabelLayout extends Layout
{
	 /**
	  * Gap added after every child but the last when computing preferred height; layout does not
	  * use it.
	  */
	 int minVerticalSpacing = 20;
	
	protected Point computeSize(Composite composite, int wHint, int hHint,
			boolean flushCache) 
	{
		// Width starts at the hint, which may be SWT.DEFAULT (-1), and grows to the widest child.
		// Height is raised to the stacked total, never below the hint; e.g. children 10, 10 and 15
		// tall give 10+20+10+20+15 = 75.
		int width = wHint;
		int height = hHint;
		int computedHeight = 0;
		Control children[] = composite.getChildren();
		
		if (children != null && children.length > 0)
		{
			// All but the last child get placed one after the other with a minimum vertical spacing
			for (int curChildNum = 0; curChildNum < children.length - 1; curChildNum++)
			{
				Control curChild = children[curChildNum];
				Point curChildSize = curChild.computeSize(wHint, hHint);
				if (curChildSize.x > width)
					width = curChildSize.x;
				computedHeight += (curChildSize.y + minVerticalSpacing);
			}
			// The last child is bottom-justified
			Control lastChild = children[children.length - 1];
			Point lastChildSize = lastChild.computeSize(wHint, hHint);
			if (lastChildSize.x > width)
				width = lastChildSize.x;
			computedHeight += lastChildSize.y;
		}
		if (height < computedHeight)
			height = computedHeight;
		return new Point(width, height);
	}

	protected void layout(Composite composite, boolean flushCache) 
	{
		Point ourSize = composite.getSize();
		Control children[] = composite.getChildren();
		if (children != null && children.length > 0)
		{
			// A lone child is placed at the top.
			if (children.length > 1)
			{
				Control firstChild = children[0];
				Control lastChild = children[children.length - 1];
				
				// Step between child tops, using the last child's height at default width. E.g.
				// height 100, last child 20 tall and 3 children give 40, so tops sit at 0, 40 and
				// 80 and the last bottom lands at 100.
				int spacing = (ourSize.y - lastChild.computeSize(SWT.DEFAULT, SWT.DEFAULT).y) / (children.length - 1);

				Point firstChildSize = firstChild.computeSize(ourSize.x, SWT.DEFAULT);	// Preferred height at our width
				Rectangle firstChildBounds = new Rectangle(0, 0, ourSize.x, firstChildSize.y);

				firstChild.setBounds(firstChildBounds);
				
				for (int curChildNum = 1; curChildNum < children.length; curChildNum++)
				{
					Control curChild = children[curChildNum];
					Point curChildSize = curChild.computeSize(ourSize.x, SWT.DEFAULT);	// Preferred height at our width
					
					Rectangle curChildBounds = new Rectangle(0, curChildNum * spacing, ourSize.x, curChildSize.y);
					curChild.setBounds(curChildBounds);
				}
			}
			else
			{
				// A single child takes the top at its preferred height for the composite's width.
				Control firstChild = children[0];
				Point firstChildSize = firstChild.computeSize(ourSize.x, SWT.DEFAULT);	// Preferred height at our width
				firstChild.setBounds(new Rectangle(0, 0, ourSize.x, firstChildSize.y));
			}
		}
	}

}
