package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.VersionInfo;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePath;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;

import org.eclipse.swt.events.SelectionListener;

/**
 * Browses the files of one version of a destination, with check boxes that choose the files to
 * restore or compare, and a button that acts on them.
 */
public interface DestinationExplorerViewIF
{
	public void setModel(DestinationDetailModel model);
	public void setDestination(BackupDest destination);
	/**
	 * Null hides the file information.
	 */
	public void setSelectedFile(FilePath path, ClientFileMetaData md);
	/**
	 * The selected row's item, null when no row is selected.
	 */
	public RestoreItemInfo getSelectedItem();
	public void setVersionDates(VersionInfo[] versionDates);
	public void setSelectedVersionIndex(int index);
	public Date getSelectedVersion();
	public void showVersionList(boolean show);
	public void showFileTree(boolean show);
	public void reloadCheckBoxes();
	public RestoreItemInfo getRoot();
	/**
	 * Null empties the tree.
	 */
	public void setRoot(RestoreItemInfo root) throws RemoteException, IOException;
	public void setActionButtonText(String actionButtonText);
	public void enableActionButton(boolean enable);
	public void setChangePasswordButtonText(String text);
	public void enableChangePasswordButton(boolean enable);
	/**
	 * Listeners on the view itself; fireSelectionEvent notifies them.
	 */
	public void addSelectionListener(SelectionListener listener);
	public void removeSelectionListener(SelectionListener listener);
	public void fireSelectionEvent();
	public void addActionButtonListener(SelectionListener listener);
	public void showLoadVolumeLabel(boolean show);
	public void setLoadVolumeLabelText(String text);
	/**
	 * The expanded rows as paths below the root, e.g. "/a", "/a/b".
	 */
	public FilePath[] getExpandedPaths();
	public void expand(FilePath expandPath, boolean expanded);
	public void updateDestination() throws RemoteException, IOException;
}
