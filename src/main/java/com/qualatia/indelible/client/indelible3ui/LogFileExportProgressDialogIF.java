/*
 * Progress dialog of a log export: shows the target path, counts exported of total, then closes.
 */
package com.qualatia.indelible.client.indelible3ui;

public interface LogFileExportProgressDialogIF
{
	public void setModel(LogFileExportModel model);
	public Object open();
	public void setExportTo(String exportToPath);
	public void setProgress(long curMessageNum, long totalMessageNum);
	public void dismiss();
}
