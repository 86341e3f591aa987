/*
 * Holds a time of day whose setters fire "hour" and "minute" property changes, with minutes
 * rounded up to the 15-minute granularity. The AM/PM flag is read from the client preferences at
 * construction and reread when that preference changes, firing "useAMPM" only when it flips. The
 * preference listener holds the model through a WeakReference, so the preferences do not keep a
 * discarded model reachable.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.util.MonitoredProperties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

/**
 * A time of day, hour 0-23 and minute in steps of the granularity.  Whether it is shown with AM/PM
 * follows the preference com.qualatia.indelible.client.useAMPM ("N" = 24 hours).
 */
public class TimeSelectorModel extends IndelibleChangeModel
{
	int hour;
	int minute;
	boolean useAMPM = true;
	int granularity = 15;

	public TimeSelectorModel()
	{
		hour = 0;
		minute = 0;
		MonitoredProperties properties = IndelibleClientPreferences.getProperties();
		String useAMPMStr = properties.getProperty(IndelibleClientPreferences.kUseAMPMPropertyName);
		// Only the exact value "N" turns AM/PM off; a missing, empty or other value leaves it on.
		if (useAMPMStr != null && useAMPMStr.length() > 0 && useAMPMStr.equals("N"))
			useAMPM = false;
		else
			useAMPM = true;
		properties.addPropertyChangeListener(IndelibleClientPreferences.kUseAMPMPropertyName, amPMListener(this));
	}

	private static PropertyChangeListener amPMListener(TimeSelectorModel model)
	{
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

	/**
	 * A minute between steps is rounded up to the next step, into the next hour if need be.
	 */
	public void setMinute(int newMinute)
	{
		int oldMinute = minute;
		if (newMinute % granularity != 0)
		{
			int offset = newMinute % granularity;
			// With granularity 15, minute 40 has offset 10 and becomes 45; minute 50 becomes 60
			// and so wraps below.
			newMinute += granularity - offset;
			if (newMinute >= 60)
			{
				newMinute = 0;
				// The carry fires an "hour" event before the "minute" event; at 23:50 the hour
				// wraps to 0.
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
		// A missing preference defaults to "Y", agreeing with the constructor's reading of a
		// missing value as AM/PM on.
		String useAMPMStr = properties.getProperty(IndelibleClientPreferences.kUseAMPMPropertyName, "Y");
		boolean newUseAMPM = !useAMPMStr.equals("N");
		if (newUseAMPM != useAMPM)
		{
			boolean oldUseAMPM = useAMPM;
			useAMPM = newUseAMPM;
			firePropertyChange("useAMPM", oldUseAMPM, useAMPM);
		}
	}
}
