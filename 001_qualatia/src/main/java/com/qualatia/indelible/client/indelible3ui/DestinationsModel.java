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
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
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
						for (BackupDest curDest:setDestinations)
						{
							if (curDest != null && !destinations.containsKey(curDest.getName()))
								destinations.put(curDest.getName(), curDest);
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
		LocalFSBackupDest newDestination = LocalFSBackupDest.getLocalFSBackupDest(destinationRoot);
		if (!newDestination.hasInfo())
			return MessageFormat.format(__("{0} does not hold a backup"), destinationRoot.getAbsolutePath());
		try
		{
			newDestination.readInfo();
			if (newDestination.getOptions().isPasswordProtected())
				newDestination.setEncryptionKeys(DestinationDetailModel.readEncryptionKeys(newDestination));
		} catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
			return MessageFormat.format(__("The backup information in {0} could not be read"), destinationRoot.getAbsolutePath());
		}
		synchronized(addedDestinations)
		{
			addedDestinations.add(newDestination);
		}
		reloadDestinations();
		for (int curDestNum = 0; curDestNum < destinationListModel.getNumDestinations(); curDestNum++)
		{
			if (destinationListModel.getDestinationAtIndex(curDestNum).getName().equals(newDestination.getName()))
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
