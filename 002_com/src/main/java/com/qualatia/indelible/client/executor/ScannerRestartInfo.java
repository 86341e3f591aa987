package com.qualatia.indelible.client.executor;

import com.qualatia.util.FileLike;
import com.qualatia.util.FilePath;

/**
 * Holds the path a scan resumes from after it was stopped.
 */
public class ScannerRestartInfo implements Cloneable{
    protected FilePath pathToStartFrom;

    public ScannerRestartInfo(FilePath inPathToStartFrom)
    {
        this.pathToStartFrom = inPathToStartFrom;
    }

    public ScannerRestartInfo(FileLike inFileLikeToStartFrom) {
		this.pathToStartFrom = FilePath.getFilePath(inFileLikeToStartFrom);
	}
    
    public FilePath getPathToStartFrom() {
        return pathToStartFrom;
    }

    public Object clone()
    throws CloneNotSupportedException
    {
        // Shallow copy: the clone shares the same FilePath object.
        ScannerRestartInfo cloneRestartInfo = (ScannerRestartInfo)super.clone();
       
        return cloneRestartInfo;
    }
}
