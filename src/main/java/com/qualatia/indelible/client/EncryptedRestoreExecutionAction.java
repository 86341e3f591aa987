/*
 * Restores one backed-up item, finding its stored file under either its plain name or that name
 * with a compression or encryption suffix added, and writes it to the destination under the name
 * without that suffix. What was found picks the copy path. Split-file segment info routes the data
 * through a multi-volume descriptor and decrypts it. A source carrying the encrypted extension is
 * decrypted directly. Anything else is copied, with decompression only when the backup is
 * compressed and the compressed name was found. Progress and logging are updated around the copy,
 * and the item is then marked finished.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.operationqueue.BackupItem;
import com.qualatia.indelible.client.operationqueue.FileOperationQueueReader;
import com.qualatia.indelible.server.LocalMultiVolumeRestoreServer;
import com.qualatia.indelible.server.SegmentInfo;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FileCopy;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.pauseabort.AbortedException;

import java.io.IOException;
import java.io.Serializable;
import java.security.PrivateKey;

public class EncryptedRestoreExecutionAction extends RestoreExecutionAction
{
	private static final long serialVersionUID = 5220299337036947264L;

	/**
	 * Key handed to decryptFile on both the split-file and the encrypted-extension paths; it is
	 * supplied through setDecryptionKey.
	 */
	PrivateKey decryptionKey;
	/**
	 * The source is looked up in two ways, and that choice drives both the destination name and
	 * the copy mode. Example: for item docs/a.txt in a compressed backup where only a.txt with
	 * compressedSuffix added exists, that file is used, partialPath gets the suffix and then loses
	 * it again, so the output is docs/a.txt and decompress stays true.
	 */
	@Override
	protected void doFileCopy(FileOperationQueueReader queueToProcess,
			BackupItem curItem, FileCopy fileCopier, LocalFSBackupDest src,
			ClientFile destRoot, String compressedSuffix, FilePath partialPath)
			throws IOException, AbortedException
	{
		ClientFile source = restoreFileForPath(src, curItem.getFilePath());
		boolean decompress = src.getOptions().isCompressed();
		if (decompress)
		{
			// The plain name is tried first, and the suffixed name only when the plain file is
			// missing; partialPath gains the suffix only if the suffixed file really exists.
			if (!source.exists())
			{
				FilePath sourcePath = source.getFilePath();
				sourcePath = sourcePath.addSuffix(compressedSuffix);
				source = SystemInfo.getSystemInfo().getClientFileForPath(sourcePath);
				if (source.exists())
					partialPath = partialPath.addSuffix(compressedSuffix);
			}
			// A name without the compressed suffix means the plain, uncompressed file was found,
			// so decompression is turned off for this item.
			if (partialPath.getName().endsWith(compressedSuffix))
			{
				String fileName = partialPath.getName().substring(0, partialPath.getName().length() - compressedSuffix.length());
				partialPath = partialPath.getParent().getChild(fileName);
			}
			else
				decompress = false;
		}
		else
		{
			// Same lookup as above, but with the backup's encrypted file extension; here
			// decompress is already false.
			if (!source.exists())
			{
				FilePath sourcePath = source.getFilePath();
				sourcePath = sourcePath.addSuffix(src.getEncryptedFileExtension());
				source = SystemInfo.getSystemInfo().getClientFileForPath(sourcePath);
				if (source.exists())
					partialPath = partialPath.addSuffix(src.getEncryptedFileExtension());
			}
			
			if (partialPath.getName().endsWith(src.getEncryptedFileExtension()))
			{
				String fileName = partialPath.getName().substring(0, partialPath.getName().length() - src.getEncryptedFileExtension().length());
				partialPath = partialPath.getParent().getChild(fileName);
			}
		}
		ClientFile destination = destRoot.getChild(partialPath);
		progress.setProgressFile(source);
		// Adds the stored file's length, which may be the compressed or encrypted size, before the
		// copy runs.
		bytesBackedUp += source.length();

		// Segment info stored on the item under "splitFileInfo" marks a file split across volumes;
		// an empty array is treated like no info.
		SegmentInfo [] segmentInfo = (SegmentInfo [])curItem.getProperty("splitFileInfo");
		if (segmentInfo != null && segmentInfo.length > 0)
		{
			MultiVolumeRestoreSplitFileDescriptor splitFileSource = null;
			
			splitFileSource = new MultiVolumeRestoreSplitFileDescriptor(curItem.getFilePath(), 
					segmentInfo, (LocalMultiVolumeRestoreServer)restoreServer, pauser);
			// Split files are always decrypted, whatever the source name, reading through the
			// restore server cast to its local multi-volume type.
			fileCopier.decryptFile(splitFileSource, decompress, decryptionKey, destination, true, pauser, progress);
		}
		else if (source.getName().endsWith(src.getEncryptedFileExtension()))
			fileCopier.decryptFile(source, decompress, decryptionKey, destination, true, pauser, progress);
		else
			fileCopier.copyFile(source, decompress, destination, false, true, pauser, progress);
	
		progress.fileCopied(source, objectsToBackup, bytesToBackup, bytesBackedUp);
		logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "RestoreExecutionAction.7", new Serializable[]{source, destination}));
		curItem.finished();
	}

	public void setDecryptionKey(PrivateKey newDecryptionKey)
	{
		this.decryptionKey = newDecryptionKey;
	}
	
	public PrivateKey getDecryptionKey()
	{
		return decryptionKey;
	}

}
