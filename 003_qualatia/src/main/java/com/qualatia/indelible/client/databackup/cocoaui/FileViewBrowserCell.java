/*
 * Builds the native browser cell for one row of a file's path, from either a file or a volume. A
 * missing file or an offline volume gets the path "/" and a localized not-present message in place
 * of its name.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.FileViewBrowserNativeCell;
import com.qualatia.util.Volume;

import java.io.File;
import java.text.MessageFormat;

public class FileViewBrowserCell 
{
    FileViewBrowserNativeCell nativeCell;
	File file;
	public FileViewBrowserCell(File inFile, int curRowNum)
	{
		this.file = inFile;
        if (file.exists())
        {
            this.nativeCell = new FileViewBrowserNativeCell(file.getAbsolutePath(), file.getName(), curRowNum, true);
        } else
        {
            // A missing file is the only case where the final flag is false.
            this.nativeCell = new FileViewBrowserNativeCell("/", MessageFormat.format(Messages.getString("FileViewBrowserCell.FileNotPresent"),new Object[] {inFile.getName()}), curRowNum, false);
        }
	}
	
	/**
	 * Leaves the file field null, so getFile returns null for volume rows.
	 */
	public FileViewBrowserCell(Volume inVolume, int curRowNum)
	{
        if (inVolume.isOnline())
        {
            this.nativeCell = new FileViewBrowserNativeCell(inVolume.getRoot().getAbsolutePath(), inVolume.getVolumeName(), curRowNum, true);
        } else
        {
            // An offline volume still passes true as the final flag, unlike a missing file.
            this.nativeCell = new FileViewBrowserNativeCell("/", MessageFormat.format(Messages.getString("FileViewBrowserCell.VolumeNotPresent"),new Object[] {inVolume.getVolumeName()}), curRowNum, true);
        }
	}
	
	public void set()
	{
        nativeCell.set();
	}
	public void reset()
	{
        nativeCell.reset();
	}

	public File getFile()
	{
		return file;
	}
	
    public void setLeaf(boolean isLeaf)
    {
        nativeCell.setLeaf(isLeaf);
    }
}
