/*
 * View contract for the predefined-set selector; dismiss receives true after the selected sets are
 * added and false on cancel.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.ClientFile;

public interface PredefinedSetsSelectorDialogIF
{
	public abstract void setPredefinedSetInfo(PredefinedOperationSetInfo[] predefinedSetNames);
	public abstract void dismiss(boolean returnValue);
	public abstract int[] getPredefinedBackupSelectedIndices();
	public abstract void setPredefinedSetDescription(String setDescription);
	public abstract void setDefaultDestinationClientFile(ClientFile defaultDestRoot);
	public abstract void enableAddButton(boolean enable);
	
}
