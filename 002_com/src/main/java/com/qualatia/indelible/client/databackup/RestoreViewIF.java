/*
 * Declares what a restore dialog view offers its driver: the file tree root, the model, a return
 * code, the restore button and a version list selected by index.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.RestoreFileDescriptor;

public interface RestoreViewIF
{
	public static int kRunRestore = 1;
	public static int kCancelled = 2;
	
	public void setRestoreFileRoot(RestoreFileDescriptor restoreFileRoot);
	public void dismiss();
	public void setModel(RestoreModel model);
	public void setReturnCode(int rc);
	public void enableRestoreButton(boolean enable);
	public void showDateInfo(boolean showVal);
	
	public void setVersions(String[] versions);
	public int getSelectedDateIndex();
	public void setSelectedDate(int dateIndex);
}
