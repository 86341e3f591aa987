/*
 * Wraps a local ClientFile so that the browsing code can treat it as a restore descriptor, passing
 * nearly every query straight to the wrapped file. Children are wrapped in turn. Both listing
 * methods hide any entry named .indelible-info, so browsing a local folder never shows that entry.
 */
package com.qualatia.indelible.client;

import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FileLike;
import com.qualatia.util.FilePath;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * In order to simplify the browsing code, this class wraps a local file to make it look an awful lot like
 * a RestoreFileDescriptor
 *
 */
public class LocalFSRestoreFileDescriptor implements RestoreFileDescriptor
{
	private static final long serialVersionUID = 5159881931767162358L;
	ClientFile localFile;
	/**
	 * Optional display name; when it is null, getName falls back to the wrapped file's own name.
	 */
	private String name;
	
	public LocalFSRestoreFileDescriptor(ClientFile localFile)
	{
		this.localFile = localFile;
	}
	
	public LocalFSRestoreFileDescriptor(ClientFile localFile, String name)
	{
		this.localFile = localFile;
		this.name = name;
	}
	
	public String getName()
	{
		if (name != null)
			return name;
		return localFile.getName();
	}

	public String getAbsolutePath()
	{
		return localFile.getAbsolutePath();
	}

	public FilePath getFilePath()
	{
		return localFile.getFilePath();
	}

	public FilePath getBackupPartialPath()
	{
		return localFile.getBackupPartialPath();
	}

	public ClientFileMetaData getMetaData() throws IOException 
	{
		return localFile.getMetaData();
	}

	public boolean isDirectory()
	{
		return localFile.isDirectory();
	}

	public boolean isFile() 
	{
		return localFile.isFile();
	}

	public RestoreFileDescriptor[] getChildren() throws IOException 
	{
		// Returns null rather than an empty array for a non-directory, and also when the listing
		// fails.
		if (!isDirectory())
			return null;
		String[] fileNames = localFile.list(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String name) {
				if (name.equals(".indelible-info"))
					return false;
				return true;
			}
		});
		if (fileNames == null)
			return null;
		RestoreFileDescriptor returnChildren []= new RestoreFileDescriptor[fileNames.length];
		for (int curFileNum = 0; curFileNum < fileNames.length; curFileNum++)
		{
			// Children get no display name, so each one reports its real file name.
			returnChildren[curFileNum] = new LocalFSRestoreFileDescriptor(localFile.getChild(fileNames[curFileNum]));
		}
		return returnChildren;
	}
	
	public String[] list()
	{
		return localFile.list(new FilenameFilter() {
		
			@Override
			public boolean accept(File dir, String name) {
				if (name.equals(".indelible-info"))
					return false;
				return true;
			}
		});
	}
	
	public FileLike getChild(String childName) throws IOException 
	{
		// No filter is applied here, so .indelible-info can still be reached by its name.
		return new LocalFSRestoreFileDescriptor(localFile.getChild(childName));
	}

	/**
	 * An absolute path with one component is the root itself and returns this. Otherwise component
	 * 0 of an absolute path is skipped and each remaining component is resolved in turn, so the
	 * relative path a/b calls getChild("a") and then getChild("b").
	 */
	public FileLike getChild(FilePath childPath) throws IOException 
	{
		FileLike curFile = this;
		if (!childPath.isAbsolute() || childPath.getNumComponents() != 1)
		{
			int startComponent = 0;
			if (childPath.isAbsolute())
				startComponent = 1;
			for (int curComponentNum = startComponent; curComponentNum < childPath.getNumComponents(); curComponentNum++)
				curFile = curFile.getChild(childPath.getComponent(curComponentNum));
		}
		return curFile;
	}


	public long lastModified() {
		return localFile.lastModified();
	}

	public long length() {
		return localFile.length();
	}

	public long totalLength() 
	{
		return localFile.totalLength();
	}


	@Override
	public FileLike getLocalFile() {
		return localFile;
	}

	@Override
	public boolean isMountPoint() {
		return false;
	}	
}
