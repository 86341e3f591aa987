/*
 * Bridges the Cocoa manage-versions sheet to its controller and model. The native view calls back
 * here for button presses and table rows, the controller acts on them, and results go back through
 * native calls and alert sheets. setModel must run before showSheet or any row query, since those
 * read the model directly. reloadVersionInfo and shouldUpdate share a one-shot flag that tells the
 * native side the version list changed.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.MVCFactory;
import com.qualatia.indelible.client.databackup.ManageVersionsController;
import com.qualatia.indelible.client.databackup.ManageVersionsModel;
import com.qualatia.indelible.client.databackup.ManageVersionsViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.CocoaNativeObjectBase;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.ManageVersionsSheetNativeView;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

public class ManageVersionsSheetView implements ManageVersionsViewIF
{
	public BackupDestinationSelectorView manageDestinationSelector;
	private ManageVersionsController controller;
	private ManageVersionsModel model;
	private int returnCode;
	private boolean doUpdate = false;
	private ManageVersionsSheetNativeView nativeView;
	
	public ManageVersionsSheetView()
	{
		nativeView = new ManageVersionsSheetNativeView(this);
		controller = new ManageVersionsController(this);
	}
	
	public int showSheet(CocoaNativeObjectBase targetWindow)
	{
		model.reset();
		nativeView.showSheet(targetWindow);
		return returnCode;
	}
	
	public void awakeFromNib()
	{
		manageDestinationSelector = nativeView.getBackupDestinationSelectorNativeView().getBackupDestinationSelectorView();
	}
	
	public void dismiss()
	{
		nativeView.dismiss();
	}

	public void setModel(ManageVersionsModel newModel)
	{
		model = newModel;
		// The selector is only assigned in awakeFromNib, so the nib is loaded when it is still
		// null and the selector is then used at once; awakeFromNib must have run by the time
		// loadNib returns.
		if (manageDestinationSelector == null)
			loadNib();
		manageDestinationSelector.setModel(model.getSelectorModel());
		controller.setModel(model);
	}

	public void loadNib()
	{
		// Replaces any earlier native view, so getNativeView afterwards returns the one whose nib
		// was loaded.
		nativeView = new ManageVersionsSheetNativeView(this);
		nativeView.loadNib();
	}

	/**
	 * Called when the cancel button is pressed
	 */
	public void cancelButtonPressed()
	{
		controller.cancelButtonPressed();
	}

	public void removeOldestPressed()
	{
		controller.removeOldestPressed();
	}

	public int getNumVersions()
	{
		return model.getVersions().length;
	}

	public String getVersionStringForIndex(int index)
	{
		// Uses the default locale's date-time style; index must lie from 0 to getNumVersions()
		// minus one or the array access throws.
		DateFormat formatter = DateFormat.getDateTimeInstance();
		Date []versions = model.getVersions();
		String curString = formatter.format(versions[index]);
		return curString;
	}

	public void reloadVersionInfo()
	{
		// The flag is set before the native reload so that any shouldUpdate call made during the
		// reload already sees true.
		doUpdate = true;
		nativeView.reloadVersionInfo();
	}

	@Override
	public void enableRemoveOldestButton(boolean enable)
    {
	    nativeView.enableRemoveOldestButton(enable);
    }

	@Override
    public void showDestinationNotVersionedDialog(String destinationPath)
    {
        // The destination path fills the message pattern's argument, and the alert is attached as
        // a sheet to this view with a single OK button.
        String msgString = MessageFormat.format(Messages
				.getString("ManageVersionsSheetView.destinationNotVersionedMsg"), destinationPath); //$NON-NLS-1$
		
		((CocoaMVCFactory)MVCFactory.getMVCFactory()).runInformationalAlertSheet("", msgString, //$NON-NLS-1$
				"OK", "", "", nativeView); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

	public void showSingleVersionDialog(String destinationPath)
    {
		String msgString = MessageFormat.format(Messages
				.getString("ManageVersionsSheetView.singleVersionMsg"), destinationPath); //$NON-NLS-1$
		
		((CocoaMVCFactory)MVCFactory.getMVCFactory()).runInformationalAlertSheet("", msgString, //$NON-NLS-1$
				"OK", "", "", nativeView); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

	/**
	 * If something has changed in the view, this method will return true
	 */
	public boolean shouldUpdate()
	{
		// Reading the flag clears it, so after one reloadVersionInfo only the first call returns
		// true, and later calls return false until the next reload.
		if (doUpdate)
		{
			doUpdate = false;
			return true;
		}
		return false;
	}

	@Override
    public CocoaNativeObjectBase getNativeView()
    {
	    return nativeView;
    }
}
