/*
 * Restart point for a synchronization scan. It extends the base restart info, which holds the path
 * to start from, with which side that path belongs to, an action code, the last directory both
 * sides had in common, and a stack of per-directory scan state. Its query methods compare the
 * current directories with the stored start path and last common directory.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;

public class SynchronizationScannerRestartInfo extends ScannerRestartInfo implements Cloneable {
	public static int kContinueScanning = 3;
	public static int kContinueCopyingTree = 1;
	
	protected boolean isPrimary;
	protected int	action;
	protected FilePath lastCommonDir;
	protected SynchronizationScannerDirProcessingStack processingStack;

	public SynchronizationScannerRestartInfo(FilePath startPath, FilePath inLastCommonDir, boolean inIsPrimary, 
											int inAction, SynchronizationScannerDirProcessingStack inProcessingStack)
	{
		super(startPath);
		this.isPrimary = inIsPrimary;
		action = inAction;
		lastCommonDir = inLastCommonDir;
		processingStack = inProcessingStack;
	}
	
	public int getAction()
	{
		return action;
	}
	
	public boolean isPrimary()
	{
		return isPrimary;
	}
	
	public FilePath getLastCommonDir()
	{
		return lastCommonDir;
	}

	/**
	 * Returns true once either current directory equals the last common directory, and false while
	 * neither does. For example, with a last common directory of /a/b, the current directories /a
	 * give false, /a/b gives true, and /c throws InternalError because /a/b starts with neither
	 * path.
	 */
	public boolean inLastCommonDir(ClientFile primary, ClientFile secondary)
	{
		FilePath curPrimaryPath, curSecondaryPath;
		
		curPrimaryPath = FilePath.getFilePath(primary);
		curSecondaryPath = FilePath.getFilePath(secondary);
		
		FilePath lastCommonPoint = getLastCommonDir();	// The last common dir must lie within one of the
										// current directories
		if (!lastCommonPoint.startsWith(curPrimaryPath) && !lastCommonPoint.startsWith(curSecondaryPath))
		{
throw new InternalError("Wound up in the wrong directory - lastCommonDir = '" + lastCommonPoint + "', curDir = '" + curPrimaryPath + "'");
		}
		if (!curPrimaryPath.equals(lastCommonPoint) && !curSecondaryPath.equals(lastCommonPoint))
		{
			// Continue processing
		}
		else
		{
			return true;
		}
		
		return false;
	}
	
	public boolean matchesStartPath(ClientFile checkFile)
	{
		FilePath checkPath = FilePath.getFilePath(checkFile);
		
		if (checkPath.equals(getPathToStartFrom()))
			return true;
		return false;
	}
	
	public boolean matchStartPathName(String curName)
	{
		if (getPathToStartFrom().getName().equals(curName))
			return true;
		return false;
	}
	
	/**
	 * The current directory's component count is used as the index into the start path's
	 * components; the start path's component at that index is returned.
	 */
	public String getSearchName(ClientFile curDirectory)
	{
		FilePath curDirPath = FilePath.getFilePath(curDirectory);
		return getPathToStartFrom().getComponent(curDirPath.getNumComponents());
	}

	/**
	 * Same as the one-directory form, but isPrimary picks which side's current directory supplies
	 * the component count.
	 */
	public String getSearchName(ClientFile curPrimaryDirectory, ClientFile curSecondaryDirectory)
	{
		FilePath curDirPath;
		if (isPrimary)
			curDirPath = FilePath.getFilePath(curPrimaryDirectory);
		else
			curDirPath = FilePath.getFilePath(curSecondaryDirectory);
		return getPathToStartFrom().getComponent(curDirPath.getNumComponents());
	}
	
	public SynchronizationScannerDirProcessingStack getProcessingStack()
	{
		return processingStack;
	}
	
    /**
     * The processing stack is cloned deeply, while the start path and the last common directory
     * are shared with the copy; a null stack makes this throw NullPointerException.
     */
    public Object clone() throws CloneNotSupportedException
    {
        SynchronizationScannerRestartInfo returnObject = (SynchronizationScannerRestartInfo) super.clone();
        returnObject.processingStack = (SynchronizationScannerDirProcessingStack) processingStack.clone();
        return returnObject;
    }
}
