package com.qualatia.util;

/**
 * Holds the path a scan resumes from after it was stopped.
 */
public class ScannerRestartInfo implements Cloneable
{
	protected FilePath pathToStartFrom;
	
	public ScannerRestartInfo(FilePath inPathToStartFrom)
	{
		pathToStartFrom = inPathToStartFrom;
	}
	
	public ScannerRestartInfo(FileLike inFileLikeToStartFrom)
	{
		pathToStartFrom = FilePath.getFilePath(inFileLikeToStartFrom);
	}
	
	public FilePath getPathToStartFrom()
	{
		return pathToStartFrom;
	}
	
	/**
	 * Shallow copy: the clone shares the same FilePath object.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
