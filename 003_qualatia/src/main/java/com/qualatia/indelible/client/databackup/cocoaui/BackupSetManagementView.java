/*
 * Java side of the Cocoa window for saved backup sets and the ordered Quick Backup list. Unlike
 * the other views, it builds its own native view and its controller in the constructor; showWindow
 * loads the nib, shows the window and resets the controller, in that order. Table and button
 * actions go to the controller, while the controller feeds names, selections and button states
 * back through the setters. Delete, duplicate and rename are handled as menu items: their enable
 * calls only record flags that validateMenuItem answers when the menu asks. Confirmation dialogs
 * run as alert sheets on this window and return true only when the sheet returns 1.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.BackupSetManagementController;
import com.qualatia.indelible.client.databackup.BackupSetManagementModel;
import com.qualatia.indelible.client.databackup.BackupSetManagementViewIF;
import com.qualatia.indelible.client.databackup.Localizable;
import com.qualatia.indelible.client.databackup.MVCFactory;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.BackupSetManagementNativeView;

import java.text.MessageFormat;

public class BackupSetManagementView implements BackupSetManagementViewIF
{
    private BackupSetManagementController   controller;
    private BackupSetManagementModel model;
    /**
     * Both arrays start empty; the name setters pass new names straight to the native view and
     * never store them here.
     */
    private String [] backupSetNames;
    private String [] quickBackupSetNames;
    public RenameSetView renameSetView;
    public SaveBackupSetSheetView saveBackupSetSheetView;
    private BackupSetManagementNativeView nativeView;
    
    /**
     * Tags are indexes into menuTagsEnabled, so they must stay between 0 and kNumMenuTags - 1,
     * with kNumMenuTags one past the highest.
     */
    private static final int kDefaultMenuTag = 0;
    private static final int kNewMenuTag = 1;
    private static final int kSaveMenuTag = 2;
    private static final int kDuplicateMenuTag = 3;
    private static final int kRenameMenuTag = 4;
    private static final int kDeleteMenuTag = 5;
    private static final int kNumMenuTags = 6;

    private boolean [] menuTagsEnabled;
    
    /**
     * True only while this class sets a table selection itself, so selection callbacks arising
     * from that are not passed to the controller as user choices.
     */
    private boolean selecting = false;
    
    public BackupSetManagementView()
    {
    	nativeView = new BackupSetManagementNativeView(this);
        controller = new BackupSetManagementController(this);
        backupSetNames = new String[0];
        quickBackupSetNames = new String[0];
        menuTagsEnabled = new boolean[kNumMenuTags];
        // Runs from 0 to kDeleteMenuTag inclusive, which covers all six tags, so every menu item
        // starts enabled.
        for (int curMenuTagNum = 0; curMenuTagNum <= kDeleteMenuTag; curMenuTagNum++)
        {
            menuTagsEnabled[curMenuTagNum] = true;
        }
    }
    
    public void awakeFromNib()
    {
        // The rename view comes out of the native rename sheet once the nib is loaded;
        // awakeFromNib and setModel each pass the rename model only if the other has already run,
        // so either order ends with the view holding it.
        renameSetView = nativeView.getRenameSetNativeView().getRenameSetView();
        if (model != null)
            renameSetView.setModel(model.getRenameSetModel());
    }
    
    public void showWindow(boolean show)
    {
        // The nib must be loaded before the window can be shown, and reset then runs against the
        // loaded window.
        nativeView.loadNib();
        nativeView.showWindow(show);
        controller.reset();
    }
    
    public void setModel(BackupSetManagementModel model)
    {
        this.model = model;
        controller.setModel(model);
        if (renameSetView != null)
            renameSetView.setModel(model.getRenameSetModel());
    }
    
    public void addPredefinedSetPressed()
    {
        controller.addPredefinedSetPressed();
    }
    
    public void addToQuickBackupsPressed()
    {
        controller.addToQuickBackupsPressed();
    }

    public void deleteBackupSetPressed()
    {
        controller.deleteBackupSetPressed();
    }

    public void editBackupSetPressed()
    {
        controller.editBackupSetPressed();
    }

    public void newBackupSetPressed()
    {
        controller.newBackupSetPressed();
    }
    
    public void duplicateBackupSetPressed()
    {
        controller.duplicateBackupSetPressed();
    }
    public void renameBackupSetPressed()
    {
        controller.renameBackupSetPressed();
    }

    public void moveQuickBackupSetDownPressed()
    {
        controller.moveQuickBackupSetDown();
    }
    
    public void moveQuickBackupSetUpPressed()
    {
        controller.moveQuickBackupSetUp();
    }

    public void removeQuickBackupSetPressed()
    {
        controller.removeQuickBackupSet();
    }

    /**
     * Recorded only; the menu picks it up the next time it calls validateMenuItem.
     */
    public void enableDeleteBackupSetsButton(boolean enable)
    {
        menuTagsEnabled[kDeleteMenuTag] = enable;
    }
    
    public void enableAddToQuickBackupSetsButton(boolean enable)
    {
        nativeView.enableAddToQuickBackupSetsButton(enable);
    }

    public void enableMoveQuickBackupSetDownButton(boolean enable)
    {
        nativeView.enableMoveQuickBackupSetDownButton(enable);
    }

    public void enableMoveQuickBackupSetUpButton(boolean enable)
    {
        nativeView.enableMoveQuickBackupSetUpButton(enable);
    }

    public void enableRemoveFromQuickBackupSetsButton(boolean enable)
    {
        nativeView.enableRemoveFromQuickBackupSetsButton(enable);
    }
    
    public int [] getBackupSetsSelectedIndices()
    {
        return nativeView.getBackupSetsSelectedIndices();
    }
    
    public int getQuickBackupSetSelectedIndex()
    {
        return nativeView.getQuickBackupSetSelectedIndex();
    }
    
    /**
     * selecting is raised around the native call so that backupSetSelected, if the native view
     * fires it during this call, returns without notifying the controller.
     */
    public void setSelectedBackupSetIndex(int index)
    {
        selecting = true;
        nativeView.setSelectedBackupSetIndex(index);
        selecting = false;
    }
    
    public void setSelectedQuickBackupSetIndex(int index)
    {
        selecting = true;
        nativeView.setSelectedQuickBackupSetIndex(index);
        selecting = false;
    }
    
    /**
     * setName fills the single placeholder in the confirmation text; OK is passed as the first
     * button and Cancel as the second, and only a return of 1 counts as confirmed.
     */
    public boolean showCheckDeleteSetDialog(String setName)
    {
        String message = MessageFormat.format(Localizable.getString("MainView.ConfirmDeletion"), setName); //$NON-NLS-1$
        int alertCode = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runAlertSheet(Localizable.getString("BackupSetManagementView.ConfirmDeleteSavedSetTitle"), message, //$NON-NLS-1$
                Localizable.getString("MainView.OK"), Localizable.getString("MainView.Cancel"), "", nativeView); //$NON-NLS-1$ //$NON-NLS-2$
        if(alertCode == 1)
            return true;
        return false;
    }
    public boolean showCheckDeleteMultipleSetsDialog()
    {
        String message = Localizable.getString("BackupSetManagementView.ConfirmDeleteMultiple"); //$NON-NLS-1$
        int alertCode = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runAlertSheet(Localizable.getString("BackupSetManagementView.ConfirmDeleteMultipleSetsTitle"), message, //$NON-NLS-1$
                Localizable.getString("MainView.OK"), Localizable.getString("MainView.Cancel"), "", nativeView); //$NON-NLS-1$ //$NON-NLS-2$
        if(alertCode == 1)
            return true;
        return false;
    }
    
    public void setBackupSetNames(String[] newBackupSetNames)
    {
        nativeView.setBackupSetNames(newBackupSetNames);
    }
    
    public void setQuickBackupSetNames(String [] newQuickBackupSetNames)
    {
        nativeView.setQuickBackupSetNames(newQuickBackupSetNames);
    }
    
    public void clearBackupSetSelections()
    {
        nativeView.clearBackupSetSelections();
    }
    
    public void showAddPredefinedSetsDialog()
    {
        ((CocoaMVCFactory)MVCFactory.getMVCFactory()).showPredefinedSetSelectorSheet(nativeView);
    }
    
    public void backupSetSelected()
    {
        if(!selecting)
            controller.backupSetSelected();
    }
    
    public void quickBackupSetSelected()
    {
        if(!selecting)
            controller.quickBackupSetSelected();
    }
    
    public void enableDuplicateBackupSetButton(boolean enable)
    {
        menuTagsEnabled[kDuplicateMenuTag] = enable;
    }
    
    public void enableRenameBackupSetButton(boolean enable)
    {
        menuTagsEnabled[kRenameMenuTag] = enable;
    }

    /**
     * Returns whatever code the rename sheet returns; it needs awakeFromNib to have set
     * renameSetView first.
     */
    public int showRenameSetDialog()
    {
        return renameSetView.show(nativeView);
    }
    
    public String getBackupSetName(String inName, boolean isUserRequested)
    {
        return ""; //$NON-NLS-1$
    }
    
    public void setDescriptionText(String newText)
    {
        nativeView.setDescriptionText(newText);
    }

    /**
     * Tags past the array, such as 7, are always enabled, and the default, new and save tags stay
     * true because only delete, duplicate and rename have setters here.
     */
    public boolean validateMenuItem(int tagNum)
    {
        if (tagNum < menuTagsEnabled.length)
            return menuTagsEnabled[tagNum];
        else
            return true;
    }

    /**
     * Double-clicking a table row acts the same as the edit button.
     */
    public void tableItemDoubleAction()
    {
        controller.editBackupSetPressed();
    }
    
    /**
     * Yes is passed as the first button and Cancel as the second; only a return of 1 means the set
     * should be added for editing.
     */
    public boolean showShouldAddToQBSForEditing()
    {
        int retVal =  ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runAlertSheet(Localizable.getString("BackupSetManagementView.AddToQuickBackupSetsForEditingTitle"), //$NON-NLS-1$
                Localizable.getString("BackupSetManagementView.AddToQuickBackupSetsForEditingMsg"),  //$NON-NLS-1$
                Localizable.getString("BackupSetManagementView.Yes"), Localizable.getString("BackupSetManagementView.Cancel"), "", nativeView); //$NON-NLS-1$ //$NON-NLS-2$
        if (retVal == 1)
            return true;
        return false;
    }
    
    public boolean isKeyWindow()
    {
    	return nativeView.isKeyWindow();
    }
}
