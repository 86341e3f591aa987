/*
 * Restores one queued backup item to a local destination, decrypting items whose name ends in the
 * destination's encrypted extension, or in its compressed extension when compression is on, and
 * copying all others as they are. For each item it updates the shared progress counters and
 * indicator, strips the extension from the relative path to get the restored name, and passes the
 * copy to the FileCopy helper with the private key held here. It then logs the source and
 * destination and tells the queue the item is done. The key must be set through setDecryptionKey
 * before encrypted items are processed.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.logging.InfoLogMessage;
import com.qualatia.indelible.server.BackupItem;
import com.qualatia.indelible.server.FileCopyQueue;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FileCopy;
import com.qualatia.util.exceptions.AbortedException;

import java.io.IOException;
import java.security.PrivateKey;

public class EncryptedRestoreExecutionAction extends RestoreExecutionAction
{
    /**
     * Key handed to decryptFile for every encrypted or compressed item; it stays null until
     * setDecryptionKey is called.
     */
    PrivateKey decryptionKey;

    protected void doFileCopy(FileCopyQueue queueToProcess,
            BackupItem curItem, FileCopy fileCopier, LocalFSBackupDest src,
            ClientFile destRoot, String compressedSuffix, String partialPath)
            throws IOException, AbortedException
    {
        ClientFile source = curItem.getSource();
        boolean decompress = src.getOptions().isCompressed();

        ClientFile destination = (ClientFile)destRoot.getChild(partialPath);
        progress.setProgressFile(source);
        // Counters are updated before the copy, so if the copier throws they already count this
        // item.
        objectsBackedUp++;
        bytesBackedUp+=source.length();
        if (source.getName().endsWith(src.getEncryptedFileExtension()) ||
                (src.getOptions().isCompressed() && source.getName().endsWith(src.getCompressedFileExtension())))
        {
            decompress = false;
            if (source.getName().endsWith(src.getCompressedFileExtension()))
            {
                // Cuts the extension off the end of the relative path, e.g. "docs/a.txt.x" with
                // extension ".x" becomes "docs/a.txt".
                partialPath = partialPath.substring(0, partialPath.length()-src.getCompressedFileExtension().length());
                // Compressed items are decrypted and decompressed in one pass; items with only the
                // encrypted extension are decrypted without decompressing.
                decompress = true;
            }
            else
                partialPath = partialPath.substring(0, partialPath.length() - src.getEncryptedFileExtension().length());
            
            destination = (ClientFile)destRoot.getChild(partialPath);
            fileCopier.decryptFile(source, decompress, decryptionKey, destination, true, pauser, progress);
        }
        else
        {
            destination = (ClientFile)destRoot.getChild(partialPath);
            // Items with neither extension are copied unchanged and use no key.
            fileCopier.copyFile(source, false, destination, false, true, pauser, progress);
        }
        progress.fileCopied(source, objectsToBackup, objectsBackedUp, bytesToBackup, bytesBackedUp);

        logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "RestoreExecutionAction.7", new Object[] { source, destination})); //$NON-NLS-1$ //$NON-NLS-2$
        // Reached only when the copy returns normally; an exception above leaves the item
        // unreleased in the queue.
        queueToProcess.finishedWithItem(curItem);            
    }

    public void setDecryptionKey(PrivateKey newDecryptionKey)
    {
        decryptionKey = newDecryptionKey;
    }
    
    public PrivateKey getDecryptionKey()
    {
        return decryptionKey;
    }
}
