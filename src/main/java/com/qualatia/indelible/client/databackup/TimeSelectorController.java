/*
 * Keeps a time view's hour and minute popups in step with a TimeSelectorModel in both directions,
 * in 24-hour or 12-hour AM/PM form. User picks are converted to 0 to 23 hours and written to the
 * model. Model changes come back through propertyChange and select popup indexes. The pm field
 * records which half of the day the hour popup shows, so the popup is refilled only when a change
 * crosses noon.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.util.MonitoredProperties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 Controller for the time selection Screen
 */

public class TimeSelectorController implements PropertyChangeListener
{
	TimeSelectorModel model;
	TimeSelectorViewIF view;
    boolean pm;
	
	public TimeSelectorController(TimeSelectorViewIF view)
	{
		this.view = view;
        MonitoredProperties properties = IndelibleClientPreferences.getProperties();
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
	
	public int getHourSelected()
	{
		// In 12-hour mode, "3" with PM gives 15, "12" with AM gives 0, and "12" with PM stays 12.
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
		
        // The 24-hour list built here is built again by fillPopup below, which runs in both modes.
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
            if(model.getHour() >= 12)
            {
                pm = true;
                view.setAMSelected(false);
            }
            else
            {
                pm = false;
                view.setAMSelected(true);
            }
		}
		fillPopup();
		
		// Granularity must divide 60 evenly; granularity 15 gives four items, "00", "15", "30" and
		// "45".
		String [] minutesStrings = new String[60 / model.getGranularity()];
		int curStringNum = 0;
		for (int addMinute = 0; addMinute<60; addMinute += model.getGranularity())
		{
			String minutesString = Integer.toString(addMinute);
			if (minutesString.length() < 2)
				minutesString = "0" + minutesString;
			minutesStrings[curStringNum++] = minutesString;
		}
		view.setMinutesPopupItems(minutesStrings);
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
        // Handles both the preference key and the model's useAMPM property: pm is recomputed, the
        // list rebuilt, and the hour reselected in the new form.
        if (propertyName.equals("com.qualatia.indelible.client.useAMPM") || propertyName.equals("useAMPM"))
        {
            pm = model.getHour() >= 12;
            fillPopup();
            setHour(model.getHour());
            return;
        }
	}
	
	public void amPmSelected()
	{
		model.setHour(getHourSelected());
	}
	
	public void setHour(int newHour)
	{
        boolean fillPopup = false;
        if (model.getUseAMPM())
        {
    		// Afternoon hours drop by 12, so 15 selects index 3, which is "3" in the list "12",
    		// "1" to "11"; hour 12 selects index 0, shown as "12".
    		if (newHour >= 12)
			{
    			newHour -= 12;
				view.setAMSelected(false);
				if (!pm)
					fillPopup = true;
				pm = true;
			}
			else
			{
				view.setAMSelected(true);
				if (pm)
					fillPopup = true;
				pm = false;
			}
			if (fillPopup)
				fillPopup();
        }
		view.setHoursPopupSelectedIndex(newHour);
	}
	
	public void fillPopup()
	{
	    String [] hoursStrings;
	    int startHour = 0;
	    int stopHour;
	    if (model.getUseAMPM())
        {
	        hoursStrings = new String[12];
	        startHour = 1;
	        // Index 0 shows "12", so hours 0 and 12 both map to it, and the loop fills 1 to 11.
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
		{
			hoursStrings[addHour] = Integer.toString(addHour);
		}
		view.setHoursPopupItems(hoursStrings);
	}
	
	public void setMinute(int newMinute)
	{
		// Integer division picks the slot at or below; minute 37 with granularity 15 gives index
		// 2, "30".
		int index = newMinute / model.getGranularity();
		view.setMinutesPopupSelectedIndex(index);
	}
}
