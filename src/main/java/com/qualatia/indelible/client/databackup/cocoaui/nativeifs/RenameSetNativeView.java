/*
 * Pairs a rename dialog with a RenameSetView that it creates itself, passing itself in. Native
 * methods load, show and dismiss the dialog, edit the name and enable the rename button, and the
 * button and text-action events go to that view.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.RenameSetView;

public class RenameSetNativeView extends CocoaNativeObjectBase
{
	RenameSetView javaView;
	public RenameSetNativeView()
	{
		javaView = new RenameSetView(this);
	}

	public native void loadNib();
	public void awakeFromNib()
	{
		javaView.awakeFromNib();
	}
	public native void show(CocoaNativeObjectBase sheet);
	public native void dismiss();
	public void cancelButtonPressed()
	{
		javaView.cancelButtonPressed();
	}
	
	public void renameButtonPressed()
	{
		javaView.renameButtonPressed();
	}
	
	public void nameTextAction()
	{
		javaView.nameTextAction();
	}
	
	public native void setName(String name);
	public native String getName();
	
	public native void enableRenameButton(boolean enable);
	public RenameSetView getRenameSetView()
	{
		return javaView;
	}
}
