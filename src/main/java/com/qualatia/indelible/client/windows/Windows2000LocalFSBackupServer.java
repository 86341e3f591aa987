/*
 * Backs up Windows files and directories into a local file system tree under root, mirroring each
 * source's backup partial path and adding ".gz" to file names when compression is on.
 * backupRequired decides per file whether a copy is needed, then backupFile copies the data,
 * gzipped when compressed, and puts the source metadata onto the copy. backupDirectory creates the
 * matching destination directory and prunes destination entries whose source no longer exists,
 * moving them aside when versioning is on or deleting them otherwise. The constructor writes
 * destination info unless the server is read-only.
 */
package com.qualatia.indelible.client.windows;

import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.RestoreFileDescriptor;
import com.qualatia.indelible.client.logging.BackupFileProgress;
import com.qualatia.indelible.client.operationqueue.PropertyInfo;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.indelible.server.LocalFSBackupServer;
import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.pauseabort.PauserControllerIF;
import com.qualatia.util.User;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.windows.WindowsClientFile;
import com.qualatia.util.windows.WindowsFileMetaData;
import com.qualatia.util.windows.WindowsFileMetaDataParseHandler;
import com.qualatia.util.windows.WindowsFileMetaDataSerializeHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.Key;
import java.security.PublicKey;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

public class Windows2000LocalFSBackupServer extends LocalFSBackupServer
{
	public Windows2000LocalFSBackupServer(Windows2000LocalFSBackupDest inDestination,
			Date versionTime, int incrementalLevel, User executionInitiatorUser,
			iGeekLogger inLogger, BackupServerProgressIndicator progress,
			boolean inReadOnly) 
	throws IOException, KeysDontMatchException
	{
		super(inDestination, versionTime, incrementalLevel, executionInitiatorUser,
				inLogger, progress, inReadOnly);
		try
		{
			// Destination info is written only when the server may change the destination; a
			// failure is logged as fatal and rethrown, so construction fails.
			if (!readOnly)
				inDestination.writeInfo();
		} catch (IOException e)
		{
			logger.fatal("Could not write destination info", e);
			throw e;
		}
	}
	
	public boolean backupRequired(BackupSrc source, ClientFile sourceFileCF) throws IOException
    {
		WindowsClientFile sourceFile = (WindowsClientFile)sourceFileCF;
        String path = sourceFile.getBackupPartialPath().getPath();
        // Only files get the suffix, so directories keep their plain names; for example
        // "docs\a.txt" is looked up as "docs\a.txt.gz".
        if (sourceFile.isFile() && destination.getOptions().isCompressed())
            path = path + ".gz";
        WindowsClientFile destFile = new WindowsClientFile((WindowsClientFile)root, path);
        if (logger.isDebugEnabled())
        	logger.debug("Checking backup required for file "+sourceFile.getAbsolutePath()+", destination = "+destFile.getAbsolutePath());
        WindowsFileMetaData sourceMD = sourceFile.getMetaData();
        // Incremental mode never looks at the destination: the source must be modified strictly
        // after the last backup date, so a file stamped exactly at that instant is skipped.
        if (destination.getOptions().isIncremental())
        {
            if (sourceMD.getModifyTime().getTime() > source.getLastBackupDate().getTime())
            {
            	if (logger.isDebugEnabled())
            		logger.debug("Backup required for file "+sourceFile.getAbsolutePath()+", destination "+destFile.getAbsolutePath()+" - file has been modified since last incremental");
                return true;
            }
            else
                return false;
        }
        else
        {
        	// Full mode copies when the destination copy is missing or its modify time differs in
        	// either direction; backupFile puts the source metadata onto the copy, so a matching
        	// time means it is current.
        	if (!destFile.exists())
        	{
               	if (logger.isDebugEnabled())
            		logger.debug("Backup required for file "+sourceFile.getAbsolutePath()+", destination "+destFile.getAbsolutePath()+" does not exist");
        		return true;
        	}
        	WindowsFileMetaData destMD = destFile.getMetaData();
        	if (!sourceMD.getModifyTime().equals(destMD.getModifyTime()))
        	{
        		if (logger.isDebugEnabled())
        			logger.debug("Backup required for file "+sourceFile.getAbsolutePath()+", destination "+destFile.getAbsolutePath()+" modification time does not match");
        		return true;
        	}
            if (logger.isInfoEnabled())
                logger.info("Skipping "+sourceFile.getAbsolutePath());
            return false;
        }
    }

	@Override
	public void backupFile(BackupSrc source, ClientFile sourceFileCF, PauserControlleeIF pauser) throws FileNotFoundException,
			IOException, AbortedException 
	{
	    pauser.checkPauseAndAbort();
	    WindowsClientFile sourceFile = (WindowsClientFile)sourceFileCF;
	    String destinationPath;
	    if (destination.getOptions().isCompressed())
	        destinationPath = sourceFile.getBackupPartialPath().getPath()+".gz";
	    else
	        destinationPath = sourceFile.getBackupPartialPath().getPath();
	    WindowsClientFile destFile = new WindowsClientFile((WindowsClientFile)root, destinationPath);
	    
	    // The old copy is moved into the modified directory for its parent, and a new
	    // WindowsClientFile is then built for the same path so the fresh copy lands where the old
	    // one was.
	    if (destination.getOptions().isVersioned() && destFile.exists())
	    {
	        ClientFile modifiedDir = ((LocalFSBackupDest)destination).getModifiedDirForDirectory(destFile.getParentClientFile());
	        File modifiedDestFile = new File(modifiedDir, destFile.getName());
	        if (!destFile.renameTo(modifiedDestFile))
	        	throw new IOException("Could not rename "+destFile+" to "+modifiedDestFile);
	        destFile = new WindowsClientFile((WindowsClientFile)root, destinationPath);
	    }
	    // Copy the files forks
	    FileInputStream sourceStream = new FileInputStream(sourceFile);
	    // Stays null until its stream is opened, so the finally block closes only a stream that
	    // was actually created.
	    OutputStream destStream = null;
	    try
	    {
	    	if (destination.getOptions().isCompressed())
	    		destStream = new GZIPOutputStream(new FileOutputStream(destFile));
	    	else
	    		destStream = new FileOutputStream(destFile);
	    	copyFork(sourceFile, sourceStream, destStream, pauser);
	    }
	    finally
	    {
	    	// The nested finally closes the destination even if closing the source throws.
	    	try
	    	{
	    		sourceStream.close();
	    	}
	    	finally
	    	{
	    		if (destStream != null)
	    			destStream.close();
	    	}
	    }
	    
	    // Metadata is applied after both streams are closed; its modify time is what
	    // backupRequired compares on later full backups.
	    WindowsFileMetaData md = sourceFile.getMetaData();
	    destFile.setMetaData(md);
	    logger.info(sourceFile.getAbsolutePath()+" backed up to "+destFile.getAbsolutePath());
	}

	/**
	 * Reads through the shared copyBuffer, checking pause and abort before each write and
	 * reporting the running total. With a 10000-byte file and a 4096-byte buffer, it reports 4096,
	 * 8192, then 10000. It closes both streams itself, and backupFile's finally blocks close them
	 * again.
	 */
	void copyFork(ClientFile sourceFile, FileInputStream sourceStream, OutputStream destStream, PauserControlleeIF pauser) throws IOException, AbortedException
	{
	    int bytesRead = 0;
	    int bytesWritten = 0;
	    long progress = 0;
	    // read returns -1 at end of stream, which ends the loop.
	    while ((bytesRead = sourceStream.read(copyBuffer)) > 0)
	    {
	        pauser.checkPauseAndAbort();
	        destStream.write(copyBuffer, 0, bytesRead);
	        progress += bytesRead;
	        logger.status(new BackupFileProgress(sourceFile.getAbsolutePath(), sourceFile.length(), progress));
	    }
	    sourceStream.close();
	    destStream.close();
	}
	
	@Override
	public void backupEncryptedFile(BackupSrc source, ClientFile fileToBackup,
			PublicKey publicKey, Key fileKey, PauserControlleeIF pauser) throws IOException,
			AbortedException 
	{
	}

	@Override
	public void backupDirectory(BackupSrc source, ClientFile sourceDirCF, PauserControlleeIF pauser)
			throws IOException, AbortedException
	{
		pauser.checkPauseAndAbort();
        // Create the directory on the backup destination and then check for files to delete (files that are in the destination but not the source)
		WindowsClientFile sourceDir = (WindowsClientFile)sourceDirCF;
        WindowsClientFile destDir = new WindowsClientFile((WindowsClientFile)root, sourceDir.getBackupPartialPath().getPath());
        if (!destDir.exists())
           destDir.mkdirs();
        // Listing happens after mkdirs, so a directory just created yields an empty array and
        // nothing is pruned.
        String [] files = destDir.list();
        if (files == null)
            return; // Destination directory could not be listed
        for (int curFileNum = 0; curFileNum < files.length; curFileNum++)
        {
        	pauser.checkPauseAndAbort();
            String curFileName = files[curFileNum];            
            WindowsClientFile deleteFile = new WindowsClientFile(destDir, curFileName);
            // Compressed files carry ".gz", so three characters are stripped to get the source
            // name: "report.txt.gz" becomes "report.txt". Names of three characters or fewer map
            // to an empty name.
            if (destination.getOptions().isCompressed() && deleteFile.isFile())
            {
                if (curFileName.length() > 3)
                	curFileName = curFileName.substring(0, curFileName.length() - 3);
                else
                	curFileName = "";
            }
            WindowsClientFile checkFile = new WindowsClientFile(sourceDir, curFileName);
            // The destination's own info directory has no source counterpart and is excluded so
            // that it is never pruned.
            if (!checkFile.exists() && !checkFile.getName().equals(((LocalFSBackupDest)destination).getInfoDirName()))
            {
                // Versioned destinations keep removed entries by moving them into the deleted
                // directory for this directory; a failed move is only logged.
                if (destination.getOptions().isVersioned())
                {
                    ClientFile modifiedDestDir = ((LocalFSBackupDest)destination).getDeletedDirForDirectory(destDir);
                    File deletedDestFile = new File(modifiedDestDir, deleteFile.getName());
                    if (!deleteFile.renameTo(deletedDestFile))
                    	logger.error("Could not rename "+checkFile+" to "+deletedDestFile);
                }
                else
                {
                    // Without versioning, subdirectories are removed recursively and files
                    // deleted, and the result of each delete is ignored.
                    if (deleteFile.isDirectory())
                    	deleteDirectory(deleteFile, pauser);
                    else if (deleteFile.exists())
                        deleteFile.delete();		// TODO - what happens if we can't delete --- need to count failures
                }
            }
        }
		
	}

	@Override
	public void deleteDirectory(ClientFile directoryToDelete, PauserControlleeIF pauser) throws IOException,
			AbortedException {
		// A plain delete succeeds for an empty directory; otherwise the children are removed
		// depth-first and the delete is retried at the end.
		if (directoryToDelete.delete())	// TODO - propagate this up?
			return;
		String[] filesToDelete = directoryToDelete.list();
		if (filesToDelete != null)
		{

			for (int curFileNum = 0; curFileNum < filesToDelete.length; curFileNum++)
			{
				pauser.checkPauseAndAbort();
				WindowsClientFile curFileToDelete = new WindowsClientFile((WindowsClientFile)directoryToDelete, filesToDelete[curFileNum]);
				if (curFileToDelete.isDirectory())
					deleteDirectory(curFileToDelete, pauser);
				else
					curFileToDelete.delete();	// TODO - propagate this up?
			}
		}
		directoryToDelete.delete();	// TODO - propagate this up?
	}

	@Override
	public void postProcessDirectory(BackupSrc source, ClientFile directoryToPostProcess, PauserControlleeIF pauser) throws IOException,
	AbortedException
	{
		WindowsClientFile sourceDir = (WindowsClientFile)directoryToPostProcess;
		new WindowsClientFile((WindowsClientFile)root, sourceDir.getBackupPartialPath().getPath());
	}
	
	@Override
	public RestoreFileDescriptor getRoot(Date rootDate, int incrementalLevel) {
		return null;
	}

	public void restoreEncryptedFile(ClientFile fileToRestore, Key fileKey, PauserControllerIF pauser) throws IOException,
			AbortedException 
	{
	}

	public void restoreFileOrDirectory(ClientFile fileToRestore, PauserControllerIF pauser) throws IOException, AbortedException
	{
	}

	@Override
	public Date[] getRootDates() 
	{
	    return null;
	}

	@Override
	protected void setupNewInventory(iGeekLogger logger) throws IOException
	{
		// Inventory metadata is stored under kMetadataPropertyName as WindowsFileMetaData, using
		// its own serialize and parse handlers.
		setupNewInventory(logger, new PropertyInfo(kMetadataPropertyName, WindowsFileMetaData.class,
				WindowsFileMetaDataSerializeHandler.class, WindowsFileMetaDataParseHandler.class));
	}

	@Override
	protected boolean metadataDiffers(ClientFileMetaData metaDataA, ClientFileMetaData metaDataB)
	{
		// Missing metadata on either side counts as a difference; otherwise looseEquals decides.
		if (metaDataA == null || metaDataB == null)
			return true;
		return !((WindowsFileMetaData)metaDataA).looseEquals((WindowsFileMetaData)metaDataB);
	}
}
