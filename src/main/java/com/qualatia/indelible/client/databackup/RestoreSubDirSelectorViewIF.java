/*
 * Declares the sub-directory chooser view; dismiss receives kOKPressed or kCancelPressed.
 */
package com.qualatia.indelible.client.databackup;

public interface RestoreSubDirSelectorViewIF
{
	public void setDirNames(String [] dirNames);
	public static final int kOKPressed = 0, kCancelPressed = 1;

	public int getSelectedDirNum();
	public void dismiss(int returnValue);
	public void enableOKButton(boolean enable);
}
