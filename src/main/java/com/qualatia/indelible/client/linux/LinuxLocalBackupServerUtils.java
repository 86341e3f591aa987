package com.qualatia.indelible.client.linux;

import com.qualatia.indelible.client.operationqueue.PropertyInfo;
import com.qualatia.indelible.server.BackupServerBase;
import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.XMLUtils;
import com.qualatia.util.linux.LinuxClientFileMetaData;
import com.qualatia.util.linux.LinuxClientFileMetaDataParseHandler;
import com.qualatia.util.linux.LinuxClientFileMetaDataSerializeHandler;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * What the Linux local backup servers (folders and discs) share: the metadata their inventories
 * keep and compare, and the file list of a directory's info folder.
 */
public abstract class LinuxLocalBackupServerUtils
{
	/**
	 * The inventories keep each item's Linux metadata.
	 */
	protected static PropertyInfo getMetadataPropertyInfo()
	{
		return new PropertyInfo(BackupServerBase.kMetadataPropertyName, LinuxClientFileMetaData.class,
				LinuxClientFileMetaDataSerializeHandler.class, LinuxClientFileMetaDataParseHandler.class);
	}

	/**
	 * A missing side always counts as a difference; otherwise type, length, modify time,
	 * permissions, owner, group and link target are compared.
	 */
	protected static boolean metadataDiffers(ClientFileMetaData metaDataA, ClientFileMetaData metaDataB)
	{
		if (metaDataA == null || metaDataB == null)
			return true;
		if (metaDataA.getFileType() != metaDataB.getFileType() || metaDataA.getFileLength() != metaDataB.getFileLength() ||
				!metaDataA.getModifyTime().equals(metaDataB.getModifyTime()))
			return true;
		if (metaDataA.isSymlink() && !metaDataA.getSymlinkTarget().equals(metaDataB.getSymlinkTarget()))
			return true;
		if (metaDataA instanceof LinuxClientFileMetaData && metaDataB instanceof LinuxClientFileMetaData)
		{
			LinuxClientFileMetaData linuxMetaDataA = (LinuxClientFileMetaData)metaDataA;
			LinuxClientFileMetaData linuxMetaDataB = (LinuxClientFileMetaData)metaDataB;
			if (linuxMetaDataA.getMode() != linuxMetaDataB.getMode() || linuxMetaDataA.getOwnerID() != linuxMetaDataB.getOwnerID() ||
					linuxMetaDataA.getGroupID() != linuxMetaDataB.getGroupID())
				return true;
		}
		return false;
	}

	/**
	 * The "files" list of a destination directory, its info folder left out: one file, directory
	 * or symlink element per entry with its name and modify time. VersionedFileUtils reads it to
	 * show the directory as it was. Null, logged, when the directory can't be listed. The pauser,
	 * when there is one, is checked at each entry.
	 */
	protected static Document getFilesList(ClientFile destDir, final String infoDirName, Logger logger, PauserControlleeIF pauser)
			throws IOException, AbortedException
	{
		String [] fileNames = destDir.list(new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				return !name.equals(infoDirName);
			}
		});
		if (fileNames == null)
		{
			logger.error(new ErrorLogMessage("Could not list files for directory {0} when writing directory info", 
					new Serializable[]{destDir.getAbsolutePath()}));
			return null;
		}
		Document filesListDoc = new org.apache.xerces.dom.DocumentImpl();
		Element filesElement = filesListDoc.createElement("files");
		filesListDoc.appendChild(filesElement);
		for (int curFileNum = 0; curFileNum < fileNames.length; curFileNum++)
		{
			if (pauser != null)
				pauser.checkPauseAndAbort();
			ClientFileMetaData md = destDir.getChild(fileNames[curFileNum]).getMetaData();
			Element curFileElem;
			if (md.isSymlink())
				curFileElem = filesListDoc.createElement("symlink");
			else if (md.isDirectory())
				curFileElem = filesListDoc.createElement("directory");
			else if (md.isRegularFile())
				curFileElem = filesListDoc.createElement("file");
			else
				continue;	// Devices, sockets and pipes are not listed
			filesElement.appendChild(curFileElem);
			XMLUtils.appendSingleValElementEncoded(filesListDoc, curFileElem, "name", fileNames[curFileNum]);
			XMLUtils.appendSingleValElement(filesListDoc, curFileElem, "modified", Long.toString(md.getModifyTime().getTime()));
		}
		return filesListDoc;
	}
}
