/*
 * Holds the hour and minute chosen for the time selector, snaps minutes up to the granularity step
 * and tracks whether times are shown in 12-hour form. The AM/PM mode is read from the client
 * preferences at construction and then kept current by a preference listener that holds the model
 * only weakly. Each change fires "hour", "minute" or "useAMPM".
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.util.MonitoredProperties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

public class TimeSelectorModel extends DataBackupChangeModel
{
	int hour;
	int minute;
	boolean useAMPM = true;
	int granularity = 15;
	boolean pm;

	public TimeSelectorModel()
	{
		hour = 0;
		minute = 0;
		MonitoredProperties properties = IndelibleClientPreferences.getProperties();
		String useAMPMStr = properties.getProperty("com.qualatia.indelible.client.useAMPM");
		// Only "N" turns 12-hour mode off here. A missing or different value keeps it on.
		if (useAMPMStr != null && useAMPMStr.length() > 0 && useAMPMStr.equals("N"))
		{
			useAMPM = false;
		}
		else
		{
			useAMPM = true;
		}
		properties.addPropertyChangeListener("com.qualatia.indelible.client.useAMPM", amPMListener(this));
	}

	private static PropertyChangeListener amPMListener(TimeSelectorModel model)
	{
		// The weak reference keeps the preference listener from holding the model in memory. Once
		// the model is collected, later preference events are ignored.
		final WeakReference<TimeSelectorModel> modelRef = new WeakReference<TimeSelectorModel>(model);
		return new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt)
			{
				TimeSelectorModel current = modelRef.get();
				if (current != null)
					current.amPMPreferenceChanged();
			}
		};
	}

	public void setHour(int newHour)
	{
		int oldHour = hour;
		hour = newHour;
		firePropertyChange("hour", oldHour, newHour);
	}
	public void setMinute(int newMinute)
	{
		int oldMinute = minute;
		// Rounds up to the next step. With granularity 15, 40 becomes 45, and 50 becomes 60, which
		// wraps to 0 and advances the hour, with 23 wrapping to 0.
		if (newMinute % granularity != 0)
		{
			int offset = newMinute % granularity;
			newMinute += granularity - offset;
			if (newMinute >= 60)
			{
				newMinute = 0;
				int newHour = hour + 1;
				if (newHour == 24)
					newHour = 0;
				setHour(newHour);
			}
		}
		minute = newMinute;
		firePropertyChange("minute", oldMinute, newMinute);
	}
	public int getHour()
	{
		return hour;
	}
	public int getMinute()
	{
		return minute;
	}
	public boolean getUseAMPM()
	{
		return useAMPM;
	}
	public int getGranularity()
	{
		return granularity;
	}

	void amPMPreferenceChanged()
	{
		MonitoredProperties properties = IndelibleClientPreferences.getProperties();
		// Here only "Y" turns 12-hour mode on, and "Y" is the default when the preference is
		// unset, so any other value turns it off.
		String useAMPMStr = properties.getProperty("com.qualatia.indelible.client.useAMPM", "Y");
		boolean newUseAMPM;
		if (useAMPMStr != null && useAMPMStr.length() > 0 && useAMPMStr.equals("Y"))
		{
			newUseAMPM = true;
		}
		else
		{
			newUseAMPM = false;
		}
		// Fires only when the mode actually flips.
		if (newUseAMPM != useAMPM)
		{
			boolean oldUseAMPM = useAMPM;
			useAMPM = newUseAMPM;
			firePropertyChange("useAMPM", oldUseAMPM, useAMPM);
		}
	}
}
