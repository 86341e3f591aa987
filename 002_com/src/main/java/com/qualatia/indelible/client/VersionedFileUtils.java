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

/**
 * Handles the task of looking through all different versions to assemble a list of files in a directory that
 * represent a folder at any point in time
 *
 */
public class VersionedFileUtils
{
	private VersionedFileInfo [] files;
	private LocalFSBackupDest backupDest;
	private ClientFile currentDirectory, versionsDir;
	private long lastVersionTime;
	private Document filesDocument;
	private LaterVersionDirFilter laterVersionFilter;
	private ClientFile[] laterDirs;
	static final int kFileType = 0, kDirectoryType = 1, kSymLinkType = 2;
	
	/**
	 * Names are compared as numbers, not text, so "10" sorts after "9". A name that is not a
	 * decimal long throws NumberFormatException.
	 */
	static Comparator versionNamesComparator = new Comparator(){

		public int compare(Object arg0, Object arg1)
		{
			String file0 = (String)arg0;
			String file1 = (String)arg1;
			
			long file0Long = Long.parseLong(file0);
			long file1Long = Long.parseLong(file1);
			if (file0Long < file1Long)
				return -1;
			if (file0Long > file1Long)
				return 1;
			return 0;
		}
		
	};
	
	public VersionedFileUtils(LocalFSBackupDest inBackupDest, ClientFile inDirectory)
	throws IOException
	{
		backupDest = inBackupDest;
		currentDirectory = inDirectory;
		// Zero makes the first readFilesInfo call load the listing, unless the destination's
		// version time is exactly zero.
		lastVersionTime = 0;
		versionsDir = backupDest.getVersionsDirForDirectory(currentDirectory, true);
	}
	
	/**
	 * Returns an empty array, not null, when the file list cannot be read.
	 */
	public String[] list()
	throws IOException
	{
		if (!readFilesInfo())
			return new String[0];
		String [] returnNames = new String[files.length];
		for (int curFileNum = 0; curFileNum < files.length; curFileNum++)
		{
			returnNames[curFileNum] = files[curFileNum].name;
		}
		return returnNames;
	}

	public ClientFile getChild(String childName)
	throws IOException
	{
		try
		{
			// A read failure here is logged and reported as a missing child rather than thrown.
			if (!readFilesInfo())
				return null;
		}
		catch (IOException e)
		{
	 		Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception IOException", e);
			return null;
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
			return null;
		// Only entries listed straight from the filesystem have actualFile set. Entries parsed
		// from the versions file always go on to the search below.
		if (childInfo.actualFile != null)
			return childInfo.actualFile;
		// OK, we need to hunt for the file somewhere.  Where it is depends on what happened to it.  Java File has several deficiencies
		// here - we can't tell if something is a file, directory or symlink
		// We know the file exists in the current directory but it may have been deleted before we got there, modified or we may be looking at
		// some in the past
		
		ClientFile foundFile = null;
		// laterDirs is sorted oldest to newest, so the earliest later version that holds the name
		// wins. Within one version, "modified" is checked before "deleted".
		for (int curLaterDirNum = 0; curLaterDirNum < laterDirs.length; curLaterDirNum++)
		{
			ClientFile curVersionDir = laterDirs[curLaterDirNum];
			ClientFile curModifiedDir, curDeletedDir;
			try
			{
				curModifiedDir = (ClientFile) curVersionDir.getChild("modified");
			}
			catch (IOException e)
			{
			    curModifiedDir = null;
			}
			try
			{
				curDeletedDir = (ClientFile) curVersionDir.getChild("deleted");
			}
			catch (IOException e)
			{
			    curDeletedDir = null;
			}
			if (curModifiedDir != null)
			    try
                {
                    foundFile = (ClientFile) curModifiedDir.getChild(childName);
                }
                catch (IOException e)
                {
                    foundFile = null;
                }
			if (foundFile != null && foundFile.exists())
				break;
			if (curDeletedDir != null)
			    try
                {
                    foundFile = (ClientFile) curDeletedDir.getChild(childName);
                }
                catch (IOException e)
                {
                    foundFile = null;
                }
			if (foundFile != null && foundFile.exists())
				break;
		}	
		
		// Neither a later "modified" nor a "deleted" copy exists, so the live file in the current
		// directory is what the version showed.
		if (foundFile == null || !foundFile.exists())
		{
			foundFile = (ClientFile) currentDirectory.getChild(childName);
		}		
		return foundFile;
	}
	
	/**
	 * Reloads only when the destination's version time differs from the one last loaded. A false
	 * return leaves lastVersionTime unchanged, so the next call tries again.
	 */
	synchronized boolean readFilesInfo()
	throws IOException
	{	
		// Check to see if we need to re-read.  Note that the date we keep track of is the last backup date that the versions were read against
		if (backupDest.getVersionTime().getTime() != lastVersionTime)
		{
			// Read in the info from the correct version and all the versions since then
			// read in the versions file from the version dir which represents 	the version we're trying to read		
	
			ClientFile startVersionDir = backupDest.getClosestVersionDirForDirectory(currentDirectory);
			if (startVersionDir == null)
			{
				// We're on a branch of the tree that hasn't been backed up.  Default to reading from the filesystem
				ClientFile [] children = currentDirectory.listClientFiles(
						new FilenameFilter()
						{
							public boolean accept(File parent, String curFileName)
							{
								// The directory's own ".indelible-info" entry is hidden from the
								// listing.
								if (curFileName.equals(".indelible-info"))
									return false;
								else
									return true;
							}
						});
				files = new VersionedFileInfo[children.length];
				for (int curChildNum = 0; curChildNum < children.length; curChildNum++)
				{
					VersionedFileInfo curVFI = new VersionedFileInfo();
					ClientFile curChild = children[curChildNum]; 
					curVFI.actualFile = curChild;
					curVFI.name = curChild.getName();
					curVFI.modifiedTime = curChild.lastModified();
					// Anything that is neither a plain file nor a directory is classed as a
					// symlink.
					if (curChild.isFile())
						curVFI.type = kFileType;
					else if (curChild.isDirectory())
						curVFI.type = kDirectoryType;
					else 
						curVFI.type = kSymLinkType;
					files[curChildNum] = curVFI;
				}
				// This path never sets lastVersionTime, so an unbacked directory is listed again
				// from disk on every call.
				return true;
			}
			// This local shadows the field of the same name.
			ClientFile versionsDir  = backupDest.getVersionsDirForDirectory(currentDirectory, true);			
			laterVersionFilter = new LaterVersionDirFilter(startVersionDir);
			// Collect the later version directories, sorted oldest to newest
			String [] laterDirNames = versionsDir.list(laterVersionFilter);
			// A null result from list is treated the same as no later versions.
			if (laterDirNames != null && laterDirNames.length > 0)
			{
				Arrays.sort(laterDirNames, versionNamesComparator);
				laterDirs = new ClientFile[laterDirNames.length];
				for (int curLaterDirNum = 0; curLaterDirNum < laterDirNames.length; curLaterDirNum++)
				{
					laterDirs[curLaterDirNum] = (ClientFile) versionsDir.getChild(laterDirNames[curLaterDirNum]);				
				}
			}
			else
			{
				laterDirs = new ClientFile[0];
			}
			
			// laterDirs is already replaced at this point, even if reading the list below fails.
			ClientFile fileListFile = (ClientFile) startVersionDir.getChild("files");
			if (fileListFile == null || !fileListFile.exists())
				return false;
			FileInputStream fileListStream = null;
			try
			{
				fileListStream = new FileInputStream(fileListFile);
				filesDocument = XMLUtils.getDocument(fileListStream);
			}
			catch (FileNotFoundException e)
			{
		 		Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception FileNotFoundException", e);
				return false;
			}
			catch (SAXException e)
			{
		 		Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception SAXException", e);
				return false;
			}
			catch (IOException e)
			{
		 		Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception IOException", e);
				return false;
			}
			finally
			{
				if (fileListStream != null)
				{
					try
					{
						fileListStream.close();
					}
					catch (IOException e)
					{
					}
				}
			}
			NodeList children = filesDocument.getDocumentElement().getChildNodes();
			// Sized by every child node, including whitespace text between elements. For example,
			// three elements with whitespace around them give seven nodes. The array is trimmed to
			// the element count afterwards.
			VersionedFileInfo [] newInfo = new VersionedFileInfo[children.getLength()];
			int curNewInfoNum = 0;
			for (int curChildNum = 0; curChildNum < children.getLength(); curChildNum++)
			{
				Node curChildNode = children.item(curChildNum);
				if (curChildNode instanceof Element)
				{
					VersionedFileInfo curNewInfo = new VersionedFileInfo();
					newInfo[curNewInfoNum] = curNewInfo;
					Element curChildElem = (Element) curChildNode;
					String nodeTypeStr = curChildElem.getNodeName();					
					// An element name other than these three keeps the default type 0, which is
					// kFileType.
					if (nodeTypeStr.equals("file"))
						curNewInfo.type = kFileType;
					if (nodeTypeStr.equals("directory"))
						curNewInfo.type = kDirectoryType;
					if (nodeTypeStr.equals("symlink"))
						curNewInfo.type = kSymLinkType;
					
					curNewInfo.name = XMLUtils.getNodeValue(curChildElem, "name");
					String modifiedStr = XMLUtils.getNodeValue(curChildElem, "modified");
					// A value that is not a decimal long throws NumberFormatException out of this
					// method.
					curNewInfo.modifiedTime = Long.parseLong(modifiedStr);
					curNewInfo.actualFile = null;	// We're not actually pointing at a file yet 
					
					curNewInfoNum++;
				}
			}
			if (curNewInfoNum < newInfo.length)
			{
				files = new VersionedFileInfo[curNewInfoNum];
				System.arraycopy(newInfo, 0, files, 0, curNewInfoNum);
			}
			else
				files = newInfo;
			// Recorded only after a successful parse, so a failed read is retried on the next
			// call.
			lastVersionTime = backupDest.getVersionTime().getTime();		// Update the time
		}
		// No need to re-read
		return true;
	}
	
}
