package com.qualatia.indelible.client.logging;

import java.io.IOException;

/**
 * One node of the tree of items (files and directories) that a log file tells of, as shown by the
 * log viewer. A directory lists the names of its children; LogFileViewerModel.getChild gives them.
 */
public interface TreeLogFileItem
{
	public String [] list() throws IOException;
	public boolean isDirectory();
}
