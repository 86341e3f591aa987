/*
 * Drives a yes/no sheet with a name field for saving a backup set. Native methods set the message
 * and button titles, read and set the name, and show or dismiss the sheet, while the yes and no
 * presses go to a SaveBackupSetSheetView created with this wrapper.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.SaveBackupSetSheetView;

public class SaveBackupSetSheetNativeView extends CocoaNativeObjectBase
{
SaveBackupSetSheetView javaView = new SaveBackupSetSheetView(this);

public SaveBackupSetSheetNativeView()
{
}

/**
 * Unlike the other wrappers here, awakeFromNib does nothing and never notifies the view.
 */
public void awakeFromNib()
{
}

public native String getName();
public native void setName(String name);
public native void dismiss();


public SaveBackupSetSheetView getSaveBackupSetSheetView()
{
	return javaView;
}

public void yesButtonPressed()
{
	javaView.yesButtonPressed();
}

public void noButtonPressed()
{
	javaView.noButtonPressed();
}

public native void setMessageBoxString(String msgBoxStr);
public native void setNoButtonTitle(String title);
public native void setYesButtonTitle(String title);
public native void showSheet(CocoaNativeObjectBase window);

}
