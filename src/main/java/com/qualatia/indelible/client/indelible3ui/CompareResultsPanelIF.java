package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePath;

/**
 * The tree of compared items with each one's state, and both sides' information for the selected
 * item.
 */
public interface CompareResultsPanelIF
{
	public void setModel(CompareResultsModel model);
	/**
	 * Redisplays the item at the path; "/" redisplays the whole tree.
	 */
	public void update(FilePath pathToUpdate);
	/**
	 * The selected item's path below the compared roots, null when none is selected.
	 */
	public FilePath getSelectedPath();
	/**
	 * The backup's side.  A null md shows no information.
	 */
	public void setPrimaryMetaData(FilePath filePath, ClientFileMetaData md);
	/**
	 * The side compared with.
	 */
	public void setSecondaryMetaData(FilePath filePath, ClientFileMetaData md);
	public void setStatusText(String statusText);
}
