package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.server.BackupDest;

import java.util.Date;

/**
 * The list of destinations, one row per destination in index order.
 */
public interface DestinationListViewIF
{
	/**
	 * A row was clicked.
	 */
	public void memberSelected(int memberNum);
	public void removeSetAtIndex(int removeSetNum);
	/**
	 * Shows the destination in row index; rows are added in index order.
	 */
	public void setBackupDestinationAtIndex(int index, BackupDest destinationAtIndex, Date lastBackupDate);
	/**
	 * -1 is no row.
	 */
	public void setSelected(int memberNum, boolean selected);
}
