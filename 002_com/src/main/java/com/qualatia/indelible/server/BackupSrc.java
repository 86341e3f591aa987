/*
 * Describes a backup source: either a whole volume (path null) or a directory on a volume. The
 * directory is stored as a path relative to the volume root, so it can be resolved again against
 * whatever root the volume has later. getBackupSrcRoot turns the stored path back into a file, and
 * inBackupSrc tests membership against that resolved root. getSourceVolume and getSourceDirectory
 * split on the same null-path test, so at most one of them returns non-null.
 */
package com.qualatia.indelible.server;

import com.qualatia.util.ClientFile;
import com.qualatia.util.Volume;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Specifies the source of the backup, defined by path on a volume
 */

public class BackupSrc implements Serializable
{
	static final long serialVersionUID = -8178082986354383569L;
	private Volume volume;
	private String path;	// This is rendered as a volume relative path, not an absolute path.  This allows us to remap volumes
	private String volRelBasePath;	// This is the volume relative path of the base - allows us to remap the volume
	private Date lastBackup = null;
	
	public BackupSrc(Volume newVolume)
	{
		volume = newVolume;
		path = null;
	}
	
	public BackupSrc(ClientFile newFile)
	{
		volume = newFile.getVolume();
        String fullPath = newFile.getAbsolutePath();
        // Strips the root prefix and any leading separators, e.g. root "/Data" and file
        // "/Data/docs" give "/docs" and then "docs"; this assumes the file lies under the volume
        // root.
        path = fullPath.substring(volume.getRoot().getAbsolutePath().length());
        while (path.startsWith(File.separator))
            path = path.substring(1);
        fullPath = newFile.getBase();
        // volRelBasePath is set only here; the volume constructor leaves it null.
        volRelBasePath = fullPath.substring(volume.getRoot().getAbsolutePath().length());
        while (volRelBasePath.startsWith(File.separator))
            volRelBasePath = volRelBasePath.substring(1);
	}
	
	public ClientFile getBackupSrcRoot()
	{
		if (path != null)
		{
			try
			{
                ClientFile returnFile = volume.getRelativeClientFile(path);
                // The resolved directory becomes its own base.
                returnFile.setBase(returnFile.getAbsolutePath());
				return returnFile;
			} catch (IOException e)
			{
				// On failure the result is null, which inBackupSrc reads as "not in source".
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception IOException", e);
				return null;
			}
		}
		else
			return volume.getRoot();
	}
	
	public boolean inBackupSrc(ClientFile checkFile)
	{
		if (volume.isInVolume(checkFile))
		{
			if (path == null)
				return true;
			ClientFile root = getBackupSrcRoot();
			if (root == null)
				return false;
			String rootPath = root.getAbsolutePath();
			String checkPath = checkFile.getAbsolutePath();
			// Requiring a separator after the root stops root "/Data/docs" from matching
			// "/Data/docs2".
			if (checkPath.equals(rootPath) || checkPath.startsWith(rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator))
				return true;
		}
		return false;
	}
	
	public Date getLastBackupDate()
	{
		// An unset date, or one set to null, reads as time zero, so any file time is newer.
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
        if (path != null)
            return null;
        return volume;
    }

    public ClientFile getSourceDirectory()
    {
        if (path == null)
            return null;
        return getBackupSrcRoot();
    }
}
