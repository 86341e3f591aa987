package com.qualatia.indelible.server;

import com.qualatia.indelible.client.RestoreFileDescriptor;
import com.qualatia.indelible.client.executor.ScannerRestartInfo;
import com.qualatia.util.ClientFile;
import com.qualatia.util.PauseAbort;
import com.qualatia.util.PauserControlleeIF;
import com.qualatia.util.PauserControllerIF;
import com.qualatia.util.exceptions.AbortedException;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;

/**
 * A BackupServer is a sink for data.  In contrast to a backup client, it may not know anything about the data itself but will store (optionally
 * compressed and encrypted if desired) the data sources.
 * 
 */
public interface BackupServer {
	/**
	 * Does this backup server allow checking of segments to see if they exist already?
	 */
	public boolean supportsSegmentCheck();
	/**
	 * Sets the public encryption key for the backup server.  The backup server must have the corresponding private key to restore the data.
	 * @param encryptKey the public encryption key to set
	 */
	public void setEncryptKey(PublicKey encryptKey);


	/**
	 * Sets the private decryption key for the backup server.
	 * @param decryptKey the private decryption key to set
	 */
	public void setDecryptKey(PrivateKey decryptKey);
		

	/**
	 * Should the item be backed up?
	 * @param source
	 * @param item
	 * @return true if the item should be backed up
	 */
	public boolean backupRequired(BackupSrc source, ClientFile item) throws IOException;

	/**
	 * Sets the number and size of overall objects in the backup set.
	 * @param numObjectsInBackupSet
	 * @param backupSetSize
	 */
	public void setOverallBackupStats(int numObjectsInBackupSet, long backupSetSize);
	
	/**
	 * Stores a file or directory in the backup repository
	 * @param source 			Source to store the data from
	 * @param destObject		The backup item corresponding to the item that needs to be backed up
	 * @param controller		The controller used to control this backup operation				
	 * @throws IOException, AbortedException
	 */
	public void backupFileOrDirectory(BackupSrc source, ClientFile destObject, PauserControlleeIF controller) throws IOException, AbortedException;

	/**
	 * Does any post-processing work on a directory with files that may be in an open state. This allows us to defer archive bit manipulation on directories until
	 * after the files have had their archive bit cleared and we don't get a false positive on the archive bit.
	 * @param source 			Source to store the data from
	 * @param destObject		The backup item corresponding to the item that needs to be backed up
	 * @param controller		The controller used to control this backup operation	
	 * @throws IOException, AbortedException		
	 */
	
	public void postProcessDirectory(BackupSrc source, ClientFile destObject, PauserControlleeIF controller) throws IOException, AbortedException;
    /**
     * Restores the selected files in restore list from the backup repository.  The 
     * FileCopyQueue returned by this method can be queried to determine the restore's
     * progress.
     */
    
    public FileCopyQueue restoreFiles(RestoreDescription restoreDesc, PauserControllerIF controller) throws IOException, AbortedException;
    
    /**
     * Does an initial scan through the restore list to find out how many files, etc. we are going to be restoring
     */

    public ScannerRestartInfo preflightScanForRestoreFiles(PauseAbort pauseAbort) throws AbortedException, IOException;
    
    /**
     * Returns the number of files that will be restored during the restore operation.  This value will only be set after
     * a scan has been done.
     */
    public int getObjectsToRestore();
    
    /**
     * Returns the number of bytes that will be restored during the restore operation.  This value will only be set after
     * a scan has been done.
     */
    public long getBytesToRestore();
    
    /**
     * Scans through the restore list to find all files.
     */

    public void scanForRestoreFiles(ScannerRestartInfo restartInfo, PauseAbort pauseAbort) throws AbortedException, IOException;
    
    /**
     * Returns the root descriptor that was built from descriptors stored in the backup system.
     * @param backupDate
     * @param rootNum
     */
    public RestoreFileDescriptor getRoot(java.util.Date backupDate, int rootNum);
    
    /**
     * Returns the dates corresponding to the snapshots taken on this server
     */
    public Date[]getRootDates();  // Returns all the roots
        
    /**
     * Deletes the oldest version in the database
     */
    public boolean deleteOldestVersion(PauseAbort pauseAbort) throws AbortedException, IOException;
    
    /**
     * Closes the backup server connection
     */
    
    public void close() throws IOException;
}
