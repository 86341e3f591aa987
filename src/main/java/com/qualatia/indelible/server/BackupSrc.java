/*
 * Describes what a backup run reads from: a whole volume, a directory or file on a volume kept as
 * a path relative to the volume root, or a file list. Which constructor ran decides which fields
 * are set, and the getters branch on that. A non-null path means a sub-path source, a volume with
 * a null path means the whole volume, and neither means a file list. The root of a sub-path source
 * is resolved from the volume again on every request, and the last backup date is stored
 * alongside.
 */
package com.qualatia.indelible.server;

import com.qualatia.util.ClientFile;
import com.qualatia.util.FileList;
import com.qualatia.util.FilePath;
import com.qualatia.util.Volume;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class BackupSrc implements Serializable
{
	static final long serialVersionUID = -8178082986354383569L;

	private Volume volume;
	private String path;
	private String volRelBasePath;

	private FileList fileList;
	
	private Date lastBackup = null;
	
	public BackupSrc(Volume newVolume)
	{
		this.volume = newVolume;
		path = null;
	}
	
	public BackupSrc(ClientFile newFile)
	{
		this.volume = newFile.getVolume();
		FilePath fullPath = newFile.getFilePath();
		// Only the part of the file's path below the volume root is kept; getBackupSrcRoot turns
		// it back into a file through the volume.
		path = fullPath.getPathRelativeTo(volume.getRoot().getFilePath()).toString();
	}
	
	public BackupSrc(FileList newSmartFolder)
	{
		this.fileList = newSmartFolder;
		this.path = null;
		this.volume = null;
	}
	
	public ClientFile getBackupSrcRoot()
	{
		if (path != null)
		{
			try 
			{
				ClientFile returnFile = volume.getRelativeClientFile(path);
				returnFile.setBase(returnFile.getFilePath());
				return returnFile;
			} 
			catch (IOException e) 
			{
			    Logger exceptionLogger = Logger.getLogger(getClass());
			    exceptionLogger.error("Caught exception IOException", e);
			}
			// An IOException is logged and yields null, which inBackupSrc treats as no match and
			// getName as no name.
			return null;
		}
		else if (volume != null)
		{
			return volume.getRoot();
		}
		else
		{
			return null;
		}
	}
	
	public boolean inBackupSrc(ClientFile checkFile)
	{
		if (volume != null && volume.isInVolume(checkFile))
		{
			if (path == null)		//  Entire volume is backed up
			{
				return true;
			}
			else
			{
				ClientFile root = getBackupSrcRoot();
				if (root == null)
					return false;
				String rootPath = root.getAbsolutePath();
				String checkPath = checkFile.getAbsolutePath();
				// The separator is appended before the prefix test so a root of /a/b matches
				// /a/b/c but not /a/bc; a root that already ends in the separator is used as is.
				if (checkPath.equals(rootPath) || checkPath.startsWith(rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator))
					return true;
			}
		}
		return false;
	}
	
	public Date getLastBackupDate()
	{
		// An unset date reads as the epoch (time 0), and that Date is then kept for later calls.
		if (lastBackup == null)
			lastBackup = new Date(0);
		return lastBackup;
	}

	public void setLastBackupDate(Date newLastDate)
	{
		lastBackup = newLastDate;
	}

	public Volume getSourceVolume() 
	{
		// Only whole-volume sources report a source volume; sub-path sources return null here,
		// though getVolume still gives their volume.
		if (path != null)
			return null;
		else
			return volume;
	}

	public Volume getVolume() 
	{
		return volume;
	}

	public String getPath() 
	{
		return path;
	}

	public ClientFile getSourceDirectory()
	{
		if (path == null)
			return null;
		return getBackupSrcRoot();
	}

	@Override
	public int hashCode() 
	{
		// Only path and volume count here and in equals, so the file list and last backup date
		// play no part in equality.
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((path == null) ? 0 : path.hashCode());
		result = PRIME * result + ((volume == null) ? 0 : volume.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final BackupSrc other = (BackupSrc) obj;
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		if (volume == null) {
			if (other.volume != null)
				return false;
		} else if (!volume.equals(other.volume))
			return false;
		return true;
	}

	public FileList getFileList() {
		return fileList;
	}

	public String getName() 
	{
		if (fileList != null)
		{
			return fileList.getName();
		}
		else if (path != null)
		{
			ClientFile root = getBackupSrcRoot();
			return (root != null) ? root.getAbsolutePath() : null;
		}
		else if (volume != null)
		{
			return volume.getVolumeName();
		}
		else
			return null;
	}

	public Object getSource() 
	{
		if (fileList != null)
			return fileList;
		if (path != null)
		{
			return getBackupSrcRoot();
		}
		if (volume != null)
		{
			return volume;
		}
		return null;
	}

	public String toString()
	{
		String returnString = getName();
		if (returnString == null)
		{
			returnString = "Unnamed Backup Source";
		}
		return returnString;
	}
}
