/*
 * Tests the log panel on the SWT display. The first test overrides the four scroll hooks so each
 * records its name. It sends six KeyDown events straight to the panel and compares the recorded
 * sequence. The second test sets a log model, clears it with null and then changes the old model's
 * level; it passes if nothing is thrown.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import static org.junit.Assert.assertEquals;

import com.qualatia.indelible.client.indelible3ui.LogFileViewerModel;

import java.io.File;

import org.apache.log4j.Level;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The log panel's scroll keys on a real display.
 */
public class LogMessageDisplayPanelTest
{
	@Test
	public void eachScrollKeyMovesOnceAndOtherKeysNotAtAll()
	{
		Shell shell = new Shell(Display.getDefault());
		final StringBuilder moves = new StringBuilder();
		LogMessageDisplayPanel panel = new LogMessageDisplayPanel(shell, SWT.NONE)
		{
			protected void upArrowPressed()
			{
				moves.append("up ");
			}
			protected void downArrowPressed()
			{
				moves.append("down ");
			}
			protected void pageUpPressed()
			{
				moves.append("pageUp ");
			}
			protected void pageDownPressed()
			{
				moves.append("pageDown ");
			}
		};
		// ARROW_LEFT and HOME have no hook, so they must add nothing to the recorded sequence.
		int[] keys = {SWT.ARROW_UP, SWT.ARROW_DOWN, SWT.PAGE_UP, SWT.PAGE_DOWN, SWT.ARROW_LEFT, SWT.HOME};
		for (int key:keys)
		{
			Event keyDown = new Event();
			keyDown.keyCode = key;
			// notifyListeners hands the event straight to the panel's listeners, with no need for
			// focus or the system key queue.
			panel.notifyListeners(SWT.KeyDown, keyDown);
		}
		shell.dispose();
		assertEquals("up down pageUp pageDown ", moves.toString());
	}

	@Test
	public void aModelSetAsideNoLongerDrivesThePanel() throws Exception
	{
		Shell shell = new Shell(Display.getDefault());
		LogMessageDisplayPanel panel = new LogMessageDisplayPanel(shell, SWT.NONE);
		File logFile = File.createTempFile("runLog", ".xml");
		logFile.deleteOnExit();
		LogFileViewerModel oldModel = new LogFileViewerModel(logFile);
		panel.setModel(oldModel);
		panel.setModel(null);
		// Before, the old model's listeners stayed and loaded rows from the null model
		oldModel.setLevel(Level.WARN);
		shell.dispose();
	}
}
