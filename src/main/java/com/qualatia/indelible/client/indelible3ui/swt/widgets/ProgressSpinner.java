/*
 * Draws twelve spokes around the area's centre. While spinning, a timer runnable advances the step
 * counter every 80 ms, so a fading trail circles the wheel. start() schedules the first tick, and
 * each tick repaints and schedules the next one. stop() only clears the flag, so the pending tick
 * finds it false and ends the chain.
 */
package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A turning wheel of spokes for work of unknown length, centred in its area.  It turns between
 * start() and stop().
 */
public class ProgressSpinner extends Canvas
{
	private static final int kNumSpokes = 12;
	private static final int kStepMillis = 80;
	private static final int kDiameter = 32;
	private int step = 0;
	private boolean spinning = false;
	private Runnable stepRunnable = new Runnable()
	{
		public void run()
		{
			// Checking isDisposed stops the chain once the widget is gone, so getDisplay and
			// redraw are not called on a disposed control.
			if (spinning && !isDisposed())
			{
				step = (step + 1) % kNumSpokes;
				redraw();
				getDisplay().timerExec(kStepMillis, this);
			}
		}
	};

	public ProgressSpinner(Composite parent, int style)
	{
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				Rectangle area = getClientArea();
				int centerX = area.width / 2;
				int centerY = area.height / 2;
				// The radius is half the smaller of 32 and the area's shorter side; for example, a
				// 20x40 area gives outer 10, inner 5 and line width max(1, 10/6) = 1.
				int outer = Math.min(kDiameter, Math.min(area.width, area.height)) / 2;
				int inner = outer / 2;
				e.gc.setAntialias(SWT.ON);
				e.gc.setLineWidth(Math.max(1, outer / 6));
				e.gc.setLineCap(SWT.CAP_ROUND);
				for (int curSpoke = 0; curSpoke < kNumSpokes; curSpoke++)
				{
					// The spoke at the current step is darkest; the ones behind it fade.
					int age = (step - curSpoke + kNumSpokes) % kNumSpokes;
					// With step 3, spoke 3 has age 0 and alpha 255, spoke 2 has age 1 and alpha
					// 255 - 200/12 = 239, and spoke 4 has age 11 and alpha 255 - 2200/12 = 72.
					e.gc.setAlpha(spinning ? 255 - (age * 200) / kNumSpokes : 80);
					e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
					// Angle 0 points to the top; y subtracts the cosine because screen y grows
					// downward, so spoke 3, at 90 degrees, points right.
					double angle = 2 * Math.PI * curSpoke / kNumSpokes;
					e.gc.drawLine(centerX + (int)(inner * Math.sin(angle)), centerY - (int)(inner * Math.cos(angle)),
							centerX + (int)(outer * Math.sin(angle)), centerY - (int)(outer * Math.cos(angle)));
				}
			}
		});
	}

	public void start()
	{
		// Without this check, a second start() would queue a second timer chain, and the wheel
		// would step twice as fast.
		if (!spinning)
		{
			spinning = true;
			getDisplay().timerExec(kStepMillis, stepRunnable);
		}
	}

	public void stop()
	{
		spinning = false;
		// Repaints at once in the flat stopped look, because no further tick will come to do it.
		redraw();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		int width = (wHint == SWT.DEFAULT) ? kDiameter : wHint;
		int height = (hHint == SWT.DEFAULT) ? kDiameter : hHint;
		return new Point(width, height);
	}
}
