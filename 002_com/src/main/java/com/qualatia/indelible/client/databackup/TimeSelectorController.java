/*
 * Keeps a set of hour, minute and AM/PM popups in step with a time model. Model and preference
 * events arrive in propertyChange and are turned into popup contents and selections. User choices
 * go back to the model as 24-hour values. The model is null until setModel runs, so setModel must
 * come before any other call. The pm field records which half of the day the hour popup was last
 * filled for, so the popup is rebuilt only when that half changes.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.util.MonitoredProperties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class TimeSelectorController implements PropertyChangeListener
{
	/**
	 * Null until setModel; every method except the constructor reads it.
	 */
	TimeSelectorModel 	model;
	TimeSelectorViewIF			view;
	/**
	 * True when the hour popup was last set up for the afternoon; setHour compares against it
	 * before deciding to refill.
	 */
	boolean			pm;
	
	public TimeSelectorController(TimeSelectorViewIF inView)
	{
		view = inView;
		MonitoredProperties properties = IndelibleClientPreferences.getProperties();
		// The model is not set yet, so a useAMPM preference event that arrives before setModel
		// reaches code that reads the model.
		properties.addPropertyChangeListener("com.qualatia.indelible.client.useAMPM", this);
	}

	public void hourSelected()
	{
		model.setHour(getHourSelected());
	}

	public void minuteSelected()
	{
		model.setMinute(getMinuteSelected());
	}

	/**
	 * Converts the 12-hour display back to 24-hour time: "7" with PM gives 19, "12" with AM gives
	 * 0, and "12" with PM stays 12.
	 */
	public int getHourSelected()
	{
		int returnHour = Integer.parseInt(view.getHourSelectedString());
		if (model.getUseAMPM())
		{
			if (!view.amSelected() && returnHour < 12)
				returnHour += 12;
			if (view.amSelected() && returnHour == 12)
				returnHour = 0;
		}
		return returnHour;
	}

	public int getMinuteSelected()
	{
		return Integer.parseInt(view.getMinuteSelectedString());
	}

	public void setModel(TimeSelectorModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(this);
		// In 24-hour mode the hour list is built here directly; in 12-hour mode the AM choice is
		// set first, because fillPopup reads it to pick the list.
		if (!model.getUseAMPM())
		{
			String [] hoursStrings = new String[24];
			for (int addHour = 0; addHour <= 23; addHour++)
			{
				hoursStrings[addHour] = Integer.toString(addHour);
			}
			view.setHoursPopupItems(hoursStrings);
			view.hideAMPMPopup(true);
		}
		else
		{
			if (model.getHour() >= 12)
			{
				pm = true;
				view.setAMSelected(false);
			}
			else
			{
				pm = false;
				view.setAMSelected(true);
			}
			fillPopup();
		}
		// Granularity must be positive, since zero throws ArithmeticException; a granularity of 15
		// gives four entries: "00", "15", "30", "45".
		String [] minutesStrings = new String[60 / model.getGranularity()];
		int addMinute = 0;
		int curStringNum = 0;

		while(addMinute < 60)
		{
			String minutesString = Integer.toString(addMinute);
			// Pads single digits, so 5 shows as "05".
			if (minutesString.length() < 2)
				minutesString = "0" + minutesString;
			minutesStrings[curStringNum] = minutesString;
			addMinute += model.getGranularity();
			curStringNum++;
		}
		view.setMinutesPopupItems(minutesStrings);
		// Selection runs last because the indices refer to the arrays just installed.
		setHour(model.getHour());
		setMinute(model.getMinute());
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		String propertyName = evt.getPropertyName();
		if (propertyName.equals("hour"))
		{
			int newHour = ((Integer)evt.getNewValue()).intValue(); 
			setHour(newHour);
		}
		if (propertyName.equals("minute"))
		{
			int newMinute = ((Integer)evt.getNewValue()).intValue(); 
			setMinute(newMinute);				
		}
		// Matches either the global preference key or the model's own property, then rebuilds the
		// hour list and reselects the hour in the new format.
		if (propertyName.equals("com.qualatia.indelible.client.useAMPM") || propertyName.equals("useAMPM"))
		{
			fillPopup();
			setHour(model.getHour());
		}
	}
	
	public void amPmSelected()
	{
		model.setHour(getHourSelected());
	}
	
	/**
	 * In 12-hour mode, afternoon hours lose 12 to become a popup index: 15 gives index 3 ("3"),
	 * and 12 gives index 0, which the PM list shows as "12".
	 */
	public void setHour(int newHour)
	{
		boolean fillPopup = false;
		if (model.getUseAMPM())
		{
			if (newHour >= 12)
			{
				newHour -= 12;
				view.setAMSelected(false);
				if (pm == false)
					fillPopup = true;
				pm = true;
			}
			else
			{
				view.setAMSelected(true);
				if (pm == true)
					fillPopup = true;
				pm = false;
			}
			// Refills only after the AM choice is set, because fillPopup reads that choice to
			// build the list.
			if (fillPopup)
				fillPopup();
			view.setHoursPopupSelectedIndex(newHour);
		}
		else
		{
			view.setHoursPopupSelectedIndex(newHour);
		}
	}
	
	/**
	 * Builds "0" to "11" for AM, "12","1" to "11" for PM, or "0" to "23" in 24-hour mode, and
	 * shows or hides the AM/PM popup to match.
	 */
	public void fillPopup()
	{
		String [] hoursStrings;
		int startHour, stopHour;
		startHour = 0;
		if (model.getUseAMPM())
		{
			hoursStrings = new String[12];
			if (!view.amSelected())
			{
				startHour = 1;
				hoursStrings[0] = "12";
			}
			stopHour = 11;
			view.hideAMPMPopup(false);
		}
		else
		{
			hoursStrings = new String[24];
			stopHour = 23;
			view.hideAMPMPopup(true);
		}
		
		for (int addHour = startHour; addHour <= stopHour; addHour++)
		{
			hoursStrings[addHour] = Integer.toString(addHour);
		}
		view.setHoursPopupItems(hoursStrings);
	}
	
	/**
	 * Rounds down to a step: minute 37 with a granularity of 15 gives index 2, which is "30".
	 */
	public void setMinute(int newMinute)
	{
		int index = newMinute / model.getGranularity();
		view.setMinutesPopupSelectedIndex(index);
	}
}
