/*
 * A Canvas that tracks presses of mouse button 1 itself and paints through paint(GC). It raises
 * SWT.Selection when a press is released inside its client area, and addSelectionListener attaches
 * SelectionListeners to that event. The pressed flag is set on MouseDown and cleared on MouseUp,
 * while only setSelection sets the selected flag. Either flag switches paint to the darker
 * gradient, and every state change calls redraw.
 */
package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;

/**
 * A push button drawn as a rounded, shaded pill with its text centred.  It is shaded darker while
 * pressed or selected.
 */
public class RoundShadedButton extends Canvas
{
	private static final int kHorizontalMargin = 12;
	private static final int kVerticalMargin = 4;
	private String text = "";
	private boolean pressed = false;
	private boolean selected = false;

	public RoundShadedButton(Composite parent, int style)
	{
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				paint(e.gc);
			}
		});
		addListener(SWT.MouseDown, new Listener()
		{
			public void handleEvent(Event e)
			{
				// Presses while disabled, or with another mouse button, are ignored, so the
				// MouseUp that follows cannot fire a selection.
				if (e.button == 1 && isEnabled())
				{
					pressed = true;
					redraw();
				}
			}
		});
		addListener(SWT.MouseUp, new Listener()
		{
			public void handleEvent(Event e)
			{
				// A release with no matching press here does nothing.
				if (!pressed)
					return;
				pressed = false;
				Rectangle area = getClientArea();
				// Only a release inside the button counts as a click
				if (e.x >= 0 && e.y >= 0 && e.x < area.width && e.y < area.height)
				{
					redraw();
					Event selectionEvent = new Event();
					// The modifier keys held at release are passed on, so listeners can read them
					// from the event's stateMask.
					selectionEvent.stateMask = e.stateMask;
					notifyListeners(SWT.Selection, selectionEvent);
				}
				else
				{
					redraw();
				}
			}
		});
	}

	private void paint(GC gc)
	{
		Rectangle area = getClientArea();
		if (area.width < 2 || area.height < 2)
			return;
		Color top, bottom;
		if (pressed || selected)
		{
			top = getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
			bottom = getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
		}
		else
		{
			top = getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
			bottom = getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
		}
		// The arc width equals the height, so each end is a half circle. For an 80x24 area, the
		// left arc starts at x 0 and the right arc at 80 - 24 - 1 = 55; each is 24 wide and 23
		// tall.
		int arc = area.height;
		gc.setAntialias(SWT.ON);
		// The shading: a vertical gradient, clipped to the rounded outline
		org.eclipse.swt.graphics.Path outline = new org.eclipse.swt.graphics.Path(getDisplay());
		outline.addArc(0, 0, arc, area.height - 1, 90, 180);
		outline.addArc(area.width - arc - 1, 0, arc, area.height - 1, 270, 180);
		outline.close();
		gc.setClipping(outline);
		gc.setForeground(top);
		gc.setBackground(bottom);
		gc.fillGradientRectangle(0, 0, area.width, area.height, true);
		// The clip is reset so that the border and text drawn next are not limited to the
		// outline's interior.
		gc.setClipping((Rectangle)null);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
		gc.drawPath(outline);
		// A Path holds a native resource, so each paint disposes the one it made.
		outline.dispose();
		gc.setForeground(getDisplay().getSystemColor(isEnabled() ? SWT.COLOR_WIDGET_FOREGROUND : SWT.COLOR_WIDGET_NORMAL_SHADOW));
		Point textSize = gc.textExtent(text);
		gc.drawText(text, (area.width - textSize.x) / 2, (area.height - textSize.y) / 2, true);
	}

	public void setText(String text)
	{
		checkWidget();
		// Null is stored as an empty string, so textExtent and drawText always get a string.
		this.text = (text == null) ? "" : text;
		redraw();
	}

	public void setSelection(boolean selected)
	{
		this.selected = selected;
		redraw();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Overridden to repaint, because paint picks the text colour from isEnabled().
		super.setEnabled(enabled);
		redraw();
	}

	public void addSelectionListener(SelectionListener listener)
	{
		checkWidget();
		// One TypedListener receives both Selection and DefaultSelection; this class's mouse
		// handling raises only Selection.
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		GC gc = new GC(this);
		Point textSize = gc.textExtent(text);
		gc.dispose();
		// The text height is added to the width as room for the rounded ends; for example, text
		// measuring 50x14 gives a default size of 50+24+14 = 88 by 14+8 = 22.
		int width = (wHint == SWT.DEFAULT) ? textSize.x + 2 * kHorizontalMargin + textSize.y : wHint;
		int height = (hHint == SWT.DEFAULT) ? textSize.y + 2 * kVerticalMargin : hHint;
		return new Point(width, height);
	}
}
