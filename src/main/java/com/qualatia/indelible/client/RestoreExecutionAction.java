/*
 * Restores a backup held on a local file-system source into a destination directory, on behalf of
 * an execution engine. execute loads the source inventory, gets a queue of items from the restore
 * server, and starts this object as a worker thread whose run drains the queue through
 * processQueue. When the preflight scan returns a restart point, execute keeps scanning and
 * feeding the queue while the worker copies. Directories are created as they arrive, but their
 * metadata is held on a stack and applied once the queue has moved past them. Both threads count
 * failures in one shared field, and execute joins the worker before closing the server and
 * reporting the outcome.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.executor.ExecutionEnginePauseAbort;
import com.qualatia.indelible.client.executor.ExecutorStatus;
import com.qualatia.indelible.client.logging.InternalErrorReason;
import com.qualatia.indelible.client.logging.OperationFailureReason;
import com.qualatia.indelible.client.logging.exceptionmsgs.IOExceptionLogMessage;
import com.qualatia.indelible.client.logging.exceptionmsgs.NullPointerLogMessage;
import com.qualatia.indelible.client.operationqueue.BackupItem;
import com.qualatia.indelible.client.operationqueue.BackupItemDirectory;
import com.qualatia.indelible.client.operationqueue.FileOperationQueueReader;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.LocalMultiVolumeRestoreServer;
import com.qualatia.indelible.server.RestoreDescription;
import com.qualatia.indelible.server.RestoreProgressIndicator;
import com.qualatia.indelible.server.RestoreServer;
import com.qualatia.indelible.server.SegmentInfo;
import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FileCopy;
import com.qualatia.util.FileLike;
import com.qualatia.util.FilePath;
import com.qualatia.util.ScannerRestartInfo;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.VolumeManager;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.FatalLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.rules.NameEqualsRule;

import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The same instance is both the action and the copy worker: execute and run communicate through
 * the transient fields below, which each execute sets up again.
 */
public class RestoreExecutionAction extends ExecutionAction implements Serializable, Runnable
{
	private static final long	serialVersionUID	= -7083742004982734637L;
	/**
	 * Besides restoreRoot, the only non-transient state, so it is what a serialized action
	 * carries; the rest is rebuilt per execute.
	 */
	RestoreDescription description;
	/**
	 * Volatile because execute rewrites these totals after the scan while the worker thread reads
	 * them for progress reports.
	 */
	transient volatile int objectsToBackup;
    transient volatile long bytesToBackup;
    transient long bytesBackedUp;
    /**
     * Incremented by both the execute thread and the worker; execute reads it only after joining
     * the worker.
     */
    transient int numberOfErrors;
    
    /**
     * Set only for abort type 1 or a key mismatch; any other abort type leaves the outcome decided
     * by the error count alone.
     */
    transient boolean wasAborted = false;
    transient RestoreServer restoreServer = null;
    transient FileOperationQueueReader items = null;
    transient Thread restoreThread;
    transient RestoreProgressIndicator progress;
    transient VolumeManager volumeManager;
    transient User trashCanOwner;
    /**
     * Reset to null by every execute and created lazily by moveToTrash, so all items moved during
     * one restore share a single dated trash folder.
     */
    transient ClientFile trashDir;
    /**
     * Must be set before restoreFileForPath is called, since every path lookup goes through it.
     */
    private RestoreFileDescriptor restoreRoot;
    
	public void setRestoreDescription(RestoreDescription newDescription)
	{
		description = newDescription;
	}
	
	public boolean execute(Logger regLogger, ExecutionEngine inEngine,
			User executionInitiatorUser, ExecutionEnginePauseAbort inPauser)
			throws AbortedException
    {
        boolean failed = false;
        pauser = inPauser;
	    logger = (iGeekLogger)regLogger;
	    logger.warn(new WarnLogMessage("Starting restore action execute"));
	    volumeManager = SystemInfo.getSystemInfo().getVolumeManager();
	    trashCanOwner = executionInitiatorUser;
	    trashDir = null;
	    engine = inEngine;
        wasAborted = false;
	    
		try {
		    logger.warn(new WarnLogMessage("Starting restore try block"));
		    progress = new RestoreProgressIndicator(logger, executionInitiatorUser);
		
		    // Items named ".indelible-info" are excluded by name before the server builds its
		    // list.
		    description.addExclude(new NameEqualsRule(".indelible-info", false, true));

	        logger.warn(new WarnLogMessage("Getting restore server"));
			restoreServer = description.getRestoreSource().getRestoreServer(null, description.getVersion(), 
	                description.getIncrementalLevel(), executionInitiatorUser, description.getTempInventoryID(), true, 
	                logger, progress, true);
			
			logger.warn(new WarnLogMessage("Loading inventory"));
			restoreServer.loadInventory(pauser);
		    logger.warn(new WarnLogMessage("Inventory load succeeded"));
	    	// The status stays at scanning until the queue exists; the worker switches it to
	    	// copying once it starts.
	    	engine.setStatus(ExecutorStatus.kRestoreScanning);
	    	restoreRoot = restoreServer.getRoot(description.getVersion(), description.getIncrementalLevel());
	    	logger.warn(new WarnLogMessage("Got restore root"));
	    	try
	    	{
	    	    items = restoreServer.restoreFiles(description, pauser);
	    	}
	    	catch (Throwable t)
	    	{
	    	    logger.error(new ErrorLogMessage("Caught an exception"), t);
	    	    // An abort is rethrown unchanged so the outer handler treats it as an abort rather
	    	    // than as a counted error.
	    	    if (t instanceof AbortedException)
	    	        throw (AbortedException) t;
	    	    throw new IOException("Could not build the list of files to restore", t);
	    	}
	    	logger.warn(new WarnLogMessage("Got items from restore server"));
			// Created here but started only after the totals below are set, so the first progress
			// reports have them.
			restoreThread = new Thread(this);

	    	bytesBackedUp = 0;
	    	numberOfErrors = 0;
	    	
		    // The restore source must be a LocalFSBackupDest; any other kind fails this cast with
		    // a runtime exception, which is counted as an error.
		    logger.warn(new WarnLogMessage("com.qualatia.indelible.client.logMessages", "RestoreExecutionAction.0", new Serializable[]{((LocalFSBackupDest) description.getRestoreSource()).getRoot(), getDestinationRoot()}));
		
            // A non-null result means the scan is incomplete and must resume from that point after
            // the worker starts.
            ScannerRestartInfo startPath = restoreServer.preflightScanForRestoreFiles(pauser);
            objectsToBackup = (int) items.getTotalObjectsAdded();
            bytesToBackup = restoreServer.getBytesToRestore();
            progress.setTotalFilesToBeBackedup(objectsToBackup);
            progress.setTotalBytesToBeBackedup(bytesToBackup);
            logger.warn(new WarnLogMessage("Beginning restore file copies"));
	    	// From here the worker consumes the queue while this thread may still be adding to it.
	    	restoreThread.start();
            if (startPath != null)
                restoreServer.scanForRestoreFiles(startPath, pauser);
	    	engine.setStatus(ExecutorStatus.kRestoreCopying);

	    	// The totals are read again because the resumed scan may have added items and bytes.
	    	objectsToBackup = (int) items.getTotalObjectsAdded();
	    	bytesToBackup = restoreServer.getBytesToRestore();
	        try {
	    		restoreThread.join();
	    	} catch (InterruptedException e1) { /* Ignore */ }		

		    logger.warn(new WarnLogMessage("Restore copies completed"));
	    	
	    	// The destination root gets the source root's metadata last, after every copy has
	    	// finished.
	    	ClientFile restoreRootCF = restoreFileForPath((LocalFSBackupDest) description.getRestoreSource(), restoreRoot.getBackupPartialPath());
	    	ClientFileMetaData md = restoreRootCF.getMetaData();
	    	getDestinationRoot().setMetaData(md);
		} 
		catch (IOException e) {
			logger.error(new ErrorLogMessage("IOException in restore execution"), e);
		    numberOfErrors++;
		    // A scan that failed after the worker started: let it drain the queue and finish
		    // before the server is closed below.
		    if (restoreThread != null && restoreThread.isAlive())
		    {
		    	items.setFinished();
		    	try {
		    		restoreThread.join();
		    	} catch (InterruptedException e1) { /* Ignore */ }
		    }
		} 
		catch (AbortedException e) {
		    logger.warn(new WarnLogMessage("Got an aborted exception"));
			// Only abort type 1 marks the restore as aborted.
			if (pauser.getAbortType() == 1)
				wasAborted = true;
		} catch (KeysDontMatchException e)
		{
			// A key mismatch is treated as an abort, not as a counted error.
			Logger.getLogger(getClass()).error("Caught exception KeysDontMatchException", e);
			wasAborted = true;
		} catch (RuntimeException e) {
			logger.error(new ErrorLogMessage("Unexpected exception in restore execution"), e);
		    numberOfErrors++;
		    if (restoreThread != null && restoreThread.isAlive())
		        pauser.abort(kFailed, new InternalErrorReason());
		} finally {
			logger.warn(new WarnLogMessage("Exiting restore, in final block"));
			// The worker may still be running after an abort or an unexpected exception: it uses the
			// server, the queue and the pauser, which are released below.
			if (restoreThread != null && restoreThread.isAlive())
			{
				try {
					restoreThread.join();
				} catch (InterruptedException e1) { /* Ignore */ }
			}
			try {
				// Closed only after the worker has been joined, because the worker reads from this
				// server.
				if (restoreServer != null)
					restoreServer.close();
			} catch (IOException e) {
				Logger.getLogger(getClass()).error("Caught exception IOException", e);
			}
		    // Clearing these fields keeps the action from holding the server, the queue or the
		    // pauser between runs.
		    restoreServer = null;
		    pauser = null;
		    items = null;
		    restoreThread = null;
		    OperationFailureReason reason = null;
		    
		    // Success requires both no recorded abort and a zero error count; otherwise the
		    // progress indicator gets the count and the log paths.
		    if (wasAborted == false && numberOfErrors <= 0)
		    {
		    	progress.restoreCompletedSuccessfully();
		    	progress = null;
		    	return true;
		    } else
		    {
		    	progress.restoreCompletedWithErrors(numberOfErrors, inEngine.getVerboseLogFilePath(), inEngine.getSummaryLogFilePath(), wasAborted, failed, reason);
			    progress = null;
		    	return false;
		    }
		}
		
	}

	
	@Override
	public void onSuccess(Logger logger) {
	}

	@Override
	public void onError(Logger logger) {
	}

	/**
	 * The worker body: any failure other than an abort is counted and turned into an abort so the
	 * scanning thread stops as well.
	 */
	public void run() {
		try {
	    	engine.setStatus(ExecutorStatus.kRestoreCopying);
	        processQueue(items);
		} catch (AbortedException e) {
			if (pauser.getAbortType() == 1)
				wasAborted = true;
		} catch (Exception e) {
			numberOfErrors++;
			logger.fatal(new FatalLogMessage("com.qualatia.indelible.client.logMessages", "RestoreExecutionAction.2"),e);
			pauser.abort(kFailed, new InternalErrorReason());
		} 
		catch (Error e)
		{
			numberOfErrors++;
			logger.fatal(new FatalLogMessage("com.qualatia.indelible.client.logMessages", "RestoreExecutionAction.3"),e);
			pauser.abort(kFailed, new InternalErrorReason());
		}

	}

	/**
	 * The partial path is looked up under restoreRoot. A ClientFile is used directly. A
	 * multi-volume descriptor is re-resolved under the source's destination root, and any other
	 * descriptor yields its local file. Anything else raises InternalError, which no caller in
	 * processQueue catches, so it ends the worker through run.
	 */
	protected ClientFile restoreFileForPath(LocalFSBackupDest src, FilePath partialPath)
			throws IOException
	{
	    FileLike srcDirFL = restoreRoot.getChild(partialPath);
	    ClientFile srcDir = null;
	    if (srcDirFL instanceof ClientFile)
	    	srcDir = (ClientFile)srcDirFL;
	    if (srcDirFL instanceof RestoreFileDescriptor)
	    {
	    	if (srcDirFL instanceof MultiVolumeRestoreDescriptor)
	    	{
	    		srcDir = src.getDestRoot().getChild(partialPath);
	    	}
	    	else
	    	{
	    		srcDir = (ClientFile) ((RestoreFileDescriptor)srcDirFL).getLocalFile();
	    	}
	    }
	    if (srcDir == null)
	    	throw new InternalError("srcDir is not a ClientFile or RestoreFileDescriptor");
		return srcDir;
	}
	
	/**
	 * Directories are created or cleaned as they arrive and pushed on a stack with the source
	 * metadata read at that moment. When a later directory is not under the top of the stack, the
	 * entries it has left are popped and given their metadata. Files are copied through
	 * doFileCopy. An IOException on one item is counted and the loop moves on.
	 */
	public void processQueue(FileOperationQueueReader queueToProcess) throws AbortedException, IOException
    {

    	FileCopy fileCopier = SystemInfo.getSystemInfo().getFileCopy();
		BackupItem curItem;
		LocalFSBackupDest src = (LocalFSBackupDest)description.getRestoreSource();
		ClientFile destRoot = getDestinationRoot();
		// Created here because restoring with a new folder points at a child that may not exist
		// yet.
		if (!destRoot.exists())
			destRoot.mkdir();
		String compressedSuffix = src.getCompressedFileExtension();
		
		Vector<BackupItemDirectory> directoryStack = new Vector<BackupItemDirectory>(); // We'll use a Vector like a stack like in the Java class Stack so that we can be sync'd
		// The metadata of each directory on the stack, read when it comes from the queue: by the time
		// it is applied, another disc of a multi-volume backup may be in the drive.
		Vector<ClientFileMetaData> metaDataStack = new Vector<ClientFileMetaData>();
		// The loop ends when the reader returns null, which after setFinished happens once the
		// queue is drained.
		while((curItem = queueToProcess.getNext(pauser)) != null)
		{
			pauser.checkPauseAndAbort();
			FilePath partialPath = curItem.getFilePath();
			logger.warn(new WarnLogMessage("Processing {0}",new Serializable[]{partialPath}));
			try {	
				ClientFile srcFile = restoreFileForPath(src, partialPath);
				if (curItem instanceof BackupItemDirectory)
				{
					logger.warn("Got directory from queue - curItem = "+partialPath.toString());
					// Create/fix the diretory
					ClientFile createDir = destRoot.getChild(partialPath);
					// A freshly created directory cannot hold stray files, so the missing-item
					// cleanup below applies only to directories that already existed.
					if (!createDir.exists())
					{
						if (!createDir.mkdir())
							throw new IOException("Could not create directory "+createDir.getAbsolutePath());
						if (srcFile != null)
							progress.fileCopied(srcFile, objectsToBackup, bytesToBackup, bytesBackedUp);
					}
					else
					{
						if (description.getDeleteFilesNotInBackup() != 0)
						{	// We need to find the files that aren't in the backup
							// Full, non-versioned backups are compared by listing the destination
							// directory; the other kinds ask the server for names recorded as
							// deleted.
							if (!description.getRestoreSource().getOptions().isIncremental() && !description.getRestoreSource().getOptions().isVersionedRemovableDest())
							{
								String [] fileNames = createDir.list();
								if (fileNames != null)
								{
									for (int curFileNum = 0; curFileNum < fileNames.length; curFileNum++)
									{
										pauser.checkPauseAndAbort();
										String curFileName = fileNames[curFileNum];
										// Destination names are stripped of the source's storage
										// suffixes before being looked up as children of the
										// backup item.
										String checkFileName = getCheckName(curFileName);
										BackupItem checkItem = (BackupItem) curItem.getChild(checkFileName);
										// No matching child means the entry is absent from the
										// backup, so it is deleted, moved to the trash, or left,
										// depending on the mode.
										if (checkItem == null)
										{
											ClientFile deleteFile = createDir.getChild(curFileName);
											disposeOfFileOrDirectory(deleteFile);
										}
									}
								}
							}
							else
							{
								// Incremental backups record what was deleted in their inventory
								String [] deletedFileNames = restoreServer.getDeletedFileNames(partialPath);
								for (int curFileNum = 0; curFileNum < deletedFileNames.length; curFileNum++)
									disposeOfFileOrDirectory(createDir.getChild(deletedFileNames[curFileNum]));
							}
						}
					}
					BackupItemDirectory inProcessDirItem = null;
					// Paths are compared by prefix, so the stack always holds a chain of
					// ancestors. For example, with a and a/b stacked, directory c pops a/b and
					// then a, and directory a/d pops only a/b.
					if (directoryStack.size() > 0)
					{
						inProcessDirItem = directoryStack.get(directoryStack.size() - 1);
						try
						{
							while(directoryStack.size() != 0 && !curItem.getFilePath().startsWith(inProcessDirItem.getFilePath()))
							{
								logger.debug("Popping stack - curItem = "+curItem.getFilePath()+" inProcessDirItem = "+inProcessDirItem.getFilePath());
								ClientFile processingSourceDir = restoreFileForPath(src, inProcessDirItem.getFilePath());
								ClientFile processingDestDir = destRoot.getChild(inProcessDirItem.getFilePath());
								if (processingSourceDir != null)
								{
									processingDestDir = destRoot.getChild(inProcessDirItem.getFilePath());
									ClientFileMetaData md = metaDataStack.get(directoryStack.size() - 1);
									processingDestDir.setMetaData(md);
									logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "RestoreExecutionAction.5", new Serializable[]{processingSourceDir, processingDestDir}));
								}
								// The metadata entry is not removed here; the setSize call below
								// trims metaDataStack back into line with directoryStack.
								directoryStack.remove(directoryStack.size() - 1);
								inProcessDirItem.finished();
								if (directoryStack.size() > 0)
									inProcessDirItem = directoryStack.get(directoryStack.size() - 1);
								else
									inProcessDirItem = null;
							}
						}
						catch (IOException e)
						{
							logger.error(new IOExceptionLogMessage(), e);
							numberOfErrors++;
							// After a failure the remaining directories that the current item has
							// left are released without metadata, so one failing directory does
							// not stall the rest.
							while(directoryStack.size() != 0 && !curItem.getFilePath().startsWith(inProcessDirItem.getFilePath()))
							{
								BackupItemDirectory finishedDirectory = directoryStack.get(directoryStack.size() - 1);
								finishedDirectory.finished();
								directoryStack.remove(directoryStack.size() - 1);
								inProcessDirItem = directoryStack.size() > 0 ? directoryStack.get(directoryStack.size() - 1) : null;
							}
						}
						catch (NullPointerException e)
						{
							logger.error(new NullPointerLogMessage(), e);
							numberOfErrors++;
							while(directoryStack.size() != 0 && !curItem.getFilePath().startsWith(inProcessDirItem.getFilePath()))
							{
								BackupItemDirectory finishedDirectory = directoryStack.get(directoryStack.size() - 1);
								finishedDirectory.finished();
								directoryStack.remove(directoryStack.size() - 1);
								inProcessDirItem = directoryStack.size() > 0 ? directoryStack.get(directoryStack.size() - 1) : null;
							}
						}
					}
					
					// Trimming first keeps index i of both stacks pointing at the same directory,
					// whichever pop path ran above.
					metaDataStack.setSize(directoryStack.size());
					metaDataStack.add(srcFile.getMetaData());
					// Pushed only after popping, and only if the directory was created or already
					// existed; a failed mkdir skips the push through the IOException.
					directoryStack.add((BackupItemDirectory) curItem);
					
				} else
				{
					// Copy the file
					doFileCopy(queueToProcess, curItem, fileCopier, src, destRoot, compressedSuffix, partialPath);
						
				}
			} catch (IOException e) {
				logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "RestoreExecutionAction.8", new Serializable[]{curItem.getFilePath()}),e);
			    numberOfErrors++;
			}
		}

		// End of queue, pop the stack
		// At end of queue every remaining directory gets its metadata, innermost first. A failure
		// on one directory is counted, and that directory is still released before the next.
		while (directoryStack.size() != 0)
		{
			BackupItemDirectory inProcessDirItem = directoryStack.get(directoryStack.size() - 1);
			try {
				ClientFile processingSourceDir = restoreFileForPath(src, inProcessDirItem.getFilePath());
				ClientFile processingDestDir = destRoot.getChild(inProcessDirItem.getFilePath());
				if (processingSourceDir != null)
				{
					processingDestDir = destRoot.getChild(inProcessDirItem.getFilePath());
					ClientFileMetaData md = metaDataStack.get(directoryStack.size() - 1);
					processingDestDir.setMetaData(md);
					logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "RestoreExecutionAction.5", new Serializable[]{processingSourceDir, processingDestDir}));
				}
			} catch (IOException e) {
				numberOfErrors++;
				logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "BackupExecutionAction.14", new Serializable[]{inProcessDirItem.getName()}),e);
			}
			directoryStack.remove(directoryStack.size() - 1);
			inProcessDirItem.finished();
		}
		

	}

	/**
	 * With a new folder the restore goes into a child named after the source's selected
	 * subdirectory, or "restore-dir" when none is selected. For example, destination /R with
	 * selected subdirectory Docs restores into /R/Docs.
	 */
	private ClientFile getDestinationRoot() throws IOException
	{
		ClientFile destinationRoot = description.getRestoreDestination();
		if (description.isCreateNewFolder())
		{
			ClientFile subDir = ((LocalFSBackupDest)description.getRestoreSource()).getSelectedSubDir();
			String newFolderName;
			if (subDir != null)
			{
				newFolderName = subDir.getName();
			}
			else
			{
				newFolderName = "restore-dir";
			}
			destinationRoot = destinationRoot.getChild(newFolderName);
		}
		return destinationRoot;
	}
	
	/**
	 * Mode 1 deletes, mode 2 moves the item to the trash. Any other nonzero mode reaches here and
	 * leaves the file in place.
	 */
	private void disposeOfFileOrDirectory(ClientFile deleteFile) throws IOException, AbortedException
	{
		switch (description.getDeleteFilesNotInBackup())
		{
		case RestoreDescription.kDeleteMissingItems:
			deleteFileOrDirectory(deleteFile, pauser);
			break;
		case RestoreDescription.kMoveMissingItemsToTrash:
			moveToTrash(deleteFile);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Moves an item into the initiating user's trash on its volume, keeping its place below the
	 * restore destination inside a folder made for this restore. Without a trash it is deleted.
	 */
	private void moveToTrash(ClientFile trashFile) throws IOException, AbortedException
	{
		// Without a trash directory on the item's volume for the initiating user, the item is
		// deleted outright.
		ClientFile trashDirRoot = trashFile.getVolume().getTrashDirectory(trashCanOwner);
		if (trashDirRoot == null)
		{
			deleteFileOrDirectory(trashFile, pauser);
			return;
		}
		if (trashDir == null)
			trashDir = trashDirRoot.getChild(new MessageFormat("Missing Items {0, date,d MMM yyyy HH:mm:ss}").format(new Object[]{new Date()}));
		// The path below the destination root is kept. For example, with root /R, the file
		// /R/a/b.txt goes to trashDir/a/b.txt, and the parent directories are created first.
		FilePath relPath = trashFile.getFilePath().getPathRelativeTo(getDestinationRoot().getFilePath());
		ClientFile trashDestination = trashDir.getChild(relPath);
		trashDestination.getParentFile().mkdirs();
		logger.info(new InfoLogMessage("com.qualatia.indelible.server.logMessages", "LocalFSBackupServer.movingFileToTrashMsg", new Serializable[]{trashFile}));
		// A failed rename is raised as an IOException, which processQueue counts against the
		// current item.
		if (!trashFile.renameTo(trashDestination))
			throw new IOException("Could not move "+trashFile.getAbsolutePath()+" to "+trashDestination.getAbsolutePath());
		progress.fileRemoved(trashFile);
	}
	
	protected void deleteFileOrDirectory(ClientFile deleteFile, PauserControlleeIF pauser)
	throws IOException, AbortedException
	{
		// Directories are removed recursively; a plain file is deleted only if it exists, and the
		// result of the delete is not checked.
		if (deleteFile.isDirectory())
			deleteDirectory(deleteFile, pauser);
		else
		{
    		if (deleteFile.exists())
    		{
    			logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.17", new Serializable[]{deleteFile.getAbsolutePath()}));
    			deleteFile.delete();
    		}
		}
	}
	
	/**
	 * The directory is deleted in one step if it is empty. Otherwise its children are removed
	 * depth-first, each file reported to progress, and the directory is deleted again at the end.
	 * Pause and abort are checked before each child, so a large tree can be stopped partway.
	 */
	public void deleteDirectory(ClientFile directoryToDelete, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.18", new Serializable[]{directoryToDelete.getAbsolutePath()}));
		if (directoryToDelete.delete())
			return;
		else
		{
			pauser.checkPauseAndAbort();
			String [] filesToDelete = directoryToDelete.list();
			if (filesToDelete != null)
			{
    			for (int curFileNum = 0; curFileNum < filesToDelete.length; curFileNum++)
    			{
    				pauser.checkPauseAndAbort();
    				ClientFile curFileToDelete = directoryToDelete.getChild(filesToDelete[curFileNum]);
    				if (curFileToDelete.isDirectory())
    					deleteDirectory(curFileToDelete, pauser);
    				else
    				{
    					progress.fileRemoved(curFileToDelete);
    					logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.19", new Serializable[]{curFileToDelete.getAbsolutePath()}));
    					curFileToDelete.delete();
    				}
    			}
			}
			directoryToDelete.delete();
		}
		
	}
	
	
	
	/**
	 * Up to three suffixes are tried in order, depending on the source's compression and password
	 * options.
	 */
	private String getCheckName(String curFileName)
	{
		BackupDest destinationRestoringFrom = description.getRestoreSource();
		String checkFileName = curFileName;
		if (destinationRestoringFrom.getOptions().isCompressed())
		{
			if (checkFileName.endsWith(".as.gz"))
			{
				checkFileName = checkFileName.substring(0, checkFileName.length() - ".as.gz".length());
			}
		}
		if (destinationRestoringFrom.getOptions().isPasswordProtected())
		{
			if (checkFileName.endsWith(".as.enc"))
			{
				checkFileName = checkFileName.substring(0, checkFileName.length() - ".as.enc".length());
			}
		}
		// Checked last because the earlier tests do not match this combined suffix. For example,
		// with both options "a.as.gz.enc" fails the ".as.gz" and ".as.enc" tests and becomes "a"
		// here.
		if (destinationRestoringFrom.getOptions().isPasswordProtected() && destinationRestoringFrom.getOptions().isCompressed())
		{
			if (checkFileName.endsWith(".as.gz.enc"))
			{
				checkFileName = checkFileName.substring(0, checkFileName.length() - ".as.gz.enc".length());
			}
		}
		return checkFileName;
	}

	/**
	 * Copies one file to the same partial path under destRoot. The file is decompressed when the
	 * source is compressed and the stored name carries the compressed suffix, and it is read from
	 * multi-volume segments when the item lists any.
	 */
	protected void doFileCopy(FileOperationQueueReader queueToProcess, BackupItem curItem, FileCopy fileCopier,
			LocalFSBackupDest src, ClientFile destRoot, 
			String compressedSuffix, FilePath partialPath) throws IOException, AbortedException
	{
		ClientFile source = restoreFileForPath(src, curItem.getFilePath());
		boolean decompress = src.getOptions().isCompressed();
		
		if (decompress)
		{
			// A compressed source may store the file under its name plus the suffix; when that
			// file exists, the partial path takes the suffix too, so the test below strips it
			// again.
			if (!source.exists())
			{
				FilePath sourcePath = source.getFilePath();
				sourcePath = sourcePath.addSuffix(compressedSuffix);
				source = SystemInfo.getSystemInfo().getClientFileForPath(sourcePath);
				if (source.exists())
					partialPath = partialPath.addSuffix(compressedSuffix);
			}
			// The destination name drops the suffix. A file in a compressed source whose stored
			// name lacks the suffix is copied without decompression.
			if (partialPath.getName().endsWith(compressedSuffix))
			{
				String fileName = partialPath.getName().substring(0, partialPath.getName().length() - compressedSuffix.length());
				partialPath = partialPath.getParent().getChild(fileName);
			}
			else
				decompress = false;
		} 
		ClientFile destination = destRoot.getChild(partialPath);

		progress.setProgressFile(source);
		// Adds the stored size, which is the compressed size when decompressing, and counts it
		// before the copy runs.
		bytesBackedUp += source.length();
		SegmentInfo [] segmentInfo = (SegmentInfo [])curItem.getProperty("splitFileInfo");
		// A split file is reassembled from its segments; this path requires the server to be a
		// LocalMultiVolumeRestoreServer.
		if (segmentInfo != null && segmentInfo.length > 0)
		{
			MultiVolumeRestoreSplitFileDescriptor splitFileSource = null;
		    	
			splitFileSource = new MultiVolumeRestoreSplitFileDescriptor(curItem.getFilePath(), segmentInfo, (LocalMultiVolumeRestoreServer)restoreServer, pauser);
			fileCopier.copyFile(splitFileSource,
					decompress,
					destination, false, true, pauser, progress);
		}
		else
			fileCopier.copyFile(source,
					decompress,
					destination, false, true, pauser, progress);
		progress.fileCopied(source, objectsToBackup, bytesToBackup, bytesBackedUp);
		logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "RestoreExecutionAction.7", new Serializable[]{source, destination}));
		// The item is marked finished only after a successful copy; an exception above skips this
		// and is counted by the caller.
		curItem.finished();
	}


	@Override
	public boolean logToOwnFile() {
		return true;
	}


	
}
