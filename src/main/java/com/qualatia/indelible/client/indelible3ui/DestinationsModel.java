package com.qualatia.indelible.client.indelible3ui;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.databackup.OperationSetManager;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.ClientFile;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

/**
 * The Destinations screen: every destination the user's backup sets write to, and the folders the
 * user added to restore from, with the selected one's details.
 */
public class DestinationsModel extends IndelibleChangeModel
{
	private DestinationListModel destinationListModel;
	private DestinationDetailModel destinationDetailModel;
	private ArrayList<BackupDest> addedDestinations = new ArrayList<BackupDest>();
	private boolean listeningToSets = false;
	private Logger logger = Logger.getLogger(getClass());

	public DestinationsModel()
	{
		destinationListModel = new DestinationListModel();
		destinationDetailModel = new DestinationDetailModel();
		destinationListModel.addPropertyChangeListener(DestinationListModel.kSelectedDestinationPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				destinationDetailModel.setDestination(destinationListModel.getSelectedDestination());
			}
		});
		destinationDetailModel.getDestinationManageModel().addPropertyChangeListener(DestinationManageModel.kDestinationInfoRemovedPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				destinationInfoRemoved((BackupDest)evt.getNewValue());
			}
		});
	}

	public DestinationListModel getDestinationListModel()
	{
		return destinationListModel;
	}

	public DestinationDetailModel getDestinationDetailModel()
	{
		return destinationDetailModel;
	}

	public void setExecutorControl(ExecutorControl executorControl)
	{
		destinationDetailModel.setExecutorControl(executorControl);
	}

	/**
	 * Called once the executor is connected: the list is filled from the backup sets, and follows
	 * their changes from then on.
	 */
	public void setExecutionPlanStorage(ExecutionPlanStorage eps)
	{
		destinationDetailModel.setExecutionPlanStorage(eps);
		OperationSetManager operationSetManager = OperationSetManager.getOperationSetManager();
		if (operationSetManager != null && !listeningToSets)
		{
			listeningToSets = true;
			operationSetManager.addPropertyChangeListener(OperationSetManager.kOperationSetsChangedPropertyName, new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					reloadDestinations();
				}
			});
		}
		reloadDestinations();
	}

	/**
	 * The sets' destinations first, in the sets' order, then the added ones; a destination used by
	 * several sets is listed once.
	 */
	public void reloadDestinations()
	{
		LinkedHashMap<String, BackupDest> destinations = new LinkedHashMap<String, BackupDest>();
		OperationSetManager operationSetManager = OperationSetManager.getOperationSetManager();
		if (operationSetManager != null)
		{
			try
			{
				OperationSet [] operationSets = operationSetManager.getOperationSets();
				for (OperationSet curSet:operationSets)
				{
					if (curSet instanceof BackupSet)
					{
						BackupDest [] setDestinations = ((BackupSet)curSet).getBackupDestinations();
						for (BackupDest curSetDest:setDestinations)
						{
							if (curSetDest == null)
								continue;
							for (BackupDest curDest:getSourceDestinations(curSetDest))
							{
								if (!destinations.containsKey(curDest.getName()))
									destinations.put(curDest.getName(), curDest);
							}
						}
					}
				}
			} catch (IOException e)
			{
				logger.error(new ErrorLogMessage("Caught exception"), e);
			}
		}
		synchronized(addedDestinations)
		{
			for (BackupDest curDest:addedDestinations)
			{
				if (!destinations.containsKey(curDest.getName()))
					destinations.put(curDest.getName(), curDest);
			}
		}
		BackupDest [] newDestinations = destinations.values().toArray(new BackupDest[destinations.size()]);
		Date [] lastBackupDates = new Date[newDestinations.length];
		for (int curDestNum = 0; curDestNum < newDestinations.length; curDestNum++)
			lastBackupDates[curDestNum] = getLastBackupDate(newDestinations[curDestNum]);
		destinationListModel.setDestinations(newDestinations, lastBackupDates);
	}

	/**
	 * The entries a destination is listed as.  A versioned folder destination that keeps each
	 * source in a folder of its own (the sub-folders that hold their own info folder), as it does
	 * when its options say so or its root holds no versions, is listed once per source, with that
	 * folder selected; any other destination is listed as it is.
	 */
	BackupDest [] getSourceDestinations(BackupDest destination)
	{
		if (!(destination instanceof LocalFSBackupDest) || !destination.getOptions().isVersioned() || !((LocalFSBackupDest)destination).hasInfo())
			return new BackupDest[]{destination};
		final LocalFSBackupDest fsDestination = (LocalFSBackupDest)destination;
		if (!fsDestination.getOptions().createNewFolders() && fsDestination.getAvailableVersions().length > 0)
			return new BackupDest[]{destination};
		ClientFile [] sourceDirs = fsDestination.getRoot().listClientFiles(new FilenameFilter()
		{
			public boolean accept(File parent, String name)
			{
				File sourceDir = new File(parent, name);
				return sourceDir.isDirectory() && !name.equals(fsDestination.getInfoDirName()) && new File(sourceDir, fsDestination.getInfoDirName()).isDirectory();
			}
		});
		if (sourceDirs == null || sourceDirs.length == 0)
			return new BackupDest[]{destination};
		Arrays.sort(sourceDirs);
		ArrayList<BackupDest> sourceDestinations = new ArrayList<BackupDest>();
		for (ClientFile curSourceDir:sourceDirs)
		{
			try
			{
				LocalFSBackupDest sourceDestination = readDestination(fsDestination.getRoot());
				sourceDestination.setSelectedSubDir(curSourceDir);
				sourceDestinations.add(sourceDestination);
			} catch (IOException e)
			{
				logger.error(new ErrorLogMessage("Caught exception"), e);
			}
		}
		return sourceDestinations.toArray(new BackupDest[sourceDestinations.size()]);
	}

	/**
	 * A folder destination as its info says, with its keys.
	 */
	static LocalFSBackupDest readDestination(ClientFile destinationRoot) throws IOException
	{
		LocalFSBackupDest readDestination = LocalFSBackupDest.getLocalFSBackupDest(destinationRoot);
		readDestination.readInfo();
		if (readDestination.getOptions().isPasswordProtected())
			readDestination.setEncryptionKeys(DestinationDetailModel.readEncryptionKeys(readDestination));
		return readDestination;
	}

	/**
	 * The newest version at a folder destination; null when there is none or for other kinds.
	 */
	Date getLastBackupDate(BackupDest destination)
	{
		if (destination instanceof LocalFSBackupDest && ((LocalFSBackupDest)destination).hasInfo())
		{
			Date [] versions = ((LocalFSBackupDest)destination).getAvailableVersions();
			if (versions != null && versions.length > 0)
				return versions[versions.length - 1];
		}
		return null;
	}

	/**
	 * Adds a folder or volume that holds a backup and selects it.  Returns why it can't be added,
	 * or null.
	 */
	public String addDestination(ClientFile destinationRoot)
	{
		if (!LocalFSBackupDest.getLocalFSBackupDest(destinationRoot).hasInfo())
			return MessageFormat.format(__("{0} does not hold a backup"), destinationRoot.getAbsolutePath());
		BackupDest [] newDestinations;
		try
		{
			newDestinations = getSourceDestinations(readDestination(destinationRoot));
		} catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
			return MessageFormat.format(__("The backup information in {0} could not be read"), destinationRoot.getAbsolutePath());
		}
		synchronized(addedDestinations)
		{
			addedDestinations.addAll(Arrays.asList(newDestinations));
		}
		reloadDestinations();
		for (int curDestNum = 0; curDestNum < destinationListModel.getNumDestinations(); curDestNum++)
		{
			if (newDestinations.length > 0 && destinationListModel.getDestinationAtIndex(curDestNum).getName().equals(newDestinations[0].getName()))
				destinationListModel.setSelectedIndex(curDestNum);
		}
		return null;
	}

	/**
	 * A destination whose info was removed is no longer offered as an added one.
	 */
	void destinationInfoRemoved(BackupDest destination)
	{
		synchronized(addedDestinations)
		{
			for (int curDestNum = addedDestinations.size() - 1; curDestNum >= 0; curDestNum--)
			{
				if (addedDestinations.get(curDestNum).getName().equals(destination.getName()))
					addedDestinations.remove(curDestNum);
			}
		}
		reloadDestinations();
	}
}
