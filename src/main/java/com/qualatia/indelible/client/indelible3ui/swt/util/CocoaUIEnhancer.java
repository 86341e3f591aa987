/*
 * Finds the About and Preferences items in the Display's system menu and routes their selection to
 * MVCFactory dialogs. It then inserts Check For Updates and Uninstall push items right after
 * About, each calling MVCFactory when chosen. The four fields keep the items so that the enable
 * methods can switch them on and off later. earlyStartup must run before any enable method,
 * because only earlyStartup sets the fields.
 */
package com.qualatia.indelible.client.indelible3ui.swt.util;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.indelible3ui.MVCFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The Mac application menu (SWT's system menu): About and Preferences open the program's dialogs,
 * and Check For Updates and Uninstall are added below About.  The main window's menus leave these
 * four out on the Mac.
 */
public class CocoaUIEnhancer
{
	private MenuItem aboutItem;
	private MenuItem preferencesItem;
	private MenuItem checkForUpdatesItem;
	private MenuItem uninstallItem;

	/**
	 * Called on the UI thread, before the main window opens
	 */
	public void earlyStartup()
	{
		// Both an ID_ABOUT and an ID_PREFERENCES item must be present; if one is missing, its
		// field stays null and the addSelectionListener call below throws NullPointerException.
		Menu systemMenu = Display.getDefault().getSystemMenu();
		for (MenuItem curItem : systemMenu.getItems())
		{
			if (curItem.getID() == SWT.ID_ABOUT)
				aboutItem = curItem;
			if (curItem.getID() == SWT.ID_PREFERENCES)
				preferencesItem = curItem;
		}
		aboutItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				MVCFactory.getMVCFactory().showAboutBox();
			}
		});
		preferencesItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				MVCFactory.getMVCFactory().showPreferencesDialog();
			}
		});
		// Inserting at aboutIndex + 1 and then + 2 puts Check For Updates directly below About and
		// Uninstall below that. For example, with About at index 0 the new items land at 1 and 2,
		// and every item that was after About moves down by two.
		int aboutIndex = systemMenu.indexOf(aboutItem);
		checkForUpdatesItem = new MenuItem(systemMenu, SWT.PUSH, aboutIndex + 1);
		checkForUpdatesItem.setText(__("Check For Updates"));
		checkForUpdatesItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				MVCFactory.getMVCFactory().checkForUpdates(false);
			}
		});
		uninstallItem = new MenuItem(systemMenu, SWT.PUSH, aboutIndex + 2);
		uninstallItem.setText(__("Uninstall"));
		uninstallItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				MVCFactory.getMVCFactory().showUninstaller();
			}
		});
	}

	public void enableAbout(boolean enable)
	{
		aboutItem.setEnabled(enable);
	}

	public void enablePreferences(boolean enable)
	{
		preferencesItem.setEnabled(enable);
	}

	public void enableUninstall(boolean enable)
	{
		uninstallItem.setEnabled(enable);
	}

	public void enableCheckForUpdates(boolean enable)
	{
		checkForUpdatesItem.setEnabled(enable);
	}
}
