/*
 * Event that carries the mounted volume; equality compares only that volume, counting two null
 * volumes as equal, and toString builds a localized message with the volume name, or a fallback
 * message when there is no volume.
 */
package com.qualatia.indelible.client;

import com.qualatia.util.Volume;

import java.text.MessageFormat;

public class VolumeMountedEvent extends InitiatorEvent 
{
	public static final long serialVersionUID = -556916109209927155L;
	Volume mountedVolume;

	public VolumeMountedEvent(Volume volume)
	{
		mountedVolume = volume;
	}

    /**
	 * @return mountedVolume - the volume that was mounted
	 */
	public Volume getVolume()
	{
		return mountedVolume;
	}

	public boolean equals(Object checkObject) 
	   {
	      // Requires the exact class, so a subclass instance never compares equal.
	      if (checkObject != null && checkObject.getClass() == VolumeMountedEvent.class)
	      {
	    	  VolumeMountedEvent checkEvent = (VolumeMountedEvent)checkObject;
	    	  if (mountedVolume == null ? checkEvent.getVolume() == null : mountedVolume.equals(checkEvent.getVolume()))
	    		  return(true);	         
	      }
	      return (false);
	   }
	
	public String toString() 
    {
        if (mountedVolume != null)
            return(MessageFormat.format(Messages.getString("VolumeMountedEvent.0"), mountedVolume.getVolumeName())); //$NON-NLS-1$
        else
            return (Messages.getString("VolumeMountedEvent.1")); //$NON-NLS-1$
    }
    
}
