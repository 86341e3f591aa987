package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A round chart showing one percentage as a slice, clockwise from the top.
 */
public class PieChart extends Canvas
{
	private static final int kDefaultDiameter = 48;
	private int percent = 0;

	public PieChart(Composite parent, int style)
	{
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				Rectangle area = getClientArea();
				int diameter = Math.min(area.width, area.height) - 2;
				if (diameter <= 0)
					return;
				e.gc.setAntialias(SWT.ON);
				e.gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
				e.gc.fillOval(1, 1, diameter, diameter);
				e.gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
				// SWT arcs run counterclockwise from three o'clock, so a negative angle from 90
				// degrees runs clockwise from the top.
				e.gc.fillArc(1, 1, diameter, diameter, 90, -(percent * 360) / 100);
				e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				e.gc.drawOval(1, 1, diameter, diameter);
			}
		});
	}

	/**
	 * 0 to 100; other values are clamped
	 */
	public void setPercent(int percent)
	{
		this.percent = Math.max(0, Math.min(100, percent));
		redraw();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		int width = (wHint == SWT.DEFAULT) ? kDefaultDiameter : wHint;
		int height = (hHint == SWT.DEFAULT) ? kDefaultDiameter : hHint;
		return new Point(width, height);
	}
}
