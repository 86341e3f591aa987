package com.qualatia.util.discburning;

import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePath;

import java.io.IOException;
import java.io.Serializable;

/**
 * The layout of a disc being put together before it is burned. Paths are paths on the disc;
 * files are added by reference to a local file that must still exist when the volume is burned.
 */
public interface BurnVolume extends Serializable
{
	public void createDirectory(FilePath dirPath, ClientFileMetaData dirMetaData) throws IOException;
	public void createFile(FilePath parentPath, ClientFile sourceFile) throws IOException;
	public int getNumberOfFilesAndDirectories();
	public long getSpaceUsed();
	public void close() throws IOException;
}
