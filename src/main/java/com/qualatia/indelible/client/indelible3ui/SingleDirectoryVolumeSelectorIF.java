package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.ClientFile;

/**
 * One row of a volume/directory list: shows one file and asks its target to add or remove it.
 */
public interface SingleDirectoryVolumeSelectorIF
{
	public void addSelected();
	public void removeSelected();
	public void setFile(ClientFile displayFile);
	public int getPanelNum();
	public void setPanelNum(int panelNum);
	public void showClearButton(boolean show);
}
