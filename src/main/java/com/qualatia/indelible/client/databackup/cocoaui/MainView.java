/*
 * Backs the application's main window. Button and menu actions are forwarded to a
 * MainViewController, which is created here and linked back to this view. The controller in turn
 * calls the MainViewIF methods implemented here to show alert sheets, fill the set list and enable
 * or disable controls. awakeFromNib measures the details box and status box from the loaded
 * layout, derives four window heights, removes both boxes and shrinks the window. After that,
 * showBackupOptions and showStatusWindow add and remove the boxes and resize the window around
 * them, sharing the optionsDisplayed and statusDisplayed flags and the remembered size fields.
 * Menu enabling is stored in a tag-indexed array that validateMenuItem consults.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSBox;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSSplitView;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application._NSObsoleteMenuItemProtocol;
import com.apple.cocoa.foundation.NSBundle;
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
import com.qualatia.indelible.client.logging.OperationFailureReason;
import com.qualatia.indelible.client.logging.RestoreCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.RestoreCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.SynchronizationCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.SynchronizationCompletedWithErrorsMessage;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.scripting.Script;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Main window view.  Provides the list of backup sets and buttons to schedule
 * a set or run it immediately.
 * Also shows the name of the backup set currently executing.
 */

public class MainView implements NSMenu.MenuValidation, MainViewIF
{
    /**
     * Public outlets are never assigned in this class. They must already hold their views by the
     * time awakeFromNib runs, because it reads their frames straight away. In backupDestsList,
     * item index i corresponds to entry i of the names array last passed to setOperationSetNames.
     */
    public NSPopUpButton backupDestsList;
    public NSWindow window;
    public NSButton scheduleButton;
    public NSButton startNowButton;
    public BackupStatusViewIF backupStatus;
    public NSButton showBackupOptionsButton;
    public ExclusionRuleEntrySheetView exclusionRuleEntrySheet;
    public PassPhraseEntrySheetView passPhraseEntrySheet;
    public SinglePassPhraseEntrySheetView singlePassPhraseEntrySheet;
    public SaveBackupSetSheetView saveBackupSetSheetView;
    public ScriptSelectorView scriptSelectorView;
    public NSTextField backupOptionsLabel;
    public NSMenuItem newSetItem;
    public NSMenuItem renameSetItem;
    public NSMenuItem saveSetItem;
    public NSMenuItem deleteSetItem;
    public NSMenuItem duplicateSetItem;
    public DefaultDestinationSelectorView defaultDestinationSelectorView;
    public CheckingForUpgradeAvailabilityView checkingForUpgradeAvailabilityView;
    public RenameSetView renameSetView;
    public NSBox basicBox;
    public NSBox detailsBox;
    public NSBox statusBox;
    public AboutBoxView aboutBoxView;
    public NSBox executingSetDisplayBox;
    public NSTextField executingSetNameDisplay;
    public NSButton showExecutingSetButton;
    public NSButton forceNewBaseLineButton;
    public NSButton ignoreFastStartInfoButton;
    public OperationSetView operationSetView;
    /**
     * These four wrappers are built in awakeFromNib from the outlets above, so they stay null
     * until then.
     */
    private ViewHider forceNewBaseLineButtonHider;
    private ViewHider executingSetDisplayBoxHider;
    private DisclosureButtonCompatibility showBackupOptionsCompat;
    private TexturedButtonCompatibility showExecutingSetCompat;
    
    /**
     * Holds the model given to setModel, which passes sub-models from it to the child sheets and
     * to the controller.
     */
    MainViewModel model;
	CocoaMVCFactory uiFactory;
	MainViewController controller;
    /**
     * optionsDisplayed is true while detailsBox is in the window's content view. statusDisplayed
     * is the same for statusBox. Together they pick which of the four sizes the window takes.
     */
    boolean optionsDisplayed;
	boolean statusDisplayed;
	/**
	 * Fallback answer in validateMenuItem for menu items whose tag is outside menuTagsEnabled. It
	 * is false until setMenusEnabled is called.
	 */
	boolean menusEnabled;
	/**
	 * small has neither box, smallBusy has only the status box, large has only the details box and
	 * largeBusy has both. large and largeBusy are overwritten with the user's resized frame when a
	 * box is toggled; the two min sizes keep their nib-derived values.
	 */
	NSSize smallSize;
	NSSize smallBusySize;
	NSSize largeSize;
	NSSize largeBusySize;
	NSSize detailsBoxSize;
	NSSize minLargeSize;
	NSSize minLargeBusySize;
	/**
	 * Height of the status box as laid out in the nib. It is added to or removed from the window
	 * height whenever the status box is toggled.
	 */
	float statusBoxHeight;
	static final float kMinOrigin = 20.0f;	// A gap at the bottom of the window
	float detailsBoxLargePosition;
	float detailsBoxLargeBusyPosition;
	float statusBoxSmallPosition;
	float smallHeight;
	float smallBusyHeight;
	float largeHeight;
	float largeBusyHeight;
	/**
	 * Written by sheetDidEnd with the return code of whichever sheet used this object as its end
	 * callback.
	 */
	int destNotEmptyReturnCode;
	int customSetNum;
	boolean visible = false;
    Logger logger = Logger.getLogger(getClass());
	/**
	 * Tags 0 to 6 are indexes into menuTagsEnabled, matched against each menu item's tag in
	 * validateMenuItem. A new tag needs kNumMenuTags to stay one past the highest tag.
	 */
	private static final int kDefaultMenuTag = 0;
	private static final int kNewMenuTag = 1;
	private static final int kSaveMenuTag = 2;
	private static final int kSaveAsMenuTag = 3;
	private static final int kDuplicateMenuTag = 4;
	private static final int kRenameMenuTag = 5;
	private static final int kDeleteMenuTag = 6;  
	private static final int kNumMenuTags = kDeleteMenuTag + 1;  // Always one more than last menu tag number
	private boolean [] menuTagsEnabled;
	/**
	 * Icon shown beside scheduled sets in the popup list. It is loaded from the main bundle in
	 * awakeFromNib.
	 */
	private NSImage scheduledImage;
	
    /**
     * Links the controller to this view before any outlet is set, and starts every tag-controlled
     * menu item as enabled.
     */
    public MainView()
    {
        controller = new MainViewController();
        controller.setView(this);
        optionsDisplayed = false;
        statusDisplayed = false;

		menuTagsEnabled = new boolean[kNumMenuTags];
		for (int curMenuTagNum = 0; curMenuTagNum < kNumMenuTags; curMenuTagNum++)
		{
			menuTagsEnabled[curMenuTagNum] = true;
		}
	}
	
    /**
     * Every size below is read from the nib layout, which must contain both boxes at full size.
     * The measurements have to come before the boxes are removed, because after removal the window
     * no longer includes them. The executingSetDisplayBoxHider must exist before
     * showExecutingSetDisplay is called.
     */
    public synchronized void awakeFromNib()
	{
        // Stores the shared factory and registers this window with it; setModel and some dialogs
        // later rely on this uiFactory field.
        uiFactory = (CocoaMVCFactory)MVCFactory.getMVCFactory();
		uiFactory.registerMainScreen(this);
        window.setTitle(VendorProperties.getAppTitle());
        forceNewBaseLineButtonHider = new ViewHider(forceNewBaseLineButton);
        executingSetDisplayBoxHider = new ViewHider(executingSetDisplayBox);
        
		float width;
		width = window.frame().width();
		detailsBoxLargePosition = detailsBox.frame().y();

        detailsBoxSize = detailsBox.frame().size();
        statusBoxHeight = statusBox.frame().height();
        statusBoxSmallPosition = basicBox.frame().y() + basicBox.frame().height();

        // Worked example: a 500-high window with a 200-high details box and an 80-high status box
        // gives largeBusy 500, large 420, smallBusy 300 and small 220.
        largeBusyHeight = window.frame().height();
        largeHeight = largeBusyHeight - statusBox.frame().height();
        smallBusyHeight = largeBusyHeight - detailsBox.frame().height();
        smallHeight = largeBusyHeight - detailsBox.frame().height() - statusBox.frame().height();

        minLargeSize = new NSSize(width, largeHeight);
        minLargeBusySize = new NSSize(width, largeBusyHeight);		
        smallSize = new NSSize(width, smallHeight);
        smallBusySize = new NSSize(width, smallBusyHeight);
        largeSize = new NSSize(width, largeHeight);
        largeBusySize = new NSSize(width, largeBusyHeight);		
        
        // With both boxes removed, the window starts in its small state, and optionsDisplayed and
        // statusDisplayed are still false.
        detailsBox.removeFromSuperview();
        statusBox.removeFromSuperview();
        
        // Cocoa frames grow upward from a bottom-left origin, so subtracting the new height from
        // maxY keeps the top edge fixed. For example, maxY 800 and a small height of 220 give an
        // origin y of 580.
        NSPoint origin = new NSPoint(window.frame().x(), window.frame().maxY() - smallHeight);
        
        NSRect newFrame = new NSRect(origin, smallSize);
        
        window.setFrame(newFrame, true);
        // The small window hides the resize indicator; showBackupOptions turns it on only while
        // the details box is shown.
        window.setShowsResizeIndicator(false);

        showBackupOptionsCompat = new DisclosureButtonCompatibility(showBackupOptionsButton);
        showExecutingSetCompat = new TexturedButtonCompatibility(showExecutingSetButton);
        this.showExecutingSetDisplay(false);
        
        window.makeKeyWindow();
        
        // The icon path comes from the main bundle. It is used by setOperationSetNames for every
        // set flagged as scheduled.
        String pathForResource = NSBundle.mainBundle().pathForResource("scheduledIcon", "png");
        scheduledImage = new NSImage(pathForResource, false);
    }

    /**
     * Action for the set popup. The controller reads the new choice back through
     * getBackupSetSelectedIndex.
     */
    public void quickBackupSelected(Object sender)
	{
        controller.backupSetsListItemSelected();
    }
        
    public void destinationSelectPressed(Object sender)
        {

        }

    public void newSetPressed(Object sender)
    {
        controller.newSetPressed();
    }
    
    public void saveSetPressed(Object sender)
    {
        controller.saveSetPressed();
    }
    
    public void saveAsMenuItemSelected(Object sender)
    {
        controller.saveAsMenuItemSelected();
    }
    
    public void deleteSetPressed(Object sender)
    {
        controller.deleteSetPressed();
    }
    
    public void renameSetPressed(Object sender)
    {
        controller.renameSetPressed();
    }
    
    public void duplicateSetPressed(Object sender)
    {
        controller.duplicateSetPressed();
    }
        /**
         * Any Throwable from the controller is caught and logged here, so a failure while
         * scheduling does not propagate out of this action method.
         */
        public void schedulePressed(Object sender)
        	{
        	try
        	{
        		controller.scheduleButtonPressed();
        	}
        	catch (Throwable t)
        	{
        		logger.error("Caught throwable in scheduleButton_actionPerformed",t);
        	}
 
        }
    
    public void showBackupOptionsPressed(Object sender)
    {
        controller.showBackupOptionsButton_actionPerformed();
    }
    
    /**
     * Button state 1 means on and 0 means off; isBackupOptionsButtonSelected reads the same values
     * back.
     */
    public void setBackupOptionButtonSelected(boolean select)
    {
        if (select)
            showBackupOptionsButton.setState(1);
        else
            showBackupOptionsButton.setState(0);
    }
    
    public boolean isBackupOptionsButtonSelected()
    {
        return showBackupOptionsButton.state() == 1 ? true : false;
    }
    
    /**
     * The label outlet may be absent, so a null label makes this call do nothing.
     */
    public void setBackupOptionsLabelText(String newLabelText)
    {
        if (backupOptionsLabel != null)
            backupOptionsLabel.setStringValue(newLabelText);
    }
    
    /**
     * Safe to call again with the same argument: showing while the details box is already shown,
     * or hiding while it is already hidden, changes nothing. The window keeps its top edge in
     * place as it grows or shrinks.
     */
    public synchronized void showBackupOptions(boolean show)
    {
    	NSPoint windowOrigin;
    	NSSize windowSize;
    	NSPoint detailsBoxOrigin = null;
    	NSPoint statusBoxOrigin = null;
    	NSSize minWindowSize;
    	
    	if(show)
    	{
    		if (!optionsDisplayed)
    		{
    			// With the status box up, the window grows to the both-boxes size. The status box
    			// sits at kMinOrigin and the details box goes directly above it. For example, with
    			// statusBoxHeight 80 the details box's origin y is 100.
    			if (statusDisplayed)
    			{
    				windowOrigin = new NSPoint(window.frame().x(), 
    						window.frame().maxY() - largeBusySize.height());	

    				windowSize = largeBusySize;
    				detailsBoxOrigin = new NSPoint(0, kMinOrigin + statusBoxHeight);
					statusBoxOrigin = new NSPoint(0, kMinOrigin);
    				minWindowSize = minLargeBusySize;
    			}
    			else
    			{
    				// Without the status box, the details box takes the bottom slot at kMinOrigin.
    				windowOrigin = new NSPoint(window.frame().x(), window.frame().maxY() - largeSize.height());
    				windowSize = largeSize;
    				detailsBoxOrigin = new NSPoint(0, kMinOrigin);
    				minWindowSize = minLargeSize;
    			}
    			optionsDisplayed = true;
    			window.setFrame(new NSRect(windowOrigin, windowSize), true);
    			// The minimum is the nib-derived size, so the user cannot shrink the window below
    			// the measured layout while options are shown.
    			window.setMinSize(minWindowSize);
    			// The box is added after the window has been resized, then placed at its computed
    			// origin.
    			window.contentView().addSubview(detailsBox);
    			detailsBox.setFrameOrigin(detailsBoxOrigin);
    			if (statusDisplayed)
    			{
    				// The status box is re-pinned at the bottom so it stays under the newly added
    				// details box.
    				statusBox.setFrameOrigin(statusBoxOrigin);
    			}
    			window.setShowsResizeIndicator(true);
    		}
    	}
    	else if (optionsDisplayed)
    	{
    		// Before shrinking, the current frame is saved as the large size of the present state,
    		// and the other large size is derived by adding or subtracting statusBoxHeight. This
    		// lets a resize the user made return the next time options are shown.
    		detailsBox.removeFromSuperview();

    		if (statusDisplayed)
    		{
    			// Example: if the user has resized to 600 high with the status box shown,
    			// largeBusy becomes 600 and large becomes 520.
    			largeBusySize = window.frame().size();
    			largeSize = new NSSize(largeBusySize.width(), largeBusySize.height() - statusBoxHeight);
    			windowOrigin = new NSPoint(window.frame().x(), window.frame().maxY() - smallBusyHeight);
    			windowSize = smallBusySize;
    			statusBoxOrigin = new NSPoint(0, kMinOrigin);
    		}
    		else
    		{
    			largeSize = window.frame().size();
    			largeBusySize = new NSSize(largeSize.width(), largeSize.height() + statusBoxHeight);
    			// The top edge stays fixed while the window drops to the small height.
    			windowOrigin = new NSPoint(window.frame().x(), window.frame().maxY() - smallHeight);
    			windowSize = smallSize;
    		}
    		window.setFrame(new NSRect(windowOrigin, windowSize), true);
    		if (statusDisplayed)
    			statusBox.setFrameOrigin(statusBoxOrigin);
    		optionsDisplayed = false;
    		window.setShowsResizeIndicator(false);
    	}
    }



    /**
     * Adds or removes the status box below the window content and resizes the window by
     * statusBoxHeight, keeping the top edge fixed. While the details box is shown, its
     * autoresizing mask is swapped for a fixed value during the resize and restored afterwards.
     * optionsDisplayed does not change inside this method, so the saved mask is restored only when
     * it was actually saved.
     */
    public void showStatusWindow(boolean show)
    { 	
    	int resizeMask = 0;
    	if (optionsDisplayed)
    	{
    		resizeMask = detailsBox.autoresizingMask();
    		detailsBox.setAutoresizingMask(8);
    	}
    	if (show)
    	{
    		// Showing an already shown status box, or hiding an absent one, does nothing except
    		// the mask swap and restore.
    		if (!statusDisplayed)
    		{
    			statusDisplayed = true;
    			NSRect windowFrame;
    			NSRect newStatusFrame;
    			if(optionsDisplayed)
    			{
    				// The current frame, which may have been resized by the user, is taken as the
    				// details-only size. The both-boxes size is that height plus statusBoxHeight,
    				// so the window grows by exactly the status box.
    				largeSize = window.frame().size();
    				largeBusySize = new NSSize(largeSize.width(), largeSize.height() + statusBoxHeight);
    				NSPoint windowOrigin = new NSPoint(window.frame().origin().x(), 
    						window.frame().maxY() - largeBusySize.height());	
    				windowFrame = new NSRect(windowOrigin, largeBusySize);
    				// The status box is given the window's current width, so it matches a window
    				// the user has widened.
    				newStatusFrame = new NSRect(new NSPoint(0, kMinOrigin), new NSSize(largeSize.width(), statusBoxHeight));
    			}
    			else
    			{
    				NSPoint windowOrigin = new NSPoint(window.frame().origin().x(), 
    						window.frame().maxY() - smallBusyHeight);	
    				windowFrame = new NSRect(windowOrigin, smallBusySize);
    				newStatusFrame = new NSRect(new NSPoint(0, kMinOrigin), new NSSize(smallBusySize.width(), statusBoxHeight));
    			}
    			// The window is resized first, then the status box is framed at the bottom gap and
    			// added.
    			window.setFrame(windowFrame, true);
    			statusBox.setFrame(newStatusFrame);
    			window.contentView().addSubview(statusBox);
    		}
    	}
    	else
    	{
    		if (statusDisplayed)
    		{
    			statusDisplayed = false;
    			// The box is removed before the window shrinks, and the user's current size is
    			// saved as the both-boxes size so it can be restored later.
    			statusBox.removeFromSuperview();
    			NSRect windowFrame;
    			if (optionsDisplayed)
    			{
    				largeBusySize = window.frame().size();
    				largeSize = new NSSize(largeBusySize.width(), largeBusySize.height() - statusBoxHeight);
    				NSPoint windowOrigin = new NSPoint(window.frame().x(), 
    						window.frame().maxY() - largeSize.height());	

    				windowFrame = new NSRect(windowOrigin, largeSize);
    			}
    			else
    			{
    				NSPoint windowOrigin = new NSPoint(window.frame().x(), 
    						window.frame().maxY() - smallHeight);	

    				windowFrame = new NSRect(windowOrigin, smallSize);
    			}
    			window.setFrame(windowFrame, true);
    		}
    	}
    	if (optionsDisplayed)
    		detailsBox.setAutoresizingMask(resizeMask);
    }


	/**
	 ** Occurs if the user clicks the button to run this set immediately 
	 */
    public void startNowPressed(Object sender)
    {
        controller.goButtonPressed();
    }

    public void restoreMenuItemSelected(Object sender)
    {
        controller.restoreMenuItemSelected();
    }

     public void manageBackupSetsMenuItemSelected(Object sender)
        {
		controller.manageBackupSetsMenuItemSelected();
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
  
    /**
     * Logs a fixed localized message before handing the action to the controller.
     */
    public void logFileViewMenuItemSelected(Object sender)
    {
		logger.debug(Messages.getString("MainView.0")); //$NON-NLS-1$
    	controller.logFileViewMenuItemSelected();
    }
    
    /**
     * Help goes straight to the factory rather than through the controller.
     */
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
	 * The visible flag mirrors the last call. The controller's show is called only when the window
	 * is brought to the front.
	 */
	public void showWindow(boolean show) 
	{
    	if(show)
        {
            window.makeKeyAndOrderFront(this);
	        visible = true;
    	
	        controller.show();
        } else
        {
            window.orderOut(this);
	        visible = false;
        }
	}
	
    /**
     * Needs awakeFromNib to have run first, because it reads the executor status through
     * uiFactory. Each sheet gets its own sub-model before the controller receives the whole model.
     */
    public void setModel(MainViewModel newModel) 
    {
    	logger.debug("Setting main view model in MainView"); //$NON-NLS-1$
		model = newModel;
		
		operationSetView.setModel(model.getOperationSetModel());
        logger.debug("Setting source model"); //$NON-NLS-1$
		passPhraseEntrySheet.setModel(model.getPassPhraseEntryModel());
        logger.debug("setting single pass phrase entry model"); //$NON-NLS-1$
		singlePassPhraseEntrySheet.setModel(model.getSinglePassPhraseEntryModel());
		renameSetView.setModel(model.getRenameSetModel());
        logger.debug("Setting model for controller"); //$NON-NLS-1$
        controller.setModel(model);
        logger.debug("Getting executor status"); //$NON-NLS-1$
        // An executor status of 0 hides the status box; any other value shows it, which resizes
        // the window.
        if (uiFactory.getBackupStatusDisplayModel().getExecutorStatus() == 0)
        	showStatusWindow(false);
        else
        	showStatusWindow(true);
            
        logger.debug("Setting about box model"); //$NON-NLS-1$
            aboutBoxView.setModel(model.getAboutBoxModel());
        logger.debug("Setting rule builder model"); //$NON-NLS-1$

        logger.debug("Setting default destination selector model"); //$NON-NLS-1$
        defaultDestinationSelectorView.setModel(model.getDefaultDestinationSelectorModel());
    }

    /**
     * scheduled must have at least as many entries as inNames, since it is indexed in step with
     * it. Items are inserted in order, so popup index i is name i. An empty array leaves the popup
     * empty.
     */
    public void setOperationSetNames(String [] inNames, boolean [] scheduled)
    {
        backupDestsList.removeAllItems();
        for (int curBackupSetNum = 0; curBackupSetNum < inNames.length; curBackupSetNum++)
        {
            backupDestsList.insertItemAtIndex(inNames[curBackupSetNum], curBackupSetNum);
            if (scheduled[curBackupSetNum])
                backupDestsList.itemAtIndex(curBackupSetNum).setImage(scheduledImage);
        }
    }

    /**
     * Returns the popup's selected index, which NSPopUpButton reports as -1 when nothing is
     * selected.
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
     * The buttons are OK as default and Cancel as other. Only Cancel returns false; any other code
     * counts as OK.
     */
    public boolean showDestinationNotEmptyDialog()
    {
        int returnCode = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlertSheet("", Messages.getString("MainView.DestinationNotEmpty"),  //$NON-NLS-1$ //$NON-NLS-2$
                Messages.getString("MainView.OK"), "", Messages.getString("MainView.Cancel"), window); //$NON-NLS-1$ //$NON-NLS-2$
        if (returnCode == NSAlertPanel.AlertOtherReturn)
            return false;
        return true;
    }
    
    /**
     * Yes is the default button and No is the other button. Only No returns false.
     */
    public boolean showNoDefaultDriveDialog()
    {
        int returnCode = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).
            runCriticalAlertSheet("", Messages.getString("MainView.CannotDetermineDefaultDest"),  //$NON-NLS-1$ //$NON-NLS-2$
                Messages.getString("MainView.Yes"), "",  Messages.getString("MainView.No"), window); //$NON-NLS-1$ //$NON-NLS-2$
        if (returnCode == NSAlertPanel.AlertOtherReturn)
            return false;
        return true;
    }
    
    /**
     * Every button title is empty, so the sheet shows no custom button labels.
     */
    public void showPasswordDoesntMatchOld()
    {
    ((CocoaMVCFactory)MVCFactory.getMVCFactory()).
    runCriticalAlertSheet(Messages.getString("MainView.PasswordsDontMatch"), Messages.getString("MainView.PasswordDoesntMatchPrevious"),  //$NON-NLS-1$ //$NON-NLS-2$
                "", "", "", window); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    public void showBackupScheduledDialog()
    {
        ((CocoaMVCFactory)MVCFactory.getMVCFactory()).
        runInformationalAlertSheet(Messages.getString("MainView.BackupScheduledTitle"), Messages.getString("MainView.BackupScheduledOK"),  //$NON-NLS-1$ //$NON-NLS-2$
        Messages.getString("MainView.OK"), "", "", window); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    public void showSingleFilesNotAllowedForVersionedDialog()
    {
      ((CocoaMVCFactory)MVCFactory.getMVCFactory()).
      runCriticalAlertSheet("", Messages.getString("MainView.SingleFilesNotAllowedForVersionedMsg"),  //$NON-NLS-1$ //$NON-NLS-2$
                "", "", "", window); //$NON-NLS-1$ //$NON-NLS-2$
    }
   
    /**
     * Callback for when we are finished.  Just records the return code.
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
    
    /**
     * These enable methods only update menuTagsEnabled. The menu items themselves change the next
     * time Cocoa asks validateMenuItem.
     */
    public void enableDuplicateSetButton(boolean enable)
    {
        menuTagsEnabled[kDuplicateMenuTag] = enable;
    }
    
    public void enableSaveSetButton(boolean enable)
    {
        menuTagsEnabled[kSaveMenuTag] = enable;
    }
    public void enableSaveAsMenuItem(boolean enable)
    {
    	menuTagsEnabled[kSaveAsMenuTag] = enable;
    }
    
    public void enableNewSetButton(boolean enable)
    {
        menuTagsEnabled[kNewMenuTag] = enable;
    }
    public void enableDeleteSetButton(boolean enable)
    {
        menuTagsEnabled[kDeleteMenuTag] = enable;
    }
    public void enableRenameSetButton(boolean enable)
    {
        menuTagsEnabled[kRenameMenuTag] = enable;
    }
    

    
    public void aboutBoxMenuItemSelected(Object sender)
    {
        aboutBoxView.show();
    }
    
    /**
     * Returns whatever code the destination selector sheet reports; the caller interprets it.
     */
    public int showDefaultDestinationSelectorSheet()
    {
        return defaultDestinationSelectorView.showSheet(window);
    }
    
    public String getBackupSetName(String inName, boolean isUserRequested)
    {
        return saveBackupSetSheetView.getBackupSetName(window, inName, isUserRequested);
        
    }
    
    /**
     * The set name is placed into the localized confirmation text. Only the default OK button
     * returns true; Cancel and any other code return false.
     */
    public boolean showCheckDeleteSetDialog(String setName)
    {
        String message = MessageFormat.format(Messages.getString("MainView.ConfirmDeletion"), new Object[]{setName}); //$NON-NLS-1$
        int alertCode = 
        		((CocoaMVCFactory)MVCFactory.getMVCFactory()).runAlertSheet(Messages.getString("MainView.ConfirmDeleteSavedSetTitle"), message, Messages.getString("MainView.OK"),  //$NON-NLS-1$ //$NON-NLS-2$
        		Messages.getString("MainView.Cancel"), "", window); //$NON-NLS-1$ //$NON-NLS-2$
        if (alertCode == NSAlertPanel.AlertDefaultReturn)
            return true;
        return false;
    }
    
	/**
	 * Tags 0 to 6 use their stored flag, and any larger tag falls back to menusEnabled. For
	 * example, tag 4 reads the duplicate flag, while tag 9 reads menusEnabled.
	 */
	public boolean validateMenuItem(_NSObsoleteMenuItemProtocol item) 
	{
		if (item.tag() < menuTagsEnabled.length)
		{
			return menuTagsEnabled[item.tag()];
		}
		return menusEnabled;
	}

	public void setMenusEnabled(boolean menusEnabled) 
	{
		this.menusEnabled = menusEnabled;
	}

    public void showDestinationSetFailedDialog()
	{ 
        ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlertSheet("", Messages.getString("MainView.33"),   //$NON-NLS-1$ //$NON-NLS-2$
                Messages.getString("MainView.OK"), "", "", window); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Maps the alert result to 0 for Yes (default), 1 for the alternate button and 2 for the other
	 * button. Any unmatched code keeps the initial value of 1.
	 */
	public synchronized int showDefaultSelectedDialog(
				Volume selectedVolume) 
    {
        String message = MessageFormat.format(Messages.getString("MainView.37"), new Object[] {selectedVolume.getVolumeName()}); //$NON-NLS-1$
        int alertCode = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runAlertSheet(
    		Messages.getString("MainView.38"),  //$NON-NLS-1$
            message,
            Messages.getString("MainView.Yes"), Messages.getString("MainView.DontSelect"), Messages.getString("MainView.LetMeSelect"), window); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        int returnCode = 1;

        switch(alertCode)
        {
        case NSAlertPanel.AlertOtherReturn:
			returnCode = 2;
            break;
        case NSAlertPanel.AlertAlternateReturn:
            returnCode = 1;
            break;
        case NSAlertPanel.AlertDefaultReturn:
            returnCode = 0;
            break;
        }
        return returnCode;
    }
	public boolean isVisible() 
	{
		return visible;
	}
	
	/**
	 * The pass-phrase sheets, rename sheet and script selector all run attached to this window and
	 * return their own result codes or objects.
	 */
	public int showPassPhraseEntrySheet()
	{
		return passPhraseEntrySheet.show(window);
	}
	public int showSinglePassPhraseEntrySheet(String hint)
	{
	    // The hint must be set before the sheet is shown so that the sheet displays it.
	    singlePassPhraseEntrySheet.setHint(hint);
		return singlePassPhraseEntrySheet.show(window);
	}

    public int showRenameSetDialog()
    {
        return renameSetView.show(window);
    }

	public Script showScriptSelectorDialog(Script editScript) {
		return scriptSelectorView.show(window, editScript);
	}
	
	public void showDestinationDoesntExistDialog(String destinationFolderPath) 
	{
		String alertString = MessageFormat.format(Messages.getString("MainView.53"), new Object []{destinationFolderPath});  //$NON-NLS-1$
        ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlertSheet("", alertString,  //$NON-NLS-1$
			"OK", "", "", window); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	public void showDestinationNotDirectoryDialog(String destinationFolderPath) 
	{
		String alertString = MessageFormat.format(Messages.getString("MainView.57"), new Object []{destinationFolderPath}); //$NON-NLS-1$
        ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlertSheet("", alertString,  //$NON-NLS-1$
			"OK", "", "", window); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

    /**
     * Every element of notMountable must be a Volume, because each one is cast. The names are
     * joined one per line between two fixed localized texts, and an empty vector gives just those
     * two texts. Cancel is the default button and returns false; Continue or any other code
     * returns true.
     */
    public boolean showNotMountableDialog(Vector notMountable)
    {
        String needsKeychain = Messages.getString("MainView.SelectedVolumesDoNotHaveKeychainEntries"); //$NON-NLS-1$
        Iterator nmIterator = notMountable.iterator();
        while(nmIterator.hasNext())
        {
            Volume curNM = (Volume) nmIterator.next();
            needsKeychain = needsKeychain + curNM.getVolumeName() + "\n"; //$NON-NLS-1$
        }
        needsKeychain += Messages.getString("MainView.MustMakeSureVolumesHaveKeyChainEntries"); //$NON-NLS-1$
        int alertCode = 
        ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runAlertSheet(Messages.getString("MainView.KeyChainEntriesNeeded"), needsKeychain,  //$NON-NLS-1$
                Messages.getString("MainView.Cancel"), Messages.getString("MainView.Continue"), "", window); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The default button is Cancel
        if (alertCode == NSAlertPanel.AlertDefaultReturn)
            return false;
        return true;
    }

	public void showBackupCompletedSuccessfullyDialog(
			BackupCompletedSuccessfullyMessage message) {
		String dispMessage;
		// Bytes are divided by 1048576 to get megabytes. Any nonzero amount under 0.1 is raised to
		// 0.1, while zero stays zero. For example, 20000 bytes gives about 0.019, which is
		// reported as 0.1.
		double mbCopied = (message.getBytesCopied() / (double)(1024*1024));
		
		if (mbCopied > 0 && mbCopied < 0.1)
			mbCopied = 0.1;
		
		// The format arguments in order are set name, completion time, files copied, megabytes and
		// files selected.
		dispMessage = java.text.MessageFormat.format(Messages.getString("MainView.CompletedMessage"),  //$NON-NLS-1$
                        message.getCompletedSet().getName(), message.getCompletedTime(),
                        new Long(message.getFilesCopied()), new Double(mbCopied), new Long(message.getFilesSelected()));
 
	    ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runAlertSheet(Messages.getString("MainView.BackupCompletedSuccessfullyTitle"), //$NON-NLS-1$
	            dispMessage,"OK", "", "", window);	     //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The title is chosen in this order: an aborted run picks by whether there were errors; a
	 * failed run uses the failure reason text when present, otherwise a generic failed title; any
	 * other run gets a completed-with-errors title.
	 */
	public void showBackupCompletedWithErrorsDialog(
			BackupCompletedWithErrorsMessage message) {
		
	    String title;
	    if (message.wasAborted())
	    {
	    	if (message.getNumberOfErrors() > 0)
	    		title = Messages.getString("MainView.67"); //$NON-NLS-1$
	    	else
	    		title = Messages.getString("MainView.68"); //$NON-NLS-1$
	    }
	    else if (message.failed())
	    	{
				OperationFailureReason reason = message.getReason();
				if(reason != null && reason.getReason() != null)
	    		title = reason.getReason();
	    else
	    			title = Messages.getString("MainView.BackupFailedTitle"); //$NON-NLS-1$
	}
	    else
	    	title = Messages.getString("MainView.69"); //$NON-NLS-1$
		String dispMessage;
		double mbCopied = (message.getBytesCopied() / (double)(1024*1024));
		
		if (mbCopied > 0 && mbCopied < 0.1)
			mbCopied = 0.1;
		// A failed run adds the reason text as the sixth format argument, or an empty string when
		// there is no reason, after the error count.
		if (message.failed())
		{
			OperationFailureReason reason = message.getReason();
			
			String reasonMsg = ""; //$NON-NLS-1$
			if(reason != null && reason.getReason() != null)
				reasonMsg = reason.getReason();
			dispMessage = java.text.MessageFormat.format(Messages.getString("MainView.BackupFailedMessage"),  //$NON-NLS-1$
			                        message.getCompletedSet().getName(), message.getCompletedTime(),
			                        new Long(message.getFilesCopied()), new Double(mbCopied), 
			                        new Integer(message.getNumberOfErrors()), reasonMsg);			
		}
		else
		{
			dispMessage = java.text.MessageFormat.format(Messages.getString("MainView.BackupFinishedWithErrorsMessage"),  //$NON-NLS-1$
			                            message.getCompletedSet().getName(), message.getCompletedTime(),
			                            new Long(message.getFilesCopied()),new Double(mbCopied), 
			                            new Integer(message.getNumberOfErrors()));
		}

	    ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlertSheet(title, //$NON-NLS-1$
	            dispMessage,"OK", "", "", window);	     //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Unlike the backup message, the restore message has no set name: its arguments are time,
	 * files selected, files copied and megabytes.
	 */
	public void showRestoreCompletedSuccessfullyDialog(
			RestoreCompletedSuccessfullyMessage message) {
		String dispMessage;
		double mbCopied = (message.getBytesCopied() / (double)(1024*1024));
		
		if (mbCopied > 0 && mbCopied < 0.1)
			mbCopied = 0.1;
		
		dispMessage = java.text.MessageFormat.format(Messages.getString("MainView.80"),  //$NON-NLS-1$
                        message.getCompletedTime(),
                        new Long(message.getFilesSelected()), new Long(message.getFilesCopied()), new Double(mbCopied));
 
	    ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runAlertSheet(Messages.getString("MainView.RestoreCompletedSuccessfullyTitle"), //$NON-NLS-1$
	            dispMessage,"OK", "", "", window);	     //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void showRestoreCompletedWithErrorsDialog(
			RestoreCompletedWithErrorsMessage message) {
	
	    // An aborted restore picks a failed or stopped title by its error count; a finished
	    // restore gets a fixed title.
	    String title;
	    if (message.wasAborted())
	    {
	    	if (message.getNumberOfErrors() > 0)
	    		title = Messages.getString("MainView.RestoreFailedTitle"); //$NON-NLS-1$
	    	else
	    		title = Messages.getString("MainView.RestoreStoppedTitle"); //$NON-NLS-1$
	    }
	    else
	    	title = "Restore Completed With Errors"; //$NON-NLS-1$
		String dispMessage;
		double mbCopied = (message.getBytesCopied() / (double)(1024*1024));
		
		if (mbCopied > 0 && mbCopied < 0.1)
			mbCopied = 0.1;
		dispMessage = java.text.MessageFormat.format(Messages.getString("MainView.RestoreFinishedMessage"),  //$NON-NLS-1$
	                            message.getCompletedTime(),
	                            new Long(message.getFilesCopied()),new Double(mbCopied), 
	                            new Integer(message.getNumberOfErrors()));

	    ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlertSheet(title, //$NON-NLS-1$
	            dispMessage,"", "", "", window);	     //$NON-NLS-1$ //$NON-NLS-2$
	}

    /**
     * The arguments in order are set name, time, files selected, files copied and megabytes; the
     * sheet is shown with blank button titles.
     */
    public void showSynchronizationCompletedSuccessfullyDialog(SynchronizationCompletedSuccessfullyMessage message)
    {
        String dispMessage;
        double mbCopied = (message.getBytesCopied() / (double)(1024*1024));

        if (mbCopied > 0 && mbCopied < 0.1)
            mbCopied = 0.1;

        dispMessage = MessageFormat.format(Messages.getString("MainView.syncCompletedSuccessMsg"),
                          message.getCompletedSet().getName(), message.getCompletedTime(), 
                          new Long(message.getFilesSelected()), new Long(message.getFilesCopied()), new Double(mbCopied));
        ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runAlertSheet(Messages.getString("MainView.syncCompletedSuccessTitle"), //$NON-NLS-1$
                dispMessage,"", "", "", window);         //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void showSynchronizationCompletedWithErrorsDialog(SynchronizationCompletedWithErrorsMessage message)
    {
        String title;
        // For a sync that was not aborted, the errors title is used only when there are errors and
        // no conflicts. Any conflicts, or zero errors, give the conflicts title. For example, 3
        // errors with 2 conflicts gives the conflicts title.
        if (message.wasAborted())
        {
            if (message.getNumberOfErrors() > 0)
                title = Messages.getString("MainView.SyncFailedWithErrors"); //$NON-NLS-1$
            else
                title = Messages.getString("MainView.SyncStopped"); //$NON-NLS-1$
        }
        else
            if (message.getNumberOfErrors() > 0 && message.getNumberOfConflicts() == 0)
                title = Messages.getString("MainView.SyncCompletedWithErrors");                
            else
                title = Messages.getString("MainView.SyncCompletedWithConflicts");
        String dispMessage;
        double mbCopied = (message.getBytesCopied() / (double)(1024*1024));

        if (mbCopied > 0 && mbCopied < 0.1)
            mbCopied = 0.1;
        // Both the error count and the conflict count go into the message, as the fifth and sixth
        // arguments.
        dispMessage = MessageFormat.format(Messages.getString("MainView.SyncCompletedWithErrorsMessage"),
                          message.getCompletedSet().getName(), message.getCompletedTime(), 
                          new Long(message.getFilesCopied()), new Double(mbCopied), 
                          new Integer(message.getNumberOfErrors()), new Integer(message.getNumberOfConflicts()));

        ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlertSheet(title, //$NON-NLS-1$
                dispMessage,"", "", "", window);         //$NON-NLS-1$ //$NON-NLS-2$
    }
    /**
     * Returns true only for the default Yes button; every other result, including the don't-check
     * button, returns false.
     */
    public synchronized boolean showShouldCheckForUpdatesDialog()
    {
    	String message = MessageFormat.format(Messages.getString("MainView.ConfirmCheckForNewVersionsMessage"), new Object []{VendorProperties.getAppTitle()}); //$NON-NLS-1$
    	int result = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runInformationalAlertSheet("",  //$NON-NLS-1$
    		message, Messages.getString("MainView.Yes"), "", Messages.getString("MainView.DontCheckForUpdates"), window); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    	String checkForUpdatesValue;
    	switch (result)
    	{
    	case NSAlertPanel.AlertDefaultReturn:
    		checkForUpdatesValue = "Y"; //$NON-NLS-1$
    		return true;
    	default:
    		checkForUpdatesValue = "N"; //$NON-NLS-1$
    	return false;
    }
    }
    
    /**
     * When autoCheck is false, the alternate button title is empty, so the don't-check choice is
     * offered only for automatic checks.
     */
    public synchronized void showUpgradeAvailableDialog(boolean autoCheck)
    {
    	String autoCheckButtonStr = ""; //$NON-NLS-1$
    	if (autoCheck)
    		autoCheckButtonStr = Messages.getString("MainView.DontCheckForUpdates");	 //$NON-NLS-1$
    	String upgradeAvailableStr = MessageFormat.format(Messages.getString("MainView.UpgradeAvailableMsg"), new Object []{VendorProperties.getAppNameString()}); //$NON-NLS-1$
    	int result = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runInformationalAlertSheet(
    		Messages.getString("MainView.UpgradeAvailable"),  //$NON-NLS-1$
    		upgradeAvailableStr, 
    		Messages.getString("MainView.Yes"), autoCheckButtonStr, Messages.getString("MainView.Later"), window); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    	switch (result)
    	{
    	// Turns off the at-launch update check and saves the preferences while running temporarily
    	// as system administrator. A save failure from an IOException is only logged.
    	case NSAlertPanel.AlertAlternateReturn:
    			// "Don't check for updates" - turn off the check at launch
    			IndelibleClientPreferences.getProperties().setProperty("com.qualatia.indelible.client.CheckForUpdatesAtLaunch", "N"); //$NON-NLS-1$ //$NON-NLS-2$
    			UISecurityManager.getSecurityManager().temporarilyRunAsSystemAdmin();
    			try 
    			{
    				IndelibleClientPreferences.storeProperties();
    			} 
	    		catch (IOException e) 
	    		{
					Logger exceptionLogger = Logger.getLogger(getClass());
					exceptionLogger.error("Caught exception IOException", e); //$NON-NLS-1$
	    		}
    			UISecurityManager.getSecurityManager().endTemporaryRun();
    			break;
    	// Yes opens the vendor's update URL in the system browser; a malformed URL is logged and
    	// nothing is opened. The Later button falls through to default and does nothing.
    	case NSAlertPanel.AlertDefaultReturn:
    			try 
    			{
					SystemInfo.getSystemInfo().openUrl(VendorProperties.getUpdateURL());
				} 
    			catch (MalformedURLException e) 
				{
					Logger exceptionLogger = Logger.getLogger(getClass());
					exceptionLogger.error("Caught exception MalformedURLException", e); //$NON-NLS-1$
				}
    			break;
		default:
    			break;
    	}
    }
    
    public synchronized void showNoUpgradeAvailableDialog()
    {
    	((CocoaMVCFactory)MVCFactory.getMVCFactory()).runInformationalAlertSheet(
    		Messages.getString("MainView.NoUpgradeAvailableTitle"),  //$NON-NLS-1$
    		Messages.getString("MainView.SoftwareUpToDateMsg"), "", "", "", window); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
    
    /**
     * Shows the progress sheet for the update check and returns its result code.
     */
    public synchronized int showCheckingUpgradeAvailable()
    {
    	return checkingForUpgradeAvailabilityView.showSheet(window);
    }
    
    public void showConnectionLostWithExecutorDialog()
    {
    	String dispMessage;
    	
    	dispMessage = MessageFormat.format(Messages.getString("MainView.executorConnectionLostMsg"), new Object []{VendorProperties.getAppTitle()}); //$NON-NLS-1$
        // Uses the factory cached in awakeFromNib instead of fetching it again, so it needs
        // awakeFromNib to have run.
        uiFactory.runCriticalAlertSheet(Messages.getString("MainView.executorConnectionLostTitle"), //$NON-NLS-1$
                    dispMessage,"", "", "", window);         //$NON-NLS-1$ //$NON-NLS-2$
    }

	public void setUpdateManager(DataBackupUpdateManager newUpdateManager) 
	{
		checkingForUpgradeAvailabilityView.setUpdateManager(newUpdateManager);
	}

	/**
	 * Returns the raw NSAlertPanel code, Yes as default or No as other, so the caller must compare
	 * it against NSAlertPanel constants.
	 */
	public int showEditOrNewCustomSetDialog() 
{
        int returnCode = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).
            runCriticalAlertSheet("", Messages.getString("MainView.EditOrNewCustomSet"),  //$NON-NLS-1$ //$NON-NLS-2$
                Messages.getString("MainView.Yes"), "",  Messages.getString("MainView.No"), window); //$NON-NLS-1$ //$NON-NLS-2$
        return returnCode;
	}

	/**
	 * When the set can be saved, Save, Cancel and Discard map to kSave, kCancel and kDiscard.
	 * Otherwise the default title is null, leaving only Cancel and Discard. Any unmatched code
	 * returns -1.
	 */
	public int showShouldSaveDialog(boolean saveable) 
	{
		if (saveable)
		{
			int rc = uiFactory.
			runWarningAlertSheet(Messages.getString("MainView.SaveChangesTitle"), Messages.getString("MainView.SaveChangesText"), Messages.getString("MainView.Save"), Messages.getString("MainView.Cancel"), Messages.getString("MainView.Discard"), window);  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		    switch (rc)
		    {
		    case NSAlertPanel.AlertDefaultReturn:
		    	return MainViewIF.kSave;
		    case NSAlertPanel.AlertOtherReturn:
		    	return MainViewIF.kDiscard;
		    case NSAlertPanel.AlertAlternateReturn:
		    	return MainViewIF.kCancel;
		    }
		}
		else
		{
			int rc = uiFactory.
			runWarningAlertSheet(Messages.getString("MainView.DiscardChangesTitle"), Messages.getString("MainView.DiscardChangesText"), null, Messages.getString("MainView.Cancel"), Messages.getString("MainView.Discard"), window);  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		    switch (rc)
		    {
		    case NSAlertPanel.AlertOtherReturn:
		    	return MainViewIF.kDiscard;
		    case NSAlertPanel.AlertAlternateReturn:
		    	return MainViewIF.kCancel;
		    }
		}
		return -1;
	}

	/**
	 * Split-view constraints keep the divider at least 140 from each side. For example, a 600-wide
	 * split view allows positions from 140 to 460.
	 */
	public float splitViewConstrainMinSplitPosition(NSSplitView sender, float proposedMin, int offset) 
	{
		return 140.0f;
	}

	public float splitViewConstrainMaxSplitPosition(NSSplitView sender, float proposedMax, int offset) 
	{
		return sender.frame().width() - 140;
	}

	public void setExecutingSetName(String executingSetName) 
	{
		executingSetNameDisplay.setStringValue(executingSetName);	
	}

	/**
	 * Hides the executing-set box through its ViewHider instead of removing it, so the window size
	 * is unchanged.
	 */
	public void showExecutingSetDisplay(boolean show) 
	{
		executingSetDisplayBoxHider.setHidden(!show);
	}
	
	public void enableShowExecutingSetButton(boolean enable)
	{
		showExecutingSetButton.setEnabled(enable);
	}
	
	public void showExecutingSetButtonPressed(Object sender)
	{
		controller.showExecutingSetPressed();
	}

	/**
	 * Only the default Yes button returns true; No, the other button and any unexpected code
	 * return false.
	 */
	public boolean showCurrentSetRunningOrQueued() 
	{
		int result = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runInformationalAlertSheet(
				Messages.getString("MainView.AlreadyRunningTitle"),  //$NON-NLS-1$
				Messages.getString("MainView.AlreadyRunningText"),  //$NON-NLS-1$
				Messages.getString("MainView.Yes"), Messages.getString("MainView.No"), "",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
				window);
		switch (result)
		{
		case NSAlertPanel.AlertOtherReturn:
			return false;
		case NSAlertPanel.AlertAlternateReturn:
			return false;
		case NSAlertPanel.AlertDefaultReturn:
			return true;
		}
		return false;
	}

	/**
	 * Same mapping as above: only Yes returns true.
	 */
	public boolean shouldQueueJob() 
	{
		int result = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runInformationalAlertSheet(
				Messages.getString("MainView.AnotherJobRunningTitle"),  //$NON-NLS-1$
				Messages.getString("MainView.AnotherJobRunningText"),  //$NON-NLS-1$
				Messages.getString("MainView.Yes"), Messages.getString("MainView.No"), "",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
				window);
		switch (result)
		{
		case NSAlertPanel.AlertOtherReturn:
			return false;
		case NSAlertPanel.AlertAlternateReturn:
			return false;
		case NSAlertPanel.AlertDefaultReturn:
			return true;
		}
		return false;
	}
	
	/**
	 * The force-new-baseline button is hidden rather than disabled when not allowed; its checked
	 * state is read separately by getForceNewBaseLineSelected.
	 */
	public void enableForceNewBaseLine(boolean enable)
	{
		forceNewBaseLineButtonHider.setHidden(!enable);
	}
	
	/**
	 * Both checkbox getters treat state 1 as checked and any other state as unchecked.
	 */
	public boolean getForceNewBaseLineSelected()
	{
		return forceNewBaseLineButton.state() == 1 ? true : false;
	}
	
	public boolean getIgnoreFastStartInfoSelected()
	{
		return ignoreFastStartInfoButton.state() == 1 ? true : false;
	}
	
	public void setForceNewBaseLineSelected(boolean selected) 
	{
		if(selected)
			forceNewBaseLineButton.setState(1);
		else
			forceNewBaseLineButton.setState(0);
		
	}

	public void setIgnoreFastStartInfoSelected(boolean selected) 
	{
		if(selected)
			ignoreFastStartInfoButton.setState(1);
		else
			ignoreFastStartInfoButton.setState(0);
		
	}
	public void ignoreFastStartInfoPressed(Object sender)
	{
		controller.ignoreFastStartInfoPressed();
	}
	
	public void forceNewBaseLinePressed(Object sender)
	{
		controller.forceNewBaseLinePressed();
	}

	/**
	 * The predefined-set selector sheet runs attached to this window, and its boolean result is
	 * returned as is.
	 */
	public boolean showAddPredefinedSetsDialog()
	{
		return ((CocoaMVCFactory)MVCFactory.getMVCFactory()).showPredefinedSetSelectorSheet(window);	
	}

	public void addPredefinedSetPressed(Object sender)
	{
		controller.addPredefinedSetPressed();
	}
	
	/**
	 * Save maps to kSaveSet, Cancel to kAbort and the run-without-saving button to
	 * kRunWithoutSaving. Any unexpected code is treated as kAbort, so nothing runs.
	 */
	public int shouldSaveBeforeRunning()
	{
		int result = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runInformationalAlertSheet(
				Messages.getString("MainView.SaveSetBeforeRunningTitle"),  //$NON-NLS-1$
				Messages.getString("MainView.SaveSetBeforeRunningMsg"),  //$NON-NLS-1$
				Messages.getString("MainView.Save"), Messages.getString("MainView.Cancel"), Messages.getString("MainView.RunWithoutSaving"),  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
				window);
		switch (result)
		{
		case NSAlertPanel.AlertOtherReturn:
			return MainViewIF.kRunWithoutSaving;
		case NSAlertPanel.AlertAlternateReturn:
			return MainViewIF.kAbort;
		case NSAlertPanel.AlertDefaultReturn:
			return MainViewIF.kSaveSet;
		}
		return MainViewIF.kAbort;
	}
	
}
