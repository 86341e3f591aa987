package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.databackup.PredefinedOperationSetInfo;
import com.qualatia.util.ClientFile;

/**
 * Lists the predefined sets to add, with the default destination many of them back up to.
 */
public interface PredefinedSetsSelectorDialogIF
{
	public void setModel(PredefinedSetsSelectorModel model);
	public boolean open();
	public void dismiss(boolean returnVal);
	public void setPredefinedSetInfo(PredefinedOperationSetInfo[] setInfo);
	public int [] getPredefinedBackupSelectedIndices();
	public void setPredefinedSetDescription(String description);
	/**
	 * Null when there is no default destination.
	 */
	public void setDefaultDestinationClientFile(ClientFile newDefaultDestination);
	public void enableAddButton(boolean enable);
}
