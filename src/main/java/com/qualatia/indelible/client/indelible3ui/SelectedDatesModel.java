package com.qualatia.indelible.client.indelible3ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * One date and time, from a day selector and a time selector.
 */
public class SelectedDatesModel extends IndelibleChangeModel implements PropertyChangeListener
{
	DaySelectorModel daySelectorModel;
	TimeSelectorModel timeSelectorModel;
	Date curDate;
	GregorianCalendar workCalendar;

	public SelectedDatesModel()
	{
		workCalendar = new GregorianCalendar();
		daySelectorModel = new DaySelectorModel();
		timeSelectorModel = new TimeSelectorModel();
		daySelectorModel.addPropertyChangeListener(this);
		timeSelectorModel.addPropertyChangeListener(this);
		setDate(new Date());
	}

	public DaySelectorModel getDaySelectorModel()
	{
		return daySelectorModel;
	}

	public TimeSelectorModel getTimeSelectorModel()
	{
		return timeSelectorModel;
	}

	/**
	 * Seconds are zeroed. The listeners are removed while the new date is pushed into the
	 * sub-models, so their change events do not feed back into workCalendar mid-update.
	 */
	public synchronized void setDate(Date newDate)
	{
		workCalendar.setTime(newDate);
		workCalendar.set(Calendar.SECOND, 0);
		workCalendar.set(Calendar.MILLISECOND, 0);
		daySelectorModel.removePropertyChangeListener(this);
		timeSelectorModel.removePropertyChangeListener(this);
		daySelectorModel.setDate(workCalendar.getTime());
		timeSelectorModel.setHour(workCalendar.get(Calendar.HOUR_OF_DAY));
		timeSelectorModel.setMinute(workCalendar.get(Calendar.MINUTE));
		daySelectorModel.addPropertyChangeListener(this);
		timeSelectorModel.addPropertyChangeListener(this);
		getHourAndMinuteFromTimeSelectorModel();
	}

	public synchronized void propertyChange(PropertyChangeEvent evt)
	{
		String changedPropName = evt.getPropertyName();
		if (changedPropName.equals(DaySelectorModel.kDatePropertyName))
		{
			// A new day replaces the whole calendar time, so the hour and minute are reapplied
			// from the time model.
			workCalendar.setTime(daySelectorModel.getDate());
			getHourAndMinuteFromTimeSelectorModel();
		}
		if (changedPropName.equals("hour") || changedPropName.equals("minute"))
			getHourAndMinuteFromTimeSelectorModel();
	}

	private void getHourAndMinuteFromTimeSelectorModel()
	{
		workCalendar.set(Calendar.HOUR_OF_DAY, timeSelectorModel.getHour());
		workCalendar.set(Calendar.MINUTE, timeSelectorModel.getMinute());
		workCalendar.set(Calendar.SECOND, 0);
		workCalendar.set(Calendar.MILLISECOND, 0);
		Date oldDate = curDate;
		curDate = workCalendar.getTime();
		firePropertyChange(this, "date", oldDate, curDate);
	}

	public Date getDate()
	{
		return curDate;
	}
}
