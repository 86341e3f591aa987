/*
 * Joins the main Cocoa window to a MainView built in the constructor. Every button, menu item and
 * sheet-end event is forwarded unchanged to the Java view, and the two boolean menu checks return
 * its answers to the native side. Native methods set the window and menu titles, the set list,
 * button states and option checkboxes, and return the native objects for the window's nested views
 * and sheets.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.MainView;

public class MainNativeView extends CocoaNativeObjectBase
{
	MainView javaView;
	
	public MainNativeView()
	{
		// javaView stays null until the MainView constructor returns, and every handler below
		// dereferences it.
		javaView = new MainView(this);
	}
	
	public void awakeFromNib()
	{
		javaView.awakeFromNib();	// This method is called by Cocoa
	}
	
	public void quickBackupSelected()
	{
		javaView.quickBackupSelected();
	}
	
	public void showExecutingSetButtonPressed()
	{
		javaView.showExecutingSetButtonPressed();
	}
	
	public void newSetPressed()
	{
		javaView.newSetPressed();
	}
	
	public void saveSetPressed()
	{
		javaView.saveSetPressed();
	}
	
	public void saveAsMenuItemSelected()
	{
		javaView.saveAsMenuItemSelected();
	}
	
	public void deleteSetPressed()
	{
		javaView.deleteSetPressed();
	}
	
	public void renameSetPressed()
	{
	    javaView.renameSetPressed();	
	}

	public void duplicateSetPressed()
	{
		javaView.duplicateSetPressed();
	}
	
	public void schedulePressed()
	{
		javaView.schedulePressed();
	}
	
	public void showBackupOptionsPressed()
	{
		javaView.showBackupOptionsPressed();
	}
	
	public void startNowPressed()
	{
		javaView.startNowPressed();
	}

	public void aboutBoxMenuItemSelected()
	{
		javaView.aboutBoxMenuItemSelected();
	}
	
	public void restoreMenuItemSelected()
	{
		javaView.restoreMenuItemSelected();
	}
	
	public void manageBackupSetsMenuItemSelected()
	{
		javaView.manageBackupSetsMenuItemSelected();
	}
	
	public void manageVersionsMenuItemSelected()
	{
		javaView.manageVersionsMenuItemSelected();
	}
	
	public void setDefaultDestinationMenuItemSelected()
	{
	    javaView.setDefaultDestinationMenuItemSelected();	
	}
	
	public void scheduleViewMenuItemSelected()
	{
	    javaView.scheduleViewMenuItemSelected();	
	}
	
	public void logFileViewMenuItemSelected()
	{
	    javaView.logFileViewMenuItemSelected();	
	}
	
	public void helpMenuItemSelected()
	{
		javaView.helpMenuItemSelected();
	}
	
	public void preferencesMenuItemSelected()
	{
	    javaView.preferencesMenuItemSelected();	
	}
	
	public void updateMenuItemSelected()
	{
	    javaView.updateMenuItemSelected();	
	}
	
	/**
	 * The sheet's return code is passed on as is, with no checks here.
	 */
	public void sheetDidEnd(int returnCode)
	{
	    javaView.sheetDidEnd(returnCode);	
	}
	
	public void ignoreFastStartInfoPressed()
	{
	    javaView.ignoreFastStartInfoPressed();	
	}
	
	public void forceNewBaseLinePressed()
	{
	    javaView.forceNewBaseLinePressed();	
	}
	
	/**
	 * The menu tag is passed through and only the Java view decides validity; nothing is cached
	 * here, so each call asks it again.
	 */
	public boolean isFileMenuItemValid(int menuTag)
	{
	    return(javaView.isFileMenuItemValid(menuTag));	
	}
	
	/**
	 * Like isFileMenuItemValid, the Java view answers this on every call.
	 */
	public boolean areMenusEnabled()
	{
	    return(javaView.areMenusEnabled());	
	}
	
	public void addPredefinedSetPressed()
	{
	    javaView.addPredefinedSetPressed();	
	}
	
	/**
	 * Unlike the other handlers this does not go through MainView. On each call it asks native
	 * code for the rename-set object, reads that object's javaView field directly (which works
	 * because the class is in this package), and returns the int from show unchanged.
	 */
	public int showRenameSetDialog()
	{
        return(getRenameSetNativeView().javaView.show(this));   // Shows the rename sheet through its Java view, with this view as the parent
	}
	
	public void showReleaseNotesSelected()
	{
	    javaView.showReleaseNotesSelected();	
	}
	
	public void uninstallSelected()
	{
	    javaView.uninstallSelected();	
	}
	
	/**
	 * Native setters for the window title and the About, Hide, Quit and Help menu titles.
	 */
	public native void setTitle(String title);
        public native void setAboutMenuTitle(String title);
        public native void setHideMenuItemTitle(String title);
        public native void setQuitMenuItemTitle(String title);
        public native void setHelpMenuItemTitle(String title);
	/**
	 * Native state for the backup options button and label, the options area and the status
	 * window.
	 */
	public native void setBackupOptionButtonSelected(boolean state);
	public native boolean isBackupOptionsButtonSelected();
	public native void setBackupOptionsLabel(String label);
	public native void showBackupOptions(boolean show);
	public native void showStatusWindow(boolean show);
	public native CheckingForUpgradeAvailabilityNativeView loadCheckingUpgradeAvailableSheet();

	public native void setExecutingSetName(String executingSetName);
	public native void showWindow(boolean show);
	/**
	 * Takes the set names together with a matching array of selection flags.
	 */
	public native void setOperationSetNames(String[] names, boolean[] selectFlags);
	public native int getBackupSetSelectedIndex();
	public native void setBackupListItemSelected(int row);
	public native void enableStartNowButton(boolean enabled);
	public native void enableScheduleButton(boolean enabled);
	public native void showExecutingSetDisplay(boolean show);
	public native void enableShowExecutingSetButton(boolean enable);
	/**
	 * Getters and setters that pair with the forceNewBaseLinePressed and
	 * ignoreFastStartInfoPressed handlers above.
	 */
	public native boolean getForceNewBaseLineSelected();
	public native boolean getIgnoreFastStartInfoSelected();
	public native void setForceNewBaseLineSelected(boolean selected);
	public native void setIgnoreFastStartInfoSelected(boolean selected);
	public native void orderFront();
	/**
	 * Native accessors for nested views and sheets; a returned native object reaches its Java view
	 * through its own getter, as DefaultDestinationSelectorNativeView does with
	 * getDefaultDestinationSelectorView.
	 */
	public native OperationSetNativeView getOperationSetNativeView();
	public native SaveBackupSetSheetNativeView getSaveBackupSetSheetNativeView();
	public native void enableForceNewBaseLine(boolean enable);
	public native RenameSetNativeView getRenameSetNativeView();
	public native DefaultDestinationSelectorNativeView getDefaultDestinationSelectorNativeView();
	public native PassPhraseEntrySheetNativeView getPassPhraseEntrySheetNativeView();
	public native SinglePassPhraseEntrySheetNativeView getSinglePassPhraseEntryNativeSheet();
	public native AboutBoxNativeView getAboutBoxNativeView();
	public native boolean isDisplayingSheet();
	public native ScriptSelectorNativeView getScriptSelectorNativeView();
        public native CheckingForUpgradeAvailabilityNativeView getUpgradeAvailabilityNativeView();
}
