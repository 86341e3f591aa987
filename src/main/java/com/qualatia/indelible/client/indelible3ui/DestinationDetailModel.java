package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.VersionInfo;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.mediasets.MediaSet;
import com.qualatia.indelible.client.mediasets.VolumeInfo;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.oid.MediaSetID;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.RemoteRestoreFileDescriptor;
import com.qualatia.indelible.server.RemoteRestoreServer;
import com.qualatia.util.ClientFile;
import com.qualatia.util.EncryptionKeys;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.rules.IncludeExcludeRule;
import com.qualatia.util.rules.RuleMatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import javax.crypto.spec.PBEKeySpec;

import org.apache.log4j.Logger;

/**
 * The selected destination as the executor's restore server shows it: its versions, the files of
 * the selected version, and which of them are chosen to restore or compare.  A password protected
 * destination shows nothing until it is unlocked with its pass phrase.
 */
public class DestinationDetailModel extends IndelibleChangeModel
{
	public static final String kDestinationPropertyName = "destination";
	public static final String kVersionsLoadedPropertyName = "versionsLoaded";
	public static final String kSelectedVersionPropertyName = "selectedVersion";
	public static final String kSelectionChangedPropertyName = "selectionChanged";
	private ExecutorControl executorControl;
	private ExecutionPlanStorage eps;
	private BackupDest destination;
	private BackupDest restoreSource;
	private RemoteRestoreServer server;
	private VersionInfo [] versions = new VersionInfo[0];
	private Date selectedVersion;
	private RestoreItemRoot root;
	private IncludeExcludeRule includeRule;
	private PrivateKey decryptionKey;
	private SinglePassPhraseEntryModel singlePassPhraseEntryModel;
	private DestinationManageModel destinationManageModel;
	private HistoryModel historyModel;
	private Logger logger = Logger.getLogger(getClass());

	public DestinationDetailModel()
	{
		includeRule = new IncludeExcludeRule();
		includeRule.setRoot("", false);
		singlePassPhraseEntryModel = new SinglePassPhraseEntryModel();
		destinationManageModel = new DestinationManageModel(this);
		historyModel = new HistoryModel();
	}

	public void setExecutorControl(ExecutorControl executorControl)
	{
		this.executorControl = executorControl;
		historyModel.setExecutorControl(executorControl);
	}

	public ExecutorControl getExecutorControl()
	{
		return executorControl;
	}

	public void setExecutionPlanStorage(ExecutionPlanStorage eps)
	{
		this.eps = eps;
	}

	public ExecutionPlanStorage getExecutionPlanStorage()
	{
		return eps;
	}

	public HistoryModel getHistoryModel()
	{
		return historyModel;
	}

	public DestinationManageModel getDestinationManageModel()
	{
		return destinationManageModel;
	}

	public SinglePassPhraseEntryModel getSinglePassPhraseEntryModel()
	{
		return singlePassPhraseEntryModel;
	}

	public BackupDest getDestination()
	{
		return destination;
	}

	/**
	 * Forgets the previous destination's server, versions, choices and key.  Listeners get the
	 * old and the new destination (no old one when the same destination is set again, so that
	 * they are told of the reset); nothing is listed until openDestination.
	 */
	public void setDestination(BackupDest newDestination)
	{
		BackupDest oldDestination = destination;
		closeServer();
		destination = newDestination;
		versions = new VersionInfo[0];
		selectedVersion = null;
		root = null;
		decryptionKey = null;
		includeRule.setRoot("", false);
		if (isPasswordProtected())
			singlePassPhraseEntryModel.setCheckKeys(getEncryptionKeys());
		if (newDestination != null)
		{
			// The history shows the runs of the set that writes here, or all runs for a folder no set uses.
			try
			{
				OperationSet [] destinationSets = destinationManageModel.getOperationSetsForDestination();
				historyModel.setOperationSetID(destinationSets.length > 0 ? destinationSets[0].getOID() : null);
			} catch (IOException e)
			{
				logger.error(new ErrorLogMessage("Caught exception"), e);
			}
		}
		firePropertyChange(kDestinationPropertyName, oldDestination != newDestination ? oldDestination : null, newDestination);
	}

	/**
	 * The keys kept in a folder destination's info folder, which a pass phrase change rewrites; the
	 * destination's own keys where there are none.
	 */
	EncryptionKeys getEncryptionKeys()
	{
		if (destination instanceof LocalFSBackupDest)
		{
			try
			{
				return readEncryptionKeys((LocalFSBackupDest)destination);
			} catch (IOException e)
			{
				logger.error(new ErrorLogMessage("Caught exception"), e);
			}
		}
		return destination.getEncryptionKeys();
	}

	/**
	 * The keys kept in a destination's info folder, at its root whichever source is selected.
	 */
	static EncryptionKeys readEncryptionKeys(LocalFSBackupDest keysDestination) throws IOException
	{
		File keyFile = new File(keysDestination.getMasterInfoDir(), keysDestination.getKeyFileName());
		ObjectInputStream keyIn = new ObjectInputStream(new FileInputStream(keyFile));
		try
		{
			return (EncryptionKeys)keyIn.readObject();
		} catch (ClassNotFoundException e)
		{
			throw new IOException("Could not read "+keyFile, e);
		}
		finally
		{
			keyIn.close();
		}
	}

	public boolean isPasswordProtected()
	{
		return destination != null && destination.getOptions().isPasswordProtected();
	}

	public String getEncryptionHint()
	{
		if (destination == null || destination.getEncryptionHint() == null)
			return "";
		return destination.getEncryptionHint();
	}

	/**
	 * True for a password protected destination whose pass phrase has not been given.
	 */
	public boolean isLocked()
	{
		return isPasswordProtected() && decryptionKey == null;
	}

	/**
	 * Unlocks the destination with the pass phrase held by the single pass phrase entry model.
	 * False when it does not unlock the destination's keys.
	 */
	public boolean unlock()
	{
		PBEKeySpec passPhraseSpec = new PBEKeySpec(singlePassPhraseEntryModel.getPassPhrase());
		try
		{
			decryptionKey = getEncryptionKeys().decryptDecryptionKey(passPhraseSpec);
			return true;
		} catch (GeneralSecurityException e)
		{
			decryptionKey = null;
			return false;
		}
		finally
		{
			passPhraseSpec.clearPassword();
		}
	}

	public PrivateKey getDecryptionKey()
	{
		return decryptionKey;
	}

	/**
	 * Opens the executor's restore server on the destination (for a media set, on the final disc of
	 * its last backup, which the user is asked to put in), reads its inventory and its versions,
	 * selecting the newest.  A locked destination, or none, has no versions.
	 */
	public void openDestination() throws IOException
	{
		closeServer();
		versions = new VersionInfo[0];
		selectedVersion = null;
		root = null;
		restoreSource = destination instanceof LocalCDDVDBackupDest && !isLocked() ? getFinalDisc() : destination;
		if (restoreSource != null && !isLocked())
		{
			try
			{
				server = executorControl.getRemoteBackupServer(restoreSource, null, 0, SystemInfo.getSystemInfo().getUser(), null, true);
				server.loadInventory();
			} catch (KeysDontMatchException e)
			{
				throw new IOException("The keys of "+destination.getName()+" don't match", e);
			} catch (UserNotFoundException e)
			{
				throw new IOException("Could not find the current user", e);
			} catch (AbortedException e)
			{
				throw new IOException("The inventory of "+destination.getName()+" was not read", e);
			}
			Date [] rootDates = server.getRootDates();
			if (rootDates == null)
				rootDates = new Date[0];
			Arrays.sort(rootDates);
			versions = new VersionInfo[rootDates.length];
			for (int curVersionNum = 0; curVersionNum < rootDates.length; curVersionNum++)
				versions[curVersionNum] = new VersionInfo(rootDates[curVersionNum], VersionInfo.VersionStatus.kPresentInVersion);
			if (rootDates.length > 0)
				selectedVersion = rootDates[rootDates.length - 1];
		}
		firePropertyChange(kVersionsLoadedPropertyName, false, true);
	}

	/**
	 * The media set as stored now: the executor adds the discs of each backup to it.  Null when
	 * there is none.
	 */
	public MediaSet getMediaSet() throws IOException
	{
		MediaSet mediaSet = ((LocalCDDVDBackupDest)destination).getMediaSet();
		return mediaSet != null ? ObjectStorage.getMediaSetStorage().retrieveMediaSet((MediaSetID)mediaSet.getOID()) : null;
	}

	/**
	 * The final disc of the media set's last backup, which holds the backup's inventory: the disc
	 * mounted under its name, else the one the user is asked to put in.  Null when the set has no
	 * disc or the user gives none.
	 */
	LocalFSBackupDest getFinalDisc() throws IOException
	{
		VolumeInfo finalDisc = null;
		MediaSet mediaSet = getMediaSet();
		if (mediaSet == null)
			return null;
		for (Iterator<?> usedMedia = mediaSet.getUsedMediaIterator(); usedMedia.hasNext();)
			finalDisc = (VolumeInfo)usedMedia.next();
		if (finalDisc == null)
			return null;
		ClientFile discRoot = null;
		for (Volume curVolume:SystemInfo.getSystemInfo().getVolumeManager().getVolumes())
		{
			if (curVolume.getVolumeName().endsWith(finalDisc.getMediaName()))
				discRoot = curVolume.getRoot();
		}
		if (discRoot == null)
			discRoot = MVCFactory.getMVCFactory().loadSpecificVolume(finalDisc);
		if (discRoot == null)
			return null;
		LocalFSBackupDest discDestination = LocalFSBackupDest.getLocalFSBackupDest(discRoot);
		discDestination.readInfo();
		return discDestination;
	}

	void closeServer()
	{
		if (server != null)
		{
			try
			{
				server.close();
			} catch (IOException e)
			{
				logger.error(new ErrorLogMessage("Caught exception"), e);
			} catch (AbortedException e)
			{
				logger.error(new ErrorLogMessage("Caught exception"), e);
			}
			server = null;
		}
	}

	/**
	 * Oldest first.
	 */
	public VersionInfo [] getVersions()
	{
		return versions.clone();
	}

	public Date getSelectedVersion()
	{
		return selectedVersion;
	}

	/**
	 * Another version shows its own files, with nothing chosen.
	 */
	public void setSelectedVersion(Date newSelectedVersion)
	{
		if (newSelectedVersion == null || newSelectedVersion.equals(selectedVersion))
			return;
		Date oldSelectedVersion = selectedVersion;
		selectedVersion = newSelectedVersion;
		root = null;
		firePropertyChange(kSelectedVersionPropertyName, oldSelectedVersion, newSelectedVersion);
	}

	/**
	 * The root of the selected version, fetched once per version; null when there is none.
	 */
	public RestoreItemRoot getRoot() throws IOException
	{
		if (root == null && server != null && selectedVersion != null)
		{
			RemoteRestoreFileDescriptor rootDescriptor = server.getRoot(selectedVersion, 0);
			if (rootDescriptor != null)
			{
				root = new RestoreItemRoot(rootDescriptor);
				includeRule.setRoot(root.getSource().getPath(), false);
			}
		}
		return root;
	}

	/**
	 * Where an item stands: its path below the root, joined to where the root stands.
	 */
	public FilePath getCompletePath(FilePath source, FilePath path)
	{
		return source.getChild(path);
	}

	/**
	 * RuleMatch.kMatch when the item is chosen, or something inside it is.
	 */
	public int matchesRule(FilePath source, FilePath path)
	{
		return includeRule.matchesRule(getCompletePath(source, path).getPath());
	}

	public void includeExclude(FilePath source, FilePath path, boolean include)
	{
		includeRule.includeExclude(getCompletePath(source, path).getPath(), include);
		firePropertyChange(kSelectionChangedPropertyName, !include, include);
	}

	/**
	 * Whether the item was chosen or left out itself, rather than through its folder.
	 */
	public boolean nodeExists(FilePath source, FilePath path)
	{
		return includeRule.nodeExists(getCompletePath(source, path).getPath());
	}

	/**
	 * Whether anything of the selected version is chosen.
	 */
	public boolean hasSelection()
	{
		return root != null && matchesRule(root.getSource(), root.path) == RuleMatch.kMatch;
	}

	public IncludeExcludeRule getIncludeRule()
	{
		return includeRule;
	}

	/**
	 * A restore of the chosen files of the selected version.
	 */
	public RestoreModel createRestoreModel()
	{
		RestoreModel restoreModel = new RestoreModel(executorControl);
		restoreModel.setExecutionPlanStorage(eps);
		restoreModel.setSource(restoreSource, selectedVersion, includeRule, decryptionKey);
		return restoreModel;
	}

	/**
	 * A comparison of the chosen files of the selected version.
	 */
	public CompareToModel createCompareToModel()
	{
		return new CompareToModel(restoreSource, root, includeRule);
	}

	public PassPhraseChangeModel createPassPhraseChangeModel()
	{
		return new PassPhraseChangeModel(destination, getEncryptionKeys());
	}
}
