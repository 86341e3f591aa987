package com.qualatia.indelible.client.indelible3ui.swt;

import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The mini status panel's drawn background on a real display.
 */
public class MiniStatusDisplayBackgroundTest
{
	@Test
	public void aResizeReleasesTheImageForTheOldSize()
	{
		Shell shell = new Shell(Display.getDefault());
		MiniStatusDisplayBackground panel = new MiniStatusDisplayBackground(shell, SWT.NONE, false);
		panel.setSize(300, 80);
		panel.createBGImageJava2D();	// as the first paint does
		Image firstImage = panel.bgImage;
		panel.setSize(400, 80);	// the user widens the window
		boolean released = firstImage.isDisposed();
		shell.dispose();
		assertTrue(released);
	}
}
