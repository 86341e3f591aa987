package com.qualatia.util.discburning;

import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The layout of a disc to burn: its directories and files, each file taken from a local file
 * when the disc is burned. Space is counted in 2048-byte disc blocks. The writers of every
 * platform lay their discs out in one of these.
 */
public class SimpleBurnVolume implements BurnVolume
{
	static final long serialVersionUID = 1L;
	static final long kBlockSize = 2048;

	private String volumeName;
	private ArrayList<FilePath> discPaths = new ArrayList<FilePath>();
	private ArrayList<String> sourcePaths = new ArrayList<String>();
	private HashSet<FilePath> directories = new HashSet<FilePath>();
	private long spaceUsed = 0;
	private boolean closed = false;

	public SimpleBurnVolume(String volumeName)
	{
		this.volumeName = volumeName;
	}

	public String getVolumeName()
	{
		return volumeName;
	}

	/**
	 * Adds the directory, and any of its parents not yet on the disc. A directory already on the
	 * disc is left as it is.
	 */
	public synchronized void createDirectory(FilePath dirPath, ClientFileMetaData dirMetaData) throws IOException
	{
		checkOpen();
		if (dirPath.getNumComponents() == 0 || dirPath.isRoot() || directories.contains(dirPath))
			return;
		createDirectory(dirPath.getParent(), null);
		directories.add(dirPath);
		discPaths.add(dirPath);
		sourcePaths.add(null);
		spaceUsed += kBlockSize;
	}

	public synchronized void createFile(FilePath parentPath, ClientFile sourceFile) throws IOException
	{
		checkOpen();
		createDirectory(parentPath, null);
		discPaths.add(parentPath.getChild(sourceFile.getName()));
		sourcePaths.add(sourceFile.getAbsolutePath());
		spaceUsed += ((sourceFile.length() + kBlockSize - 1) / kBlockSize) * kBlockSize;
	}

	public synchronized int getNumberOfFilesAndDirectories()
	{
		return discPaths.size();
	}

	public synchronized long getSpaceUsed()
	{
		return spaceUsed;
	}

	/**
	 * Ends changes to the layout.
	 */
	public synchronized void close() throws IOException
	{
		closed = true;
	}

	private void checkOpen() throws IOException
	{
		if (closed)
			throw new IOException("Burn volume "+volumeName+" is closed");
	}

	/**
	 * Paths on the disc, in the order added, with the local file each is burned from (null for
	 * directories).
	 */
	public synchronized String [] getDiscPaths()
	{
		String [] returnPaths = new String[discPaths.size()];
		for (int curPathNum = 0; curPathNum < returnPaths.length; curPathNum++)
			returnPaths[curPathNum] = discPaths.get(curPathNum).toString();
		return returnPaths;
	}

	public synchronized String [] getSourcePaths()
	{
		return sourcePaths.toArray(new String[sourcePaths.size()]);
	}
}
