package com.qualatia.indelible.client.databackup;

import static org.junit.Assert.assertNotEquals;

import com.apple.cocoa.application.NSWindow;
import com.qualatia.indelible.client.databackup.cocoaui.CocoaMVCFactory;
import com.qualatia.indelible.client.databackup.cocoaui.MainView;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The main window of the Mac program, its alerts caught as they are asked.
 */
public class CocoaMainViewTest
{
	/**
	 * The question whether to edit the current custom set or make a new one is not the one asked
	 * when no default destination can be found.
	 */
	@Test
	public void editOrNewCustomSetAsksItsOwnQuestion()
	{
		final ArrayList<String> shownTexts = new ArrayList<String>();
		MVCFactory.mvcFactory = new CocoaMVCFactory()
		{
			@Override
			public int runCriticalAlertSheet(String messageText, String informativeText, String button1,
					String button2, String button3, NSWindow modalWindow)
			{
				shownTexts.add(informativeText);
				return 1;
			}
		};
		MainView mainView = new MainView();
		mainView.showNoDefaultDriveDialog();
		mainView.showEditOrNewCustomSetDialog();
		assertNotEquals(shownTexts.get(0), shownTexts.get(1));
	}
}
