/*
 * Draws a text string turned a quarter counter-clockwise on a canvas, centred inside the label's
 * bounds. The paint listener forwards to paint, computeSize swaps the text extent so the label's
 * width is the text height, and main opens a demo window.
 */
package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import com.qualatia.indelible.client.Internationalization;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class VerticalLabel extends Canvas
{
	/**
	 * While null, nothing is painted and the preferred size is 0×0.
	 */
	String text;

	/**
	 * Create the label.
	 * @param parent
	 * @param style
	 */
	public VerticalLabel(Composite parent, int style)
	{
		super(parent, style);
		addPaintListener(new PaintListener(){

			@Override
			public void paintControl(PaintEvent e)
			{
				paint(e);
			}
			
		});
	}

	/**
	 * Draws in a space rotated by −90°, where x runs up the label and y runs across it. For a
	 * 30×100 label with 60×14 text, textX = (100−60)/2−100 = −80, so the text runs from 80 pixels
	 * down up to 20, and textY = (30−14)/2 = 8.
	 */
	public void paint(PaintEvent e)
	{
		if (text != null)
		{
			Display display = getDisplay();
			GC gc = e.gc;
			gc.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
			Point textSize = gc.textExtent(text);
			Point labelSize = getSize();
			int textX, textY;
			if (textSize.x < labelSize.y)
			{
				textX = (labelSize.y - textSize.x)/2;
				textX = textX - labelSize.y;
			}
			else
			{
				// Text longer than the label starts at the bottom edge and is clipped at the top.
				textX = 0-labelSize.y;
			}
			if (textSize.y < labelSize.x)
			{
				textY = (labelSize.x - textSize.y)/2;
			}
			else
				textY = 0;
			Transform tr = new Transform(display);
			tr.rotate(-90);
			gc.setTransform(tr);
			gc.drawText(text, textX, textY, true);
			// Resets the GC before the Transform is disposed, so later drawing is not rotated.
			gc.setTransform(null);
			tr.dispose();
		}
	}
	
	/**
	 * Only stores the text; the label shows it at the next paint.
	 */
	public void setText(String text)
	{
		this.text = text;
	}
	
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		Point returnPoint;
		if (text != null)
		{
			GC gc = new GC(this);
			Point textExtent = gc.textExtent(text);
			gc.dispose();
			// The text is drawn turned a quarter, so its height is the label's width.
			returnPoint = new Point(textExtent.y, textExtent.x);
		}
		else
			returnPoint = new Point(0, 0);
		return returnPoint;
	}
	
	/**
	 * Opens a sample label in a 500×500 shell and runs the event loop until the shell is closed.
	 */
	public static void main(String[] args)
	{
		Display display = new Display();
		
		Shell shell = new Shell(display, SWT.SHELL_TRIM);
		VerticalLabel verticalLabel = new VerticalLabel(shell, SWT.BORDER);
		verticalLabel.setText(Internationalization.__("Zoom zoom zoom"));
		verticalLabel.setBounds(100, 100, 30, 100);
		shell.setSize(500, 500);
		shell.open();
		
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}
}
