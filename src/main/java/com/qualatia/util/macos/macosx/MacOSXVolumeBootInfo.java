package com.qualatia.util.macos.macosx;

import com.qualatia.util.Volume;
import com.qualatia.util.VolumeBootInfo;

import java.io.IOException;

/**
 * Where a Mac volume's systems live: its System folder, the folder Mac OS X starts from and, if
 * any, the Mac OS 9 System Folder.
 */
public class MacOSXVolumeBootInfo extends VolumeBootInfo
{
	static final long serialVersionUID = 1L;
	private MacOSXClientFile systemFolder;
	private MacOSXClientFile osXFolder;
	private MacOSXClientFile os9Folder;

	public MacOSXVolumeBootInfo()
	{
	}

	public MacOSXClientFile getSystemFolder()
	{
		return systemFolder;
	}

	public void setSystemFolder(MacOSXClientFile systemFolder)
	{
		this.systemFolder = systemFolder;
	}

	public MacOSXClientFile getOsXFolder()
	{
		return osXFolder;
	}

	public void setOsXFolder(MacOSXClientFile osXFolder)
	{
		this.osXFolder = osXFolder;
	}

	public MacOSXClientFile getOs9Folder()
	{
		return os9Folder;
	}

	public void setOs9Folder(MacOSXClientFile os9Folder)
	{
		this.os9Folder = os9Folder;
	}

	/**
	 * The same folders, at the same places relative to the root, on destVolume.
	 */
	public VolumeBootInfo retargetBootInfo(Volume destVolume, String destSysDriveLetter) throws IOException
	{
		MacOSXVolumeBootInfo returnInfo = new MacOSXVolumeBootInfo();
		returnInfo.systemFolder = retargetFolder(systemFolder, destVolume);
		returnInfo.osXFolder = retargetFolder(osXFolder, destVolume);
		returnInfo.os9Folder = retargetFolder(os9Folder, destVolume);
		return returnInfo;
	}

	private MacOSXClientFile retargetFolder(MacOSXClientFile folder, Volume destVolume) throws IOException
	{
		if (folder == null)
			return null;
		String relativePath = folder.getFilePath().getPathRelativeTo(folder.getVolume().getRoot().getFilePath()).getPath();
		return (MacOSXClientFile)destVolume.getRelativeClientFile(relativePath);
	}
}
