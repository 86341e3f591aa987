/*
 * Implements the main window of the Cocoa client as a thin layer between a MainNativeView and a
 * MainViewController. The constructor creates the controller and links it back to this view, so
 * native button and menu handlers can forward straight to it. awakeFromNib then registers with the
 * CocoaMVCFactory and collects the sheet and sub-view objects from the native view. setModel
 * depends on those objects, so it must come after awakeFromNib. The dialog methods run alert
 * sheets through the factory and turn the raw alert codes into booleans or ints for the
 * controller. File menu enablement lives in a flag array that isFileMenuItemValid answers from.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.databackup.BackupStatusViewIF;
import com.qualatia.indelible.client.databackup.DataBackupUpdateManager;
import com.qualatia.indelible.client.databackup.MVCFactory;
import com.qualatia.indelible.client.databackup.MainViewController;
import com.qualatia.indelible.client.databackup.MainViewIF;
import com.qualatia.indelible.client.databackup.MainViewModel;
import com.qualatia.indelible.client.databackup.UISecurityManager;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.CocoaNativeObjectBase;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.MainNativeView;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.SaveBackupSetSheetNativeView;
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

public class MainView implements MainViewIF 
{

    public BackupStatusViewIF backupStatus;
    /**
     * These sheet and sub-view fields stay null until awakeFromNib pulls them from the native
     * view; setModel and the show methods dereference them, so they can only work after that call.
     */
    public PassPhraseEntrySheetView passPhraseEntrySheet;
    public SinglePassPhraseEntrySheetView singlePassPhraseEntrySheet;
    public SaveBackupSetSheetView saveBackupSetSheetView;
    public ScriptSelectorView scriptSelectorView;
    public DefaultDestinationSelectorView defaultDestinationSelectorView;
    public CheckingForUpgradeAvailabilityView checkingForUpgradeAvailabilityView;
    public RenameSetView renameSetView;
    public AboutBoxView aboutBoxView;
    public OperationSetView operationSetView;
    
    /**
     * model is set by setModel and uiFactory by awakeFromNib, while controller is created in the
     * constructor; until setModel runs, the controller has no model.
     */
    MainViewModel model;
    CocoaMVCFactory uiFactory;
    MainViewController controller; 
    
    boolean optionsDisplayed;
    boolean statusDisplayed;
    /**
     * Records the last value passed to showWindow and is returned by isVisible; it does not query
     * the native window.
     */
    boolean visible = false;
    /**
     * Stored by setMenusEnabled and returned by areMenusEnabled; nothing in this class changes its
     * behaviour based on it.
     */
    boolean menusEnabled;
    
    /**
     * Written by sheetDidEnd with whatever code the native sheet reports.
     */
    int destNotEmptyReturnCode;
    int customSetNum;
    Logger logger;
    
    /**
     * Each tag is an index into menuTagsEnabled; kNumMenuTags is that array's length, so any new
     * tag must be numbered below it. Tag 0 has no enable setter here and stays true.
     */
    private static final int kDefaultMenuTag = 0;
    private static final int kNewMenuTag = 1;
    private static final int kSaveMenuTag = 2;
    private static final int kSaveAsMenuTag = 3;
    private static final int kDuplicateMenuTag = 4;
    private static final int kRenameMenuTag = 5;
    private static final int kDeleteMenuTag = 6;
    private static final int kNumMenuTags = 7;
    
    /**
     * Holds one enabled flag per File menu tag, read back by isFileMenuItemValid.
     */
    private boolean [] menuTagsEnabled;
    private MainNativeView nativeView;
    
    public MainView(MainNativeView nativeView) 
    {
        this.nativeView = nativeView;
        logger = Logger.getLogger(getClass());
        // The controller is created and linked to this view before anything else, so event
        // handlers can forward to it even before a model is set.
        this.controller = new MainViewController();
        controller.setView(this);
        optionsDisplayed = false;
        statusDisplayed = false;
        // Java boolean arrays start out false, so without this loop every File menu item would
        // report as disabled until each enable method had been called.
        menuTagsEnabled = new boolean[kNumMenuTags];
        for (int curMenuTagNum = 0; curMenuTagNum < kNumMenuTags; curMenuTagNum++)
        {
            menuTagsEnabled[curMenuTagNum] = true;
        }
   }
    
    /*************************************************************************
      Event Handlers
     *************************************************************************/
    public synchronized void awakeFromNib()
    {
        // The cast assumes the factory installed for the application is a CocoaMVCFactory; any
        // other factory type throws ClassCastException here.
        uiFactory = (CocoaMVCFactory) MVCFactory.getMVCFactory();
        uiFactory.registerMainScreen(this);
        
        // operationSetView is fetched first because setModel hands it the operation-set model.
        operationSetView = nativeView.getOperationSetNativeView().getOperationSetView();

        nativeView.setTitle(VendorProperties.getAppTitle());
        // The executing-set area starts hidden; later calls to showExecutingSetDisplay show it
        // again.
        this.showExecutingSetDisplay(false);
        
        // Each menu title is a localized pattern with the app title as its only format argument,
        // so a pattern such as "About {0}" with title "Backup" becomes "About Backup".
        String aboutMenuItemTitleString = MessageFormat.format(Messages.getString("MainView.AboutMenuItemTitle"), VendorProperties.getAppTitle());
        nativeView.setAboutMenuTitle(aboutMenuItemTitleString);
        String hideMenuItemTitleString = MessageFormat.format(Messages.getString("MainView.HideMenuItemTitle"), VendorProperties.getAppTitle());
        nativeView.setHideMenuItemTitle(hideMenuItemTitleString);
        String quitMenuItemTitleString = MessageFormat.format(Messages.getString("MainView.QuitMenuItemTitle"), VendorProperties.getAppTitle());
        nativeView.setQuitMenuItemTitle(quitMenuItemTitleString);
        String helpMenuItemTitleString = MessageFormat.format(Messages.getString("MainView.HelpMenuItemTitle"), VendorProperties.getAppTitle());
        nativeView.setHelpMenuItemTitle(helpMenuItemTitleString);
        
        // The remaining sheets are resolved from their native wrappers here, once. Later show
        // methods use these cached fields, except getBackupSetName, which looks its sheet up
        // again.
        saveBackupSetSheetView = nativeView.getSaveBackupSetSheetNativeView().getSaveBackupSetSheetView();
        renameSetView = nativeView.getRenameSetNativeView().getRenameSetView();
        defaultDestinationSelectorView = nativeView.getDefaultDestinationSelectorNativeView().getDefaultDestinationSelectorView();
        passPhraseEntrySheet = nativeView.getPassPhraseEntrySheetNativeView().getPassPhraseEntrySheet();
        singlePassPhraseEntrySheet = nativeView.getSinglePassPhraseEntryNativeSheet().getSinglePassPhraseEntrySheet();
        aboutBoxView = nativeView.getAboutBoxNativeView().getAboutBoxView();
        scriptSelectorView = nativeView.getScriptSelectorNativeView().getScriptSelectorView();
        checkingForUpgradeAvailabilityView = nativeView.getUpgradeAvailabilityNativeView().getCheckingForUpgradeAvailabilityView();
    }
    
    public void quickBackupSelected()  
    {
        // A quick-backup selection is handled by the controller exactly like a selection in the
        // backup sets list.
        controller.backupSetsListItemSelected();
    }
       
	public void destinationSelectPressed()
    {
    }
    
    public void newSetPressed()  
    {
        controller.newSetPressed();
    }
    
    public void saveSetPressed()  
    {
        controller.saveSetPressed();
    }
    
    public void saveAsMenuItemSelected()  
    {
        controller.saveAsMenuItemSelected();
    }
    
    public void deleteSetPressed()  
    {
        controller.deleteSetPressed();
    }
    
    public void renameSetPressed()  
    {
        controller.renameSetPressed();
    }
    
    public void duplicateSetPressed()  
    {
        controller.duplicateSetPressed();
    }
    
    public void schedulePressed()  
    {
        // Only this handler catches Throwable. A failure inside the controller's scheduling is
        // logged here and does not propagate back to the caller of this handler.
        try 
        {
            controller.scheduleButtonPressed();
        } 
        catch (Throwable t) 
        {
            logger.error("Caught throwable in scheduleButton_actionPerformed", t);
        }
    }
    
    public void showBackupOptionsPressed()  
    {
        controller.showBackupOptionsButton_actionPerformed();
    }

    
    public void setBackupOptionButtonSelected(boolean select)
    {
        nativeView.setBackupOptionButtonSelected(select);
    }
    
    public boolean isBackupOptionsButtonSelected()
    {
                return nativeView.isBackupOptionsButtonSelected();
    }
    
    public void setBackupOptionsLabelText(String newLabelText)
    {
                nativeView.setBackupOptionsLabel(newLabelText);
    }
    
    /**
     * Synchronized like awakeFromNib, so showing or hiding the options cannot overlap with the
     * view's initial setup.
     */
    public synchronized void showBackupOptions(boolean show)
    {
                nativeView.showBackupOptions(show);
    }
    
    public void showStatusWindow(boolean show)
    {
                nativeView.showStatusWindow(show);
    }
    
    public void startNowPressed() 
    {
        controller.goButtonPressed();
    }
    
    public void restoreMenuItemSelected()  
    {
        controller.restoreMenuItemSelected();
    }
    
    public void manageBackupSetsMenuItemSelected()  
    {
        controller.manageBackupSetsMenuItemSelected();
    }
    
    public void manageVersionsMenuItemSelected()  
    {
        controller.manageVersionsMenuItemSelected();
    }
    
    public void setDefaultDestinationMenuItemSelected()
    {
        controller.setDefaultDestinationMenuItemSelected();
    }
    
    public void scheduleViewMenuItemSelected()
    {
        controller.scheduleViewMenuItemSelected();
    }
    
    public void logFileViewMenuItemSelected()
    {
        logger.debug(Messages.getString("MainView.0"));
        controller.logFileViewMenuItemSelected();
    }

    public void helpMenuItemSelected()
    {
        // Help goes straight to the factory rather than through the controller.
        uiFactory.showHelpView(true);
    }
    
    public void preferencesMenuItemSelected()
    {
        controller.preferencesMenuItemSelected();
    }
    
    public void updateMenuItemSelected()
    {
        controller.updateMenuItemSelected();
    }

    public void showWindow(boolean show)
    {
        // When showing, the native window and the visible flag are updated before
        // controller.show(), so the controller already sees isVisible() return true. Hiding does
        // not notify the controller.
        if (show)
        {
            nativeView.showWindow(true);
            visible = true;
            controller.show();
        }
        else
        {
            nativeView.showWindow(false);
            visible = false;
        }        
    }

    public void setModel(MainViewModel newModel)
    {
        logger.debug("Setting main view model in MainView");
        this.model = newModel;
    	// A null newModel, or a call made before awakeFromNib, fails here with a
    	// NullPointerException because operationSetView and the model are dereferenced.
    	operationSetView.setModel(model.getOperationSetModel());
        logger.debug("Setting source model");
        passPhraseEntrySheet.setModel(model.getPassPhraseEntryModel());
        logger.debug("setting single pass phrase entry model");
        singlePassPhraseEntrySheet.setModel(model.getSinglePassPhraseEntryModel());
        renameSetView.setModel(model.getRenameSetModel());
        logger.debug("Setting model for controller");
        // The controller gets the model only after the sub-views have theirs, so anything the
        // controller triggers can rely on those sub-view models being set.
        controller.setModel(model);
        // Any executor status other than 0, including a negative value, shows the status window;
        // this reads the factory's display model, so uiFactory must already be set.
        logger.debug("Getting executor status");
        // Executor status 0 means no connection to the executor
        if (uiFactory.getBackupStatusDisplayModel().getExecutorStatus() == 0)
            showStatusWindow(false);
        else
            showStatusWindow(true);
        logger.debug("Setting about box model");
        aboutBoxView.setModel(model.getAboutBoxModel());
        logger.debug("Setting rule builder model");
        logger.debug("Setting default destination selector model");
        defaultDestinationSelectorView.setModel(model.getDefaultDestinationSelectorModel());
    }
    
    public void setOperationSetNames(String [] inNames, boolean [] scheduled)
    {
        // Both arrays are passed to the native view as given; this method does not compare their
        // lengths.
        nativeView.setOperationSetNames(inNames, scheduled);
    }
    
    

    public int getBackupSetSelectedIndex()
    {
        return nativeView.getBackupSetSelectedIndex();
    }
    
    public void setBackupListItemSelected(int selectedNum)
    {        
        nativeView.setBackupListItemSelected(selectedNum);
    }

	/**
	 * Returns false only when the alert code is -1; 0, 1 or any other code returns true. Compare
	 * showCheckDeleteSetDialog, where only 1 returns true.
	 */
	public boolean showDestinationNotEmptyDialog()
	{
        int returnCode = ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runCriticalAlertSheet("", Messages.getString("MainView.DestinationNotEmpty"), Messages.getString("MainView.OK"), "", Messages.getString("MainView.Cancel"), nativeView);                   //$NON-NLS-1$ //$NON-NLS-2$

        if (returnCode == -1)
            return false;
        return true;
	}
 
    public boolean showNoDefaultDriveDialog()
    {
        String message = MessageFormat.format(Messages.getString("MainView.CannotDetermineDefaultDest"), VendorProperties.getAppTitle());    //$NON-NLS-1$
        int returnCode = ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runCriticalAlertSheet("", message, Messages.getString("MainView.Yes"), "", Messages.getString("MainView.No"), nativeView);       //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Same mapping as showDestinationNotEmptyDialog: -1 gives false and every other alert code
        // gives true.
        if (returnCode == -1)
            return false;
        return true;
    }
	
    /**
     * The alert result is ignored, so this method only informs the user and returns nothing.
     */
    public void showPasswordDoesntMatchOld()
	{
        ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runCriticalAlertSheet(Messages.getString("MainView.PasswordsDontMatch"), Messages.getString("MainView.PasswordDoesntMatchPrevious"), "", "", "",nativeView);       //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
    
    public void showBackupScheduledDialog()
    {
        ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runInformationalAlertSheet(Messages.getString("MainView.BackupScheduledTitle"), Messages.getString("MainView.BackupScheduledOK") , Messages.getString("MainView.OK"), "","", //$NON-NLS-1$ //$NON-NLS-2$
                        nativeView);       
    }
    
    public void showSingleFilesNotAllowedForVersionedDialog()
    {
    	((CocoaMVCFactory) MVCFactory.getMVCFactory()).runCriticalAlertSheet("", Messages.getString("MainView.SingleFilesNotAllowedForVersionedMsg"), "", "", "",nativeView);       //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }


    public void sheetDidEnd(int returnCode)
    {
        // Only records the code; nothing in this class reads destNotEmptyReturnCode afterwards.
        destNotEmptyReturnCode = returnCode;
    }
    
    public void enableStartNowButton(boolean enable)
    {
        // The Start Now and Schedule controls are toggled on the native view directly. The
        // set-management enable methods below only flip flags that the menu validation reads.
        nativeView.enableStartNowButton(enable);
    }
    
    public void enableScheduleButton(boolean enable)
    {
        nativeView.enableScheduleButton(enable);
    }
    
    public void enableDuplicateSetButton(boolean enable)
    {
        // Only updates the flag; the menu reflects it the next time isFileMenuItemValid is asked
        // for this tag.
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

    public void aboutBoxMenuItemSelected()
    {
        // The about box is shown directly, without going through the controller.
        aboutBoxView.show();
    }
    
    public int showDefaultDestinationSelectorSheet()
    {
        // Returns the sheet's result unchanged, with the main native view as its parent window.
        return defaultDestinationSelectorView.showSheet(nativeView);
    }

	public String getBackupSetName(String inName, boolean isUserRequested)
	{
        // Looks up the save sheet through the native view on each call instead of using the
        // saveBackupSetSheetView field that awakeFromNib filled in.
        SaveBackupSetSheetNativeView sbssnv = nativeView.getSaveBackupSetSheetNativeView();
        SaveBackupSetSheetView sbssv = sbssnv.getSaveBackupSetSheetView();

        // The name returned by the sheet is passed straight back to the caller.
        return sbssv.getBackupSetName(nativeView, inName, isUserRequested);
	}

	public boolean showCheckDeleteSetDialog(String setName)
		{
		String message = MessageFormat.format(Messages.getString("MainView.ConfirmDeletion"), setName);	 //$NON-NLS-1$
		int alertCode = ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runAlertSheet(Messages.getString("MainView.ConfirmDeleteSavedSetTitle"), message, Messages.getString("MainView.OK"), Messages.getString("MainView.Cancel"), "", nativeView);             //$NON-NLS-1$ //$NON-NLS-2$
	
		// Only alert code 1 confirms the deletion; 0, -1 and any other code return false.
		if (alertCode == 1)
			return true;
	
		return false;
		}
        
    public boolean isFileMenuItemValid(int menuTagNum)
    {
        // Tags 0 to 6 return their stored flag and tags of 7 or above return true. A negative tag
        // passes this check and then makes the array access throw ArrayIndexOutOfBoundsException.
        if (menuTagNum < menuTagsEnabled.length)
            return menuTagsEnabled[menuTagNum];
        return true;
    }
    
    public void setMenusEnabled(boolean menusEnabled)
    {
        this.menusEnabled = menusEnabled;
    }
    
    public boolean areMenusEnabled()
    {
        return menusEnabled;
    }

	public void showDestinationSetFailedDialog()
		{
        ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runCriticalAlertSheet("", Messages.getString("MainView.33"), Messages.getString("MainView.OK"), "", "", null);
		}

	/**
	 * Translates the alert code into the controller's own numbering: 0 becomes 1, 1 becomes 0 and
	 * -1 becomes 2.
	 */
	public synchronized int showDefaultSelectedDialog(Volume selectedVolume)
	{
		// The volume name is the first format argument and the app title the second;
		// selectedVolume must not be null.
		String message = MessageFormat.format(Messages.getString("MainView.37"), selectedVolume.getVolumeName(), VendorProperties.getAppTitle()); //$NON-NLS-1$
        int alertCode = ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runAlertSheet(Messages.getString("MainView.38"), message, Messages.getString("MainView.Yes"), Messages.getString("MainView.DontSelect"), Messages.getString("MainView.LetMeSelect"), nativeView);      
        
        // Starting at 1 means an alert code outside 0, 1 and -1 gives the same result as code 0.
        int returnCode = 1;
        switch(alertCode)
        {
        case 0:
            returnCode = 1;
            break;
        case 1:
            returnCode = 0;
            break;
        case -1:
            returnCode = 2;
            break;
        }
        return returnCode;
	}

    public boolean isVisible()
    {
        return visible;
    }

    public int showPassPhraseEntrySheet()
    {
        return passPhraseEntrySheet.show(nativeView);
    }
    
    public int showSinglePassPhraseEntrySheet(String hint)
    {
        // The hint must be set before the sheet is shown so that it appears on it.
        singlePassPhraseEntrySheet.setHint(hint);
        return singlePassPhraseEntrySheet.showSheet(nativeView);
    }

    public int showRenameSetDialog()
    {
        return nativeView.showRenameSetDialog();
    }

    public Script showScriptSelectorDialog(Script editScript)
    {
        return scriptSelectorView.show(nativeView, editScript);
    }
    
    public void showDestinationDoesntExistDialog(String destinationFolderPath)
    {
        String alertString = MessageFormat.format(Messages.getString("MainView.53"), destinationFolderPath); //$NON-NLS-1$
        ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runCriticalAlertSheet("", alertString, "OK", "", "", nativeView); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
    }
    
    public void showDestinationNotDirectoryDialog(String destinationFolderPath)
    {
        String alertString = MessageFormat.format(Messages.getString("MainView.57"), destinationFolderPath); //$NON-NLS-1$
        ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runCriticalAlertSheet("", alertString, "OK", "", "", nativeView); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
    }
    
    /**
     * Returns false only when the alert code is 1; every other code lets the caller continue.
     */
    public boolean showNotMountableDialog(Vector notMountable)
    {
        String needsKeychain = Messages.getString("MainView.SelectedVolumesDoNotHaveKeychainEntries");
        // Each element is cast to Volume, so a vector holding any other type throws
        // ClassCastException. An empty vector leaves the header text followed directly by the
        // footer text.
        Iterator nmIterator = notMountable.iterator();
        while (nmIterator.hasNext())
        {
            Volume curNM = (Volume)nmIterator.next();
            // Names are appended straight after the header text with no separator of their own,
            // and each name is followed by a newline.
            needsKeychain += curNM.getVolumeName() + "\n";
        }
        needsKeychain += Messages.getString("MainView.MustMakeSureVolumesHaveKeyChainEntries");
        
        int alertCode = ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runAlertSheet(Messages.getString("MainView.KeyChainEntriesNeeded"), needsKeychain, Messages.getString("MainView.Cancel"), Messages.getString("MainView.Continue"), "", nativeView);      
        
        if (alertCode == 1)
            return false;
        return true;
    }
    
    public void showBackupCompletedSuccessfullyDialog(BackupCompletedSuccessfullyMessage message)
    {
        // Converts bytes to megabytes by dividing by 1048576. Any nonzero amount under 0.1 MB is
        // raised to 0.1, so 20,000 bytes (about 0.019 MB) reports as 0.1, while 0 bytes stays 0.0.
        double mbCopied = (double)message.getBytesCopied() / (double)(1024*1024);
        if (mbCopied > 0.0 && mbCopied < 0.1)
            mbCopied = 0.1;
        // Argument positions are set name {0}, completion time {1}, files copied {2}, megabytes
        // {3} and files selected {4}; the localized pattern decides which of them appear.
        String dispMessage = MessageFormat.format(Messages.getString("MainView.CompletedMessage"), message.getCompletedSet().getName(), message.getCompletedTime(), new Long(message.getFilesCopied()), new Double(mbCopied), new Long(message.getFilesSelected()) //$NON-NLS-1$
                        );
        ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runAlertSheet(Messages.getString("MainView.BackupCompletedSuccessfullyTitle"), dispMessage, "OK", "", "", nativeView);                                 //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    public void showBackupCompletedWithErrorsDialog(BackupCompletedWithErrorsMessage message)
    {
        String title;
        // An aborted run picks one of two titles depending on whether it had errors. A failed run
        // uses the reason text when present, falling back to the generic failed title. Any other
        // run gets the remaining title.
        if (message.wasAborted())
        {
            if (message.getNumberOfErrors() > 0)
                title = Messages.getString("MainView.67"); //$NON-NLS-1$
            else
                title = Messages.getString("MainView.68"); //$NON-NLS-1$
        }
        else
        {
            if (message.failed())
            {
                OperationFailureReason reason = message.getReason();
                // The reason's own text becomes the title only when both the reason object and its
                // text are non-null.
                if (reason != null && reason.getReason() != null)
                    title = reason.getReason(); 
                else
                    title = Messages.getString("MainView.BackupFailedTitle"); //$NON-NLS-1$
            }
            else
                title = Messages.getString("MainView.69"); //$NON-NLS-1$
        }
        
        // Same megabyte conversion and 0.1 floor as the successful-backup dialog.
        double mbCopied = (double)message.getBytesCopied() / (double)(1024*1024);
        if (mbCopied > 0.0 && mbCopied < 0.1)
            mbCopied = 0.1;
        String dispMessage;
        // A failed run adds the reason text as a sixth argument {5}, with an empty string when
        // there is none, so the pattern still formats. Otherwise only five arguments are supplied.
        if (message.failed())
        {
            OperationFailureReason reason = message.getReason();
            String reasonMsg = "";
            if (reason != null && reason.getReason() != null)
                reasonMsg = reason.getReason();
            dispMessage = MessageFormat.format(Messages.getString("MainView.BackupFailedMessage"), message.getCompletedSet().getName(), message.getCompletedTime(), new Long(message.getFilesCopied()), new Double(mbCopied), new Integer(message.getNumberOfErrors()), reasonMsg  //$NON-NLS-1$
                    );
        }
        else
        {
            dispMessage = MessageFormat.format(Messages.getString("MainView.BackupFinishedWithErrorsMessage"), message.getCompletedSet().getName(), message.getCompletedTime(), new Long(message.getFilesCopied()), new Double(mbCopied), new Integer(message.getNumberOfErrors()) //$NON-NLS-1$
                    );
        }
        ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runCriticalAlertSheet(title, dispMessage, "OK", "", "", nativeView);                                 //$NON-NLS-1$ //$NON-NLS-2$
       
    }

    public void showRestoreCompletedSuccessfullyDialog(RestoreCompletedSuccessfullyMessage message)
    {
        // Same megabyte conversion and 0.1 floor as the backup dialogs.
        double mbCopied = (double)message.getBytesCopied() / (double)(1024*1024);
        if (mbCopied > 0.0 && mbCopied < 0.1)
            mbCopied = 0.1;
        // Unlike the backup dialogs there is no set name: time is {0}, files selected {1}, files
        // copied {2} and megabytes {3}.
        String dispMessage = MessageFormat.format(Messages.getString("MainView.80"), message.getCompletedTime(), new Long(message.getFilesSelected()), new Long(message.getFilesCopied()), new Double(mbCopied)); //$NON-NLS-1$
        ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runAlertSheet(Messages.getString("MainView.RestoreCompletedSuccessfullyTitle"), dispMessage, "OK", "", "", nativeView);                                 //$NON-NLS-1$ //$NON-NLS-2$
    }
    public void showRestoreCompletedWithErrorsDialog(RestoreCompletedWithErrorsMessage message)
    {
        String title;
        // An aborted restore chooses between the failed and stopped titles by whether any errors
        // were counted. A restore that was not aborted gets a fixed title.
        if (message.wasAborted())
        {
            if (message.getNumberOfErrors() > 0)
                title = Messages.getString("MainView.RestoreFailedTitle"); //$NON-NLS-1$
            else
                title = Messages.getString("MainView.RestoreStoppedTitle"); //$NON-NLS-1$
        }
        else
            title = "Restore Completed With Errors";
        double mbCopied = (double)message.getBytesCopied() / (double)(1024*1024);
        if (mbCopied > 0.0 && mbCopied < 0.1)
            mbCopied = 0.1;
        // Arguments are time {0}, files copied {1}, megabytes {2} and error count {3}.
        String dispMessage = MessageFormat.format(Messages.getString("MainView.RestoreFinishedMessage"), message.getCompletedTime(), new Long(message.getFilesCopied()), new Double(mbCopied), new Integer(message.getNumberOfErrors())); //$NON-NLS-1$
        ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runCriticalAlertSheet(title, dispMessage, "", "", "", nativeView);                                 //$NON-NLS-1$ //$NON-NLS-2$
       
    }
    
    public void showSynchronizationCompletedSuccessfullyDialog(SynchronizationCompletedSuccessfullyMessage message)
    {
        double mbCopied = (double)message.getBytesCopied() / (double)(1024*1024);
        if (mbCopied > 0.0 && mbCopied < 0.1)
            mbCopied = 0.1;
        // Arguments are set name {0}, time {1}, files selected {2}, files copied {3} and megabytes
        // {4}; selected comes before copied here, the reverse of the backup dialog.
        String dispMessage = MessageFormat.format(Messages.getString("MainView.syncCompletedSuccessMsg"), message.getCompletedSet().getName(), message.getCompletedTime(), new Long(message.getFilesSelected()), new Long(message.getFilesCopied()), new Double(mbCopied) //$NON-NLS-1$
                        );
        ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runAlertSheet(Messages.getString("MainView.syncCompletedSuccessTitle"), dispMessage, "", "", "", nativeView);                                 //$NON-NLS-1$ //$NON-NLS-2$
       
    }

    public void showSynchronizationCompletedWithErrorsDialog(SynchronizationCompletedWithErrorsMessage message)
    {
        String title;
        if (message.wasAborted())
        {
            if (message.getNumberOfErrors() > 0)
                title = Messages.getString("MainView.SyncFailedWithErrors"); //$NON-NLS-1$
            else
                title = Messages.getString("MainView.SyncStopped"); //$NON-NLS-1$
        }
        else
        {
            // The errors title needs at least one error and no conflicts; every other case,
            // including zero errors with zero conflicts, gets the conflicts title. For example, 3
            // errors and 1 conflict give the conflicts title.
            if (message.getNumberOfErrors() > 0 && message.getNumberOfConflicts() == 0)
                title = Messages.getString("MainView.SyncCompletedWithErrors");
            else
                title = Messages.getString("MainView.SyncCompletedWithConflicts");
        }
        double mbCopied = (double)message.getBytesCopied() / (double)(1024*1024);
        if (mbCopied > 0.0 && mbCopied < 0.1)
            mbCopied = 0.1;
        // Six arguments: set name, time, files copied, megabytes, error count and conflict count.
        String dispMessage = MessageFormat.format(Messages.getString("MainView.SyncCompletedWithErrorsMessage"), 
                message.getCompletedSet().getName(), message.getCompletedTime(), new Long(message.getFilesCopied()), new Double(mbCopied), 
                new Integer(message.getNumberOfErrors()), new Integer(message.getNumberOfConflicts())               //$NON-NLS-1$
                );
        ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runCriticalAlertSheet(title, dispMessage, "", "", "", nativeView);                                 //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    public synchronized boolean showShouldCheckForUpdatesDialog()
    {
        String message = MessageFormat.format(Messages.getString("MainView.ConfirmCheckForNewVersionsMessage"), VendorProperties.getAppTitle());   //$NON-NLS-1$
        int result = ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runInformationalAlertSheet("", message, Messages.getString("MainView.Yes"), "", Messages.getString("MainView.DontCheckForUpdates"), nativeView);       //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String checkForUpdatesValue = "Y";
        // Only result 1 returns true; -1, 0 and any other code fall into the shared branch and
        // return false.
        switch(result)
        {
        case -1:
        case 0:
        default:
            checkForUpdatesValue = "N";
            break;
        case 1:
            return true;
        }
        return false;
    }

    public synchronized void showUpgradeAvailableDialog(boolean autoCheck)
    {
        // The second button carries a label only when autoCheck is true; otherwise it is passed as
        // an empty string.
        String autoCheckButtonStr = "";
        if (autoCheck)
        {
             autoCheckButtonStr = Messages.getString("MainView.DontCheckForUpdates"); //$NON-NLS-1$
        }
        String upgradeAvailableStr = MessageFormat.format(Messages.getString("MainView.UpgradeAvailableMsg"), VendorProperties.getAppNameString());    //$NON-NLS-1$
        int result = ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runInformationalAlertSheet(Messages.getString("MainView.UpgradeAvailable"), upgradeAvailableStr, Messages.getString("MainView.Yes"), autoCheckButtonStr, Messages.getString("MainView.Later"), nativeView);  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Result 0 turns off the check at launch and saves the preferences, result 1 opens the
        // update URL, and any other code does nothing.
        switch(result)
        {
        case 0:
            // The property is changed in memory first; storeProperties then writes it out.
            IndelibleClientPreferences.getProperties().setProperty("com.qualatia.indelible.client.CheckForUpdatesAtLaunch", "N");   //$NON-NLS-1$
            // Storing runs with temporary system-admin rights. The IOException is caught inside,
            // so endTemporaryRun still runs after a failed store.
            UISecurityManager.getSecurityManager().temporarilyRunAsSystemAdmin();
            try {
                IndelibleClientPreferences.storeProperties();
            } catch (IOException e) {
                Logger exceptionLogger = Logger.getLogger(getClass());
                exceptionLogger.error("Caught exception IOException", e);
            }
            UISecurityManager.getSecurityManager().endTemporaryRun();
            break;
        case 1:
            try
            {
                // A MalformedURLException is only logged; the user sees no further dialog.
                SystemInfo.getSystemInfo().openUrl(VendorProperties.getUpdateURL());
            }
            catch (MalformedURLException e)
            {
                Logger exceptionLogger = Logger.getLogger(getClass());
                exceptionLogger.error("Caught exception MalformedURLException", e);
            }
            break;
        }
    }
        
    public synchronized void showNoUpgradeAvailableDialog()
    {
        ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runInformationalAlertSheet(Messages.getString("MainView.NoUpgradeAvailableTitle"), Messages.getString("MainView.SoftwareUpToDateMsg"), "", "", "", nativeView);     //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    
    public synchronized int showCheckingUpgradeAvailable()
    {
        // Returns the sheet's result unchanged; the update manager it uses is supplied through
        // setUpdateManager.
        return checkingForUpgradeAvailabilityView.showSheet(nativeView);
    }
    
    public void showConnectionLostWithExecutorDialog()
    {
        String dispMessage = MessageFormat.format(Messages.getString("MainView.executorConnectionLostMsg"),VendorProperties.getAppTitle());
        // Uses the cached uiFactory field, so this needs awakeFromNib to have run.
        uiFactory.runCriticalAlertSheet(Messages.getString("MainView.executorConnectionLostTitle"), dispMessage, "", "", "", nativeView);
    }
    
    public void setUpdateManager(DataBackupUpdateManager newUpdateManager)
    {
        checkingForUpgradeAvailabilityView.setUpdateManager(newUpdateManager);
    }

    public int showEditOrNewCustomSetDialog()
    {
        String message = MessageFormat.format(Messages.getString("MainView.EditOrNewCustomSet"), VendorProperties.getAppTitle());       //$NON-NLS-1$
        // Unlike the other yes/no dialogs, this one returns the raw alert code and leaves its
        // meaning to the caller.
        int returnCode = ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runCriticalAlertSheet("", message, Messages.getString("MainView.Yes"), "", Messages.getString("MainView.No"), nativeView);             //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return returnCode;
    }

    public int showShouldSaveDialog(boolean saveable)
    {
        // Both branches map -1 to 2 and 0 to 1. Only the saveable branch maps 1 to 0; the other
        // branch passes null as the first button label and lets 1 fall through.
        if (saveable)
        {
            int returnCode = uiFactory.runWarningAlertSheet(Messages.getString("MainView.SaveChangesTitle"), Messages.getString("MainView.SaveChangesText"), Messages.getString("MainView.Save"), Messages.getString("MainView.Cancel"), Messages.getString("MainView.Discard"), nativeView);             //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            switch(returnCode)
            {
            case -1:
                return 2;

            case 0:
                return 1;

            case 1:
                return 0;
            }
        }
        else
        {
            int returnCode = uiFactory.runWarningAlertSheet(Messages.getString("MainView.DiscardChangesTitle"), Messages.getString("MainView.DiscardChangesText"), null, Messages.getString("MainView.Cancel"), Messages.getString("MainView.Discard"), nativeView);       //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            switch(returnCode)
            {
            case -1:
                return 2;

            case 0:
                return 1;

            case 1:
                break;
            }
        }
        // Reached when the set is not saveable and the code is 1, or when any branch gets a code
        // outside -1, 0 and 1.
        return -1;
        
        
    }
    

    public void setExecutingSetName(String executingSetName)
    {
        nativeView.setExecutingSetName(executingSetName);
    }
    public void showExecutingSetDisplay(boolean show)
    {
        nativeView.showExecutingSetDisplay(show);
    }
    public void enableShowExecutingSetButton(boolean enable)
    {
        nativeView.enableShowExecutingSetButton(enable);
    }
    
    public void showExecutingSetButtonPressed()
    {
        controller.showExecutingSetPressed();
    }
    
    public boolean showCurrentSetRunningOrQueued()
    {
        int result = ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runInformationalAlertSheet(Messages.getString("MainView.AlreadyRunningTitle"), Messages.getString("MainView.AlreadyRunningText"), Messages.getString("MainView.Yes"), Messages.getString("MainView.No"), "", nativeView); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        // Only result 1 returns true; -1, 0 and every other code return false.
        switch (result)
        {
        case -1:
            return false;
        case 0:
            return false;
        case 1:
            return true;
        default:
            return false;
        }
    }
    
    public boolean shouldQueueJob()
    {
        int result = ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runInformationalAlertSheet(Messages.getString("MainView.AnotherJobRunningTitle"), Messages.getString("MainView.AnotherJobRunningText"), Messages.getString("MainView.Yes"), Messages.getString("MainView.No"), "", nativeView); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        // Same mapping as showCurrentSetRunningOrQueued: only result 1 returns true.
        switch (result)
        {
        case -1:
            return false;
        case 0:
            return false;
        case 1:
            return true;
        default:
            return false;
        }
    }
    
    public void enableForceNewBaseLine(boolean enable)
    {
        nativeView.enableForceNewBaseLine(enable);
    }
    
    public boolean getForceNewBaseLineSelected()
    {
        return nativeView.getForceNewBaseLineSelected();
    }
    
    public boolean getIgnoreFastStartInfoSelected()
    {
        return nativeView.getIgnoreFastStartInfoSelected();
    }

    public void setForceNewBaseLineSelected(boolean selected)
    {
        nativeView.setForceNewBaseLineSelected(selected);
    }
    public void setIgnoreFastStartInfoSelected(boolean selected)
    {
        nativeView.setIgnoreFastStartInfoSelected(selected);
    }
    
    public void ignoreFastStartInfoPressed()
    {
        controller.ignoreFastStartInfoPressed();
    }
    
    public void forceNewBaseLinePressed()
    {
        controller.forceNewBaseLinePressed();
    }
    
    public boolean showAddPredefinedSetsDialog()
    {
        return ((CocoaMVCFactory) MVCFactory.getMVCFactory()).showPredefinedSetSelectorSheet(nativeView);
    }
    
    public void addPredefinedSetPressed()
    {
        controller.addPredefinedSetPressed();
    }

    public int shouldSaveBeforeRunning()
    {
        int result = ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runInformationalAlertSheet(Messages.getString("MainView.SaveSetBeforeRunningTitle"), Messages.getString("MainView.SaveSetBeforeRunningMsg"), Messages.getString("MainView.Save"), Messages.getString("MainView.Cancel"), Messages.getString("MainView.RunWithoutSaving"), nativeView);
        // Maps -1 to 1, 0 to 2 and 1 to 0; any other code also gives 2, the same as 0.
        switch(result)
        {
        case -1:
            return 1;
           
        case 0:
            return 2;
            
        case 1:
            return 0;
        }
        return 2;
    }

    public void orderFront()
    {
        nativeView.orderFront();
    }
    
    public CocoaNativeObjectBase getNativeWindow()
    {
        // Returns the same MainNativeView object, typed as its CocoaNativeObjectBase base class.
        return nativeView;
    }

    public boolean isDisplayingSheet()
    {
        return nativeView.isDisplayingSheet();
    }

    public void showReleaseNotesSelected()
    {
        controller.showReleaseNotesSelected();
    }
    
    public void uninstallSelected()
    {
        controller.uninstallMenuItemSelected();
    }

    public int showUninstaller()
    {
        // A new sheet is built on every call and given the uninstaller model from the factory; its
        // result is returned unchanged.
        UninstallSheet uninstallSheet = new UninstallSheet();
        uninstallSheet.setModel(MVCFactory.getMVCFactory().getUninstallerModel());
        return uninstallSheet.show(nativeView);
    }

    public void showUninstallCompletedSuccessfullyMessage()
    {
        ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runInformationalAlertSheet(Messages.getString("MainView.1"), Messages.getString("MainView.6"), Messages.getString("MainView.7"), "", "", nativeView);
    }


}
