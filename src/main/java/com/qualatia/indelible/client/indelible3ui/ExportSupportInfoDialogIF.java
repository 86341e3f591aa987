/*
 * The export dialog as its controller drives it; selected row numbers index the array given to
 * setStatuses.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.ExecutionPlanStatus;

public interface ExportSupportInfoDialogIF
{
	public void setModel(ExportSupportInfoModel model);
	public void setStatuses(ExecutionPlanStatus[] statuses);
	public int[] getSelectedStatusNums();
	public void enableExportButton(boolean enable);
	public void dismiss(MVCFactory.DialogReturn result);
}
