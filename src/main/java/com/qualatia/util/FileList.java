package com.qualatia.util;

import java.io.Serializable;

/**
 * A backup source made of a list of files (a saved search) rather than one directory.
 */
public interface FileList extends Serializable
{
	public String getName();
	
	/**
	 * The files of the list as user sees them.
	 */
	public FileListIterator getIterator(User user);
}
