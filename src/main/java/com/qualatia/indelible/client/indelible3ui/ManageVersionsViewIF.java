package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.VersionInfo;

/**
 * The versions kept at a destination, with a button that removes the oldest.
 */
public interface ManageVersionsViewIF
{
	public void setModel(ManageVersionsModel model);
	public void enableRemoveOldestVersionButton(boolean enable);
	public void setVersions(VersionInfo[] versions);
}
