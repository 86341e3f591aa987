/*
 * Runs a Cocoa window with two tables, one of saved backup sets and one of quick backup sets, and
 * forwards every button, menu, double-click and selection event to a BackupSetManagementController
 * that it creates with itself. The controller pushes state back through the public setters: name
 * arrays, which are copied and reloaded, button and menu enable flags, selection indices, and the
 * confirmation sheets. The nib is loaded lazily by showWindow, and setModel must already have been
 * called by then, because awakeFromNib reads the rename model from it. Selections set from code
 * raise the selecting flag, so the resulting table notifications are not sent back to the
 * controller.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSDraggingInfo;
import com.apple.cocoa.application.NSPasteboard;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSTextView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application._NSObsoleteMenuItemProtocol;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSIndexSet;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSSelector;
import com.qualatia.indelible.client.databackup.BackupSetManagementController;
import com.qualatia.indelible.client.databackup.BackupSetManagementModel;
import com.qualatia.indelible.client.databackup.BackupSetManagementViewIF;
import com.qualatia.indelible.client.databackup.Localizable;
import com.qualatia.indelible.client.databackup.MVCFactory;

import java.text.MessageFormat;

public class BackupSetManagementView implements BackupSetManagementViewIF
{
    /**
     * Built in the constructor with this view, so it exists before any outlet; every action method
     * below delegates to it.
     */
    private BackupSetManagementController controller;
    private BackupSetManagementModel model;
    /**
     * Private copies of the names shown by the two tables; never null, because they start empty
     * and a null argument to the setters becomes an empty array, so the data source methods can
     * read length without checks.
     */
    private String [] backupSetNames, quickBackupSetNames;

    /**
     * Outlets filled in when the nib loads; they stay null until loadNib runs, which is why many
     * setters test them first.
     */
    public NSWindow window;
    public NSButton addToQuickBackupsButton;
    public NSTableView backupSets;
    public NSButton moveQuickBackupDownButton;
    public NSButton moveQuickBackupUpButton;
    public NSTableView quickBackups;
    public NSButton removeQuickBackup;
    public NSTextField alreadyInQuickBackupListDisplay;
    public RenameSetView renameSetView;
	public SaveBackupSetSheetView saveBackupSetSheetView;
    public NSTextView descriptionTextField;

    /**
     * Each tag is an index into menuTagsEnabled: a menu item whose tag matches is enabled by that
     * flag. Only the Delete, Duplicate and Rename flags are changed in this class; the others stay
     * true.
     */
    private static final int kDefaultMenuTag = 0;
    private static final int kNewMenuTag = 1;
    private static final int kSaveMenuTag = 2;
    private static final int kDuplicateMenuTag = 3;
    private static final int kRenameMenuTag = 4;
    private static final int kDeleteMenuTag = 5;
    
    /**
     * Size of menuTagsEnabled; it must stay larger than the highest tag above, or that tag's flag
     * would fall outside the array.
     */
    private static final int kNumMenuTags = 6;
    
    /**
     * True only while this class changes a table selection itself; tableViewSelectionDidChange
     * then returns early instead of calling the controller.
     */
    private boolean selecting = false;
    
    private boolean[] menuTagsEnabled;
    private TexturedButtonCompatibility moveQuickBackupUpButtonCompat, moveQuickBackupDownCompat;
    /**
     * All menu flags start enabled until the controller turns any off; the outlets do not exist
     * yet.
     */
    public BackupSetManagementView()
    {
        controller = new BackupSetManagementController(this);
        backupSetNames = new String[0];
        quickBackupSetNames = new String[0];
        menuTagsEnabled = new boolean[kNumMenuTags];
        for (int curMenuTagNum = 0; curMenuTagNum < kNumMenuTags; curMenuTagNum++)
            menuTagsEnabled[curMenuTagNum] = true;
    }

    /**
     * Called after the nib is loaded: it makes this object the data source and delegate of both
     * tables, and it reads model.getRenameSetModel(), so setModel must already have run.
     */
    public void awakeFromNib()
    {
        backupSets.setDataSource(this);
        backupSets.setDelegate(this);
        quickBackups.setDataSource(this);
        quickBackups.setDelegate(this);
        renameSetView.setModel(model.getRenameSetModel());
        moveQuickBackupDownCompat = new TexturedButtonCompatibility(moveQuickBackupDownButton);
        moveQuickBackupUpButtonCompat = new TexturedButtonCompatibility(moveQuickBackupUpButton);
    }

    /**
     * The nib loads only on the first call, while window is still null; controller.reset() runs on
     * every call, whether the window is shown or hidden.
     */
    public void showWindow(boolean show)
    {
        if (window == null)
        {
            loadNib();
        }
        controller.reset();
        if (show)
        {
            window.makeKeyAndOrderFront(this);
        }
        else
        {
            window.orderOut(this);
        }
    }

    /**
     * Both tables share one double-click selector with no arguments, so a double-click in either
     * table calls tableItemDoubleAction.
     */
    public void loadNib()
    {
        NSApplication.loadNibNamed("BackupSetManagementView.nib", this);
        NSSelector tableItemActionSelector = new NSSelector("tableItemDoubleAction", new Class[]{});
        backupSets.setDoubleAction(tableItemActionSelector);
        quickBackups.setDoubleAction(tableItemActionSelector);
    }

    /**
     * The same model is also handed to the controller, so view and controller read the same state.
     */
    public void setModel(BackupSetManagementModel model)
    {
        this.model = model;
        controller.setModel(model);
    }



    /**
     * This and the following action methods ignore the sender and only forward to the controller.
     */
    public void addPredefinedSetPressed(Object sender)
    {
        controller.addPredefinedSetPressed();
    }

    public void addToQuickBackupsPressed(Object sender)
    {
        controller.addToQuickBackupsPressed();
    }

    public void backupSetSelected(Object sender)
    {
        controller.backupSetSelected();
    }

    public void deleteBackupSetPressed(Object sender)
    {
        controller.deleteBackupSetPressed();
    }

    public void editBackupSetPressed(Object sender)
    {
        controller.editBackupSetPressed();
    }

    public void newBackupSetPressed(Object sender)
    {
        controller.newBackupSetPressed();
    }
    
    public void duplicateBackupSetPressed(Object sender)
    {
    	controller.duplicateBackupSetPressed();
    }
    
    public void renameBackupSetPressed(Object sender)
    {
    	controller.renameBackupSetPressed();
    }

    public void moveQuickBackupSetDownPressed(Object sender)
    {
        controller.moveQuickBackupSetDown();
    }

    public void moveQuickBackupSetUpPressed(Object sender)
    {
        controller.moveQuickBackupSetUp();
    }


    public void quickBackupSetSelected(Object sender)
    {
        controller.quickBackupSetSelected();
    }

    public void removeQuickBackupSet(Object sender)
    {
        controller.removeQuickBackupSet();
    }


    // Delegate, table stuff

    public int numberOfRowsInTableView(NSTableView table)
    {
        // Tables are told apart by identity; a table that is neither outlet reports zero rows.
        if (table == backupSets)
            return backupSetNames.length;
        else if (table == quickBackups)
            return quickBackupSetNames.length;
        return 0;
    }

    /**
     * Drag and drop is turned off: drops are refused here, validation returns 0 (no drag
     * operation), and row writes return false, so neither table starts a drag.
     */
    public boolean tableViewAcceptDrop(NSTableView table, NSDraggingInfo info, int row, int dropOperation)
    {
        return false;
    }

    public Object tableViewObjectValueForLocation(NSTableView table, NSTableColumn column, int row)
    {
        // A row past the end of the array shows an empty string instead of raising an index error;
        // an unknown table gets null.
        if (table == backupSets)
        {
            if (row < backupSetNames.length)
            {
                return backupSetNames[row];
            }
            return "";
        }
        else if (table == quickBackups)
        {
            if (row < quickBackupSetNames.length)
                return quickBackupSetNames[row];
            return "";
        }
        return null;
    }

    /**
     * Edits in a cell are dropped; the name arrays change only through the setters.
     */
    public void tableViewSetObjectValueForLocation(NSTableView table, Object value, NSTableColumn column, int row)
    {
    }

    public void tableViewSortDescriptorsDidChange(NSTableView table, NSArray sortDescriptors)
    {
    }

    public int tableViewValidateDrop(NSTableView table, NSDraggingInfo info, int row, int dropOperation)
    {
        return 0;
    }

    public boolean tableViewWriteRowsToPasteboard(NSTableView table, NSArray rows, NSPasteboard pasteboard)
    {

        return false;
    }


    /**
     * No button is involved: only the Delete menu flag changes, and it takes effect the next time
     * validateMenuItem is called.
     */
    public void enableDeleteBackupSetsButton(boolean enable)
    {
        menuTagsEnabled[kDeleteMenuTag] = enable;
    }

    public void enableAddToQuickBackupSetsButton(boolean enable)
    {
        // Guarded because the controller may call this before the nib has loaded.
        if (addToQuickBackupsButton != null)
            addToQuickBackupsButton.setEnabled(enable);
    }

    public void enableMoveQuickBackupSetDownButton(boolean enable)
    {
        if (moveQuickBackupDownButton != null)
            moveQuickBackupDownButton.setEnabled(enable);
    }

    public void enableMoveQuickBackupSetUpButton(boolean enable)
    {
        if (moveQuickBackupUpButton != null)
            moveQuickBackupUpButton.setEnabled(enable);
    }

    public void enableRemoveFromQuickBackupSetsButton(boolean enable)
    {
        if (removeQuickBackup != null)
            removeQuickBackup.setEnabled(enable);
    }

    /**
     * Walks the NSIndexSet in ascending order: for rows {1,4,7}, firstIndex gives 1, then
     * indexGreaterThanIndex(1) gives 4 and indexGreaterThanIndex(4) gives 7, so the result is
     * [1,4,7]. Returns an empty array if there is no selection or the table is not loaded.
     */
    public int[] getBackupSetsSelectedIndices()
    {
        if (backupSets == null)
            return new int[0];
        NSIndexSet selectedRows = backupSets.selectedRowIndexes();
        if (selectedRows == null)
            return new int[0];
        int[] indices = new int[selectedRows.count()];
        if (selectedRows.count() > 0)
        {
            indices[0] = selectedRows.firstIndex();
            for(int curIndex = 1; curIndex < selectedRows.count(); curIndex++)
                indices[curIndex] = selectedRows.indexGreaterThanIndex(indices[curIndex - 1]);
        }
        return indices;
    }

    public int getQuickBackupSetSelectedIndex()
    {
        // -1 also stands for "nothing selected", matching what selectedRow returns when no row is
        // selected.
        if (quickBackups == null)
            return -1;
        return quickBackups.selectedRow();
    }

    public void setSelectedBackupSetIndex(int index)
    {
        // Raised around the change so the selection notification this causes does not reach the
        // controller.
        selecting = true;
        if (index < 0)
        {
            // A negative index clears the selection, but deselectAll is skipped when the table is
            // empty.
            if (backupSetNames.length > 0)
                backupSets.deselectAll(this);
        }
        else
        {
            // With the extend flag true, the row is added to the current selection rather than
            // replacing it.
            backupSets.selectRow(index, true);
        }
        selecting = false;
    }

    public void setSelectedQuickBackupSetIndex(int index)
    {
        selecting = true;
        if (quickBackups != null)
        {
            if (index < 0)
            {
                if (quickBackupSetNames.length > 0)
                    quickBackups.deselectAll(this);
            }
            else
            {
                // Selects the row, again extending the current selection, then scrolls so that
                // nearby rows are visible.
                NSIndexSet selectSet = new NSIndexSet(index);
                quickBackups.selectRowIndexes(selectSet, true);
                // The two scrolls try to show up to 4 rows on each side of the selection. With 10
                // rows and index 8, moreRows is 1, so the first scroll targets row 9. lessRows is
                // 8, so the second targets row 4. With index 0, lessRows is 0, so the second
                // scroll targets row 0.
                int moreRows = quickBackups.numberOfRows() - index - 1;
                int offset = 4;
                if (offset > moreRows)
                    offset = moreRows;
                quickBackups.scrollRowToVisible(index + offset);
                System.out.println("Scroll 1 = "+(index + offset)+" index = "+index+" offset = "+offset);
                int lessRows = index;
                offset = 4;
                if (lessRows < offset)
                    offset = lessRows;
                System.out.println("Scroll 2 = "+(index - offset)+" index = "+index+" offset = "+offset);
                quickBackups.scrollRowToVisible(index - offset);

            }
        }
        selecting = false;
    }

    /**
     * The set name is passed as argument 0 to the localized format, and the sheet is attached to
     * this window; only the default (OK) return counts as confirmation, and any other code returns
     * false.
     */
    public boolean showCheckDeleteSetDialog(String setName)
    {
        String message = MessageFormat.format(Localizable.getString("MainView.ConfirmDeletion"), new Object[]{setName});
        int alertCode = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runAlertSheet(Localizable.getString("BackupSetManagementView.ConfirmDeleteSavedSetTitle"), 
                message, 
                Localizable.getString("MainView.OK"), Localizable.getString("MainView.Cancel"), "", window);
        if (alertCode == NSAlertPanel.AlertDefaultReturn)
            return true;
        return false;
    }

    /**
     * Same as the single-set check, but with a fixed message and no set name.
     */
    public boolean showCheckDeleteMultipleSetsDialog()
    {
        String message = Localizable.getString("BackupSetManagementView.ConfirmDeleteMultiple");
        int alertCode = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runAlertSheet(Localizable.getString("BackupSetManagementView.ConfirmDeleteMultipleSetsTitle"), 
                message, 
                Localizable.getString("MainView.OK"), Localizable.getString("MainView.Cancel"), "", window);
        if (alertCode == NSAlertPanel.AlertDefaultReturn)
            return true;
        return false;
    }

    /**
     * Copies the array, so later changes to the caller's array do not alter the table; the table
     * reloads only if it has been loaded.
     */
    public void setBackupSetNames(String[] newBackupSetNames)
    {
        if (newBackupSetNames != null)
        {
            backupSetNames = new String[newBackupSetNames.length];
            System.arraycopy(newBackupSetNames, 0, backupSetNames, 0, newBackupSetNames.length);
        }
        else
            backupSetNames = new String[0];
        if (backupSets != null)
            backupSets.reloadData();
    }

    public void setQuickBackupSetNames(String[] newQuickBackupSetNames)
    {
        if (newQuickBackupSetNames != null)
        {
            quickBackupSetNames = new String[newQuickBackupSetNames.length];
            System.arraycopy(newQuickBackupSetNames, 0, quickBackupSetNames, 0, newQuickBackupSetNames.length);
        }
        else
            quickBackupSetNames = new String[0];
        if (quickBackups != null)
            quickBackups.reloadData();
    }

    /**
     * Unlike setSelectedBackupSetIndex, this does not raise selecting, so a selection-change
     * notification caused here does reach the controller.
     */
    public void clearBackupSetSelections() {
        if (backupSets != null)
            backupSets.deselectAll(this);
    }

    /**
     * The selector runs as a sheet on this window, through the Cocoa factory.
     */
    public void showAddPredefinedSetsDialog()
    {
        ((CocoaMVCFactory)MVCFactory.getMVCFactory()).showPredefinedSetSelectorSheet(window);
    }
    
    public void tableViewSelectionDidChange(NSNotification aNotification)
    {
        // Ignores changes made by this class, then sends each change to the controller call for
        // whichever table posted it.
        if (selecting)
            return;
        if (aNotification.object() == backupSets)
            controller.backupSetSelected();
        if (aNotification.object() == quickBackups)
            controller.quickBackupSetSelected();
    }

    /**
     * Menu flag only; like the Delete flag, it is read by validateMenuItem.
     */
    public void enableDuplicateBackupSetButton(boolean enable)
    {
        menuTagsEnabled[kDuplicateMenuTag] = enable;
    }

    public void enableRenameBackupSetButton(boolean enable)
    {
    	menuTagsEnabled[kRenameMenuTag] = enable;
    }

    /**
     * Passes back whatever code the rename sheet returns when shown over this window.
     */
    public int showRenameSetDialog()
    {
    	return renameSetView.show(window);
    }
    
    /**
     * The save sheet runs on this window and returns the name it collects, starting from inName.
     */
    public String getBackupSetName(String inName, boolean isUserRequested)
    {
    	return saveBackupSetSheetView.getBackupSetName(window, inName, isUserRequested);
    }

    public void setDescriptionText(String newText)
    {
	// Guarded because the text view exists only after the nib is loaded.
	if (descriptionTextField != null)
	{
	    descriptionTextField.setString(newText);
	}
    }

    public boolean validateMenuItem(_NSObsoleteMenuItemProtocol menuItem)
    {
        // A tag inside the array uses its flag (tag 5 gives the Delete flag); a higher tag, such
        // as 9, is always enabled.
        if (menuItem.tag() < menuTagsEnabled.length)
            return menuTagsEnabled[menuItem.tag()];

        return true;
    }

    // For bringing up the panel from a double-click
    
    public void tableItemDoubleAction()
    {
        // Target of the double-click selector set in loadNib; a double-click in either table, the
        // quick backup list included, opens the editor.
        controller.editBackupSetPressed();
    }

    public boolean showShouldAddToQBSForEditing() {
        int retVal = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runAlertSheet(Localizable.getString("BackupSetManagementView.AddToQuickBackupSetsForEditingTitle"), 
                Localizable.getString("BackupSetManagementView.AddToQuickBackupSetsForEditingMsg"), 
                Localizable.getString("BackupSetManagementView.Yes"), Localizable.getString("BackupSetManagementView.Cancel"), "", window);
        // Only the default (Yes) button returns true; Cancel returns false.
        if (retVal == NSAlertPanel.AlertDefaultReturn)
            return true;
        return false;
    }
}
