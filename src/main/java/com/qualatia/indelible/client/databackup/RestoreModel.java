/*
 * Holds the state of a restore wizard and turns it into an immediate execution plan. The state
 * covers a backup source chosen through a destination selector model, a target volume or
 * directory, a backup date and level, an include rule and restore options. When a source is
 * picked, a remote restore server is opened through the executor control; that server supplies the
 * browsable file tree and the inventory. Selection flags are passed on to listeners as property
 * changes. The execution plan storage and the inventory parse progress model must be set before
 * use. getDateStrings fills the dates array that setSelectedDateIndex indexes into, and runRestore
 * closes the server and stores the finished plan.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.EncryptedRestoreExecutionAction;
import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.IncrementalBackupInfo;
import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.LocalBackupDest;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.RestoreExecutionAction;
import com.qualatia.indelible.client.RestoreFileDescriptor;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.oid.InventoryID;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.indelible.server.RemoteRestoreFileDescriptorProxy;
import com.qualatia.indelible.server.RemoteRestoreServer;
import com.qualatia.indelible.server.RestoreDescription;
import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.rules.IncludeExcludeRule;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.security.PrivateKey;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class RestoreModel extends DataBackupChangeModel implements
		PropertyChangeListener {
	/**
	 * Property names fired to this model's listeners; kInventoryLoadedPropertyName is also the
	 * name this model listens for on the inventory parse progress model.
	 */
	public static final String kDestinationSelectedPropertyName = "destinationSelected";
	public static final String kSourceSelectedPropertyName = "sourceSelected";
	public static final String kInventoryLoadedPropertyName = "inventoryLoaded";
	private BackupDestinationSelectorModel source;
	private ClientFile selectedSubDir;
	private SinglePassPhraseEntryModel singlePassPhraseEntryModel;
	private InventoryParseProgressModel inventoryParseProgressModel;
	private MultipleDVSelectorModel backupSourcesModel;
	private VolumeDirectorySelectorModel destination;
	private ExecutionPlanStorage eps;
	private PrivateKey decryptionKey;
	private IncludeExcludeRule includeRule;
	private boolean sourceSelected = false, destinationSelected = false;
	/**
	 * selectedDateIndex points into dates; selectedVersion and selectedLevel are passed both to
	 * the restore server and to the restore description.
	 */
	private int selectedDateIndex;
	private Date selectedVersion;
	private int selectedLevel;
	private int deleteFilesNotInBackup;
	private boolean createNewFolder;
	private ExecutorControl executorControl;
	/**
	 * Null until a source is chosen, and set back to null after a key mismatch while opening.
	 */
	private RemoteRestoreServer server;
	/**
	 * Cached tree root, cleared whenever the server, version or level changes so that
	 * getRestoreRoot fetches it again.
	 */
	private RestoreFileDescriptor root;
	private MessageFormat fullBackupFormatter, incrementalBackupFormatter, levelBackupFormatter, versionedBackupFormatter;
	/**
	 * Parallel arrays rebuilt by getDateStrings, so dates[i] is the date shown as dateStrings[i].
	 */
	private Date[] dates;
	private String[] dateStrings;

	public RestoreModel(ExecutorControl executorControl) {
		this.executorControl = executorControl;
		source = new BackupDestinationSelectorModel(true, false);
		source.setEditable(true);
		destination = new VolumeDirectorySelectorModel();
		destination.setEditable(true);
		// A non-null backup destination opens a fresh server without reusing the inventory. A
		// cleared destination drops the subdirectory and gives the include rule an empty root, so
		// earlier file picks do not carry over.
		source.addPropertyChangeListener(
				"destination", new PropertyChangeListener()
				{
					public void propertyChange(PropertyChangeEvent evt) {
						LocalBackupDest sourceBackupDest = source.getBackupDestination();
						if (sourceBackupDest != null)
						{
							sourceSelected = true;
							reopenRestoreServer(false);
							firePropertyChange(RestoreModel.kSourceSelectedPropertyName, false, true);
						}
						else
						{
							sourceSelected = false;
							selectedSubDir = null;
							includeRule = new IncludeExcludeRule();
							includeRule.setRoot("", true);
							firePropertyChange(RestoreModel.kSourceSelectedPropertyName, true, false);
						}
					}
			
				}
			);
		destination.addPropertyChangeListener(
				"selected", new PropertyChangeListener()
				{
					public void propertyChange(PropertyChangeEvent evt) {
						// The old value fired is always the opposite of the new one, so every
						// selection change reaches listeners as a change.
						destinationSelected = evt.getNewValue() != null;
						firePropertyChange(RestoreModel.kDestinationSelectedPropertyName, !destinationSelected, destinationSelected);
					}
			
				}
			);
		backupSourcesModel = new MultipleDVSelectorModel();
		includeRule = new IncludeExcludeRule();
		includeRule.setRoot("", true);
		singlePassPhraseEntryModel = new SinglePassPhraseEntryModel();
		// Localized patterns; getDateStrings formats them with the backup date as argument 0 and
		// the level as argument 1.
		fullBackupFormatter = new MessageFormat(Localizable
				.getString("RestoreController.0"));
		incrementalBackupFormatter = new MessageFormat(Localizable
				.getString("RestoreController.1"));
		levelBackupFormatter = new MessageFormat(Localizable
				.getString("RestoreController.2"));
		versionedBackupFormatter = new MessageFormat(Localizable
				.getString("RestoreController.3"));
	}

	public BackupDestinationSelectorModel getSource() {
		return source;
	}

	public VolumeDirectorySelectorModel getDestination() {
		return destination;
	}

	public SinglePassPhraseEntryModel getSinglePassPhraseEntryModel() {
		return singlePassPhraseEntryModel;
	}
	
	public InventoryParseProgressModel getInventoryParseProgressModel() {
		return inventoryParseProgressModel;
	}
	
	public void setInventoryParseProgressModel(
			InventoryParseProgressModel inventoryParseProgressModel) {
		this.inventoryParseProgressModel = inventoryParseProgressModel;
		// Passes inventoryLoaded on with an old value of 0; the incoming new value must be an
		// Integer or the cast fails.
		inventoryParseProgressModel.addPropertyChangeListener(RestoreModel.kInventoryLoadedPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt) {
				firePropertyChange(RestoreModel.kInventoryLoadedPropertyName, 0, ((Integer)evt.getNewValue()).intValue());
			}
	
		}
		);
	}
	
	public ClientFile getSelectedSubDir() {
		return selectedSubDir;
	}

	/**
	 * A non-null subdirectory is pushed into the source, which must then be a LocalFSBackupDest,
	 * and the server is reopened reusing its temporary inventory; null only clears the field.
	 */
	public void setSelectedSubDir(ClientFile selectedSubDir) {
		this.selectedSubDir = selectedSubDir;
		if (selectedSubDir != null)
		{
			((LocalFSBackupDest)source.getBackupDestination()).setSelectedSubDir(selectedSubDir);
			reopenRestoreServer(true);
		}
	}
	
	/**
	 * The subdirectory is applied to the source again on every call, so callers always get a
	 * source scoped to the current pick.
	 */
	public LocalBackupDest getSourceBD()
	{
		LocalBackupDest returnDest = source.getBackupDestination();
		if (selectedSubDir != null)
		{
			((LocalFSBackupDest)returnDest).setSelectedSubDir(selectedSubDir);
		}
		return returnDest;
	}

	/**
	 * Requires setExecutionPlanStorage to have run. When no directory is chosen, the destination
	 * falls back to the selected volume's root. The plan name fills a localized pattern with a
	 * source name and the destination path. The source name is the media set name for CD/DVD, the
	 * root path for file system sources, and otherwise empty.
	 */
	public void runRestore() throws IOException
	{
		try
		{
			Logger.getLogger(getClass()).warn(new WarnLogMessage("Setting up for runRestore"));
			ImmediateExecutionPlan execPlan = eps.createImmediateExecutionPlan();
			ClientFile destinationRoot = destination.getSelectedDirectory();
			if (destinationRoot == null)
				destinationRoot = destination.getSelectedVolume().getRoot();
			LocalBackupDest sourceBD = getSourceBD();
			String sourceName = "";
			if (sourceBD instanceof LocalCDDVDBackupDest)
			{
				sourceName = ((LocalCDDVDBackupDest)sourceBD).getMediaSet().getName();
			}
			if (sourceBD instanceof LocalFSBackupDest)
				sourceName = ((LocalFSBackupDest)sourceBD).getDestRoot().getAbsolutePath();
			String restorePlanName = MessageFormat.format(Localizable.getString("RestoreModel.6"),sourceName, destinationRoot.getAbsolutePath());
			execPlan.setName(restorePlanName);
			InventoryID tempInventoryID = null;
			// Its temporary inventory id goes into the restore description so the parsed inventory
			// can be used again; a close that aborts is only logged.
			if (server != null)
			{
				tempInventoryID = server.getTempInventoryID();
				try {
					server.close();
				} catch (AbortedException e) {
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				}
			}
			RestoreDescription restoreDescription = new RestoreDescription(sourceBD, destinationRoot, selectedVersion, selectedLevel, deleteFilesNotInBackup, createNewFolder, tempInventoryID);
			// Inverting the include rule and adding it as an exclude leaves out everything outside
			// the files the user picked.
			includeRule.setInverted(true);
			restoreDescription.addExclude(includeRule);
			RestoreExecutionAction restoreAction;
			// Password protected sources get the encrypted action carrying the key given to
			// setDecryptionKey.
			if (sourceBD.getOptions().isPasswordProtected())
			{
				Logger.getLogger(getClass()).warn(new WarnLogMessage("Creating encrypted restore action"));
				EncryptedRestoreExecutionAction encryptedRestoreAction = new EncryptedRestoreExecutionAction();
				encryptedRestoreAction.setDecryptionKey(decryptionKey);
				restoreAction = encryptedRestoreAction;
			}
			else
			{
				Logger.getLogger(getClass()).warn(new WarnLogMessage("Creating regular restore action"));
				restoreAction = new RestoreExecutionAction();
			}
			restoreAction.setRestoreDescription(restoreDescription);
			execPlan.appendExecutionAction(restoreAction);
			execPlan.setReadyToExecute(true);
			execPlan.setExecutionInitiatorUser(UISecurityManager.getSecurityManager().getCurrentUser());
			if (mustAccessAsUser(((LocalFSBackupDest)restoreDescription.getRestoreSource()).getRoot()) ||
				mustAccessAsUser(restoreDescription.getRestoreDestination()))	// If either side is an SMBFS or AFPFS volume, the agent needs to execute as the user
			{
				execPlan.setExecuteAsUser(UISecurityManager.getSecurityManager().getCurrentUser());	// Set the current user as the user to re-authenticate
			}
			eps.updateExecutionPlan(execPlan, true);
		} catch (RemoteException e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			throw e;
		} catch (IOException e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			throw e;
		}
	}
	
	public void setExecutionPlanStorage(ExecutionPlanStorage newEPS)
	{
		this.eps = newEPS;
	}

	public void setDecryptionKey(PrivateKey newDecryptionKey) {
		this.decryptionKey = newDecryptionKey;
	}

	/**
	 * Reacts only to positive selections: a non-null source destination or a non-null selected
	 * destination sets its flag and fires a change from false to true. It never clears a flag and
	 * does not reopen the server.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource().equals(source) && evt.getPropertyName().equals("destination"))
		{
			LocalBackupDest sourceBackupDest = source.getBackupDestination();
			if (sourceBackupDest != null)
			{
				sourceSelected = true;
				firePropertyChange(kSourceSelectedPropertyName, false, true);
			}
		}
		if (evt.getSource().equals(destination) && evt.getPropertyName().equals("selected"))
		{
			if (evt.getNewValue() != null)
			{
				destinationSelected = true;
				firePropertyChange(kDestinationSelectedPropertyName, false, true);
			}
		}
	}

	public IncludeExcludeRule getIncludeRule() {
		return includeRule;
	}

	public boolean isDestinationSelected() {
		return destinationSelected;
	}

	public boolean isSourceSelected() {
		return sourceSelected;
	}

	public void setSourceSelected(boolean sourceSelected) {
		this.sourceSelected = sourceSelected;
	}

	/**
	 * A veto from either selector is printed and the rest of the reset still runs. The include
	 * rule, the delete option (0) and create new folder (true) go back to defaults, while the open
	 * server and the chosen version stay as they are.
	 */
	public void reset() {
		destinationSelected = false;
		sourceSelected = false;
		selectedSubDir = null;
		try {
			source.backupVDModel.setSelected((ClientFile)null);
			destination.setSelected((ClientFile)null);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
		includeRule = new IncludeExcludeRule();
		includeRule.setRoot("", true);
		setDeleteFilesNotInBackup(0);
		createNewFolder = true;
	}

	/**
	 * Dropping the cached root and resetting the include rule root makes the file tree reload for
	 * the new version; the open server itself is not reopened.
	 */
	private void setVersion(Date newVersion, int newIncrementalLevel)
	{
		selectedVersion = newVersion;
		selectedLevel = newIncrementalLevel;
		source.getBackupDestination();
		root = null;
		includeRule.setRoot("", true);
	}
	
	boolean mustAccessAsUser(ClientFile checkFile)
	{
		return mustAccessAsUser(checkFile.getVolume());
	}
	
	/**
	 * True only for the filesystem types "afpfs" and "smbfs", compared exactly and
	 * case-sensitively.
	 */
	boolean mustAccessAsUser(Volume checkVolume)
	{
		if (checkVolume.getFsType().equals("afpfs") || checkVolume.getFsType().equals("smbfs"))
			return true;
		return false;
	}
	
	/**
	 * Fetches the root lazily for the current version and level and wraps it in a proxy. Returns
	 * null when no server is open or the fetch failed; a failure is logged and retried on the next
	 * call.
	 */
	public RestoreFileDescriptor getRestoreRoot()
	{
		if(root == null && server != null)
		{
			try {
				root = new RemoteRestoreFileDescriptorProxy(server.getRoot(selectedVersion, selectedLevel));
			} catch (RemoteException e) {
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			}
		}
		return root;
	}

	/**
	 * The source must be a LocalFSBackupDest. Versioned sources list each available version in the
	 * locale's date-time format. Incremental or versioned removable sources get one entry per
	 * incremental info; for example, levels 0, 1 and 2 use the full, incremental and level
	 * patterns. Any other option set returns null and keeps the old dates.
	 */
	public String[] getDateStrings() throws IOException {
		dateStrings = null;
		LocalFSBackupDest sourceFSDest = (LocalFSBackupDest) getSourceBD();
		BackupDestOption sourceOptions = sourceFSDest.getOptions();
		if (sourceOptions.isVersioned())
		{
			dates = sourceFSDest.getAvailableVersions();
			dateStrings = new String[dates.length];
			DateFormat formatter = DateFormat.getDateTimeInstance();
			for(int curDateNum = 0; curDateNum < dates.length; curDateNum++)
			{
				dateStrings[curDateNum] = formatter.format(dates[curDateNum]);
			}
		}
		else if (sourceOptions.isIncremental() || sourceOptions.isVersionedRemovableDest())
		{
			IncrementalBackupInfo info[] = sourceFSDest.getIncrementalInfo();
			dateStrings = new String[info.length];
			dates = new Date[info.length];
			MessageFormat formatter = null;
			for(int curDateNum = 0; curDateNum < info.length; curDateNum++)
			{

				if(sourceOptions.isIncremental())
				{
					if(info[curDateNum].getLevel() == 0)
						formatter = fullBackupFormatter;
					else if(info[curDateNum].getLevel() == 1)
						formatter = incrementalBackupFormatter;
					else
						formatter = levelBackupFormatter;
				}
				else
				{
					formatter = versionedBackupFormatter;
				}

				Date curDate = info[curDateNum].getLastBackupTime();
				dates[curDateNum] = curDate;
				dateStrings[curDateNum] = formatter.format(new Object [] {curDate, new Integer (info[curDateNum].getLevel())});
			}		
		}
		return dateStrings;
	}

	public int getSelectedDateIndex() {
		return selectedDateIndex;
	}

	/**
	 * dates must already have been filled by getDateStrings, and the index must lie inside it; the
	 * current level is kept.
	 */
	public void setSelectedDateIndex(int selectedDateIndex) {
		this.selectedDateIndex = selectedDateIndex;
		this.selectedVersion = dates[selectedDateIndex];
		setVersion(selectedVersion, selectedLevel);
	}

	public int getSelectedLevel() {
		return selectedLevel;
	}

	/**
	 * Changing the level keeps the selected version and clears the cached tree.
	 */
	public void setSelectedLevel(int selectedLevel) {
		this.selectedLevel = selectedLevel;
		setVersion(selectedVersion, selectedLevel);
	}

	public Date getSelectedVersion() {
		return selectedVersion;
	}
	
	/**
	 * Closes any open server, carrying its temporary inventory id over only when reuseInventory is
	 * true. It then asks the executor control for a server for the current source, version, level
	 * and system user. The new server is handed to the inventory progress model, which must
	 * already be set. The inventory is reloaded only when an id was carried over. A key mismatch
	 * leaves no server; other failures are only logged.
	 */
	private void reopenRestoreServer(boolean reuseInventory)
	{
		try
		{
			InventoryID tempInventoryID = null;
			if (server != null)
			{
				if (reuseInventory)
					tempInventoryID = server.getTempInventoryID();
				server.close();
				server = null;
				root = null;
			}
			server = executorControl.getRemoteBackupServer(getSourceBD(), selectedVersion, selectedLevel, SystemInfo.getSystemInfo().getUser(), tempInventoryID, false);
			root = null;
			inventoryParseProgressModel.setRemoteRestoreServer(server);
			if (reuseInventory && tempInventoryID != null)
				server.loadInventory();
		} catch(KeysDontMatchException e1)
		{
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception KeysDontMatchException", e1);
			server = null;
		} catch (RemoteException e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		} catch (IOException e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		} catch (UserNotFoundException e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		} catch (AbortedException e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
	}

	/**
	 * Defaults to the newest entry: for three versions, index 2 with level 0; for incremental
	 * sources, the last info's time and level. Empty lists and other source types leave the
	 * selection unchanged, and the cached root is kept.
	 */
	public void resetSelectedVersionAndLevel() {
		BackupDestOption sourceOptions = getSourceBD().getOptions();
		if (sourceOptions.isVersioned())
		{
			
			java.util.Date dates[] = ((LocalFSBackupDest) getSourceBD()).getAvailableVersions();
			if (dates.length > 0)
			{
				selectedDateIndex = dates.length - 1;
				selectedVersion = dates[selectedDateIndex];
				selectedLevel = 0;
			}
		}
		else if (sourceOptions.isIncremental())
		{
			IncrementalBackupInfo info[] = ((LocalFSBackupDest) getSourceBD()).getIncrementalInfo();
			if (info.length > 0)
			{
				selectedDateIndex = info.length - 1;
				selectedVersion = info[selectedDateIndex].getLastBackupTime();
				selectedLevel = info[selectedDateIndex].getLevel();
			}
		}
		
	}

	public MultipleDVSelectorModel getBackupSourcesModel() {
		return backupSourcesModel;
	}

    /**
     * Passed unchanged into the restore description by runRestore.
     */
    public void setDeleteFilesNotInBackup(int set) {
        deleteFilesNotInBackup = set;
    }

	public void setCreateNewFolder(boolean createNewFolderSelected) {
		this.createNewFolder = createNewFolderSelected;
	}

	public boolean isCreateNewFolder() {
		return createNewFolder;
	}

	public int getDeleteFilesNotInBackup() {
		return deleteFilesNotInBackup;
	}
}
