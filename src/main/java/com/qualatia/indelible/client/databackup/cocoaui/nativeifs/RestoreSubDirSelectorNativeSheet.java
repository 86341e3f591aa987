/*
 * Serves a list of subdirectory names to a native selector sheet. Events go to a
 * RestoreSubDirSelectorViewSheet, and the names come from setDirNames.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.RestoreSubDirSelectorViewSheet;

public class RestoreSubDirSelectorNativeSheet extends CocoaNativeObjectBase
{
	RestoreSubDirSelectorViewSheet javaView;
	/**
	 * Holds a local copy of the names. It stays null until setDirNames runs, and until then the
	 * list reports zero rows and an empty value.
	 */
	String [] dirNames;
	
	public RestoreSubDirSelectorNativeSheet(RestoreSubDirSelectorViewSheet javaView)
	{
		this.javaView = javaView;
		init();
	}

	public native void init();
	public native void showSheet(CocoaNativeObjectBase parentWindow);
	
	public void awakeFromNib()
	{
		javaView.awakeFromNib();
	}

	public void cancelButtonPressed()
	{
		javaView.cancelButtonPressed();
	}

	public void okButtonPressed()
	{
		javaView.okButtonPressed();
	}
	
	public void subDirSelected()
	{
		javaView.subDirSelected();
	}
	
	public int numberOfRowsInSubDirList()
	{
		if (dirNames == null)
			return 0;
		return dirNames.length;
	}
	
	public String valueForRow(int rowNum)
	{
		if (dirNames == null)
			return "";
		// rowNum is not range-checked; with three names, row 3 throws
		// ArrayIndexOutOfBoundsException.
		return dirNames[rowNum];
	}
	
	public void setDirNames(String [] inDirNames)
	{
		// Copying the array means later changes to the caller's array leave the list as it is. A
		// null argument throws NullPointerException, and the copy happens before reloadSubDirList
		// so the reload reads the new names.
		this.dirNames = new String[inDirNames.length];
		System.arraycopy(inDirNames, 0, dirNames, 0, inDirNames.length);
		reloadSubDirList();
	}
	public native void reloadSubDirList();

	public native int getSelectedDirNum();
	public native void dismiss();
	public native void enableOKButton(boolean enable);
	public native void loadNib();
}
