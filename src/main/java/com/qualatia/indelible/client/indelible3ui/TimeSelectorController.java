package com.qualatia.indelible.client.indelible3ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Controller for the time selector.  release() detaches it from its model when the view goes away.
 */
public class TimeSelectorController implements PropertyChangeListener
{
	TimeSelectorModel model;
	TimeSelectorViewIF view;

	public TimeSelectorController(TimeSelectorViewIF view)
	{
		this.view = view;
	}

	public void hourSelected()
	{
		model.setHour(getHourSelected());
	}

	public void minuteSelected()
	{
		model.setMinute(getMinuteSelected());
	}

	public void amPmSelected()
	{
		model.setHour(getHourSelected());
	}

	/**
	 * Converts the 12-hour display to 24-hour. "3" with PM gives 15, "12" with AM gives 0, and
	 * "12" with PM stays 12. Without AM/PM the number is used as shown.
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
		if (model != null)
			model.removePropertyChangeListener(this);
		model = newModel;
		model.addPropertyChangeListener(this);
		fillPopup();

		// One entry per granularity step. Granularity 15 gives "00", "15", "30", "45".
		String [] minutesStrings = new String[60 / model.getGranularity()];
		int curStringNum = 0;
		for (int addMinute = 0; addMinute < 60; addMinute += model.getGranularity())
		{
			String minutesString = Integer.toString(addMinute);
			if (minutesString.length() < 2)
				minutesString = "0" + minutesString;
			minutesStrings[curStringNum++] = minutesString;
		}
		view.setMinutesPopupItems(minutesStrings);
		// The popups are filled before the selection is set, so the indexes exist.
		setHour(model.getHour());
		setMinute(model.getMinute());
	}

	public void release()
	{
		if (model != null)
			model.removePropertyChangeListener(this);
		model = null;
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		String propertyName = evt.getPropertyName();
		if (propertyName.equals("hour"))
			setHour(((Integer)evt.getNewValue()).intValue());
		if (propertyName.equals("minute"))
			setMinute(((Integer)evt.getNewValue()).intValue());
		if (propertyName.equals("useAMPM"))
		{
			fillPopup();
			setHour(model.getHour());
		}
	}

	/**
	 * In AM/PM mode the hour is shifted to a 0-11 index. 15 becomes index 3 with PM, and 12
	 * becomes index 0 ("12") with PM.
	 */
	public void setHour(int newHour)
	{
		if (model.getUseAMPM())
		{
			view.setAMSelected(newHour < 12);
			if (newHour >= 12)
				newHour -= 12;
		}
		view.setHoursPopupSelectedIndex(newHour);
	}

	/**
	 * The 12-hour list puts "12" at index 0 followed by "1" to "11", so the index is the hour
	 * modulo 12. The 24-hour list runs from "0" to "23".
	 */
	public void fillPopup()
	{
		String [] hoursStrings;
		int startHour = 0;
		int stopHour;
		if (model.getUseAMPM())
		{
			hoursStrings = new String[12];
			startHour = 1;
			hoursStrings[0] = "12";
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
			hoursStrings[addHour] = Integer.toString(addHour);
		view.setHoursPopupItems(hoursStrings);
	}

	/**
	 * Rounds down to the nearest step. With granularity 15, minute 40 selects index 2 ("30").
	 */
	public void setMinute(int newMinute)
	{
		view.setMinutesPopupSelectedIndex(newMinute / model.getGranularity());
	}
}
