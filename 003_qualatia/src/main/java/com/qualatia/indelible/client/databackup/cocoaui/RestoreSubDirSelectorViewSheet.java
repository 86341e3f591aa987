/*
 * Runs a Cocoa sheet for choosing a restore subdirectory and forwards the user's actions to a
 * RestoreSubDirSelectorController. showSheet loads the nib, starts with OK disabled, runs the
 * native sheet, and returns the code stored by dismiss. setDirNames loads the nib on its own, so
 * names can be filled in before showSheet runs.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.RestoreSubDirSelectorController;
import com.qualatia.indelible.client.databackup.RestoreSubDirSelectorModel;
import com.qualatia.indelible.client.databackup.RestoreSubDirSelectorViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.CocoaNativeObjectBase;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.RestoreSubDirSelectorNativeSheet;

public class RestoreSubDirSelectorViewSheet implements RestoreSubDirSelectorViewIF {
	RestoreSubDirSelectorNativeSheet nativeView = new RestoreSubDirSelectorNativeSheet(this);
	RestoreSubDirSelectorController controller = new RestoreSubDirSelectorController(this);
	RestoreSubDirSelectorModel model;
	int returnCode;
	String[] dirNames;

	public void awakeFromNib() {
	}

	public void setModel(RestoreSubDirSelectorModel newModel)
	{
		this.model = newModel;
		controller.setModel(model);
	}
	
	public int showSheet(CocoaNativeObjectBase targetWindow)
	{
		// The nib is loaded again here, so this works whether or not setDirNames ran first.
		nativeView.loadNib();
		// OK starts disabled on each showing, and only enableOKButton turns it back on.
		enableOKButton(false);
		nativeView.showSheet(targetWindow);
		return returnCode;
	}
	
	public void setDirNames(String[] inDirNames)
	{
		nativeView.loadNib();
		nativeView.setDirNames(inDirNames);
		// The list is reloaded after the names are set so the native list shows the new array.
		nativeView.reloadSubDirList();
	}
	
	public int getSelectedDirNum()
	{
		return nativeView.getSelectedDirNum();
	}
	
	public void dismiss(int retVal)
	{
		// The code is stored before the native sheet closes, so it is in place when the sheet goes
		// away.
		returnCode = retVal;
		nativeView.dismiss();
	}
	
	public void enableOKButton(boolean enable)
	{
		nativeView.enableOKButton(enable);
	}
	
	public void cancelButtonPressed()
	{
		controller.cancelButtonPressed();
	}
	
	
	public void okButtonPressed()
	{
		controller.okButtonPressed();
	}
	public void subDirSelected()
	{
		// The native subdirectory selection is reported to the controller as dirNameSelected.
		controller.dirNameSelected();
	}
}
