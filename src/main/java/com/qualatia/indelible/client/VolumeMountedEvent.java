/*
 * Announces a mount, carrying either the mounted Volume or, when built with the boolean
 * constructor, no volume and only a flag saying whether it was the source volume. equals and
 * toString both branch on whether a volume is present.
 */
package com.qualatia.indelible.client;

import com.qualatia.util.Volume;

import java.text.MessageFormat;

public class VolumeMountedEvent extends InitiatorEvent {
    public static final long serialVersionUID = -556916109209927155L;

    Volume mountedVolume;
    boolean sourceVolume;
    
    public VolumeMountedEvent(Volume mountedVolume)
    {
        this.mountedVolume = mountedVolume;
    }
    
    public VolumeMountedEvent(boolean sourceVolume)
    {
        mountedVolume = null;
        this.sourceVolume = sourceVolume;
    }
    public Volume getVolume() {
        return mountedVolume;
    }

    public boolean equals(Object checkObject)
    {
        // An event built without a volume compares unequal to everything, including itself, so
        // only volume-carrying events can be matched.
        if (checkObject == null || mountedVolume == null)
            return false;
        // The class test is exact, so an instance of a subclass never compares equal.
        if (checkObject.getClass() == VolumeMountedEvent.class)
        {
            VolumeMountedEvent checkEvent;
            
            checkEvent = (VolumeMountedEvent)checkObject;
            if (mountedVolume.equals(checkEvent.getVolume()))
                return true;
        }
        return false;
    }
    
    public String toString()
    {
        // The volume's name fills the localized template; without a volume, the source flag picks
        // which fixed message is returned.
        if (mountedVolume != null)
            return MessageFormat.format(Localizable.getString("VolumeMountedEvent.0"), //$NON-NLS-1$
                    mountedVolume.getVolumeName());
        else
        {
            if (sourceVolume)
                return Localizable.getString("VolumeMountedEvent.mountOfSourceVolumeMsg");
            return Localizable.getString("VolumeMountedEvent.1"); //$NON-NLS-1$
        }
    }

	public boolean isSourceVolume() {
		return sourceVolume;
	}

	public void setSourceVolume(boolean sourceVolume) {
		this.sourceVolume = sourceVolume;
	}
}
