/*
 * View contract for the rename dialog, with return codes telling the caller whether a rename
 * happened.
 */
package com.qualatia.indelible.client.databackup;

public interface RenameSetViewIF {
	public static final int kRename = 1;
	public static final int kCancelled = 2;
	public void setName(String name);
	public String getName();
	public void setReturnCode(int returnCode);
	public void dismiss();
	public void enableRenameButton(boolean enable);
	public void setModel(RenameSetModel model);
}
