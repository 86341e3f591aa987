/*
 * Relays each property change from the system volume manager to this model's listeners through
 * fireEventOnCorrectThread.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.SystemInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class MainViewVolumeEventAdapter extends DataBackupChangeModel implements PropertyChangeListener
{
	MainViewVolumeEventAdapter()
	{
		// Registers during construction, so events arrive as soon as the adapter exists.
		SystemInfo.getSystemInfo().getVolumeManager().addPropertyChangeListener(this);
	}
	
	public void propertyChange(PropertyChangeEvent evt) 
	{
		fireEventOnCorrectThread(evt);
	}

}
