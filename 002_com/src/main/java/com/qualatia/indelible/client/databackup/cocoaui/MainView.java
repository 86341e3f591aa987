/*
 * The main backup window for the Cocoa client. It forwards button, menu and browser actions to a
 * MainViewController, which the constructor creates and tells about this view, and it runs dialogs
 * through the CocoaMVCFactory when the controller asks. awakeFromNib reads the nib frames to work
 * out four window layouts, then takes out the details and status boxes. From then on
 * showBackupOptions and showStatusWindow put those boxes back or take them out, resizing the
 * window; optionsDisplayed and statusDisplayed record which layout is current. setModel uses the
 * factory fetched in awakeFromNib, so it must come after the nib has loaded.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSBox;
import com.apple.cocoa.application.NSBrowser;
import com.apple.cocoa.application.NSBrowserCell;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSTextView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application._NSObsoleteMenuItemProtocol;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.databackup.BackupStatusViewIF;
import com.qualatia.indelible.client.databackup.DataBackupUpdateManager;
import com.qualatia.indelible.client.databackup.MVCFactory;
import com.qualatia.indelible.client.databackup.MainViewController;
import com.qualatia.indelible.client.databackup.MainViewIF;
import com.qualatia.indelible.client.databackup.MainViewModel;
import com.qualatia.indelible.client.databackup.UISecurityManager;
import com.qualatia.indelible.client.logging.BackupCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.BackupCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.RestoreCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.RestoreCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.SynchronizationCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.SynchronizationCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.exceptionmsgs.SecurityLogMessage;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.rules.Rule;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Being the menu validator means validateMenuItem decides for every menu item it is asked about;
 * it is also the delegate of the ignore-rules browser.
 */
public class MainView implements NSMenu.MenuValidation, MainViewIF
{
	public NSPopUpButton backupDestsList;
	public NSTextView backupSetLongDescriptionTextView;
	public NSWindow window;
	public NSButton scheduleButton;
	public NSButton startNowButton;
	public NSButton ignoreMinusButton;
	public BackupDestinationSelectorView destination;
	public MultipleDVSelectorView source;
	public BackupStatusViewIF backupStatus;
	public NSButton showBackupOptionsButton;
	public NSButton pre103DisclosureButton;
	public ExclusionRuleEntrySheetView exclusionRuleEntrySheet;
	public PassPhraseEntrySheetView passPhraseEntrySheet;
	public SinglePassPhraseEntrySheetView singlePassPhraseEntrySheet;
	public SaveBackupSetSheetView saveBackupSetSheetView;
	public NSBrowser rulesBrowser;
	public NSTextField backupOptionsLabel;
	public RuleBuilderView ruleBuilderView;
	public NSButton saveSetButton;
	public NSButton deleteSetButton;
	public DefaultDestinationSelectorView defaultDestinationSelectorView;
    public CheckingForUpgradeAvailabilityView checkingForUpgradeAvailabilityView;
    /**
     * basicBox always stays in the window, while detailsBox and statusBox are added and removed as
     * options and status are shown or hidden.
     */
    public NSBox basicBox, detailsBox, statusBox;
    public com.qualatia.indelible.client.databackup.cocoaui.AboutBoxView aboutBoxView;
	/**
	 * Set to true in awakeFromNib when NSButtonCell has no DisclosureBezelStyle field; it decides
	 * which of the two disclosure buttons isBackupOptionsButtonSelected reads.
	 */
	private boolean pre103 = false;
	MainViewModel model;
	CocoaMVCFactory uiFactory;
	MainViewController controller;
	/**
	 * These two flags say whether detailsBox and statusBox are in the window right now; the resize
	 * methods act only when a request changes them.
	 */
	boolean optionsDisplayed;
	boolean statusDisplayed;
	/**
	 * Starts false, so every menu item validated through validateMenuItem is disabled until
	 * setMenusEnabled(true) is called.
	 */
	boolean menusEnabled;
	/**
	 * All four sizes share the nib window's width and differ only in height.
	 */
	NSSize smallSize, smallBusySize, largeSize, largeBusySize;
	/**
	 * Y origins for the boxes in each layout, worked out once from the nib frames in awakeFromNib.
	 */
	float basicBoxSmallPosition, basicBoxSmallBusyPosition, basicBoxLargePosition, basicBoxLargeBusyPosition, 
		detailsBoxLargePosition, detailsBoxLargeBusyPosition,
		statusBoxLargeBusyPosition, statusBoxSmallBusyPosition;
	/**
	 * largeBusyHeight is the nib window height with both optional boxes present; each of the
	 * others subtracts the height of the box or boxes that are absent.
	 */
	float smallHeight, smallBusyHeight, largeHeight, largeBusyHeight;
	/**
	 * Written by sheetDidEnd with the return code of the sheet that ended.
	 */
	int destNotEmptyReturnCode;
	int customSetNum;
	
	/**
	 * Kept in step with showWindow and reported by isVisible.
	 */
	boolean visible = false;
    Logger logger = Logger.getLogger(getClass());
    /**
     * One-shot flag: refreshRulesDisplay sets it, and the next browserIsColumnValid call clears
     * it.
     */
    boolean doUpdate;

	/**
	 * Both flags start false, which matches awakeFromNib taking both optional boxes out of the
	 * window.
	 */
	public MainView()
    {
		super();
        controller = new MainViewController();
        controller.setView(this);
		optionsDisplayed = false;
		statusDisplayed = false;
   }
   
	/**
	 * Worked example: with a nib window 500 high, a details box 200 high and a status box 80 high,
	 * largeBusyHeight is 500, largeHeight 420, smallBusyHeight 300 and smallHeight 220. The window
	 * then shrinks to 220, and its origin rises by 280 so that the top edge stays still.
	 */
	public void awakeFromNib()
	{
		uiFactory = (CocoaMVCFactory)MVCFactory.getMVCFactory();
		uiFactory.registerMainScreen(this);
		window.setTitle(VendorProperties.getAppTitle());
		float width = window.frame().width();
		
		// basicBox y in each layout: its nib y drops by the height of each box that is absent,
		// e.g. 80 less without status and 280 less without both.
		basicBoxLargeBusyPosition = basicBox.frame().y();
		basicBoxLargePosition = basicBoxLargeBusyPosition - statusBox.frame().height();
		basicBoxSmallBusyPosition = basicBoxLargeBusyPosition - detailsBox.frame().height();
		basicBoxSmallPosition = basicBoxLargeBusyPosition - detailsBox.frame().height()-statusBox.frame().height();
		
		detailsBoxLargeBusyPosition = detailsBox.frame().y();
		detailsBoxLargePosition = detailsBoxLargeBusyPosition - statusBox.frame().height();
		// The status box keeps the same y whether or not details are shown, so the small and large
		// busy positions are equal.
		statusBoxLargeBusyPosition = statusBox.frame().y();
		statusBoxSmallBusyPosition = statusBoxLargeBusyPosition;
		
		largeBusyHeight = window.frame().height();
		largeHeight = largeBusyHeight - statusBox.frame().height();
		smallBusyHeight = largeBusyHeight - detailsBox.frame().height();
		smallHeight = largeBusyHeight - detailsBox.frame().height()-statusBox.frame().height();
		
		smallSize = new NSSize(width, smallHeight);
		smallBusySize = new NSSize(width, smallBusyHeight);
		largeSize = new NSSize(width, largeHeight);
		largeBusySize = new NSSize(width, largeBusyHeight);
		
		// Both boxes leave the window before it shrinks, so the first layout is the small one with
		// no status box.
		detailsBox.removeFromSuperview();
		statusBox.removeFromSuperview();
		
		// Cocoa frame origins are at the bottom left, so shrinking the height without raising the
		// origin would pull the top edge down; raising it by the height lost keeps the top fixed.
		NSPoint origin = new NSPoint(window.frame().origin().x(), window.frame().origin().y() + (largeBusyHeight - smallHeight));
		window.setFrame(new NSRect(origin, smallSize), true);

		// Makes the browser delegate calls below (create rows, select row, column validity) come
		// to this object.
		rulesBrowser.setDelegate(this);
		/*
		 * Check whether NSButtonCell has DisclosureBezelStyle - if not, use the pre-10.3 disclosure button
		 */
		try
		{
			((nsButtonCellClass != null) ? nsButtonCellClass : (nsButtonCellClass = classForName("com.apple.cocoa.application.NSButtonCell"))).getField("DisclosureBezelStyle");
			// Reaching here means getField found DisclosureBezelStyle, so the newer
			// showBackupOptionsButton is used and the older button is taken out; the looked-up
			// Class is cached in nsButtonCellClass.
			pre103DisclosureButton.removeFromSuperview();
		}
		catch (SecurityException e)
		{
			// A security failure is only logged: both buttons stay in the window and pre103 stays
			// false.
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error(new SecurityLogMessage(), e);
		}
		catch (NoSuchFieldException e)
		{
			// No disclosure bezel style available, use the old disclosure button
			showBackupOptionsButton.removeFromSuperview();
			// The older button stays in the window, and from now on its state is the one read for
			// the options toggle.
			pre103 = true;
		}
	}

    /**
     * This action is called when the user makes a backup type choice.
     */
	public void backupTypeSelected(Object sender)
	{
		controller.backupSetsList_actionPerformed();
	}
    /**
     * This action is called when the user presses the destination select button.  It does nothing.
     */
	public void destinationSelectPressed(Object sender)
	{
	}
	/**
	 * This action is called when the user clicks the remove rule button.
	 */
	public void ignoreMinusPressed(Object sender)
	{
		controller.ignoreMinusButton_actionPerformed();
	}
	/**
	 * This action is called when the user clicks the add rule button
	 */
	public void ignorePlusPressed(Object sender)
	{
		controller.ignorePlusButton_actionPerformed();
	}
	public void ignoreRuleSelected(Object sender)
	{
		controller.ignoreRuleSelected();
	}
	public void saveSetPressed(Object sender)
	{
		controller.saveSetPressed();
	}
	public void deleteSetPressed(Object sender)
	{
		controller.deleteSetPressed();
	}
    /**
     * This action is called when the user clicks the schedule button.
     */
	public void schedulePressed(Object sender)
	{
		// Any Throwable from the controller is caught and logged here, so a failed scheduling step
		// never leaves this action method.
		try
		{
			controller.scheduleButton_actionPerformed();
		} 
		catch (Throwable t)
		{
			logger.error("Caught throwable in scheduleButton_actionPerformed", t);
		}
	}
    /**
     * This action is called when the user clicks the show backup options button.
     */
	public void showBackupOptionsPressed(Object sender)
	{
		controller.showBackupOptionsButton_actionPerformed();
	}
	/**
	 * Sets the state of the show backup options buttons.
	 * @param select true to select the buttons, false to deselect them.
	 */
	public void setBackupOptionButtonSelected(boolean select)
	{
		// Both buttons are set whatever pre103 says, because the field of the removed button still
		// refers to a live button; whichever one is on screen therefore shows the state.
		if (select)
		{
			showBackupOptionsButton.setState(NSCell.OnState);
			pre103DisclosureButton.setState(NSCell.OnState);
		}
		else
		{
			showBackupOptionsButton.setState(NSCell.OffState);
			pre103DisclosureButton.setState(NSCell.OffState);

		}
	}
	/**
	 * Returns the current state of the show backup options button.
	 * @return true if the button is selected
	 */
	public boolean isBackupOptionsButtonSelected()
	{
		// Reads only the button that awakeFromNib left in the window.
		if (pre103)
			return pre103DisclosureButton.state() == NSCell.OnState;
		else
			return showBackupOptionsButton.state() == NSCell.OnState;
	}
	/**
	 * Sets the text of the backup options label, if there is one.
	 * @param newLabelText
	 */
	public void setBackupOptionsLabelText(String newLabelText)
	{
		// The label outlet may be unconnected in the nib, and then the text is dropped.
		if (backupOptionsLabel != null)
			backupOptionsLabel.setStringValue(newLabelText);
	}
	/**
	 * Displays or hides the backup options panel
	 * @param show If true, show the backup options panel.  If false hide
	 */
	public void showBackupOptions(boolean show)
	{
		// Worked example, using the sizes in awakeFromNib, with status shown: the window grows
		// from 300 to 500 and its origin drops by 200 so the top edge stays still; details go in
		// at their nib y and status at its nib y. With no status the window goes from 220 to 420
		// instead.
		NSPoint statusBoxOrigin = null;
		if (show)
		{
			if (!optionsDisplayed)
			{
				NSPoint windowOrigin;
				NSSize windowSize;
				NSPoint detailsBoxOrigin;
				if (statusDisplayed)
				{
					windowOrigin = new NSPoint(window.frame().origin().x(), window.frame().origin().y() - (largeBusyHeight - smallBusyHeight));
					windowSize = largeBusySize;
					detailsBoxOrigin = new NSPoint(0, detailsBoxLargeBusyPosition);
					statusBoxOrigin = new NSPoint(0, statusBoxLargeBusyPosition);					
				}
				else
				{
					windowOrigin = new NSPoint(window.frame().origin().x(), window.frame().origin().y() - (largeHeight - smallHeight));
					windowSize = largeSize;
					detailsBoxOrigin = new NSPoint(0, detailsBoxLargePosition);
				}

				// The flag is set before the window changes, so a second show request made
				// meanwhile returns without doing anything.
				optionsDisplayed = true;
				
				window.setFrame(new NSRect(windowOrigin, windowSize),true);
				// The box goes back in after the resize, and its origin is then set in
				// content-view coordinates for the new height.
				window.contentView().addSubview(detailsBox);
				detailsBox.setFrameOrigin(detailsBoxOrigin);
				if (statusDisplayed)
					statusBox.setFrameOrigin(statusBoxOrigin);
			}
		}
		else
		{
			if (optionsDisplayed)
			{
				// The box comes out before the window shrinks, and the origin then rises by the
				// details height (200 in the example) to keep the top edge fixed.
				detailsBox.removeFromSuperview();
				NSPoint windowOrigin;
				NSSize windowSize;
				if (statusDisplayed)
				{
					windowOrigin = new NSPoint(window.frame().origin().x(), window.frame().origin().y() + (largeBusyHeight - smallBusyHeight));
					windowSize = smallBusySize;
					statusBoxOrigin = new NSPoint(0, statusBoxSmallBusyPosition);					
				}
				else
				{
					windowOrigin = new NSPoint(window.frame().origin().x(), window.frame().origin().y() + (largeHeight - smallHeight));
					windowSize = smallSize;
				}
				window.setFrame(new NSRect(windowOrigin, windowSize),true);
				// Status goes back to its small-layout y, which equals its large-layout y.
				if (statusDisplayed)
				{
					statusBox.setFrameOrigin(statusBoxOrigin);
				}
				optionsDisplayed = false;
			}
		}
	}
	
	public void startNowPressed(Object sender)
	{
		controller.goButton_actionPerformed();
	}

	public void restoreMenuItemSelected(Object sender)
	{
		controller.restoreMenuItemSelected();
	}
	
	public void manageVersionsMenuItemSelected(Object sender)
	{
		controller.manageVersionsMenuItemSelected();
	}
	
	public void setDefaultDestinationMenuItemSelected(Object sender)
	{
		controller.setDefaultDestinationMenuItemSelected();
	}
	
	public void scheduleViewMenuItemSelected(Object sender)
	{
		controller.scheduleViewMenuItemSelected();
	}
	
	public void logFileViewMenuItemSelected(Object sender)
	{
		logger.debug("Log File View menu item selected");
		controller.logFileViewMenuItemSelected();
	}
	
	public void helpMenuItemSelected(Object sender)
	{
		uiFactory.showHelpView(true);
	}
	
	public void preferencesMenuItemSelected(Object sender)
	{
		controller.preferencesMenuItemSelected();
	}
	
    public void updateMenuItemSelected(Object sender)
    {
    	controller.updateMenuItemSelected();
    }
    
	/**
	 * Drag and drop is registered on the source file browser each time the window is shown, before
	 * the controller is told about it; hiding only orders the window out.
	 */
	public void showWindow(boolean show)
	{
		if (show)
		{
			window.orderFront(this);
			source.fileView.browser.registerForDragAndDrop();
			visible = true;
			controller.show();
		}
		else
		{
			window.orderOut(this);
			visible = false;
		}
	}
	
	/**
	 * Sub-models go to the child views first, then to the controller. The status box is shown only
	 * when the executor status is not 0, and showStatusWindow needs the uiFactory set by
	 * awakeFromNib. Last, the controller is wired into the source and destination models.
	 */
	public void setModel(MainViewModel newModel)
	{
		logger.debug("Setting main view model in MainView");
		model = newModel;
		logger.debug("Setting source model");
		source.setModel(model.getSourceModel());
		logger.debug("Setting destination model");
		destination.setModel(model.getDestModel());
		logger.debug("Setting pass phrase entry model");
		passPhraseEntrySheet.setModel(model.getPassPhraseEntryModel());
		logger.debug("setting single pass phrase entry model");
		singlePassPhraseEntrySheet.setModel(model.getSinglePassPhraseEntryModel());
		logger.debug("Setting model for controller");
		controller.setModel(model);
		logger.debug("Getting executor status");
		if (uiFactory.getBackupStatusDisplayModel().getExecutorStatus() == 0)
			showStatusWindow(false);
		else
			showStatusWindow(true);
		logger.debug("Setting about box model");
		aboutBoxView.setModel(model.getAboutBoxModel());
		logger.debug("Setting rule builder model");
		ruleBuilderView.setModel(model.getRuleBuilderModel());
		logger.debug("Setting controllers in source and dest models");
		model.getSourceModel().setMainViewController(controller);
		model.getDestModel().setValidateDestination(controller);
		logger.debug("Setting default destination selector model");
		defaultDestinationSelectorView.setModel(model.getDefaultDestinationSelectorModel());
	}
	
	/**
	 * The popup is cleared and then refilled in array order, so item i gets name i; an empty array
	 * leaves the popup empty.
	 */
	public void setDestinationNames(String [] inNames)
	{
		backupDestsList.removeAllItems();
		for (int curBackupSetNum = 0; curBackupSetNum < inNames.length; curBackupSetNum++)
		{
			backupDestsList.insertItemAtIndex(inNames[curBackupSetNum], curBackupSetNum);
		}
	}
	
	/**
	 * NSPopUpButton returns -1 when no item is selected.
	 */
	public int getBackupSetSelectedIndex()
	{
		return backupDestsList.indexOfSelectedItem();
	}
	
	public void setBackupListItemSelected(int selectedNum)
	{
		backupDestsList.selectItemAtIndex(selectedNum);
	}
	
    /**
     * Sets the long description text.
     * @param descString The long description text.
     */
    public void setLongDescriptionString(String descString)
    {
        backupSetLongDescriptionTextView.setString(descString);
    }
    
    /**
     * Only the third ("other") button returns false; any other return code, including the default,
     * means go ahead.
     */
    public boolean showDestinationNotEmptyDialog()
    {
    	int returnCode = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlert("", Messages.getString("MainView.13"), Messages.getString("MainView.14"), "", Messages.getString("MainView.16"), window);
    	if (returnCode == NSAlertPanel.AlertOtherReturn)
    		return false;
    	return true;
    }
    
    /**
     * Same mapping as the destination-not-empty dialog: false only for the "other" button.
     */
    public boolean showNoDefaultDriveDialog()
    {
    	int returnCode = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlert("", Messages.getString("MainView.18"), Messages.getString("MainView.19"), "", Messages.getString("MainView.21"), window);
    	if (returnCode == NSAlertPanel.AlertOtherReturn)
    		return false;
    	return true;
    }
    
    public void showPasswordDoesntMatchOld()
    {
    	((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlert(Messages.getString("MainView.PasswordsDontMatch"), Messages.getString("MainView.PasswordDoesntMatchPrevious"), "", "", "", window);
    }
    
    public void showBackupScheduledDialog()
    {
    	((CocoaMVCFactory)MVCFactory.getMVCFactory()).runInformationalAlert(Messages.getString("MainView.22"),
                Messages.getString("MainView.23"),
                Messages.getString("MainView.24"),
                "", "", window);
    }
    
	public void showContainmentDialog(String sourceDest, String inner,
			String outer)
	{
		// The message pattern takes, in this order, the source or destination label, the inner
		// path and the outer path.
		String message = MessageFormat.format(Messages.getString("MainView.27"), new Object[]{sourceDest, inner, outer});
		((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlert("", message, Messages.getString("MainView.29"), "", "", window);
	}

	public void showBootVolumeCantSynchronize()
	{
		((CocoaMVCFactory)MVCFactory.getMVCFactory()).
		runCriticalAlert("", Messages.getString("MainView.BootVolumeCannotBeUsedForSyncMsg"), "", "", "", window);
	}
	public void showSingleFilesNotAllowedForVersionedDialog()
	{
		((CocoaMVCFactory)MVCFactory.getMVCFactory()).
		runCriticalAlert("", Messages.getString("MainView.SingleFilesNotAllowedForVersionedMsg"), "", "", "", window);
	}


	/**
	 * Sheet end callback; it only keeps the return code in destNotEmptyReturnCode.
	 */
	public void sheetDidEnd(NSWindow sheet, int returnCode, Object contextInfo)
	{
		destNotEmptyReturnCode = returnCode;
	}

	public void enableStartNowButton(boolean enable)
	{
		startNowButton.setEnabled(enable);
	}
	
	public void enableScheduleButton(boolean enable)
	{
		scheduleButton.setEnabled(enable);
	}
	
	public void enableSaveSetButton(boolean enable)
	{
		saveSetButton.setEnabled(enable);
	}

	public void enableDeleteSetButton(boolean enable)
	{
		deleteSetButton.setEnabled(enable);
	}
	
	public void enableIgnoreMinusButton(boolean enable)
	{
		ignoreMinusButton.setEnabled(enable);
	}
	/**
	 * Worked example with a status box 80 high: hiding it with no options shown raises the origin
	 * by 80 (300 to 220), and with options shown raises it by 80 (500 to 420). Showing it lowers
	 * the origin by the same amount.
	 */
	public void showStatusWindow(boolean show)
	{
		if (!show)
		{
			if (statusDisplayed)
			{
				statusDisplayed = false;
				statusBox.removeFromSuperview();
				if (optionsDisplayed)
				{
					NSPoint windowOrigin = new NSPoint(window.frame().origin().x(), window.frame().origin().y() + (largeBusyHeight - largeHeight));
					window.setFrame(new NSRect(windowOrigin, largeSize),true);

				}
				else
				{
					NSPoint windowOrigin = new NSPoint(window.frame().origin().x(), window.frame().origin().y() + (smallBusyHeight - smallHeight));
					window.setFrame(new NSRect(windowOrigin, smallSize),true);
				}
			}
		}
		else
		{
			if (!statusDisplayed)
			{
				statusDisplayed = true;
				if (optionsDisplayed)
				{
					NSPoint windowOrigin = new NSPoint(window.frame().origin().x(), window.frame().origin().y() - (largeBusyHeight - largeHeight));
					window.setFrame(new NSRect(windowOrigin, largeBusySize),true);
				}
				else
				{
					NSPoint windowOrigin = new NSPoint(window.frame().origin().x(), window.frame().origin().y() - (smallBusyHeight - smallHeight));
					window.setFrame(new NSRect(windowOrigin, smallBusySize),true);
				}

				// The box is added after the resize and its origin is not set here, so it keeps
				// its nib y, which is the status y used in every layout.
				window.contentView().addSubview(statusBox);
			}
		}
	}
	
	/**
	 * Ignore rules live only in column 0; NSBrowser returns -1 when no row there is selected.
	 */
	public int getSelectedIgnoreRuleIndex()
	{
		int selectedRuleIndex = rulesBrowser.selectedRowInColumn(0);
		return selectedRuleIndex;
	}
	
	/*******
	 * 
	 * 
	 * NSBrowser delegate methods
	 * 
	 *******/


	public void browserCreateRowsForColumn(NSBrowser sender, int column,
			NSMatrix matrix)
	{
		// Builds one leaf cell per ignore rule in the model, labelled by the rule's toString,
		// whatever the column asked for; leaf cells keep the browser from opening a second column.
		// The model must already be set.
		for (int curRowNum = 0; curRowNum < model.getNumIgnoreRules(); curRowNum++)
		{
			Rule curRule = model.getIgnoreRule(curRowNum);
			NSBrowserCell myCell = new NSBrowserCell(curRule.toString());
			myCell.setLeaf(true);
			NSArray curRow = new NSArray(myCell);
			matrix.addRowWithCells(curRow);
		}
	}
	
	/**
	 * Lets the user select any row.
	 */
	public boolean browserSelectRowInColumn(NSBrowser sender, int row, int column)
	{
		return true;
	}
	
	/**
	 * Reports column 0 invalid once after refreshRulesDisplay, then clears the flag so later
	 * checks report it valid again.
	 */
	public boolean browserIsColumnValid(NSBrowser sender, int column)
	{
		if (doUpdate)
		{
			doUpdate = false;
			return false;
		}
		return true;
	}
	
	public void aboutBoxMenuItemSelected(Object sender)
	{
		aboutBoxView.show();
	}
	public int showRuleBuilderSheet()
	{
		return ruleBuilderView.showSheet(window);
	}
	
	public int showDefaultDestinationSelectorSheet()
	{
		return defaultDestinationSelectorView.showSheet(window);
	}
	
	public String getBackupSetName(String inName, boolean isUserRequested)
	{
		return saveBackupSetSheetView.getBackupSetName(window, inName, isUserRequested);
	}
	
	/**
	 * true only when the default button is pressed; any other code counts as keeping the set.
	 */
	public boolean showCheckDeleteSetDialog(String setName)
	{
		String message = MessageFormat.format(Messages.getString("MainView.ConfirmDeletion"), new String[]{setName});
		int alertCode = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runAlert("Confirm delete saved set", message, Messages.getString("MainView.34"),
				Messages.getString("MainView.62"), "", window);
		if (alertCode == NSAlertPanel.AlertDefaultReturn)
			return true;
		return false;
			
	}
	
	/**
	 * Gives the same answer for every item, so all menu items this view validates are enabled or
	 * disabled together.
	 */
	public boolean validateMenuItem(_NSObsoleteMenuItemProtocol item)
	{
		return menusEnabled;
	}
	
	public void setMenusEnabled(boolean menusEnabled)
	{
		this.menusEnabled = menusEnabled;
	}

	public void showDestinationSetFailedDialog()
	{
		((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlert("", Messages.getString("MainView.33"), Messages.getString("MainView.34"), "", "", window);
	}
	/**
	 * Maps the alert to an int for the controller: default ("Yes") gives 0, alternate ("Don't
	 * select") gives 1, other ("Let me select") gives 2, and any other code gives 1, the same as
	 * alternate.
	 */
	public int showDefaultSelectedDialog(Volume selectedVolume)
	{
		String message = MessageFormat.format(Messages.getString("MainView.37"), new String[]{selectedVolume.getVolumeName()});
		int alertCode = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runAlert(Messages.getString("MainView.38"), message, Messages.getString("MainView.Yes"),
				Messages.getString("MainView.DontSelect"), Messages.getString("MainView.LetMeSelect"), window);
		
		switch (alertCode)
		{
		case NSAlertPanel.AlertOtherReturn:
			return 2;
			
		case NSAlertPanel.AlertAlternateReturn:
			return 1;
			
		case NSAlertPanel.AlertDefaultReturn:
			return 0;
		}
		return 1;
	}

	public boolean isVisible()
	{
		return visible;
	}
	public int showPassPhraseEntrySheet()
	{
		return passPhraseEntrySheet.show(window);
	}
	
	public int showSinglePassPhraseEntrySheet()
	{
		return singlePassPhraseEntrySheet.show(window);
	}
	public void showDestinationDoesntExistDialog(String destinationFolderPath)
	{
		String alertString = MessageFormat.format(Messages.getString("MainView.53"), new String[]{destinationFolderPath});
		((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlert("", alertString, "OK", "", "", window);
	}
	public void showDestinationNotDirectoryDialog(String destinationFolderPath)
	{
		String alertString = MessageFormat.format(Messages.getString("MainView.57"), new String[]{destinationFolderPath});
		((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlert("", alertString, "OK", "", "", window);
	}
	public void refreshRulesDisplay()
	{
		doUpdate = true;
		rulesBrowser.loadColumnZero();
	}
	/**
	 * Builds the message as a prefix, then each volume name on its own line, then a suffix; every
	 * element of the Vector must be a Volume or the cast throws. The default button returns false
	 * and any other result returns true.
	 */
	public boolean showNotMountableDialog(Vector notMountable)
	{
		String needsKeychain = Messages.getString("MainView.58");
		Iterator nmIterator = notMountable.iterator();
		while(nmIterator.hasNext())
		{
			Volume curNM = (Volume)nmIterator.next();
			needsKeychain += curNM.getVolumeName()+"\n";
		}
		needsKeychain += Messages.getString("MainView.60");
		int alertCode = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runAlert(Messages.getString("MainView.61"), needsKeychain, Messages.getString("MainView.62"),
				Messages.getString("MainView.63"), "", window);
		if (alertCode == NSAlertPanel.AlertDefaultReturn)
			return false;
		return true;
	}

	public void showBackupCompletedSuccessfullyDialog(BackupCompletedSuccessfullyMessage message)
	{
		String title = Messages.getString("MainView.BackupCompletedSuccessfullyTitle");
		// Bytes become megabytes by dividing by 1048576; for example 52,428 bytes gives about 0.05
		// and is shown as 0.1, while 0 bytes stays 0.
		double mbCopied = (double)message.getBytesCopied() / (double)(1024*1024);
		
		// If we actually copied any, make sure we display at least 0.1 MB
		if (mbCopied > 0.0 && mbCopied < 0.1)
			mbCopied = 0.1;
		// Pattern arguments: set name, completion time, files copied, megabytes, files selected.
		String dispMessage = MessageFormat.format(Messages.getString("MainView.65"), new Object [] {
				message.getCompletedSet().getName(),
				message.getCompletedTime(),
				new Long(message.getFilesCopied()),
				new Double(mbCopied),
				new Long(message.getFilesSelected())});
		((CocoaMVCFactory)MVCFactory.getMVCFactory()).runAlert(title, dispMessage, "OK", "", "", window);
	}

	public void showBackupCompletedWithErrorsDialog(BackupCompletedWithErrorsMessage message)
	{
		String title;
		// Three titles: aborted with errors, aborted with no errors, and finished but with errors.
		if (message.wasAborted())
		{
			if (message.getNumberOfErrors() > 0)
				title = Messages.getString("MainView.67");
			else
				title = Messages.getString("MainView.68");
		}
		else
			title = Messages.getString("MainView.69");

		double mbCopied = (double)message.getBytesCopied() / (double)(1024*1024);
		// If we actually copied any, make sure we display at least 0.1 MB
		if (mbCopied > 0.0 && mbCopied < 0.1)
			mbCopied = 0.1;
		
		String dispMessage = MessageFormat.format(Messages.getString("MainView.70"), new Object [] {
				message.getCompletedSet().getName(),
				message.getCompletedTime(),
				new Long(message.getFilesCopied()),
				new Double(mbCopied),
				new Integer(message.getNumberOfErrors())});
		((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlert(title, dispMessage, "OK", "", "", window);
	}


	public void showRestoreCompletedSuccessfullyDialog(RestoreCompletedSuccessfullyMessage message)
	{
		double mbCopied = (double)message.getBytesCopied() / (double)(1024*1024);
		// If we actually copied any, make sure we display at least 0.1 MB
		if (mbCopied > 0.0 && mbCopied < 0.1)
			mbCopied = 0.1;
		// Unlike the backup messages, restore has no set name; the arguments are time, files
		// selected, files copied, megabytes.
		String dispMessage = MessageFormat.format(Messages.getString("MainView.80"), new Object[]{
				message.getCompletedTime(),
				new Long(message.getFilesSelected()),
				new Long(message.getFilesCopied()),
				new Double(mbCopied)});
		((CocoaMVCFactory)MVCFactory.getMVCFactory()).runAlert(Messages.getString("MainView.RestoreCompletedSuccessfullyTitle"), dispMessage, "OK", "", "", window);
	}


	public void showRestoreCompletedWithErrorsDialog(RestoreCompletedWithErrorsMessage message)
	{
		String title;
		
		// Aborted runs get a failed or stopped title depending on the error count; a run that
		// finished uses a fixed English title rather than a message key.
		if (message.wasAborted())
		{
			if (message.getNumberOfErrors() > 0)
				title = Messages.getString("MainView.RestoreFailedTitle");
			else
				title = Messages.getString("MainView.RestoreStoppedTitle");
		}
		else
			title = "Restore Completed With Errors";
		
		double mbCopied = (double)message.getBytesCopied() / (double)(1024*1024);
		// If we actually copied any, make sure we display at least 0.1 MB
		if (mbCopied > 0.0 && mbCopied < 0.1)
			mbCopied = 0.1;
		
		String dispMessage = MessageFormat.format(Messages.getString("MainView.RestoreFinishedMessage"), new Object[] {
				message.getCompletedTime(),
				new Long(message.getFilesCopied()),
				new Double(mbCopied),
				new Integer(message.getNumberOfErrors())});
		((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlert(title, dispMessage, "", "", "", window);
	}

	public void showSynchronizationCompletedSuccessfullyDialog(SynchronizationCompletedSuccessfullyMessage message)
	{
		double mbCopied = (double)message.getBytesCopied() / (double)(1024*1024);
		
		// If we actually copied any, make sure we display at least 0.1 MB
		if (mbCopied > 0.0 && mbCopied < 0.1)
			mbCopied = 0.1;
		String dispMessage = MessageFormat.format(Messages.getString("MainView.syncCompletedSuccessMsg"), new Object[] {
				message.getCompletedSet().getName(),
				message.getCompletedTime(),
				new Long(message.getFilesSelected()),
				new Long(message.getFilesCopied()),
				new Double(mbCopied) });
		
		((CocoaMVCFactory)MVCFactory.getMVCFactory()).runAlert(Messages.getString("MainView.syncCompletedSuccessTitle"), dispMessage, "", "", "", window);
	}


	public void showSynchronizationCompletedWithErrorsDialog(SynchronizationCompletedWithErrorsMessage message)
	{
		String title;
		// Aborted syncs get a failed or stopped title according to the error count.
		if (message.wasAborted())
		{
			if (message.getNumberOfErrors() > 0)
				title = Messages.getString("MainView.SyncFailedWithErrors");
			else
				title = Messages.getString("MainView.SyncStopped");
		}
		else
		{
			// For a sync that finished, the errors title is used only with at least one error and
			// no conflicts. Every other case gets the conflicts title, even when both counts are
			// 0.
			if (message.getNumberOfErrors() > 0 && message.getNumberOfConflicts() == 0)
				title = Messages.getString("MainView.SyncCompletedWithErrors");
			else
				title = Messages.getString("MainView.SyncCompletedWithConflicts");
		}
		
		double mbCopied = (double)message.getBytesCopied() / (double)(1024*1024);
		// If we actually copied any, make sure we display at least 0.1 MB
		if (mbCopied > 0.0 && mbCopied < 0.1)
			mbCopied = 0.1;

		// Six arguments, with the conflict count last, after the error count.
		String dispMessage = MessageFormat.format(Messages.getString("MainView.SyncCompletedWithErrorsMessage"), new Object[]{
				message.getCompletedSet().getName(),
				message.getCompletedTime(),
				new Long(message.getFilesCopied()),
				new Double(mbCopied),
				new Integer(message.getNumberOfErrors()),
				new Integer(message.getNumberOfConflicts())});

		((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlert(title, dispMessage, "", "", "", window);
	}

	/**
	 * Shows the dialog asking the user if they want us to automatically check for updates.  The
	 * user's answer is written out to the client preferences.
	 */
	public void showShouldCheckForUpdatesDialog()
	{
		// The alternate button is an empty string, so the dialog offers "Yes" and the "don't
		// check" choice.
		String message = MessageFormat.format(Messages.getString("MainView.ConfirmCheckForNewVersionsMessage"), new Object []{
				VendorProperties.getAppTitle()
		});
		
		int result = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runInformationalAlert("", message, 
				Messages.getString("MainView.Yes"),
				"",
				Messages.getString("MainView.DontCheckForUpdates"),
				window);
		String checkForUpdatesValue = "Y";
		// "Don't check" (other) and the alternate code fall through to set "N"; default, error and
		// any unlisted code leave "Y". The fall-through into the empty default cases does nothing.
		switch (result)
		{
		case NSAlertPanel.AlertOtherReturn:
		case NSAlertPanel.AlertAlternateReturn:
			checkForUpdatesValue = "N";
		case NSAlertPanel.AlertDefaultReturn:
		case NSAlertPanel.AlertErrorReturn:
			
		}
		IndelibleClientPreferences.getProperties().setProperty("com.qualatia.indelible.client.CheckForUpdatesAtLaunch", checkForUpdatesValue);
        // Preferences are written under temporary system-admin rights, and endTemporaryRun is
        // reached after the save whether the save worked or an IOException was logged.
        UISecurityManager.getSecurityManager().temporarilyRunAsSystemAdmin();
        try
		{
			IndelibleClientPreferences.storeProperties();
		}
		catch (IOException e)
		{
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception IOException", e);
		}
        UISecurityManager.getSecurityManager().endTemporaryRun();
    }
	/**
	 * Shows the upgrade available dialog
	 * @param autoCheck, if true this is an automatic check
	 * if false this is a user-request check
	 */
	public void showUpgradeAvailableDialog(boolean autoCheck)
	{
		// The "don't check" button appears only for automatic checks; for a check the user asked
		// for, the empty string leaves that button out.
		String autoCheckButtonStr = "";
		if (autoCheck)
			autoCheckButtonStr = Messages.getString("MainView.DontCheckForUpdates");
			
		String upgradeAvailableStr = MessageFormat.format(Messages.getString("MainView.UpgradeAvailableMsg"), new Object []{
				VendorProperties.getAppNameString()
		});
		
		int result = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runInformationalAlert(Messages.getString("MainView.UpgradeAvailable"),
				upgradeAvailableStr,
				Messages.getString("MainView.Yes"),
				autoCheckButtonStr,
				Messages.getString("MainView.Later"),
				window);
					
		
		// "Later" does nothing. "Don't check" turns off the launch check and saves it with
		// temporary admin rights. "Yes" opens the update URL in the browser and then falls through
		// to the default case's break.
		switch (result)
		{
		case NSAlertPanel.AlertOtherReturn:
			break;
		case NSAlertPanel.AlertAlternateReturn:
		{
			IndelibleClientPreferences.getProperties().setProperty("com.qualatia.indelible.client.CheckForUpdatesAtLaunch", "N");
			UISecurityManager.getSecurityManager().temporarilyRunAsSystemAdmin();
			try
			{
				IndelibleClientPreferences.storeProperties();
			}
			catch (IOException e)
			{
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception IOException", e);
			}
			UISecurityManager.getSecurityManager().endTemporaryRun();
		}
			break;
		case NSAlertPanel.AlertDefaultReturn:
			try
			{
				SystemInfo.getSystemInfo().openUrl(VendorProperties.getUpdateURL());
			}
			catch (MalformedURLException e)
			{
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception MalformedURLException", e);
			}
		default:
			break;
		
		}
	}
	
	/**
	 * Shows a dialog indicating that the user's software is up to date
	 */
	public void showNoUpgradeAvailableDialog()
	{
		((CocoaMVCFactory)MVCFactory.getMVCFactory()).runInformationalAlert(Messages.getString("MainView.NoUpgradeAvailableTitle"),
				Messages.getString("MainView.SoftwareUpToDateMsg"), 
				"",
				"",
				"",
				window);
	}
	
	/**
	 * Returns whatever result the checking-for-upgrade sheet ends with.
	 */
	public int showCheckingUpgradeAvailable()
	{
		return checkingForUpgradeAvailabilityView.showSheet(window);
	}
	
	/**
	 * Shows a dialog telling the user that the connection to the executor was lost
	 */
	public void showConnectionLostWithExecutorDialog()
	{
		String dispMessage = MessageFormat.format(Messages.getString("MainView.executorConnectionLostMsg"), new Object []{
				VendorProperties.getAppTitle()
		});
		// Uses the factory cached in awakeFromNib, where the other dialogs fetch it again each
		// time.
		uiFactory.runCriticalAlert(Messages.getString("MainView.executorConnectionLostTitle"), dispMessage, "", "", "", window);
	}
	
	public void setUpdateManager(DataBackupUpdateManager newUpdateManager)
	{
		checkingForUpgradeAvailabilityView.setUpdateManager(newUpdateManager);
	}
	/**
	 * Cached Class for NSButtonCell, filled on first use by the reflection check in awakeFromNib.
	 */
	static Class nsButtonCellClass = null;
	
	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so callers
	 * need no catch clause; the catches in awakeFromNib do not handle it.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		} catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	
}
