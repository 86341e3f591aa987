package com.qualatia.util.windows;

import java.io.IOException;

/**
 * A class for tracking information about a volume.  Note that while the core won't change, the attributes and capabilities very well might
 *
 */
class VolumeCoreHolder 
{
	/**
	 * Holds one volume's core plus the WindowsVolume built from it. cachedVolume stays null until
	 * the info loader has finished.
	 */
	private WindowsVolumeCore core;
	private WindowsVolume cachedVolume;	// This will ultimately be a Volume to return to the outside world.  However, we keep our own pointer so that we can update it in the background
	
	VolumeCoreHolder(WindowsVolumeCore inCore)
	{
		core = inCore;
	}
	@Override
	public boolean equals(Object checkObject) {
		if (checkObject instanceof VolumeCoreHolder)
		{
			String firstDrive, secondDrive;
				
			// Holders are equal when their mount points share a first character (the drive
			// letter), compared case-sensitively.
			firstDrive = core.getMountPoint().substring(0, 1);
			secondDrive = ((VolumeCoreHolder)checkObject).getCore().getMountPoint().substring(0, 1);
			if (firstDrive.equals(secondDrive))
			{

				return true;
			}
			else
			{
				return false;
			}
		}
		else
			return false;
	}


	public void setCore(WindowsVolumeCore core) throws IOException {
		this.core = core;
		// Pushes the new core into a volume already handed out, so outside holders see the updated
		// attributes.
		if (cachedVolume != null)
			cachedVolume.update(core);
	}


	public WindowsVolumeCore getCore() {
		return core;
	}
	public WindowsVolume getCachedVolume() {
		return cachedVolume;
	}
	public void setCachedVolume(WindowsVolume cachedVolume) {
		this.cachedVolume = cachedVolume;
	}

	@Override
	public String toString() {
		return core.toString();
	}

}
