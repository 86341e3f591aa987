/*
 * Supplies Windows-specific volume behaviour to local file system backup. It creates directories
 * and registers the Windows metadata classes with the inventory. It writes an XML listing of a
 * directory, optionally including each entry's metadata. It applies metadata to directories on
 * remote volumes while impersonating the owner, and decides whether a file is compressed. Metadata
 * is cast to WindowsFileMetaData throughout, and file type codes 1, 2 and 5 choose element names
 * and log messages.
 */
package com.qualatia.indelible.client.windows;

import com.qualatia.indelible.client.LocalBackupDest;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.operationqueue.InventoryManager;
import com.qualatia.indelible.client.operationqueue.PropertyInfo;
import com.qualatia.indelible.client.windows.logmessages.RegularFileBackedUp;
import com.qualatia.indelible.client.windows.logmessages.SymLinkBackedUp;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.FileBackupStatus;
import com.qualatia.indelible.server.LocalFSVolumeUtils;
import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.XMLUtils;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.windows.WindowsClientFile;
import com.qualatia.util.windows.WindowsFileMetaData;
import com.qualatia.util.windows.WindowsFileMetaDataMsgPack;
import com.qualatia.util.windows.WindowsFileMetaDataParseHandler;
import com.qualatia.util.windows.WindowsFileMetaDataSerializeHandler;
import com.qualatia.util.windows.WindowsSecurityManager;

import java.io.IOException;
import java.io.Serializable;

import org.apache.log4j.Logger;
import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WindowsLocalFSVolumeUtils extends LocalFSVolumeUtils {

	/**
	 * Does nothing if the directory exists; otherwise mkdirs also creates any missing parents.
	 */
	@Override
	public void createDir(ClientFile destDir) throws IOException 
	{
		if (destDir.exists())
		{
			return;
		}
		destDir.mkdirs();
	}

	@Override
	public void addOSSpecificPropertyInfoToInventory(
			InventoryManager addToInventory) throws IOException {
		// Registers the "metadata" property with its Windows data class and its serialize, parse
		// and MessagePack handlers, so inventory entries can carry Windows metadata.
		addToInventory.getInventory().addPropertyInfo(new PropertyInfo("metadata", WindowsFileMetaData.class,
	            WindowsFileMetaDataSerializeHandler.class, WindowsFileMetaDataParseHandler.class,
	            WindowsFileMetaDataMsgPack.class));
	}

	/**
	 * Builds a root "files" element with one child element per name, using the metadata read from
	 * that child. Every name becomes an element, including entries whose type is not 1, 2 or 5.
	 */
	@Override
	public Document createXMLInfo(ClientFile dir, String[] fileNames,
			boolean storeMD) throws IOException 
	{
		Document filesListDoc = new DocumentImpl();
		Element filesElement = filesListDoc.createElement("files");
		filesListDoc.appendChild(filesElement);
		for (int curFileNum = 0; curFileNum < fileNames.length; curFileNum++)
		{
			String curFileName = fileNames[curFileNum];
		
			WindowsClientFile curFile = (WindowsClientFile) dir.getChild(curFileName);
			Element curFileElem = null;
			WindowsFileMetaData md = (WindowsFileMetaData) curFile.getMetaData();			
			// This gives a fallback element name from isDirectory; the switch below replaces it
			// for types 1, 2 and 5. For example, a symlink that reports isDirectory true first
			// gets "directory" and then "symlink".
			if (curFile.isDirectory())
				curFileElem = filesListDoc.createElement("directory");
			else
				curFileElem = filesListDoc.createElement("file");
			
			// 1 = file, 2 = directory, 5 = symlink
			switch (md.getFileType())
			{
			case 1:
				curFileElem = filesListDoc.createElement("file");
				break;
			case 2:
				curFileElem = filesListDoc.createElement("directory");
				break;
			case 5:
				curFileElem = filesListDoc.createElement("symlink");
				break;
			}
			if (curFileElem != null)
			{
				// Appended before name and modified, so each entry's children appear in the order
				// metadata, name, modified.
				if (storeMD)
					curFileElem.appendChild(metadataToXML(filesListDoc, md));
				filesElement.appendChild(curFileElem);
				XMLUtils.appendSingleValElementEncoded(filesListDoc, curFileElem, "name", curFileName);
				// Written as milliseconds since the epoch, taken from Date.getTime().
				XMLUtils.appendSingleValElement(filesListDoc, curFileElem, "modified", Long.toString(md.getModifyTime().getTime()));
			}
		}
		return filesListDoc;
	}
	
	/**
	 * Writes one element per metadata field, with all times in epoch milliseconds. symlinktarget
	 * is added only for type 5 and is encoded like the file name. The element names, including
	 * securityDiscripter, define the XML format, so renaming one changes what is written.
	 */
	private Element metadataToXML(Document addDoc, WindowsFileMetaData md)
	{
		Element returnElement = addDoc.createElement("metadata");
		
		XMLUtils.appendSingleValElement(addDoc, returnElement, "attributes", Integer.toString(md.getAttributes()));
		XMLUtils.appendSingleValElement(addDoc, returnElement, "ownerName", md.getOwner().getUserName());
		XMLUtils.appendSingleValElement(addDoc, returnElement, "group", md.getGroup());
		XMLUtils.appendSingleValElement(addDoc, returnElement, "createTime", Long.toString(md.getCreateTime().getTime()));
		XMLUtils.appendSingleValElement(addDoc, returnElement, "modifyTime", Long.toString(md.getModifyTime().getTime()));
		XMLUtils.appendSingleValElement(addDoc, returnElement, "accessTime", Long.toString(md.getAccessTime().getTime()));
		XMLUtils.appendSingleValElement(addDoc, returnElement, "securityDiscripter", md.getSecurityDescriptor());
		if (md.getFileType() == 5)
			XMLUtils.appendSingleValElementEncoded(addDoc, returnElement, "symlinktarget", md.getSymlinkTarget());
		XMLUtils.appendSingleValElement(addDoc, returnElement, "fileSize", Long.toString(md.getFileLength()));
		XMLUtils.appendSingleValElement(addDoc, returnElement, "fileType", Integer.toString(md.getFileType()));
		return returnElement;
	}

	@Override
	public void fixMetaDataAfterDirectoryCreate(User owner, ClientFile destDir,
			ClientFileMetaData md) throws IOException 
	{
		// Local volumes are left alone; only remote ones get metadata applied here.
		if (!destDir.getVolume().isRemote())
			return; // Metadata is only fixed up on remote volumes
	    // The shared Sync lock keeps another thread's impersonation from interleaving with this
	    // sequence. RevertToSelf drops any impersonation already active before tokens are set and
	    // the owner is assumed.
	    synchronized(WindowsSecurityManager.Sync)
	    {
		    SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
		    SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
		    try
		    {
		        SystemInfo.getSystemInfo().getSecurityManager().runAsUser(owner);
	            fixMetaDataAfterDirectoryCreate(destDir, md);
		    }
		    finally
		    {
	            // Runs in finally so the thread returns to its own identity even if applying
	            // metadata throws.
	            SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
		    }
	    }
	}

	@Override
	public void fixMetaDataAfterDirectoryCreate(User owner, ClientFile destDir,
			FilePath src) throws IOException {
		// Builds metadata from the source path and loads it fully before applying it as the owner.
		WindowsFileMetaData md = new WindowsFileMetaData(src.getPath());
		md.getData();	// Force us to read in all the metadata
		fixMetaDataAfterDirectoryCreate(owner, destDir, md);		
	}

	@Override
	public void fixMetaDataAfterDirectoryCreate(ClientFile destDir,
			ClientFileMetaData md) throws IOException 
	{
		if (!destDir.getVolume().isRemote())
			return; // Metadata is only fixed up on remote volumes
		WindowsFileMetaData wmd = (WindowsFileMetaData) md;
		// Loading all fields first ensures setMetaData receives complete data.
		wmd.getData();	// Force us to read in all the metadata
		destDir.setMetaData(md);		
	}

	/**
	 * Windows callers must use the overloads that take metadata; this overload and the next throw
	 * UnsupportedOperationException.
	 */
	@Override
	public void fixMetaDataAfterDirectoryCreate(ClientFile destDir,
			FilePath src) throws IOException {
				throw new UnsupportedOperationException("Not supported in Windows.");
		
	}

	@Override
	public void fixMetaDataAfterDirectoryCreate(ClientFile destDir)
			throws IOException {
		throw new UnsupportedOperationException("Not supported in Windows.");
	}

	@Override
	public String getCheckName(LocalBackupDest destination, String curFileName) {
		// File names are checked unchanged on Windows.
		return curFileName;
	}

	@Override
	public boolean isFileSmallerThanCompressionMax(ClientFileMetaData md)
	{
		WindowsFileMetaData wmd = (WindowsFileMetaData)md;
		// 4*1024*1024 is computed as an int (4194304) and then multiplied by 1024L, giving
		// 4294967296 bytes. A file of exactly that length returns false.
		return wmd.getFileLength() < 4*1024*1024*1024L;	// 4GB 
	}

	@Override
	public boolean isRegularFile(ClientFile checkFile) throws IOException 
	{
		WindowsFileMetaData metaData = (WindowsFileMetaData) ((WindowsClientFile)checkFile).getMetaData();
		return isRegularFile(metaData);
	}

	@Override
	public boolean metadataDiffers(ClientFileMetaData metaDataA,
			ClientFileMetaData metaDataB) 
	{
		// A missing record on either side counts as different; otherwise looseEquals decides.
		if (metaDataA == null || metaDataB == null)
			return true;
		else
			return !((WindowsFileMetaData)metaDataA).looseEquals((WindowsFileMetaData)metaDataB);
	}

	@Override
	public void writeDirectoryInfoPostProcess(ClientFile fileListFile)  throws IOException
	{	// Do nothing

	}

	/**
	 * Compresses only when the destination asks for compression, the source is a regular file, and
	 * its length is below Integer.MAX_VALUE (2147483647). The compressed name must also stay
	 * within 255 characters and the compressed path within 1023. Example: a 250-character name
	 * plus a 6-character extension gives 256, so the method warns and returns false.
	 */
	@Override
	public boolean shouldCompressDestination(FilePath sourcePath,
			ClientFileMetaData sourceCFMD, BackupDest destination, Logger logger) 
	{
		WindowsFileMetaData sourceMD = (WindowsFileMetaData)sourceCFMD;
		boolean compress = false;
		if (destination.getOptions().isCompressed() && isRegularFile(sourceMD))
		{
			if (sourceMD.getFileLength() < Integer.MAX_VALUE)
				compress = true;
			else
				logger.warn(new WarnLogMessage("Cannot compress or encrypt files larger than 2GB (file = {0}", sourcePath));
			if (compress)
			{
				FilePath checkPath = null;
				// CD/DVD destinations are excluded here and matched by the next test, so each
				// destination kind supplies its own compressed-file extension.
				if (destination instanceof LocalFSBackupDest && !(destination instanceof LocalCDDVDBackupDest))
				{
					checkPath = sourcePath.addSuffix(((LocalFSBackupDest)destination).getCompressedFileExtension());
				}
				if(destination instanceof LocalCDDVDBackupDest)
				{
					checkPath = sourcePath.addSuffix(((LocalCDDVDBackupDest)destination).getCompressedFileExtension());					
				}
				if (checkPath.getName().length() > 255)
				{
					logger.warn(new WarnLogMessage("Cannot compress - name + compression suffix > 255 characters {0}", new Serializable[]{checkPath.getName()}));
					compress = false;
				}
				if (checkPath.getPath().length() > 1023)
				{
					logger.warn(new WarnLogMessage("Cannot compress - path + compression suffix > 1023 characters {0}", new Serializable[]{checkPath.getPath()}));
					compress = false;
				}
				
			}
		}
		return compress;
	}

	@Override
	public void logCopy(Logger logger, FilePath sourceFilePath,
			ClientFile destFileCF, ClientFileMetaData sourceCFMD) 
	{
		WindowsClientFile destFile = (WindowsClientFile) destFileCF;
		WindowsFileMetaData sourceMD = (WindowsFileMetaData) sourceCFMD;
		// Type 1 logs a regular-file copy and type 5 a symlink copy with its metadata; any other
		// type, directories included, logs "Unsupported file type".
		switch (sourceMD.getFileType())
		{
			case 1:
				logger.info(new RegularFileBackedUp(sourceFilePath, destFile));
				break;
			case 5:
				logger.info(new SymLinkBackedUp(sourceFilePath, sourceMD, destFile));
				break;
			default:
				logger.info(new InfoLogMessage("Unsupported file type for {0}", new Serializable[]{destFile.getAbsolutePath()}));
		}

	}

	@Override
	public FileBackupStatus checkVolumeSpecific(FilePath sourceFilePath, ClientFileMetaData sourceCFMD,
			ClientFile destFileCF) throws IOException {
		// Windows adds no volume-specific check, so this returns null.
		return null;
	}

	@Override
	public boolean isRegularFile(ClientFileMetaData checkMD) 
	{
		// The ClientFile overload above reads the file's metadata and ends up here.
		return checkMD.isRegularFile();
	}

}
