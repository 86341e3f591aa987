package com.qualatia.util.macos.macosx;

class VolumeCoreHolder {
	MacOSXVolumeCore core;
	MacOSXVolume cachedVolume;
	VolumeCoreHolder(MacOSXVolumeCore inCore, MacOSXVolume inCachedVolume)
	{
		core = inCore;
		cachedVolume = inCachedVolume;
	}
	
	/**
	 * Equality depends only on core. Two holders with different cached volumes are equal if their
	 * cores are.
	 */
	public boolean equals(Object checkObject)
	{
		if (checkObject instanceof VolumeCoreHolder)
			return core.equals(((VolumeCoreHolder)checkObject).core);
		return false;
	}
}
