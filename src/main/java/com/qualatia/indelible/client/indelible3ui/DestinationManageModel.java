package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.databackup.OperationSetManager;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FileTreeRemover;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauseAbort;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * What can be done to the selected destination itself: remove its info, and the sets that use it,
 * and manage its versions.
 */
public class DestinationManageModel extends IndelibleChangeModel
{
	public static final String kDestinationInfoRemovedPropertyName = "destinationInfoRemoved";
	private DestinationDetailModel detailModel;
	private ManageVersionsModel manageVersionsModel;
	private Logger logger = Logger.getLogger(getClass());

	public DestinationManageModel(DestinationDetailModel detailModel)
	{
		this.detailModel = detailModel;
		manageVersionsModel = new ManageVersionsModel(detailModel);
	}

	public DestinationDetailModel getDetailModel()
	{
		return detailModel;
	}

	public ManageVersionsModel getManageVersionsModel()
	{
		return manageVersionsModel;
	}

	/**
	 * Only a folder destination keeps info that can be removed.
	 */
	public boolean canRemoveDestinationInfo()
	{
		return detailModel.getDestination() instanceof LocalFSBackupDest;
	}

	/**
	 * The user's sets that write to the destination, or to the destination that holds the source
	 * folder selected in it; none before the sets are loaded.
	 */
	public OperationSet [] getOperationSetsForDestination() throws IOException
	{
		BackupDest destination = detailModel.getDestination();
		String destinationName = destination.getName();
		if (destination instanceof LocalFSBackupDest && ((LocalFSBackupDest)destination).getSelectedSubDir() != null)
			destinationName = ((LocalFSBackupDest)destination).getSelectedSubDir().getParent();
		ArrayList<OperationSet> returnSets = new ArrayList<OperationSet>();
		if (OperationSetManager.getOperationSetManager() == null)
			return new OperationSet[0];
		OperationSet [] operationSets = OperationSetManager.getOperationSetManager().getOperationSets();
		for (OperationSet curSet:operationSets)
		{
			if (curSet instanceof BackupSet)
			{
				for (BackupDest curDest:((BackupSet)curSet).getBackupDestinations())
				{
					if (curDest != null && curDest.getName().equals(destinationName))
					{
						returnSets.add(curSet);
						break;
					}
				}
			}
		}
		return returnSets.toArray(new OperationSet[returnSets.size()]);
	}

	public void removeOperationSets(OperationSet [] operationSets) throws IOException
	{
		OperationSetManager.getOperationSetManager().removeOperationSets(operationSets);
	}

	/**
	 * Deletes the destination's info folder: its backup records and old versions.  The backed up
	 * files stay, and are shown without versions.
	 */
	public void removeDestinationInfo() throws IOException
	{
		BackupDest destination = detailModel.getDestination();
		if (destination instanceof LocalFSBackupDest)
		{
			LocalFSBackupDest removeDest = (LocalFSBackupDest)destination;
			ClientFile infoDir = removeDest.getRoot().getChild(removeDest.getInfoDirName());
			if (infoDir.exists())
			{
				FileTreeRemover remover = new FileTreeRemover(logger);
				remover.setSourceRoot(infoDir);
				try
				{
					remover.scan(new PauseAbort(logger));
				} catch (AbortedException e)
				{
					logger.error(new ErrorLogMessage("Caught exception"), e);
				}
			}
		}
		detailModel.openDestination();
		firePropertyChange(kDestinationInfoRemovedPropertyName, null, destination);
	}
}
