/*
 * Walks a source tree through the inherited IndelibleScanner scan. Each file that the BackupServer
 * reports as needing backup is counted and, unless scanOnly is set, pushed onto a FileCopyQueue
 * that callers reach through getBackupItems or getOperationQueue. setSource must run before
 * scanning, because it supplies both the queue and the source that handleFile passes to
 * backupServer. setBackupDestination must also run first, because handleFile calls backupServer.
 * When the queue is full, the scan either blocks until room appears or throws QueueFullException
 * wrapping the current file, depending on the flag given to scan.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.logging.IndelibleLogger;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupItemDirectory;
import com.qualatia.indelible.server.BackupServer;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.indelible.server.FileCopyQueue;
import com.qualatia.indelible.server.FileOperationQueue;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FileLike;
import com.qualatia.util.PauseAbort;
import com.qualatia.util.PauserControllerIF;
import com.qualatia.util.exceptions.AbortedException;

import java.io.IOException;

public class BackupScanner extends IndelibleScanner
{

    private BackupDest destination;
    private BackupSrc source;
    private BackupServer backupServer;
    private FileCopyQueue backupItems;
    private long itemsToBackup = 0, bytesToBackup = 0;

    public BackupScanner(IndelibleLogger inLogger, BackupServerProgressIndicator inProgress)
    {
        super(inLogger, inProgress);
    }

    public FileCopyQueue getBackupItems()
    {
        return backupItems;
    }

    /* (non-Javadoc)
     * @see com.qualatia.indelible.client.executor.IndelibleScanner#scan(com.qualatia.util.PauseAbort)
     */
    public void scan(boolean inWaitForQueueReady, PauseAbort inPauser)
    throws AbortedException, IOException
    {
        // The flag goes into a field before delegating because handleFile reads it on every file
        // during the walk.
        waitForQueueReady = inWaitForQueueReady;
        super.scan(inPauser);
    }

    public void setSource(BackupSrc newSource)
    {
        this.source = newSource;
        super.setSourceRoot(source.getBackupSrcRoot());
        // A new source always gets a fresh queue, so the queue never mixes items from two roots.
        backupItems = new FileCopyQueue(logger);
    }

    public void setSourceRoot(ClientFile newSourceRoot)
    {
        super.setSourceRoot(newSourceRoot);
        backupItems = new FileCopyQueue(logger);
    }

    public void setBackupDestination(BackupServer inBackupServer, BackupDest newDestination) throws IOException
    {
        destination = newDestination;
        backupServer = inBackupServer;
    }

    public void handleFile(FileLike curFileLike, com.qualatia.util.PauseAbort pauser)
    throws com.qualatia.util.exceptions.AbortedException, IOException, QueueFullException
    {
        ClientFile curFile = (ClientFile)curFileLike;
        // itemsToBackup is incremented even when scanOnly is set, so a dry scan still produces
        // totals for the progress getters.
        if (backupServer.backupRequired(source, curFile))
        {
            if (!scanOnly)
            {
                // add returns false while the queue cannot take the item, so the same file is
                // retried after each wait until it fits.
                while (!backupItems.add(curFile, pauser))
                {
                    if (!waitForQueueReady)
                        throw new QueueFullException(new ScannerRestartInfo(curFileLike));

                    backupItems.waitForQueueUnstall(pauser);	// Wait until there is more room in the queue
                }
            }
            itemsToBackup++;
        }

    }

    public void preprocessDirectory(FileLike curDirectory, PauserControllerIF pauser)
    {
    }

    public void postprocessDirectory(FileLike curDirectory, PauserControllerIF pauser) throws AbortedException
    {
    }

    public void handleMountPoint(FileLike curMountPoint, PauserControllerIF pauser)
    throws AbortedException
    {
        // Mount points are queued directly, without the backupRequired check, the scanOnly test or
        // the full-queue retry loop.
        backupItems.add((ClientFile)curMountPoint, pauser);
    }

    public long getBytesToProcess()
    {
        // The result is the larger of this scanner's own byte count and the root directory's
        // ancestor backup size; for example, 0 counted against 4096 at the root gives 4096, and
        // before any root exists the answer is 0.
        BackupItemDirectory root = backupItems.getRoot();
        if (root == null)
            return 0;
        if (bytesToBackup > root.getAncestorBackupSize())
            return bytesToBackup;
        return root.getAncestorBackupSize();

    }

    public long getItemsToProcess()
    {
        // The same larger-of rule applies to items, but with no root yet it falls back to
        // itemsToBackup rather than to 0.
        BackupItemDirectory root = backupItems.getRoot();
        if (root == null || itemsToBackup > root.getNumAncestorObjectsToBackup())
            return itemsToBackup;
        return root.getNumAncestorObjectsToBackup();
    }

    public FileOperationQueue getOperationQueue()
    {
        return backupItems;
    }
}
