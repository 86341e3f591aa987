/*
 * Deletes a tree as an FSTraverser: handleFile removes each non-directory entry,
 * postprocessDirectory removes the directory itself, and handleMountPoint only logs a warning. A
 * failed delete is logged rather than thrown, so the walk goes on to the remaining entries.
 */
package com.qualatia.util;

import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Deletes a directory tree: its files, then each directory once it is empty, the root last.
 * File systems mounted inside the tree are left alone.
 */
public class FileTreeRemover extends FSTraverser
{
	public FileTreeRemover(Logger inLogger)
	{
		super(inLogger);
		shouldntChangeTooMuch = false;
	}
	
	public void preprocessDirectory(FileLike curDirectory, PauserControlleeIF pauser) throws AbortedException, IOException
	{
	}
	
	public void handleFile(FileLike curFile, PauserControlleeIF pauser) throws AbortedException, IOException
	{
		// Directories are skipped here because postprocessDirectory removes them.
		if (!curFile.isDirectory())
			remove((ClientFile)curFile);
	}
	
	public void postprocessDirectory(FileLike curDirectory, PauserControlleeIF pauser) throws AbortedException, IOException
	{
		remove((ClientFile)curDirectory);
	}
	
	public void handleMountPoint(FileLike mountPoint, PauserControlleeIF pauser) throws AbortedException, IOException
	{
		logger.warn(new WarnLogMessage("Not removing {0}: another file system is mounted there", mountPoint.getAbsolutePath()));
	}
	
	private void remove(ClientFile removeFile)
	{
		// A false result is only logged, so the traversal continues.
		if (!removeFile.delete())
			logger.warn(new WarnLogMessage("Could not remove {0}", removeFile.getAbsolutePath()));
	}
}
