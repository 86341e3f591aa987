package com.qualatia.util;

import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;

/**
 * Goes through the paths of a FileList.
 */
public interface FileListIterator
{
	public boolean hasNext();
	public FilePath next();
	
	/**
	 * As next(), checking for pause and abort while the next path is found.
	 */
	public FilePath next(PauserControlleeIF pauser) throws AbortedException, IOException;
}
