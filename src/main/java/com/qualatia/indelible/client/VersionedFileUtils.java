/*
 * Lists and resolves one directory's children as they stood at the backup destination's current
 * version time. readFilesInfo builds a cached entry array and rebuilds it when the version time
 * changes. It takes the entries from the live directory when no version directory applies, or else
 * from the closest version directory's "files" XML. list and getChild call it first, and getChild
 * then looks for each entry's file in the later version directories before falling back to the
 * live directory.
 */
package com.qualatia.indelible.client;

import com.qualatia.util.ClientFile;
import com.qualatia.util.XMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VersionedFileUtils 
{
	/**
	 * Cached entries; list and getChild read it only after readFilesInfo has returned true.
	 */
	private VersionedFileInfo [] files;
	private LocalFSBackupDest backupDest;
	private ClientFile currentDirectory;
	
	private ClientFile versionsDir;
	/**
	 * Version time the cache was built for, compared with the destination's current version time
	 * on every readFilesInfo call.
	 */
	private long lastVersionTime;
	private Document filesDocument;
	private LaterVersionDirFilter laterVersionFilter;
	/**
	 * Version directories newer than the starting one, sorted oldest first, which is the order
	 * getChild searches them in.
	 */
	private ClientFile laterDirs[];
	
	/**
	 * Entry kinds; anything that is neither a regular file nor a directory is recorded as a
	 * symlink.
	 */
	static final int kFileType = 0;
	static final int kDirectoryType = 1;
	static final int kSymLinkType = 2;
	
	public VersionedFileUtils(LocalFSBackupDest inBackupDest, ClientFile inDirectory) throws IOException
	{
		this.backupDest = inBackupDest;
		currentDirectory = inDirectory;
		lastVersionTime = 0;
				
		versionsDir = backupDest.getVersionsDirForDirectory(currentDirectory, true);
	}
	
	/**
	 * Returns an empty array when readFilesInfo reports no readable file list; an IOException
	 * while reading reaches the caller.
	 */
	public String[] list() throws IOException
	{
		
		if (readFilesInfo() == false)
			return(new String[0]);
		String [] returnNames = new String[files.length];
		for (int curFileNum = 0; curFileNum < files.length; curFileNum++)
		{
			returnNames[curFileNum] = files[curFileNum].name;
		}
		return returnNames;
	}

	/**
	 * Returns null when the name is not listed or reading the listing fails. An entry from the
	 * live directory returns its own file. Otherwise each later version directory is checked, its
	 * "modified" child before its "deleted" one, and the first existing match wins. With both
	 * 100/deleted/a and 200/modified/a present, a resolves to the copy in 100. With no match, the
	 * live directory's child is returned.
	 */
	public ClientFile getChild(String childName) throws IOException
	{
		try
		{
			if (readFilesInfo() == false)
				return(null);
		}
		catch (IOException e)
		{
			Logger.getLogger(getClass()).error("Caught exception IOException", e);
			return(null);
		}
		VersionedFileInfo childInfo = null;
		for (int curFileNum = 0; curFileNum < files.length; curFileNum++)
		{
			if (files[curFileNum].name.equals(childName))
			{
				childInfo = files[curFileNum];
				break;
			}
		}
		if (childInfo == null)
		{
			return(null);	// We didn't find the file
		}
		// Only live-directory entries have actualFile set, so this returns before laterDirs is
		// touched on the path where readFilesInfo never builds it.
		if (childInfo.actualFile != null)
			return(childInfo.actualFile);
		
		ClientFile foundFile = null;
		for (int curLaterDirNum = 0; curLaterDirNum < laterDirs.length; curLaterDirNum++)
		{	
			ClientFile curVersionDir = laterDirs[curLaterDirNum];
			ClientFile curModifiedDir;
			try
			{
				curModifiedDir = curVersionDir.getChild("modified");
			}
			catch (IOException e)
			{
				curModifiedDir = null;
			}
			ClientFile curDeletedDir;
			try
			{
				curDeletedDir = curVersionDir.getChild("deleted");
			}
			catch (IOException e)
			{
				curDeletedDir = null;
			}
			if (curModifiedDir != null)
			{
				try
				{
					foundFile = curModifiedDir.getChild(childName);
				}
				catch (IOException e)
				{
					foundFile = null;
				}
			}
			if (foundFile != null && foundFile.exists())
				break;
			if (curDeletedDir != null)
			{
				try
				{
					foundFile = curDeletedDir.getChild(childName);
				}
				catch (IOException e)
				{
					foundFile = null;
				}
			}
			if (foundFile != null && foundFile.exists())
				break;
		}
		if (foundFile == null || !foundFile.exists())
		{
			foundFile = currentDirectory.getChild(childName);
		}
		return(foundFile);
	}
	
	/**
	 * Returns false only when the start version directory's "files" list is missing or can't be
	 * parsed; otherwise it returns true or throws.
	 */
	synchronized boolean readFilesInfo() throws IOException
	{
		if (backupDest.getVersionTime().getTime() != lastVersionTime)
		{
			ClientFile startVersionDir = backupDest.getClosestVersionDirForDirectory(currentDirectory);
			if (startVersionDir == null)
			{
				// The ".indelible-info" entry is filtered out so it never appears among the names.
				ClientFile children[] = currentDirectory.listClientFiles(new FilenameFilter() { // This is the version of list() we use - it returns children as ClientFiles.
			         public boolean accept(File parent, String curFileName) 
			         {
			        	if (curFileName.equals(".indelible-info"))
			        		return(false);
			            return(true);
			         }
			     });
				if (children == null)
					throw new IOException("Couldn't read children for " + currentDirectory.getAbsolutePath());
				// lastVersionTime is not updated on this path, so each call lists the live
				// directory again.
				files = new VersionedFileInfo[children.length];	// We have no version dirs for this directory, we return all actual files
				for (int curChildNum = 0; curChildNum < children.length; curChildNum++)
				{
					VersionedFileInfo curVFI = new VersionedFileInfo();
					ClientFile curChild = children[curChildNum];
					curVFI.actualFile = curChild;
					curVFI.name = curChild.getName();
					curVFI.modifiedTime = curChild.lastModified();
					if (curChild.isFile())
						curVFI.type = kFileType;
					else if (curChild.isDirectory())
						curVFI.type = kDirectoryType;
					else
						curVFI.type = kSymLinkType;
					
					files[curChildNum] = curVFI;
				}
				return true;
			}
			ClientFile versionsDir = backupDest.getVersionsDirForDirectory(currentDirectory, true);
			laterVersionFilter = new LaterVersionDirFilter(startVersionDir);
			// laterDirs is replaced before the file list is read, so it changes even when this
			// call then returns false.
			String laterDirNames[] = versionsDir.list(laterVersionFilter);
			if (laterDirNames != null && laterDirNames.length > 0)
			{
				Arrays.sort(laterDirNames, versionNamesComparator);	// Need to sort the directories so we read them in oldest to newest order
				laterDirs = new ClientFile[laterDirNames.length];
				for (int curLaterDirNum = 0; curLaterDirNum < laterDirNames.length; curLaterDirNum++)
				{
					laterDirs[curLaterDirNum] = versionsDir.getChild(laterDirNames[curLaterDirNum]);
				}
			}
			else
				laterDirs = new ClientFile[0];
			// This false return and the ones below leave lastVersionTime stale, so the next call
			// tries the read again.
			ClientFile fileListFile = startVersionDir.getChild("files");
			if (fileListFile == null || fileListFile.exists() == false)
				return(false);	// No file
			try
			{
				filesDocument = XMLUtils.getDocument(new FileInputStream(fileListFile));
			} catch (FileNotFoundException e)
			{
				Logger.getLogger(getClass()).error("Caught exception FileNotFoundException", e);
				return(false); 	// Something's going wrong here
			} catch (SAXException e)
			{
				Logger.getLogger(getClass()).error("Caught exception SAXException", e);
				return(false); 	// Something's going wrong here
			} catch (IOException e)
			{
				Logger.getLogger(getClass()).error("Caught exception IOException", e);
				return(false); 	// Something's going wrong here
			}
			// Only element children become entries: the tag picks the type, "name" gives the name,
			// and "modified" must parse as a long, or the NumberFormatException escapes this
			// method.
			NodeList children = filesDocument.getDocumentElement().getChildNodes();
			VersionedFileInfo newInfo[] = new VersionedFileInfo[children.getLength()];
			int curNewInfoNum = 0;
			for (int curChildNum = 0; curChildNum < children.getLength(); curChildNum++)
			{
				Node curChildNode = children.item(curChildNum);
				if (curChildNode instanceof Element)
				{
					VersionedFileInfo curNewInfo = new VersionedFileInfo();
					newInfo[curNewInfoNum] = curNewInfo;
					Element curChildElem = (Element)curChildNode;
					String nodeTypeStr = curChildElem.getNodeName();
					if (nodeTypeStr.equals("file"))
					{
						curNewInfo.type = kFileType;
					}
					if (nodeTypeStr.equals("directory"))
					{
						curNewInfo.type = kDirectoryType;
					}
					if (nodeTypeStr.equals("symlink"))
					{
						curNewInfo.type = kSymLinkType;
					}
					curNewInfo.name = XMLUtils.getNodeValue(curChildElem, "name");
					String modifiedStr = XMLUtils.getNodeValue(curChildElem, "modified");
					curNewInfo.modifiedTime = Long.parseLong(modifiedStr);
					curNewInfo.actualFile = null;
					curNewInfoNum++;
				}
			}
			// Non-element nodes, such as whitespace text, still take slots in newInfo, so the
			// array is trimmed. If whitespace separates three elements, the root has seven child
			// nodes, which gives seven slots and a three-entry files.
			if (curNewInfoNum < newInfo.length)
			{
				files = new VersionedFileInfo[curNewInfoNum];
				System.arraycopy(newInfo, 0, files, 0, curNewInfoNum);
			}
			else
				files = newInfo;
			lastVersionTime = backupDest.getVersionTime().getTime();
		}
		return(true);
	}
	
	/**
	 * Compares version directory names as numbers, so "9" sorts before "10" where string order
	 * would reverse them; a name that isn't a decimal long makes the sort throw
	 * NumberFormatException.
	 */
	static Comparator versionNamesComparator = new Comparator()
	{
		public int compare (Object o1, Object o2)
		{
			String s1 = (String)o1;
			String s2 = (String)o2;
			
			long l1 = Long.parseLong(s1);
			long l2 = Long.parseLong(s2);
			
			if (l1 < l2)
				return(-1);
			else
				if (l1 > l2)
					return(1);
				else
					return(0);
		}
	};
	

}
