/*
 * Bridges a predefined-sets selector sheet to a PredefinedSetsSelectorSheet. Native methods load,
 * show, reload and dismiss the sheet and return the selected indices. The Java-bodied methods pass
 * events and data-source queries, such as the set count and each row's description, straight to
 * the stored view.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.PredefinedSetsSelectorSheet;

public class PredefinedSetsSelectorNativeSheet extends CocoaNativeObjectBase
{
	PredefinedSetsSelectorSheet javaView;
	
	public PredefinedSetsSelectorNativeSheet(PredefinedSetsSelectorSheet javaView)
	{
		// Assigned before init() so that any forwarding method reached during native
		// initialisation finds a non-null view.
		this.javaView = javaView;
		init();
	}

	public native void init();
	public native void loadNib();
	
	public native void showSheet(CocoaNativeObjectBase sheet);
	
	public void awakeFromNib()
	{
		javaView.awakeFromNib();
	}
	
	public int numberOfPredefinedSets() 
	{
		return javaView.numberOfPredefinedSets();
	}
		
	public String predefinedSetDescriptionForIndex(int row)
	{
		return javaView.predefinedSetDescriptionForIndex(row);
	}

	public native void reloadData();
	
	public native void setPredefinedSetDescription(String description);

	public native void dismiss();
	public native int [] getPredefinedBackupSelectedIndices();
	public native void enableAddButton(boolean enable);

	public void addButtonPressed()
	{
		javaView.addButtonPressed();
	}

	public native void showDefaultDestinationTabView(int tabIndex);
	public native FileNativeView getDefaultDestinationFileView();

	public void cancelButtonPressed()
	{
		javaView.cancelButtonPressed();
	}
	
	public void predefinedBackupSelected()
	{
		javaView.predefinedBackupSelected();
	}

}
