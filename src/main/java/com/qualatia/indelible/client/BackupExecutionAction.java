/*
 * Runs one backup set from start to finish. execute() mounts the source and destination volumes,
 * runs the set's scripts, optionally enables fast start, and passes every source to processSrcs.
 * For a directory source, a BackupScanner fills the FileCopyQueue in items while a
 * PrepareToWriteFilesRunnable thread readies the session. This object's own run() then drains that
 * queue on another thread, while a second scan pass may still be adding items. The transient
 * counters, flags, items and backupSession are shared between those threads and are reset at the
 * start of each execute. Only the set reference and four option fields are serialized.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.BackupScanner;
import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.executor.ExecutionEnginePauseAbort;
import com.qualatia.indelible.client.executor.ExecutorStatus;
import com.qualatia.indelible.client.executor.NoSpaceForPrestagingError;
import com.qualatia.indelible.client.logging.DestinationDoesNotExistFailureReason;
import com.qualatia.indelible.client.logging.InternalErrorReason;
import com.qualatia.indelible.client.logging.KeysChangedReason;
import com.qualatia.indelible.client.logging.NotEnoughPrestageSpaceReason;
import com.qualatia.indelible.client.logging.OperationFailureReason;
import com.qualatia.indelible.client.logging.UserAbortReason;
import com.qualatia.indelible.client.objectstorage.FastStartManager;
import com.qualatia.indelible.client.objectstorage.IndelibleObjectHandle;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.client.objectstorage.QueueStorageImpl;
import com.qualatia.indelible.client.operationqueue.BackupItemDirectory;
import com.qualatia.indelible.client.operationqueue.FileCopyQueue;
import com.qualatia.indelible.client.operationqueue.Inventory;
import com.qualatia.indelible.client.operationqueue.InventoryManager;
import com.qualatia.indelible.client.operationqueue.QueueFullException;
import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupServer;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.indelible.server.BackupSession;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.indelible.server.LocalCDDVDBackupServer;
import com.qualatia.indelible.server.UserCancelledCDDVDWriterSelectionException;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FileLike;
import com.qualatia.util.FileList;
import com.qualatia.util.FileListIterator;
import com.qualatia.util.FilePath;
import com.qualatia.util.ScannerRestartInfo;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.Volume;
import com.qualatia.util.VolumeBootInfo;
import com.qualatia.util.VolumeManager;
import com.qualatia.util.exceptions.CorruptedFileException;
import com.qualatia.util.exceptions.FeatureNotSupportedException;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.FatalLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.rules.NameRule;
import com.qualatia.util.scripting.Script;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Manages the execution of a backup operation set
 *
 */

public class BackupExecutionAction extends ExecutionAction implements
        Serializable, Runnable
{
	static final long serialVersionUID = -28030598509345070L;

	/**
	 * Holds the set by object ID. setBackupSet and readObject fill it for sets that have an OID,
	 * and getBackupSet loads through it whenever setToBackup is null.
	 */
	IndelibleObjectHandle		setToBackupHandle;
	/**
	 * Holds the set directly only when it has no OID, since such a set cannot be reached through a
	 * handle.
	 */
	BackupSet			setToBackup;
	/**
	 * Running totals for the current execute. processVolumeOrDirectorySrc adds each source's scan
	 * totals on top of earlier sources, and run() passes them to processQueue.
	 */
	transient int objectsToBackup;
	/**
	 * Counts errors from IO failures, aborts of type kFailed, session errors and after-execution
	 * scripts. Any value above zero makes execute return false.
	 */
	transient int numberOfErrors;
	transient long bytesToBackup;
	transient long bytesBackedUp;
	/**
	 * Source being processed. processFileListSrc replaces it with a per-volume source, and
	 * checkAndSetupFastStart and setIncrementalDate read it.
	 */
	transient BackupSrc curSrc = null;
	transient BackupDest curBackupDest = null;
	transient BackupSession backupSession = null;
	/**
	 * Queue the scanner builds for the current directory source and run() consumes. It is set to
	 * null once execute has closed the session.
	 */
	transient FileCopyQueue items = null;
	/**
	 * Stored fast start queue for the current source. When it is used, the scan starts from its
	 * root, and it is deleted once scanning ends.
	 */
	transient FileCopyQueue fastStartQueue = null;
	/**
	 * wasAborted is set only for abort type 1, the type a cancelled CD/DVD writer selection
	 * passes. failed is set for kFailed aborts and for any run that never reaches completed.
	 */
	transient boolean scanning, copying, wasAborted, failed;
	transient BackupServerProgressIndicator progress;

	/**
	 * When true, checkAndSetupFastStart deletes any stored fast start queue, so every file is
	 * scanned.
	 */
	private boolean ignoreFastStartInfo;
	private boolean forceBaseLine;
	/**
	 * Result of the last enableFastStart call. checkAndSetupFastStart refuses fast start when it
	 * is false. It is left unchanged when fast start is not attempted or the call throws.
	 */
	private boolean fastStartWasEnabled;
	/**
	 * Recomputed for every source in processVolumeOrDirectorySrc before the session prepares for
	 * backup.
	 */
	private int incrementalLevel;
	/**
	 * Restricts default serialization to these six fields, so the transient runtime state is never
	 * written. The two Class objects are looked up by name through classForName and cached in the
	 * static fields below.
	 */
	private static final ObjectStreamField[]	serialPersistentFields =
		{
			new ObjectStreamField("setToBackupHandle", 
					BackupExecutionAction.indelibleObjectHandleClass != null ? BackupExecutionAction.indelibleObjectHandleClass : (BackupExecutionAction.indelibleObjectHandleClass = classForName("com.qualatia.indelible.client.objectstorage.IndelibleObjectHandle"))),
			new ObjectStreamField("setToBackup", 
					BackupExecutionAction.backupSetClass != null ? BackupExecutionAction.backupSetClass : (BackupExecutionAction.backupSetClass = classForName("com.qualatia.indelible.client.BackupSet"))),
			new ObjectStreamField("ignoreFastStartInfo", 
					boolean.class),
			new ObjectStreamField("forceBaseLine", 
					boolean.class),
			new ObjectStreamField("fastStartWasEnabled", 
					boolean.class),
			new ObjectStreamField("incrementalLevel", 
					int.class),
		};
	/**
	 * Lazily filled caches used only while building serialPersistentFields.
	 */
	static Class	indelibleObjectHandleClass;
	static Class	backupSetClass;
	
	/**
	 * Sets the backup set to execute.  Sets that have an ID are kept as a handle.
	 * @param newBackupSet
	 */
	public void setBackupSet(BackupSet newBackupSet)
	{
		// newBackupSet must be non-null. Neither branch clears the other field, and getBackupSet
		// prefers setToBackup when both are set.
		ObjectID newBackupSetID = newBackupSet.getOID();
		if (newBackupSetID == null)
			setToBackup = newBackupSet;
		else
			setToBackupHandle = new IndelibleObjectHandle(newBackupSetID);
	}
	
	/**
	 * Returns the embedded set if there is one. Otherwise it loads the set through the handle
	 * again on every call. A RemoteException or IOException is logged and the method returns null.
	 */
	public BackupSet getBackupSet()
	{
		if (setToBackup != null)
			return setToBackup;
		if (setToBackupHandle == null)
			return null;
		BackupSet returnBackupSet = null;
		try {
			returnBackupSet = (BackupSet)setToBackupHandle.getObject();
		} catch (RemoteException e) {
			Logger.getLogger(getClass()).error("Exception caught retrieving backup set for id "+setToBackupHandle.getOID(), e);
		} catch (IOException e) {
			Logger.getLogger(getClass()).error("Exception caught retrieving backup set for id "+setToBackupHandle.getOID(), e);
		}
		return returnBackupSet;
	}
	
	/**
	 * Returns true if a new baseline backup is forced
	 * @return
	 */
	public boolean isForceBaseLine()
	{
		return forceBaseLine;
	}

	/**
	 * If set to true, a new baseline backup is done and any fast start info is ignored
	 * @param forceBaseLine
	 */
	public void setForceBaseLine(boolean forceBaseLine)
	{
		this.forceBaseLine = forceBaseLine;
	}

	/**
	 * Read by checkAndSetupFastStart, which discards any stored queue when this is true.
	 */
	public boolean isIgnoreFastStartInfo()
	{
		return ignoreFastStartInfo;
	}
	
	public void setIgnoreFastStartInfo(boolean ignoreFastStartInfo)
	{
		this.ignoreFastStartInfo = ignoreFastStartInfo;
	}


	/**
	 * Body of the list-processor thread that processVolumeOrDirectorySrc starts. It drains items
	 * through the session. An AbortedException sets wasAborted only for abort type 1. Any other
	 * Exception or Error is logged as fatal and recorded as a kFailed abort on the shared pauser,
	 * where execute's catch blocks read the abort type.
	 */
	public void run()
	{
		try
		{
			// The totals are passed by value as they stand when the thread starts. A later scan
			// pass updates the fields, but this call does not see the new values.
			backupSession.processQueue(items, bytesToBackup, objectsToBackup);
		} catch (AbortedException e) {
			if (pauser.getAbortType() == 1)
			{
				wasAborted = true;
			}
		}
		catch (Exception e)
		{
			logger.fatal(new FatalLogMessage("com.qualatia.indelible.client.logMessages",
					"BackupExecutionAction.0"), e);
			pauser.abort(kFailed);
		} catch (Error e)
		{
			logger.fatal(new FatalLogMessage("com.qualatia.indelible.client.logMessages",
					"BackupExecutionAction.1"), e);
			pauser.abort(kFailed);
		}
		
	}
	
	/**
	 * Returns true only when processSrcs finished, nothing was aborted and no errors were counted.
	 * The after-execution scripts and the progress report run on every path, including early
	 * returns, through the outer finally block.
	 */
	public boolean execute(Logger regLogger, ExecutionEngine inEngine,
			User executionInitiatorUser,
			ExecutionEnginePauseAbort inPauser) throws AbortedException {
		boolean returnValue;
		iGeekLogger inLogger = (iGeekLogger)regLogger;
		this.logger = inLogger;
		this.pauser = inPauser;
		this.engine = inEngine;
		// These transient fields keep their values across runs of the same object, so each execute
		// zeroes them before anything reads them.
		bytesBackedUp = 0;
		objectsToBackup = 0;
		bytesToBackup = 0;
		numberOfErrors = 0;
		wasAborted = false;
		failed = false;
		progress = new BackupServerProgressIndicator(logger, executionInitiatorUser);

		BackupSet backupSet = getBackupSet();
		// These properties, and the SOURCE_, DESTINATION and OPERATION_END_ ones set later, form
		// the environment every script phase sees.
		scriptEnvironment.setProperty("OPERATION_SET_NAME", backupSet.getName());
		if (backupSet.getOID() != null)
			scriptEnvironment.setProperty("OPERATION_SET_ID", backupSet.getOID().toString());
		BackupSrc srcs[] = backupSet.getBackupSrcs();
		BackupDest dests[] = backupSet.getBackupDestinations();
		int curSrcNum;
		boolean completed = false;
		boolean discardSession = true;
		boolean shouldEnableFastStart = false;
		OperationFailureReason failureReason = null;
		
		try
		{
			try
			{
				ClientFile curBackupSrcRoot;
				IncrementalBackupInfoManager incrementalInfoManager = IncrementalBackupInfoManager.getManager(IndelibleClientPreferences.getProperties());
				BackupScanner scanner = new BackupScanner(inLogger, progress);
				logger.warn(backupSet.getLongDescription());
				VolumeManager curVolumeManager = SystemInfo.getSystemInfo().getVolumeManager();
				// beforeStartScripts run before any volume is mounted. The before-execution
				// scripts run later, after the mounts.
				if (backupSet.getProperty("beforeStartScripts") != null)
					executeScripts(backupSet, (Script [])backupSet.getProperty("beforeStartScripts"), scriptEnvironment, executionInitiatorUser, pauser);
				
				// Each source root is mounted and pinned in order. A nonzero mount status returns
				// false at once, but that return still passes through both finally blocks. Because
				// completed is still false, failed is set, the end status becomes 2 and the
				// after-execution scripts still run.
				for (curSrcNum = 0; curSrcNum < srcs.length; curSrcNum++)
				{
					pauser.checkPauseAndAbort();
					curBackupSrcRoot = srcs[curSrcNum].getBackupSrcRoot();
					if (curBackupSrcRoot != null)
					{
						Volume srcVolume = curBackupSrcRoot.getVolume();
						int mountStatus = curVolumeManager.mountVolume(srcVolume, 10000, false);
						if (mountStatus != 0)
						{
							// Couldn't mount
							logger.fatal(new FatalLogMessage(Localizable.getString("BackupExecutionAction.couldNotMountSourceError"), new Serializable [] {srcVolume, srcs[curSrcNum]}));
							return false;
						}
						// Paired with allowDismount in the inner finally block. That loop calls
						// allowDismount for every source that has a root, including sources never
						// reached here.
						srcVolume.inhibitDismount();
						// Keyed by source index, so the first source appears as SOURCE_0.
						scriptEnvironment.setProperty("SOURCE_"+curSrcNum, curBackupSrcRoot.getAbsolutePath());
					}
				}
				pauser.checkPauseAndAbort();
				// Only the first destination of the set is used.
				curBackupDest = dests[0];
				// The destination is mounted and checked before the before-execution scripts run,
				// so those scripts receive DESTINATION.
				if (curBackupDest instanceof LocalFSBackupDest)
				{
					LocalFSBackupDest curLocalFSBackupDest = ((LocalFSBackupDest)curBackupDest);
					Volume destVolume = curLocalFSBackupDest.getDestinationVolume();
					int mountStatus = curVolumeManager.mountVolume(destVolume, 10000, false);
					if (mountStatus != 0)
					{
						// Couldn't mount
						logger.fatal(new FatalLogMessage(Localizable.getString("BackupExecutionAction.couldNotMountDestError"), new Serializable [] {destVolume, curBackupDest}));
						return false;
					}
					
					ClientFile destRootDir = curLocalFSBackupDest.getRoot();
					if (!destRootDir.exists())
					{
						logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages",
								"BackupExecutionAction.2", new Serializable[]{destRootDir.getAbsolutePath()}));
						// The pauser is set to kFailed with a reason before throwing. The
						// AbortedException catch then reads that type and reason, which counts an
						// error, sets failed and passes the reason to the scripts.
						pauser.abort(kFailed, new DestinationDoesNotExistFailureReason(destRootDir.getAbsolutePath()));
						throw new AbortedException("Destination root "+destRootDir.getAbsolutePath()+" does not exists");
					}
					scriptEnvironment.setProperty("DESTINATION", destRootDir.getAbsolutePath());
				}
				

				executeScripts(backupSet, backupSet.getBeforeExecutionScripts(), scriptEnvironment, executionInitiatorUser, pauser);
				scanner.setExcludeRules(backupSet.getExcludeRules());
				scanner.setIncludeRules(backupSet.getIncludeRules());
				pauser.checkPauseAndAbort();
				// The mount and root check are repeated after the before-execution scripts have
				// run. Here a missing root throws without setting an abort reason, so the catch
				// reads whatever abort type the pauser already holds.
				if (curBackupDest instanceof LocalFSBackupDest)
				{
					LocalFSBackupDest curLocalFSBackupDest = ((LocalFSBackupDest)curBackupDest);
					Volume destVolume = curLocalFSBackupDest.getDestinationVolume();
					int mountStatus = curVolumeManager.mountVolume(destVolume, 10000, false);
					if (mountStatus != 0)
					{
						// Couldn't mount
						logger.fatal(new FatalLogMessage(Localizable.getString("BackupExecutionAction.couldNotMountDestError") , new Serializable [] {destVolume, curBackupDest}));
						return false;
					}
					
					ClientFile destRootDir = curLocalFSBackupDest.getRoot();
					if (!destRootDir.exists())
					{
						logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages",
								"BackupExecutionAction.2", new Serializable[]{destRootDir.getAbsolutePath()}));
						throw new AbortedException("Destination root "+destRootDir.getAbsolutePath()+" does not exists");
					}
					if (!curBackupDest.getOptions().isClone())
					{
						// Only really matters in the case that the backup is within the backup source
						// We don't want to skip the info dir if we're cloning because we want to clone everything
						scanner.addExcludeRule(new NameRule(curLocalFSBackupDest.getInfoDirName(), true, true));		// Don't put our own info dir in our backup set
						scanner.addExcludeRule(new NameRule("/**/"+curLocalFSBackupDest.getInfoDirName()+"/**", true, true));		// Don't put our own info dir in our backup set
					}
					// A local file system destination always asks for fast start, and a CD/DVD
					// destination asks only when incremental or versioned. A set without an OID
					// never uses it.
					shouldEnableFastStart = true;
				}
				
				if (curBackupDest instanceof LocalCDDVDBackupDest && (curBackupDest.getOptions().isIncremental() || curBackupDest.getOptions().isVersionedRemovableDest())) {
					shouldEnableFastStart = true;
				}
				if (backupSet.getOID() == null)
				{
					shouldEnableFastStart = false;
				}
				scanning = true;
				engine.setStatus(ExecutorStatus.kBackupScanning);
				// enableFastStart is called only for eligible sets. A FeatureNotSupportedException
				// or IOException leaves fastStartWasEnabled unchanged.
				try {
					if (shouldEnableFastStart)
						fastStartWasEnabled = FastStartManager.getFastStartManager().enableFastStart(backupSet);
				} catch (FeatureNotSupportedException e) {
					// Fast start not supported, continue without it
				} catch (IOException e) {
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Fast start setup failed"));
				}
				processSrcs(incrementalInfoManager, scanner, srcs, curBackupDest, executionInitiatorUser, progress, engine);
				// Reached only when processSrcs returns normally. Every exception below leaves
				// completed false, which the outer finally treats as failure.
				completed = true;
				pauser.checkPauseAndAbort();
				// Even a run that is not aborted can be discarded later if it backed up and
				// removed nothing.
				if (!wasAborted)
				{
					discardSession = false;
				}
			} catch (IOException e) {
				// The IOException counts as one error. Because completed stays false, the run ends
				// with status 2.
				logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages",
						"BackupExecutionAction.7"), e);
				numberOfErrors++;
			} catch (AbortedException e) {
				// The same abort classification is used in run() and when the session is closed.
				// Abort type 1 marks the run aborted, kFailed marks it failed, and any reason the
				// pauser holds becomes the failure reason.
				if (pauser.getAbortType() == 1)
				{
					wasAborted = true;
				}
				if (pauser.getAbortType() == kFailed)
				{
					numberOfErrors++;
					failed = true;
				}
				if (pauser.getAbortReason() != null)
					failureReason = pauser.getAbortReason();
			} catch (BackupFailedError e) {
				// The error carries its own reason, such as KeysChangedReason from the single-file
				// path.
				logger.error(new ErrorLogMessage(e.getLocalizedMessage()));
				numberOfErrors++;
				failureReason = e.getReason();
			} finally {

				for (curSrcNum = 0; curSrcNum < srcs.length; curSrcNum++)
				{
					ClientFile curBackupSrcRoot = srcs[curSrcNum].getBackupSrcRoot();
					if (curBackupSrcRoot != null)
					{
						Volume srcVolume = curBackupSrcRoot.getVolume();
						try {
							srcVolume.allowDismount();
						} catch (IOException e) {
							logger.error("Caught exception IOException", e);
						}
					}
				}
				curSrc = null;
				try {
					if (backupSession != null)
					{
						// A session that copied and removed nothing is discarded, even when the
						// run succeeded. Only a session with work in it is finalized.
						if (progress.getTotalFilesBackedUp() == 0 && progress.getTotalFilesRemoved() == 0)
						{
							discardSession = true;
						}
						if (discardSession)
							backupSession.discardSession();
						else 
							backupSession.finalizeSession();
					}
				} catch (IOException e) {
					logger.error("Caught exception IOException", e);
				} catch (AbortedException e) {
					if (pauser.getAbortType() == 1)
					{
						wasAborted = true;
					}
					if (pauser.getAbortType() == kFailed)
					{
						numberOfErrors++;
						failed = true;
					}
					if (pauser.getAbortReason() != null)
						failureReason = pauser.getAbortReason();
				}
				catch (Throwable t)
				{
					logger.error(new ErrorLogMessage("Backup failed in close - "+t.getLocalizedMessage()));
					numberOfErrors++;
					failureReason = new InternalErrorReason();
				}
			}
			// Cleared after the session is closed so that a later execute starts without stale
			// state.
			backupSession = null;
			items = null;
		}
		finally
		{
			if (!completed)
			{
				failed = true;
			}
			// For example, a completed run that was aborted or had 3 errors gives 1, a clean
			// completed run gives 0, and any run where failed is set gives 2.
			int endStatus = 0;
			if (failed)
				endStatus = 2;
			else if (!completed || wasAborted || numberOfErrors > 0)
				endStatus = 1;
			try
			{
				scriptEnvironment.setProperty("OPERATION_END_STATUS", Integer.toString(endStatus));
				scriptEnvironment.setProperty("OPERATION_NUMBER_OF_ERRORS", Integer.toString(numberOfErrors));
				if (failureReason != null)
					scriptEnvironment.setProperty("OPERATION_FAILURE_REASON", failureReason.getReason());
				// The after-execution scripts run on every outcome. A throwable from them adds one
				// error, so a clean backup followed by a failing script still returns false.
				executeScripts(backupSet, backupSet.getAfterExecutionScripts(), scriptEnvironment, executionInitiatorUser, pauser);
			}
			catch (Throwable t)
			{
				logger.error("Caught error executing scripts", t);
				numberOfErrors++;
			}
			if (completed && !wasAborted && numberOfErrors <= 0)
			{
				progress.backupCompletedSuccessfully(backupSet);
				progress = null;
				returnValue = true;
			}
			else
			{						
				progress.backupCompletedWithErrors(backupSet, numberOfErrors, inEngine.getVerboseLogFilePath(),
						inEngine.getSummaryLogFilePath(), wasAborted, failed, failureReason);
				progress = null;
				returnValue = false;
				try {
					// Fast start is turned off only when the run did not complete or failed. A
					// completed run that merely had errors keeps it.
					if (!completed || failed)
						FastStartManager.getFastStartManager().disableFastStart(backupSet);
				} catch (FeatureNotSupportedException e) {
					// Not supported, nothing to do
				}
			}
		}
		return returnValue;
	}
					
	/**
	 * Starts one session for all sources with a single version time, then sends each source to the
	 * file-list path or to the directory or file path. A key mismatch from setupBackupServer
	 * becomes an AbortedException, which execute handles using the pauser's current abort type.
	 */
	private void processSrcs(IncrementalBackupInfoManager incrementalInfoManager, BackupScanner scanner, BackupSrc srcs[], BackupDest curBackupDest, 
			User trashCanOwner, BackupServerProgressIndicator progress, ExecutionEngine engine) throws IOException, AbortedException
	{
		// Create a new folder for each source if there is more than one source or the destination
		// options ask for new folders
		
		boolean createNewFolder = (srcs.length > 1) || (curBackupDest.getOptions().createNewFolders());		
		

		Date backupVersionTime = new Date();				// Make sure that all the sources get the same version time
		try {
			setupBackupServer(curBackupDest, backupVersionTime, trashCanOwner, progress, engine, pauser);
		} catch (KeysDontMatchException e) {
			logger.fatal(new FatalLogMessage("Different encryption key from saved key - cannot overwrite saved keys, aborting"));
			throw new AbortedException("Different encryption key from saved key - cannot overwrite saved keys, aborting");
		}
		for (int curSrcNum = 0; curSrcNum < srcs.length; curSrcNum++)
		{
			curSrc = srcs[curSrcNum];
			// A source with a file list is backed up item by item. Any other source is processed
			// from its root.
			if (curSrc.getFileList() != null)
			{
				processFileListSrc(curSrc, incrementalInfoManager, scanner, createNewFolder,
						curBackupDest, trashCanOwner, backupVersionTime, progress);
			}
			else
				processVolumeOrDirectorySrc(curSrc.getBackupSrcRoot(), incrementalInfoManager, scanner, createNewFolder,
						curBackupDest, trashCanOwner, backupVersionTime, progress);
		}
	}

	/**
	 * Builds a temporary inventory of the listed paths, grouped by volume index. Each volume is
	 * then processed as its own source, with createNewFolder forced true, by scanning the
	 * inventory tree rather than the disk.
	 */
	private void processFileListSrc(BackupSrc src, IncrementalBackupInfoManager incrementalInfoManager, BackupScanner scanner, 
			boolean createNewFolder, BackupDest curBackupDest, 
			User trashCanOwner, Date backupVersionTime, BackupServerProgressIndicator progress) throws IOException, AbortedException, RemoteException, BackupFailedError
	{
		ArrayList<Volume> volumes = new ArrayList<Volume>();

		FileList fileList = src.getFileList();
		
		Inventory temporaryInventory = ObjectStorage.getInventoryStorage().createTemporaryInventory();
		try {
			// A CorruptedFileException while opening the new inventory becomes an InternalError,
			// which execute does not catch.
			temporaryInventory.open();
		} catch (CorruptedFileException e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			throw new InternalError("Could not create new temporary inventory");
		}
		InventoryManager listManager = new InventoryManager(temporaryInventory, logger);
		// A "/" directory entry is added under volume index 0 before any listed path.
		listManager.addDirectory(0, FilePath.getFilePath("/"), 0, null);
		FileListIterator listIterator = fileList.getIterator(trashCanOwner);
		while (listIterator.hasNext())
		{
			FilePath addPath = listIterator.next(pauser);
			ClientFile addFile = SystemInfo.getSystemInfo().getClientFileForPath(addPath);
			Volume addVolume = addFile.getVolume();
			int volumeNum;
			// A volume's index is its position in first-seen order. For example, paths on volumes
			// A, B and A get indexes 0, 1 and 0.
			if ((volumeNum = volumes.indexOf(addVolume)) < 0)
			{
				volumes.add(addVolume);
				volumeNum = volumes.indexOf(addVolume);
			}
			if (addFile.isDirectory())
				listManager.addDirectory(volumeNum, addPath, 0, null);
			else
				listManager.addFile(volumeNum, addPath, 0, null);
		}
		for (int curVolumeNum = 0; curVolumeNum < volumes.size(); curVolumeNum++)
		{
			Volume curVolume = volumes.get(curVolumeNum);
			// curSrc becomes a source rooted at the volume root, so setupSourceRoot, folder naming
			// and incremental dates work on the volume. scanRoot limits the scan to the listed
			// items.
			BackupSrc newSrc = new BackupSrc(curVolume.getRoot());
			FileLike scanRoot = listManager.getItemByPath(curVolumeNum, curVolume.getRoot().getFilePath(), false, false, false, null);
			curSrc = newSrc;
			processVolumeOrDirectorySrc(scanRoot, incrementalInfoManager, scanner, true, curBackupDest, trashCanOwner, backupVersionTime, progress);
		}
	}
	
	/**
	 * A directory root is scanned into a queue and copied by run() on a separate thread. A
	 * single-file root is copied inline by its own session. Both paths record incremental dates
	 * and add session errors to numberOfErrors.
	 */
	private void processVolumeOrDirectorySrc(FileLike scanRoot, IncrementalBackupInfoManager incrementalInfoManager, BackupScanner scanner, boolean createNewFolder,
			BackupDest curBackupDest, User trashCanOwner, Date backupVersionTime, BackupServerProgressIndicator progress) throws IOException, AbortedException, RemoteException, BackupFailedError
	{
		// Baselines taken so this source's scan totals are added on top of the earlier sources'
		// totals.
		int startObjectsToBackup = objectsToBackup;
		long startBytesToBackup = bytesToBackup;
		boolean useFastStart = false;
		engine.setStatus(ExecutorStatus.kBackupScanning);
		boolean makeBootable = false;
		Volume sourceVolume = null;
		Volume destVolume = null;
		// Incremental sets use the set's level. Versioned removable destinations use 1, or 0 when
		// the user forces a baseline or the session asks for one. If both options are set, the
		// second block's value wins.
		incrementalLevel = 0;
		if (curBackupDest.getOptions().isIncremental())
		{
			incrementalLevel = getBackupSet().getIncrementalLevel();
			setIncrementalDate(curSrc, incrementalLevel, incrementalInfoManager);
		}
		if (curBackupDest.getOptions().isVersionedRemovableDest())
		{
			incrementalLevel = 1;
			if (forceBaseLine)
			{
				logger.warn(new WarnLogMessage("New baseline forced by user"));
				incrementalLevel = 0;
			}
			// The session is consulted even when forceBaseLine has already set level 0.
			if (backupSession.shouldForceNewBaseline(curSrc, curBackupDest, logger))
			{
				logger.warn(new WarnLogMessage("Doing new baseline automatically"));
				incrementalLevel = 0;
			}
			setIncrementalDate(curSrc, incrementalLevel, incrementalInfoManager);
		}
		String destinationFolderName = null;
		if (curBackupDest instanceof LocalFSBackupDest)
			((LocalFSBackupDest)curBackupDest).getRoot().getVolume().enablePermissions();
		FileLike curSourceRoot = setupSourceRoot(curSrc);
		if (curSourceRoot.isDirectory())
		{
			// Fast start is only considered for directory roots.
			useFastStart = checkAndSetupFastStart(curBackupDest);

			if (createNewFolder)
			{
				// This is a backup set, we want to put all the data into a directory
				ClientFile srcRoot = curSrc.getBackupSrcRoot();
				sourceVolume = srcRoot.getVolume();
				// A volume-root source is placed in a folder named after the volume, and a
				// subdirectory in a folder with its own name. For example, /Users/x/Docs goes into
				// "Docs". Otherwise the name stays null.
				if (sourceVolume.getRoot().getAbsolutePath().equals(srcRoot.getAbsolutePath()))
				{
					destinationFolderName = srcRoot.getVolume().getVolumeName();	// If this is a top level backup, use the volume name
				}
				else
				{
					if (srcRoot.isDirectory())
					{
						destinationFolderName = curSrc.getBackupSrcRoot().getName();	// If this is a subdirectory, mirror the directory that was selected into the backup
					}
				}
			}
			else if (curBackupDest.getOptions().isClone())
			{
				// Check to see if we're cloning a top level directory to a top level directory
				// This only really makes sense right now in the case of local file system
				if (curBackupDest instanceof LocalFSBackupDest)
				{
					ClientFile destRoot = ((LocalFSBackupDest)curBackupDest).getDestRoot();
					destVolume = destRoot.getVolume();
					// A bootable clone is only attempted when the destination root is its volume's
					// root and the source volume reports itself bootable.
					if (destRoot.getAbsolutePath().equals(destVolume.getRoot().getAbsolutePath()))
					{
						// This is a top level volume to a top level volume
						sourceVolume = curSrc.getSourceVolume();
						if (sourceVolume != null && sourceVolume.isBootable())
						{
							logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages",
									"BackupExecutionAction.8", new Serializable[]{destVolume.getVolumeName()}));
							makeBootable = true;
						}
					}
				}
			}
			backupSession.setDestinationFolderName(destinationFolderName);
			
			// Purge old versions if the destination is versioned
			if (curBackupDest instanceof LocalFSBackupDest)
			{
				logger.warn(new WarnLogMessage("com.qualatia.indelible.client.logMessages", "BackupExecutionAction.9", new Serializable[]{curSourceRoot.getAbsolutePath(), ((LocalFSBackupDest)curBackupDest).getDestRoot()}));
				LocalFSBackupDest curLocalFSBackupDest = (LocalFSBackupDest)curBackupDest;
				// Old versions are purged before prepareForBackup, so the new version does not
				// count toward the kept total.
				if (curLocalFSBackupDest.getOptions().isVersioned())
				{
					purgeOldVersions(curLocalFSBackupDest, createNewFolder, destinationFolderName);
				}
			}
			backupSession.prepareForBackup(curSrc, incrementalLevel, logger);
			/*
             * Build the list of items that we need to copy
             */
			
			if (!useFastStart)
		          scanner.setSource(curSrc, scanRoot);
			    else
			          scanner.setSource(curSrc, fastStartQueue.getRoot(0), scanRoot.getFilePath());

			items = scanner.getBackupItems();
			items.setStallMark(-1);		// Turn off stalls
			items.setStartMark(1000);	// Try to keep 1000 items ahead
			scanner.setBackupSession(backupSession);
			scanner.setUpdatePreflightScanning(true);
			ScannerRestartInfo restartInfo = null;
			boolean doSecondPass = false;
			Thread listProcessorThread = null;
			boolean scanCompleted = false;
			// Baseline for copiedAll below. Only errors that arise after this point can block
			// recording the incremental date.
			int errorsBeforeCopy = backupSession.getNumberOfErrors();
			try
			{
				// Prepares the session for writing while the first scan pass runs. Failures are
				// reported only through pauser.abort, and the thread is joined before copying
				// starts.
				PrepareToWriteFilesRunnable prepareToWriteFilesRunnable = new PrepareToWriteFilesRunnable(logger, pauser);
				Thread prepareToWriteThread = new Thread(prepareToWriteFilesRunnable, "PrepareToWrite Thread");
				prepareToWriteThread.start();
				try
				{
					// If the queue fills, a scan-only pass from the stopping point counts the
					// remaining items so the totals are known. A later full pass from the same
					// point adds them while run() drains the queue.
					scanner.scan(false, pauser);
				}
				catch (QueueFullException e)
				{
					// The queue filled up on the first pass - scan the rest in scan-only mode from where it stopped
					doSecondPass = true;
					restartInfo = e.getPathQueueFullAt();
					scanner.setStartPoint(restartInfo);
					scanner.setScanOnly(true);
					scanner.scan(true, pauser);		// We pass true so that we do the thorough scanning that we skipped above
				}
				try {
					prepareToWriteThread.join();
				} catch (InterruptedException e) {
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				}
				// These totals are what run() passes to processQueue when the processor thread
				// starts.
				objectsToBackup = startObjectsToBackup + (int)scanner.getItemsToProcess();
				bytesToBackup = startBytesToBackup + scanner.getBytesToProcess();
				logger.warn(new WarnLogMessage(Localizable.getString("BackupExecutionAction.finishedScanningSourceMsg"), new Serializable[]{curSrc.toString(), new Long(scanner.getFilesScanned()), new Long(scanner.getItemsToProcess())}));
				// Start processing the list; a second pass, if needed, keeps adding items while it runs
				listProcessorThread = new Thread(this);
				listProcessorThread.start();
				if (doSecondPass)
				{
					scanner.setUpdatePreflightScanning(false);
					scanner.setScanOnly(false);
					scanner.setStartPoint(restartInfo);
					scanner.scan(true, pauser);
				}
				// Recomputed after any second pass, and used to set the progress totals below.
				objectsToBackup = startObjectsToBackup + (int)scanner.getItemsToProcess();
				bytesToBackup = startBytesToBackup + scanner.getBytesToProcess();
				scanCompleted = true;
			}
			finally
			{
				scanning = false;
				// This runs in a finally block so the queue is always marked finished, even when a
				// scan throws. The processor thread relies on that mark to know no more items are
				// coming. If a scan threw after the processor thread started, wait for it here so
				// the session is not closed while it is still in use.
				items.setFinished();
				if (!scanCompleted && listProcessorThread != null)
				{
					try
					{
						listProcessorThread.join();
					}
					catch (InterruptedException e)
					{
					}
				}
			}
			
			// A stored fast start queue is used once and deleted after scanning.
			if (useFastStart)
			{
				ObjectStorage.getQueueStorage().deleteObject(fastStartQueue.getOID());
			}
			BackupItemDirectory root = items.getRoot();
			// An empty scan leaves no root, so the progress totals are reported as zero.
			if (root != null)
			{
				progress.setTotalFilesToBeBackedup(objectsToBackup);
				progress.setTotalBytesToBeBackedup(bytesToBackup);
			}
			else
			{
				progress.setTotalFilesToBeBackedup(0);
				progress.setTotalBytesToBeBackedup(0);
			}
			try
			{
				// The incremental dates are recorded only after the processor thread has finished,
				// and only when it was not aborted and copied without errors, so that files it
				// never copied are picked up by the next run. If the wait is interrupted, the date and
				// the queue deletion are skipped, but the session's error count is still added in the
				// finally block.
				listProcessorThread.join();
				pauser.checkPauseAndAbort();
				// For example, with errorsBeforeCopy at 2, a count of 2 after copying records the
				// date and a count of 3 does not.
				boolean copiedAll = backupSession.getNumberOfErrors() == errorsBeforeCopy;
				if (curBackupDest.getOptions().isIncremental() && copiedAll)
					finishedIncremental(curSrc, backupVersionTime, getBackupSet().getIncrementalLevel(), incrementalInfoManager);
				if (curBackupDest.getOptions().isVersionedRemovableDest() && copiedAll)
					finishedIncremental(curSrc, backupVersionTime, 1, incrementalInfoManager);
				ObjectStorage.getFileOperationQueueStorage().deleteObject(items.getOID());
			} catch (InterruptedException e) {
				// Interrupted while waiting for the list processor
			} finally
			{
				numberOfErrors += backupSession.getNumberOfErrors();
			}
			
			if (makeBootable)
			{
				logger.warn(new WarnLogMessage("com.qualatia.indelible.client.logMessages",
						"BackupExecutionAction.10", new Serializable[]{destVolume.getDeviceName()}));
				// The source volume's boot info is retargeted to the destination volume before the
				// destination is made bootable.
				VolumeBootInfo prototypeInfo = sourceVolume.getBootInfo();
				VolumeBootInfo targetInfo = prototypeInfo.retargetBootInfo(destVolume);
				destVolume.makeBootable(targetInfo);
			}
			logger.warn(new WarnLogMessage("com.qualatia.indelible.client.logMessages", "BackupExecutionAction.11",
					new Serializable[]{curSourceRoot.getAbsolutePath(), curBackupDest.toString(), new Integer(objectsToBackup)}));
		}
		else
		{
			// Starts another session timed now rather than at backupVersionTime, and it replaces
			// backupSession.
			ClientFile backupFile = (ClientFile)curSourceRoot;
			Date startTime = new Date();
			try {
				setupBackupServer(curBackupDest, startTime, trashCanOwner, progress, engine, pauser);
			} catch (KeysDontMatchException e) {
				logger.fatal(new FatalLogMessage("Different encryption key from saved key - cannot overwrite saved keys, aborting"));		// Same as in the multifile case
				throw new BackupFailedError("Different encryption key from saved key - cannot overwrite saved keys, aborting",
						new KeysChangedReason());
			}
			backupSession.prepareForBackup(curSrc, incrementalLevel, logger);
			// Same failure mapping as PrepareToWriteFilesRunnable, but run inline. The
			// checkPauseAndAbort that follows turns any recorded abort into an AbortedException.
			try {
				backupSession.prepareToWriteFiles();
			} catch (UserCancelledCDDVDWriterSelectionException e) {
				logger.error(new ErrorLogMessage("User cancelled CD/DVD selection"));
				pauser.abort(1, new UserAbortReason());
			} catch (NoSpaceForPrestagingError e) {
				logger.error(new ErrorLogMessage("Not enough space to prestage files"));
				pauser.abort(kFailed, new NotEnoughPrestageSpaceReason());
			} catch (Throwable t) {
				logger.error(new ErrorLogMessage("Caught exception while preparing to write files"), t);
				pauser.abort(kFailed, new InternalErrorReason());
			}
			pauser.checkPauseAndAbort();
			// When no backup is required, nothing is copied, no incremental date is recorded and
			// no session errors are added.
			if (backupSession.backupRequired(backupFile))
			{
				engine.setStatus(ExecutorStatus.kBackupCopying);
				progress.setTotalFilesToBeBackedup(1);
				progress.setTotalBytesToBeBackedup(backupFile.length());
				backupSession.backupFileOrDirectory(backupFile);
				progress.fileCopied(backupFile, 1, backupFile.length(), backupFile.length());
				if (curBackupDest.getOptions().isIncremental())
					finishedIncremental(curSrc, startTime, getBackupSet().getIncrementalLevel(), incrementalInfoManager);
				numberOfErrors += backupSession.getNumberOfErrors();
			}
		}	

	}

	/**
	 * Reads versionsToKeep from the preferences, where a missing or unparsable value becomes 0 and
	 * 0 or less disables purging. It then deletes the oldest versions until the count drops to
	 * that limit. For example, keeping 3 of 5 available versions deletes two. The counter drops on
	 * each pass whatever the deletion did, so the loop always runs exactly available minus kept
	 * times, and a mismatch is only logged.
	 */
	private void purgeOldVersions(LocalFSBackupDest curLocalFSBackupDest,
			boolean multipleSrcs, String destinationFolderName) throws IOException, AbortedException {
				String versionsToKeepStr = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.versionsToKeep", "0");
				int versionsToKeep = 0;
				try
				{
					versionsToKeep = Integer.parseInt(versionsToKeepStr);
				}
				catch (NumberFormatException nfe)
				{
					versionsToKeep = 0;
				}
				if (versionsToKeep > 0)
				{
					ClientFile subDir = curLocalFSBackupDest.getRoot();
					// With per-source folders, versions are counted inside
					// root/destinationFolderName. The selected subfolder is cleared again after
					// purging.
					if (curLocalFSBackupDest.getOptions().createNewFolders() || multipleSrcs)
					{
						FilePath subDirPath = FilePath.getFilePath(curLocalFSBackupDest.getRoot()).getChild(destinationFolderName);
						subDir = SystemInfo.getSystemInfo().getClientFileForPath(subDirPath);
						logger.debug("subdir = "+subDir.getAbsolutePath());
						curLocalFSBackupDest.setSelectedSubDir(subDir);
					}
					int versionsAvailable = curLocalFSBackupDest.getAvailableVersions().length; 
					while (versionsAvailable > versionsToKeep)
					{				
						engine.setStatus(ExecutorStatus.kRemovingOldVersion);
						backupSession.deleteOldestVersion();
						versionsAvailable--;
						if (versionsAvailable != curLocalFSBackupDest.getAvailableVersions().length)
							logger.error(new ErrorLogMessage("Failed removing oldest version"));
					}
					curLocalFSBackupDest.setSelectedSubDir(null);
				}				
			}

	/**
	 * Returns true only when fast start was enabled for the set and a stored queue exists for the
	 * set and current source. A queue is deleted instead of used when info is ignored, a baseline
	 * is forced, the set is incremental at level 0, or the destination is a simple-copy CD/DVD. An
	 * unsupported feature or IOException falls back to a full scan.
	 */
	private boolean checkAndSetupFastStart(BackupDest curBackupDest)
	{
		boolean useFastStart = false;
		if (!fastStartWasEnabled)
			return false;
	      try { 
	          FastStartManager fsm = FastStartManager.getFastStartManager (); 
	          fastStartQueue = fsm.getFastStartQueueForSetAndSrc(getBackupSet(), 
	                                                                        curSrc, 
	                                                                        2); 
	          
	          if ((ignoreFastStartInfo || forceBaseLine 
	        		  || (curBackupDest.getOptions().isIncremental() 
	        				  && getBackupSet().getIncrementalLevel() == 0)
	        		  || (curBackupDest.getOptions().isSimpleCopy() && (curBackupDest instanceof LocalCDDVDBackupDest)))
	                  && fastStartQueue != null) { 
	              ((QueueStorageImpl)ObjectStorage.getQueueStorage()).deleteObject (fastStartQueue.getOID());  
	              fastStartQueue = null; 
	          } 

	          if (fastStartQueue != null) { 
	        	  logger.error(new ErrorLogMessage("Found Fast Start info - skipping complete scan")); 
	        	  useFastStart = true; 
	          } 
	      } catch(FeatureNotSupportedException fnse) { 
	    	  // Fast start not supported, do a regular scan
	      } catch (IOException ie) { 
	    	  logger.error(new ErrorLogMessage ("Got IOException trying to retrieve fast start queue - continuing with regular scanning"), ie); 
	      }
	      return useFastStart;
	}

	
	/**
	 * A directory root becomes its own base. A file root uses its parent path as base. Permissions
	 * are enabled on its volume before it is returned.
	 */
	private FileLike setupSourceRoot(BackupSrc curSrc) throws IOException
	{
		ClientFile curSourceRoot = curSrc.getBackupSrcRoot();
		if (curSourceRoot.isDirectory())
		{
			curSourceRoot.setBase(curSourceRoot);
		}
		else
		{
			curSourceRoot.setBase(curSourceRoot.getFilePath().getParent());        			
		}
		curSourceRoot.getVolume().enablePermissions();			// Try to enable permissions at this point if the volume
																//   supports them
		return curSourceRoot;
	}
	
	/**
	 * Level 0 uses the minimum date. Otherwise the source's level dates are used, with directory
	 * dates replacing volume dates when both exist. A missing level falls back to level-1, or to
	 * the minimum date when that is missing too. A present level uses the later of level and
	 * level-1. For example, with times 100, 300, 200, level 2 gives 300. With only 100 and 300
	 * recorded, level 2 falls back to 300.
	 */
	private void setIncrementalDate(BackupSrc src, int level, IncrementalBackupInfoManager incrementalInfoManager)
	{
		Date setDate = null;
		if (level == 0)
		{
			setDate = new Date(Long.MIN_VALUE);	// Baseline, so just use the min date value
		}
		else
		{
			Volume srcVolume = src.getSourceVolume();
			Date datesForLevels[] = null;
			if (srcVolume != null)
				datesForLevels = incrementalInfoManager.backupTimes(srcVolume);
			ClientFile srcDirectory = src.getSourceDirectory();
			if (srcDirectory != null)
				datesForLevels = incrementalInfoManager.backupTimes(srcDirectory);

			// Figure out what to do with the incremental levels
			if (level < 0)
				throw new IllegalArgumentException("Negative incremental levels not allowed");
			
			if (datesForLevels == null 
					|| datesForLevels.length - 1 < level 
					|| (datesForLevels.length > level && datesForLevels[level] == null))
			{
				// We've never done a backup at this level, so go back one and get the last date for that level
				if (datesForLevels != null && datesForLevels.length - 1 >= level - 1 && datesForLevels[level - 1] != null)
					setDate = datesForLevels[level - 1];
				else
					setDate = new Date(Long.MIN_VALUE);	// We've never done a backup, so just use the min date value
			}
			else
			{
				// The lower level may have been done more recently than this level, so use the later of the two dates
				if (datesForLevels[level - 1] != null && datesForLevels[level - 1].getTime() > datesForLevels[level].getTime())
					setDate = datesForLevels[level - 1];
				else
					setDate = datesForLevels[level];
			}
		}
		// Long.MIN_VALUE marks a full baseline on the source.
		src.setLastBackupDate(setDate);
	}
	
	/**
	 * Records the backup start time, not the finish time, for the source volume and directory,
	 * whichever are non-null.
	 */
	private void finishedIncremental(BackupSrc src, Date startTime, int level, IncrementalBackupInfoManager infoManager) throws IOException
	{
		Volume srcVolume = src.getSourceVolume();
		if (srcVolume != null)
			infoManager.backupCompleted(srcVolume, level, startTime);
		ClientFile srcDirectory = src.getSourceDirectory();
		if (srcDirectory != null)
			infoManager.backupCompleted(srcDirectory, level, startTime);
	}
	
	/**
	 * Builds the destination's server with the given version time and the set's incremental level,
	 * then wires the new session into backupSession. It must run before any prepareForBackup or
	 * scan, since those use backupSession.
	 */
	void setupBackupServer(
			BackupDest curBackupDest, Date versionTime, User trashCanOwner,
			BackupServerProgressIndicator progress, ExecutionEngine engine, ExecutionEnginePauseAbort pauser) throws AbortedException, IOException, KeysDontMatchException {
		BackupServer backupServer = curBackupDest.getBackupServer(versionTime,
				getBackupSet().getIncrementalLevel(),
				trashCanOwner, logger, progress, false);
		if (backupServer instanceof LocalCDDVDBackupServer)
		{
			LocalCDDVDBackupServer cddvdServer = (LocalCDDVDBackupServer)backupServer;
			cddvdServer.setExecutionEngine(engine);
		}
		backupSession = backupServer.startSession();
		backupSession.setPauser(pauser);
		backupSession.setProgress(progress);
		backupSession.setExecutingOperationSet(getBackupSet());
		backupSession.setEngine(engine);
	}
	
	/**
	 * Does nothing here. execute reports outcomes through the progress indicator.
	 */
	public void onError(Logger logger) {

	}

	public void onSuccess(Logger logger) {

	}
	/**
	 * Uses the set's name when getBackupSet returns a set, and a fixed localized label otherwise.
	 */
	public String toString()
	{
		if (getBackupSet() != null)
			return MessageFormat.format(Localizable.getString("BackupExecutionAction.38"), new Object[]{getBackupSet().getName()});
		else
			return Localizable.getString("BackupExecutionAction.39");
	}

	public boolean logToOwnFile() {
		return true;
	}

	/**
	 * After default reading, an embedded set that has an OID is replaced by a handle, giving the
	 * same form setBackupSet produces. The transient fields stay at their defaults until execute
	 * resets them.
	 */
	private void readObject(ObjectInputStream ois)
	    throws IOException, ClassNotFoundException
	{
		ois.defaultReadObject();
		// Replace an embedded backup set that has an ID with a handle to it
		if (setToBackup != null && setToBackup.getOID() != null)
		{
			setToBackupHandle = new IndelibleObjectHandle(setToBackup.getOID());
			setToBackup = null;
		}
	}

	/**
	 * Calls prepareToWriteFiles on the outer object's current backupSession while the scan runs. A
	 * cancelled writer selection, a lack of prestage space or any other throwable becomes a pauser
	 * abort with a reason. Nothing escapes run().
	 */
	private final class PrepareToWriteFilesRunnable implements Runnable
	{
		iGeekLogger logger;
		ExecutionEnginePauseAbort pauser;
		
		public PrepareToWriteFilesRunnable(iGeekLogger logger, ExecutionEnginePauseAbort pauser)
		{
			this.logger = logger;
			this.pauser = pauser;
		}
		
		public void run()
		{
			try {
				backupSession.prepareToWriteFiles();
			} catch (UserCancelledCDDVDWriterSelectionException e) {
				logger.error(new ErrorLogMessage("User cancelled CD/DVD selection"));
				pauser.abort(1, new UserAbortReason());
			} catch (NoSpaceForPrestagingError e) {
				logger.error(new ErrorLogMessage("Not enough space to prestage files"));
				pauser.abort(kFailed, new NotEnoughPrestageSpaceReason());
			} catch (Throwable t) {
				logger.error(new ErrorLogMessage("Caught exception while preparing to write files"), t);
				pauser.abort(kFailed, new InternalErrorReason());
			}
		}
	}
	
	/**
	 * Throws an Error rather than the checked ClassNotFoundException, so it can be called from the
	 * serialPersistentFields initializer.
	 */
	static Class classForName(String className)
	{
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
