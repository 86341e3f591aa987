package com.qualatia.util.macos.macosx;

import java.util.ArrayList;

class VolumeCoreHolder {
	MacOSXVolumeCore core;
	MacOSXVolume cachedVolume;
	ArrayList<FSAlias> matchingAliases = new ArrayList<FSAlias>();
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

	MacOSXVolumeCore getCore()
	{
		return core;
	}

	MacOSXVolume getCachedVolume()
	{
		return cachedVolume;
	}

	/**
	 * Remembers an alias that resolved to this holder's volume, so the next lookup with it needs
	 * no resolving.
	 */
	synchronized void addMatchingAlias(FSAlias matchingAlias)
	{
		if (matchingAlias != null && !matchingAliases.contains(matchingAlias))
			matchingAliases.add(matchingAlias);
	}

	/**
	 * True for the cached volume's own alias and for any alias found to resolve to it.
	 */
	synchronized boolean matchesAlias(FSAlias checkAlias)
	{
		if (checkAlias == null)
			return false;
		if (checkAlias.equals(cachedVolume.volumeAlias))
			return true;
		return matchingAliases.contains(checkAlias);
	}
}
