/*
 * Executor version of the scanner restart point, built either from a path or from a FileLike to
 * resume at.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.FileLike;
import com.qualatia.util.FilePath;

public class ScannerRestartInfo extends com.qualatia.util.ScannerRestartInfo implements Cloneable{
    public ScannerRestartInfo(FilePath inPathToStartFrom)
    {
        super(inPathToStartFrom);
    }

    public ScannerRestartInfo(FileLike inFileLikeToStartFrom) {
		super(inFileLikeToStartFrom);
	}
}
