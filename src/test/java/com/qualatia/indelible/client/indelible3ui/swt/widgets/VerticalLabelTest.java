/*
 * Checks that a VerticalLabel with text asks for a preferred size taller than it is wide, as a
 * label drawn turned a quarter should.
 */
package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The label drawn turned a quarter, on a real display.
 */
public class VerticalLabelTest
{
	@Test
	public void aLabelWithTextAsksToBeTallerThanWide()
	{
		Shell shell = new Shell(Display.getDefault());
		VerticalLabel label = new VerticalLabel(shell, SWT.NONE);
		label.setText("Zoom zoom zoom");
		Point size = label.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		shell.dispose();
		// The size is read before the shell is disposed; the message shows both values if the
		// check fails.
		assertTrue("width " + size.x + ", height " + size.y, size.y > size.x);
	}
}
