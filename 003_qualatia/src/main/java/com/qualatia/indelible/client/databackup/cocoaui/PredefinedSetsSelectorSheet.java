/*
 * Sheet for picking predefined operation sets to add. showSheet loads the nib, resets the
 * controller, runs the sheet and returns the flag last passed to dismiss. The table reads its rows
 * from a private copy of the set info array through numberOfPredefinedSets and
 * predefinedSetDescriptionForIndex. The default destination is shown in a file view taken from the
 * nib in awakeFromNib, and a tab view switches between a page for a set destination and one for
 * none.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.PredefinedOperationSetInfo;
import com.qualatia.indelible.client.databackup.PredefinedSetsSelectorController;
import com.qualatia.indelible.client.databackup.PredefinedSetsSelectorDialogIF;
import com.qualatia.indelible.client.databackup.PredefinedSetsSelectorModel;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.CocoaNativeObjectBase;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.PredefinedSetsSelectorNativeSheet;
import com.qualatia.util.ClientFile;

public class PredefinedSetsSelectorSheet implements
		PredefinedSetsSelectorDialogIF {

	private PredefinedSetsSelectorNativeSheet nativeView;
	private boolean returnVal;
	private PredefinedSetsSelectorController controller;
	/**
	 * Never null: it starts empty, and setPredefinedSetInfo replaces it with a copy or an empty
	 * array.
	 */
	private PredefinedOperationSetInfo [] predefinedSetInfo;
	private ClientFile defaultDestinationCF;
	public FileView defaultDestinationFileView;

    public void awakeFromNib()
    {
    	// Shows any destination that was set before the nib loaded, now that the file view exists.
    	defaultDestinationFileView = nativeView.getDefaultDestinationFileView().getFileView();
    	showDefaultDestination();
    }

	public PredefinedSetsSelectorSheet()
	{
		nativeView = new PredefinedSetsSelectorNativeSheet(this);
		controller = new PredefinedSetsSelectorController(this);
		predefinedSetInfo = new PredefinedOperationSetInfo[0];
	}
	
	public boolean showSheet(CocoaNativeObjectBase targetWindow)
	{
		nativeView.loadNib();
		controller.reset();
		nativeView.showSheet(targetWindow);
		return (returnVal);
	}

	public void setPredefinedSetInfo(PredefinedOperationSetInfo[] newNames)
	{
		if (newNames != null)
		{
			// A shallow copy, so later changes to the caller's array don't change the table; null
			// is treated as no sets.
			predefinedSetInfo = new PredefinedOperationSetInfo[newNames.length];
			System.arraycopy(newNames, 0, predefinedSetInfo, 0, predefinedSetInfo.length);
		}
		else
			predefinedSetInfo = new PredefinedOperationSetInfo[0];
		nativeView.reloadData();
	}

	public void addButtonPressed()
	{
		controller.addButtonPressed();
	}

	public void cancelButtonPressed()
	{
		controller.cancelButtonPressed();
	}

	public void predefinedBackupSelected() 
	{
		controller.predefinedBackupSelected();
	}

	public int numberOfPredefinedSets()
	{
		return predefinedSetInfo.length;
	}

	public String predefinedSetDescriptionForIndex(int row)
	{
		// Out-of-range rows, such as -1 when nothing is selected, yield an empty description.
		if (row >= 0 && row < predefinedSetInfo.length)
			return predefinedSetInfo[row].getDescription();
		else
			return "";
	}

	public void setModel(PredefinedSetsSelectorModel model)
	{
		controller.setModel(model);
	}

	public void dismiss(boolean returnVal)
	{
		this.returnVal = returnVal;
		nativeView.dismiss();
	}

	public int[] getPredefinedBackupSelectedIndices()
	{
		return nativeView.getPredefinedBackupSelectedIndices();
	}

	public void setPredefinedSetDescription(String description)
	{
		nativeView.setPredefinedSetDescription(description);
	}

	public void setDefaultDestinationClientFile(ClientFile newDefaultDestination)
	{
		defaultDestinationCF = newDefaultDestination;
		showDefaultDestination();
	}
	
	private void showDefaultDestination()
	{
		// The file view is null until awakeFromNib, so before that only the tab is switched.
		if (defaultDestinationFileView != null)
			defaultDestinationFileView.setFile(defaultDestinationCF);
		// Tab 1 when there is no default destination, tab 0 when there is one.
		if (defaultDestinationCF == null)
			nativeView.showDefaultDestinationTabView(1);
		else
			nativeView.showDefaultDestinationTabView(0);
	}

	/**
	 * Unlike the description lookup, there is no bounds check here; rowIndex must be a valid row.
	 */
	public boolean isDefinedSet(int rowIndex)
	{
		if (predefinedSetInfo[rowIndex].getDefinedSet() != null)
			return true;
		return false;
	}

	/**
	 * A table selection change is handled the same way as predefinedBackupSelected.
	 */
	public void tableViewSelectionDidChange()
	{
		controller.predefinedBackupSelected();
	}

	public void enableAddButton(boolean enable)
	{
		nativeView.enableAddButton(enable);
	}
}
