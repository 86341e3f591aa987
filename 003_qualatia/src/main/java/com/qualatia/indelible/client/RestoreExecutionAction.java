/*
 * Restores a backup from a local source into a destination folder. execute loads the source's
 * inventory, gets a queue of items from the restore server and starts a second thread. That thread
 * (run) drains the queue through processQueue while the calling thread keeps scanning, which can
 * add more items. Both threads share the transient fields: the queue, progress, the counters and
 * the pauser. processQueue keeps a stack of open directories so that each directory's metadata is
 * applied after its contents, and doFileCopy handles compressed and split files.
 * setRestoreDescription must be called before execute.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.executor.ExecutionEnginePauseAbort;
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
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Of the fields declared here only description and restoreRoot are serialized; the transient ones
 * are rebuilt by each execute call.
 */
public class RestoreExecutionAction extends ExecutionAction implements Serializable, Runnable
{
	private static final long serialVersionUID = -7083742004982734637L;
	RestoreDescription description;
	/**
	 * Volatile because execute refreshes these totals after the copier thread has started, and
	 * that thread reads them when it reports progress.
	 */
	transient volatile int objectsToBackup;
	transient volatile long bytesToBackup;
	/**
	 * bytesBackedUp grows on the copier thread in doFileCopy, while numberOfErrors is incremented
	 * by both threads.
	 */
	transient long bytesBackedUp;
	transient int numberOfErrors;
	/**
	 * Set only for abort type 1 or a key mismatch; together with numberOfErrors it decides which
	 * completion report is sent.
	 */
	transient boolean wasAborted = false;				
	transient RestoreServer restoreServer = null;
	transient FileOperationQueueReader items = null;
	transient Thread restoreThread;
	transient RestoreProgressIndicator progress;
	transient VolumeManager volumeManager;
	private RestoreFileDescriptor restoreRoot;

	
	public RestoreExecutionAction()
	{
	}

	/**
	 * Must be called before execute, which dereferences description throughout.
	 */
	public void setRestoreDescription(RestoreDescription newDescription)
	{
		this.description = newDescription;
	}
	
	/**
	 * Returns true only when no error was counted and the run was not marked aborted; the finally
	 * block always stops the copier thread and closes the server and the queue.
	 */
	public boolean execute(Logger regLogger, ExecutionEngine inEngine, User executionInitiatorUser,
			ExecutionEnginePauseAbort inPauser) throws AbortedException 
	{
		pauser = inPauser;
		logger = (iGeekLogger)regLogger;
		logger.warn(new WarnLogMessage("Starting restore action execute"));
		
		volumeManager = SystemInfo.getSystemInfo().getVolumeManager();
		
		boolean returnVal = true;
		this.engine = inEngine;
		boolean failed = false;
		wasAborted	= false;
		OperationFailureReason reason;
		try
		{
			logger.warn(new WarnLogMessage("Starting restore try block"));
			progress = new RestoreProgressIndicator(logger, executionInitiatorUser);
			// We don't need to restore .indelible-info 
			description.addExclude(new NameEqualsRule(".indelible-info", false, true));

			// The exclusion rule is added before restoreFiles builds the queue, so entries named
			// .indelible-info never reach the copier.
			logger.warn(new WarnLogMessage("Getting restore server"));
			restoreServer = description.getRestoreSource().getRestoreServer(null, description.getVersion(), description.getIncrementalLevel(), executionInitiatorUser, description.getTempInventoryID(), true, logger, progress, true);
			logger.warn(new WarnLogMessage("Loading inventory"));
			// The inventory is loaded before the root is looked up and the queue is built; a pause
			// or abort through pauser surfaces as AbortedException.
			restoreServer.loadInventory(pauser);
			logger.warn(new WarnLogMessage("Inventory load succeeded"));
			engine.setStatus(7);
			restoreRoot = restoreServer.getRoot(description.getVersion(), description.getIncrementalLevel());
			logger.warn(new WarnLogMessage("Got restore root"));
			try
			{
				items = restoreServer.restoreFiles(description, pauser);
			}
			catch (Throwable t)
			{
				// An AbortedException is rethrown unchanged so that the outer handler can read its
				// abort type; anything else is wrapped as an IOException with its cause and
				// counted as one error.
				logger.error(new ErrorLogMessage("Caught an exception"), t);
				if (t instanceof AbortedException)
					throw (AbortedException)t;
				IOException wrapped = new IOException("Could not build the restore queue");
				wrapped.initCause(t);
				throw wrapped;
			}
			logger.warn(new WarnLogMessage("Got items from restore server"));
			// The thread is created here but started only after the preflight scan has set the
			// initial totals.
			restoreThread = new Thread(this);
			
			

			bytesBackedUp = 0;
			numberOfErrors = 0;

			logger.warn(new WarnLogMessage("com.qualatia.indelible.client.logMessages", "RestoreExecutionAction.0", new Serializable[]{((LocalFSBackupDest)description.getRestoreSource()).getRoot(), getDestinationRoot()}));
			// A non-null result means scanning is not finished; it resumes from that point once
			// the copier is running.
			ScannerRestartInfo startPath = restoreServer.preflightScanForRestoreFiles(pauser);
			// The totals are read now so that progress has figures before copying begins; they are
			// read again after the full scan.
			objectsToBackup = (int) items.getTotalObjectsAdded();
			bytesToBackup = restoreServer.getBytesToRestore();
			progress.setTotalFilesToBeBackedup(objectsToBackup);
			progress.setTotalBytesToBeBackedup(bytesToBackup);
			logger.warn(new WarnLogMessage("Beginning restore file copies"));
			// From here two threads run: this one continues scanning into the queue while run()
			// consumes it.
			restoreThread.start();

			if (startPath != null)
				restoreServer.scanForRestoreFiles(startPath, pauser);
			engine.setStatus(5);
			objectsToBackup = (int) items.getTotalObjectsAdded();
			bytesToBackup = restoreServer.getBytesToRestore();
			try
			{
				// An interrupted join does not stop the restore; execution simply continues to the
				// root metadata step.
				restoreThread.join();
			} catch (InterruptedException e)
			{
				// Keep going
			}
			logger.warn(new WarnLogMessage("Restore copies completed"));
			// The root's metadata is copied only after all copies finish, matching how
			// processQueue treats every other directory.
			ClientFile restoreRootCF = restoreFileForPath((LocalFSBackupDest) description.getRestoreSource(), restoreRoot.getBackupPartialPath());
			ClientFileMetaData md = restoreRootCF.getMetaData();
			getDestinationRoot().setMetaData(md);
		} 
		catch (IOException e)
		{
			logger.error(new ErrorLogMessage("IOException in restore execution"), e);
			numberOfErrors++;
		} catch (AbortedException e)
		{
			logger.warn(new WarnLogMessage("Got an aborted exception"));
			if (pauser.getAbortType() == 1)
				wasAborted  = true;
		}
		catch (KeysDontMatchException e)
		{
			// A key mismatch is reported as aborted, not counted as an error.
			Logger logger=Logger.getLogger(getClass());
			logger.error("Caught exception KeysDontMatchException", e);
			wasAborted = true;
		}
		catch (RuntimeException e)
		{
			logger.error(new ErrorLogMessage("Unexpected exception in restore execution"), e);
			numberOfErrors++;
		}
		finally
		{
			logger.warn(new WarnLogMessage("Exiting restore, in final block"));
			// The copier thread may still be running if an exception cut execute short; aborting
			// and joining here keeps the server and queue from being closed under it.
			if (restoreThread != null && restoreThread.isAlive())
			{
				pauser.abort(2, new InternalErrorReason());
				try
				{
					restoreThread.join();
				} catch (InterruptedException e)
				{
					// Keep going
				}
			}
			try
			{
				if (restoreServer != null)
					restoreServer.close();
			} catch (IOException e)
			{
				Logger logger=Logger.getLogger(getClass());
				logger.error("Caught exception IOException", e);
			}
			restoreServer = null;
			pauser = null;
			if (items != null)
			{
				try
				{
					items.close();
				} catch (IOException e)
				{
					Logger logger=Logger.getLogger(getClass());
					logger.error("Caught exception IOException", e);
				}
			}
			items = null;
			restoreThread = null;
			reason = null;
			// reason is always null at this point, and failed is never changed from false.
			if (wasAborted || this.numberOfErrors > 0)
			{
				progress.restoreCompletedWithErrors(numberOfErrors, inEngine.getVerboseLogFilePath(), inEngine.getSummaryLogFilePath(), wasAborted, failed, reason);
				progress = null;
				returnVal = false;
			}
			else
			{
				progress.restoreCompletedSuccessfully();
				progress = null;
				returnVal = true;
			}
		}
		return returnVal;
	}
	
	public void onSuccess(Logger logger)
	{
	}
	
	public void onError(Logger logger)
	{
		
	}
	
	/**
	 * Body of the copier thread. Any Exception or Error counts one error and aborts the shared
	 * pauser with type 2; an abort marks wasAborted only for type 1.
	 */
	public void run()
	{
		try
		{
			
			engine.setStatus(5);
			processQueue(items);
		}
		catch (AbortedException e)
		{
			if (pauser.getAbortType() == 1)
				wasAborted = true;
		} catch (Exception e)
		{
			numberOfErrors++;
			logger.fatal(new FatalLogMessage("com.qualatia.indelible.client.logMessages", "RestoreExecutionAction.2"), e);
			pauser.abort(2, new InternalErrorReason());
		} catch (Error e)
		{
			numberOfErrors++;
			logger.fatal(new FatalLogMessage("com.qualatia.indelible.client.logMessages", "RestoreExecutionAction.3"), e);
			pauser.abort(2, new InternalErrorReason());
		}
	}
	
	/**
	 * Looks partialPath up under restoreRoot. A plain ClientFile is returned as is. A
	 * RestoreFileDescriptor resolves to its local file, except a multi-volume descriptor, which
	 * resolves against the source's dest root. Any other result raises InternalError.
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
				srcDir = (ClientFile)src.getDestRoot().getChild(partialPath);
			else
				srcDir = (ClientFile)((RestoreFileDescriptor)srcDirFL).getLocalFile();
		}
		if (srcDir == null)
			throw new InternalError("srcDir is not a ClientFile or RestoreFileDescriptor");
		return srcDir;
	}
	
	/**
	 * Each queue item is either a directory, which is created or pruned, or a file, which
	 * doFileCopy copies. An IOException on one item is logged and counted, and the loop moves on
	 * to the next item.
	 */
	public void processQueue(FileOperationQueueReader queueToProcess)
	throws AbortedException, IOException 
	{
		FileCopy fileCopier = SystemInfo.getSystemInfo().getFileCopy();
		BackupItem curItem;
		LocalFSBackupDest src = (LocalFSBackupDest)description.getRestoreSource();
		ClientFile destRoot = getDestinationRoot();
		// The destination root is created here because getDestinationRoot may name a folder that
		// does not exist yet.
		if (!destRoot.exists())
			destRoot.mkdir();
	
		String compressedSuffix = src.getCompressedFileExtension();
		Vector <BackupItemDirectory>directoryStack = new Vector<BackupItemDirectory>();
		ClientFile processingSourceDir = null, processingDestDir = null;
		BackupItemDirectory inProcessDirItem = null;
		// The loop ends when getNext returns null.
		while ((curItem = queueToProcess.getNext(pauser)) != null)
		{
			pauser.checkPauseAndAbort();
			FilePath partialPath = curItem.getFilePath();
			logger.warn(new WarnLogMessage("Processing {0}", new Serializable[]{partialPath}));
			try
			{
	
				ClientFile srcFile = restoreFileForPath((LocalFSBackupDest)src, partialPath);
			
				if (curItem instanceof BackupItemDirectory)
				{
					logger.warn("Got directory from queue - curItem = "+partialPath.toString());
					// A missing directory is created and reported as copied; an existing one may
					// instead be pruned of entries the backup lacks.
					ClientFile createDir = (ClientFile)destRoot.getChild(partialPath);
					if (!createDir.exists())
					{
						if (!createDir.mkdir())
						{
							throw new IOException("Could not create directory "+createDir.getAbsolutePath());
						}
						if (srcFile != null)
							progress.fileCopied(srcFile, objectsToBackup, bytesToBackup, bytesBackedUp);
					} else
					{
						// Pruning happens only when the delete setting is nonzero. Incremental or
						// versioned sources get the deleted names from the server; otherwise the
						// on-disk listing is compared against the item's children.
						if (description.getDeleteFilesNotInBackup() != 0)
						{
							// See if we need to delete any files
							if (description.getRestoreSource().getOptions().isIncremental() || description.getRestoreSource().getOptions().isVersionedRemovableDest())
							{
								String [] deletedFileNames = restoreServer.getDeletedFileNames(partialPath);
								for (int curFileNum = 0; curFileNum < deletedFileNames.length; curFileNum++)
									disposeOfFileOrDirectory((ClientFile)createDir.getChild(deletedFileNames[curFileNum]));
							}
							else
							{
								String [] fileNames = createDir.list();
								if (fileNames != null)
								{
									for (int curFileNum = 0; curFileNum < fileNames.length; curFileNum++)
									{
										pauser.checkPauseAndAbort();
										String			curFileName = fileNames[curFileNum];
										// Stored names carry suffixes, so each entry is compared
										// by its stripped name; for example, a compressed source's
										// "notes.txt.as.gz" is checked as "notes.txt".
										String checkFileName = getCheckName(curFileName);
										BackupItem checkItem = (BackupItem) curItem.getChild(checkFileName);
										if (checkItem == null)
										{
											ClientFile deleteFile = (ClientFile) createDir.getChild(curFileName);
											disposeOfFileOrDirectory(deleteFile);
										}
									}
								}
							}
						}
					}


					// Only a directory item pops the stack. Every open directory whose path is not
					// a prefix of the current item is finished, and its source metadata is applied
					// to the destination. For example, with the stack [/a, /a/b] and current item
					// /c, /a/b is popped, then /a, and /c is pushed.
					inProcessDirItem = null;
					if (directoryStack.size() > 0)
					{
						inProcessDirItem = directoryStack.get(directoryStack.size() - 1);
						try {
							while(directoryStack.size() != 0 && !curItem.getFilePath().startsWith(inProcessDirItem.getFilePath()))
							{
								logger.debug("Popping stack - curItem = "+curItem.getFilePath()+" inProcessDirItem = "+inProcessDirItem.getFilePath());
								processingSourceDir = restoreFileForPath((LocalFSBackupDest)src, inProcessDirItem.getFilePath());
								processingDestDir = (ClientFile) destRoot.getChild(inProcessDirItem.getFilePath());
								if (processingSourceDir != null)
								{
									processingDestDir = (ClientFile) destRoot.getChild(inProcessDirItem.getFilePath());
									ClientFileMetaData md = processingSourceDir.getMetaData();
									processingDestDir.setMetaData(md);
									logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "RestoreExecutionAction.5", new Serializable[]{processingSourceDir, processingDestDir}));
								}
								directoryStack.remove(directoryStack.size() - 1);
								
								inProcessDirItem.finished();
								if (directoryStack.size() > 0)
									inProcessDirItem = directoryStack.get(directoryStack.size() - 1);
								else
									inProcessDirItem = null;
							}
						} catch (IOException e)
						{
							// On a failure the remaining non-ancestor directories are still popped
							// and finished, without metadata, so the stack holds only ancestors of
							// the current item.
							logger.error(new IOExceptionLogMessage(), e);
							numberOfErrors++;
							while(directoryStack.size() != 0 && !curItem.getFilePath().startsWith(directoryStack.get(directoryStack.size() - 1).getFilePath()))
							{
								BackupItemDirectory finishedDirectory = directoryStack.get(directoryStack.size() - 1);
								finishedDirectory.finished();
								directoryStack.remove(directoryStack.size() - 1);
							}
						} catch (NullPointerException e)
						{
							logger.error(new NullPointerLogMessage(), e);
							numberOfErrors++;
							while(directoryStack.size() != 0 && !curItem.getFilePath().startsWith(directoryStack.get(directoryStack.size() - 1).getFilePath()))
							{
								BackupItemDirectory finishedDirectory = directoryStack.get(directoryStack.size() - 1);
								finishedDirectory.finished();
								directoryStack.remove(directoryStack.size() - 1);
							}
						}
					}
					// The current directory stays open until a later item outside it, or the end
					// of the queue, closes it.
					directoryStack.add((BackupItemDirectory) curItem);
				} else
				{
					// Non-directory items go through doFileCopy, which marks the item finished
					// only after a successful copy.
					doFileCopy(queueToProcess, curItem, fileCopier, src, destRoot,
							compressedSuffix, partialPath);
				}
			} catch (IOException itemException)
			{
				logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "RestoreExecutionAction.8", new Serializable[]{curItem.getFilePath()}), itemException);
				numberOfErrors++;
			}
		}

		// Once the queue is drained, the directories still open are closed innermost first, using
		// the same metadata step as above. A directory that fails is released without its metadata.
		while(directoryStack.size() != 0)
		try {
			while(directoryStack.size() != 0)
			{
				inProcessDirItem = directoryStack.get(directoryStack.size() - 1);
				processingSourceDir = restoreFileForPath((LocalFSBackupDest)src, inProcessDirItem.getFilePath());
				processingDestDir = (ClientFile) destRoot.getChild(inProcessDirItem.getFilePath());
				if (processingSourceDir != null)
				{
					processingDestDir = (ClientFile) destRoot.getChild(inProcessDirItem.getFilePath());
					ClientFileMetaData md = processingSourceDir.getMetaData();
					processingDestDir.setMetaData(md);
					logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "RestoreExecutionAction.5", new Serializable[]{processingSourceDir, processingDestDir}));
				}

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
			numberOfErrors++;
			// Only the directory on top of the stack is dropped, and the outer loop then retries
			// the rest.
			BackupItemDirectory failedDirItem = directoryStack.remove(directoryStack.size() - 1);
			failedDirItem.finished();
	        logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "BackupExecutionAction.14", new Serializable[]{failedDirItem.getName()}), e);
		}

	}
	
	/**
	 * With create-new-folder set, the result is a child named after the source's selected
	 * subdirectory, or "restore-dir" when none is selected. The folder is not created here.
	 */
	private ClientFile getDestinationRoot() throws IOException
	{
		ClientFile destinationRoot = description.getRestoreDestination();
		if (description.isCreateNewFolder())
		{
			ClientFile subDir = ((LocalFSBackupDest)description.getRestoreSource()).getSelectedSubDir();
			String newFolderName;
			if (subDir != null)
				newFolderName = subDir.getName();
			else
				newFolderName = "restore-dir";
			destinationRoot = (ClientFile) destinationRoot.getChild(newFolderName);
		}
		return destinationRoot;
	}
	
	/**
	 * Only setting 1 deletes; any other value returns without touching the file.
	 */
	private void disposeOfFileOrDirectory(ClientFile deleteFile)
		throws IOException, AbortedException
	{
		switch(description.getDeleteFilesNotInBackup())
		{
		case 1:
			deleteFileOrDirectory(deleteFile, pauser);
			break;
		}
	}
	
	/**
	 * A plain file is deleted only if it exists, and the result of delete is not checked.
	 */
	protected void deleteFileOrDirectory(ClientFile deleteFile, PauserControlleeIF pauser)
	throws IOException, AbortedException
	{
		if (deleteFile.isDirectory())
		{
			deleteDirectory(deleteFile, pauser);
		}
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
	 * A single delete is tried first, which succeeds for an empty directory. Otherwise the
	 * contents are removed recursively, with pause and abort checks between entries, and the
	 * directory is deleted last.
	 */
	public void deleteDirectory(ClientFile directoryToDelete, PauserControlleeIF pauser)
	throws IOException, AbortedException
	{
		logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.18", new Serializable[]{directoryToDelete.getAbsolutePath()}));
		if (directoryToDelete.delete())
			return;									// The easy case
		// Otherwise delete the contents one at a time
		pauser.checkPauseAndAbort();
		String[] filesToDelete = directoryToDelete.list();
		if (filesToDelete != null)
		{
			for (int curFileNum = 0; curFileNum < filesToDelete.length; curFileNum++)
			{
				pauser.checkPauseAndAbort();
				ClientFile curFileToDelete = (ClientFile) directoryToDelete.getChild(filesToDelete[curFileNum]);
				if (curFileToDelete.isDirectory())
					deleteDirectory(curFileToDelete, pauser);
				else
				{
					// Only files removed inside a directory are reported to progress.
					progress.fileRemoved(curFileToDelete);
					logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.19", new Serializable[]{curFileToDelete.getAbsolutePath()}));
					curFileToDelete.delete();
				}
			}
		}
		directoryToDelete.delete();
	}
	
	/**
	 * The suffixes are tested in order, each only when the matching option is on. For a
	 * compressed, protected source, "x.as.gz.enc" fails the first two tests and the third strips
	 * it to "x".
	 */
	private String getCheckName(String curFileName)
	{

		BackupDest destinationRestoringFrom = description.getRestoreSource();
		String checkFileName = curFileName;
		if(destinationRestoringFrom.getOptions().isCompressed() && checkFileName.endsWith(".as.gz"))
		{
			checkFileName = checkFileName.substring(0, checkFileName.length() - ".as.gz".length());
		}
		if(destinationRestoringFrom.getOptions().isPasswordProtected() && checkFileName.endsWith(".as.enc"))
		{
			checkFileName = checkFileName.substring(0, checkFileName.length() - ".as.enc".length());
		}
		if(destinationRestoringFrom.getOptions().isPasswordProtected() && destinationRestoringFrom.getOptions().isCompressed() && checkFileName.endsWith(".as.gz.enc"))
		{
			checkFileName = checkFileName.substring(0, checkFileName.length() - ".as.gz.enc".length());
		}
		return checkFileName;
	}

	/**
	 * Works out whether to decompress, where the source really is and what the destination name
	 * should be, then copies the file and marks the item finished.
	 */
	protected void doFileCopy(FileOperationQueueReader queueToProcess,
			BackupItem curItem, FileCopy fileCopier, LocalFSBackupDest src, ClientFile destRoot, String compressedSuffix, FilePath partialPath)
	throws IOException, AbortedException
	{
		ClientFile source = restoreFileForPath(src, curItem.getFilePath());
		boolean decompress = src.getOptions().isCompressed();
		SegmentInfo [] segmentInfo = (SegmentInfo[])(SegmentInfo[])curItem.getProperty("splitFileInfo");
		boolean isMultiSegment = segmentInfo != null && segmentInfo.length > 0;
		if (decompress)
		{
			if (isMultiSegment)
			{
				// Strip the first segment's suffix, then check for the compressed suffix
				String checkName = segmentInfo[0].getSegmentFileName();
				if (checkName.endsWith(".0.spt"))
				{
					// 6 is the length of ".0.spt"; a first segment with any other ending keeps the
					// decompress flag from the options.
					checkName = checkName.substring(0, checkName.length() - 6);
					if (!checkName.endsWith(compressedSuffix))
					{
						decompress = false;
					}
				}
			} else
			{
				// With a suffix S, a missing source "a/f" is retried as "a/fS". If that exists,
				// partialPath gains S, and the strip below then gives destination "a/f" with
				// decompress kept true.
				if (!source.exists())
				{
					// Try adding the compressed suffix to the source name
					FilePath sourcePath = source.getFilePath();
					sourcePath = sourcePath.addSuffix(compressedSuffix);
					ClientFile parent = SystemInfo.getSystemInfo().getClientFileForPath(sourcePath.getParent());
					source = (ClientFile)parent.getChild(sourcePath.getName());
					if (source.exists())
						partialPath = partialPath.addSuffix(compressedSuffix);
				}
				// A name without the compressed suffix is copied as stored, without decompressing.
				if (partialPath.getName().endsWith(compressedSuffix))
				{
					String fileName = partialPath.getName().substring(0, partialPath.getName().length() - compressedSuffix.length());
					partialPath = partialPath.getParent().getChild(fileName);
				}
				else
				{
					// If the destination name doesn't have the compressed suffix, don't decompress it
					decompress = false;	
				}
			}
		}
		ClientFile destination = (ClientFile) destRoot.getChild(partialPath);
		
		progress.setProgressFile(source);
		// The stored source length, which may be compressed, is added to the progress total before
		// the copy.
		bytesBackedUp += source.length();
		if (isMultiSegment)
		{
			// Split files are read segment by segment through the restore server, which must be a
			// LocalMultiVolumeRestoreServer for this cast to succeed.
			MultiVolumeRestoreSplitFileDescriptor returnSFD = new MultiVolumeRestoreSplitFileDescriptor(curItem.getFilePath(), segmentInfo, (LocalMultiVolumeRestoreServer)restoreServer, pauser);
			fileCopier.copyFile(returnSFD, decompress, destination, false, true, pauser, progress);
		} else
		{
			fileCopier.copyFile(source, decompress, destination, false, true, pauser, progress);
		}
		progress.fileCopied(source, objectsToBackup, bytesToBackup, bytesBackedUp);
		logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "RestoreExecutionAction.7", new Serializable[]{source, destination}));
		// Reached only after a successful copy; if the copy fails, processQueue logs the item
		// instead.
		curItem.finished();
	}
	
	public boolean logToOwnFile()
	{
		return true;
	}
}
