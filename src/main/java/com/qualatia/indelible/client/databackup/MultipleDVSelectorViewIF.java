/*
 * Operations the selector controller needs from its view: registering the drag-and-drop client and
 * letting the user choose an item, where null means nothing was chosen. It also reports the
 * selected row, where a negative value means none, and toggles the add and remove buttons. It
 * shows one file or a file list, redraws the list and displays a rejection message.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.ClientFile;
import com.qualatia.util.FileList;

public interface MultipleDVSelectorViewIF
{
	public abstract void setClient(DnDBrowserClientInterface client);

	public abstract Object chooseDirectoryOrFile();

	public abstract void setModel(MultipleDVSelectorModel model);

	public abstract int getSelectedRowNum();

	public abstract void enableAddButton(boolean b);

	public abstract void enableRemoveButton(boolean b);

	public abstract void setDisplayedFile(ClientFile displayFile);

	public abstract void updateListDisplay();

	public abstract void showBadFileDialog(String string);

	public abstract void setDisplayedFileList(FileList newValue);

}
