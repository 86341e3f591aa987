package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.RepeatingDate;

/**
 * Days of the week, 0 (Sunday) to 6 (Saturday), and a time of day.
 */
public class DayOfWeekSelectorModel extends IndelibleChangeModel
{
	boolean daySelected[] = new boolean[7];
	TimeSelectorModel timeModel;

	public DayOfWeekSelectorModel()
	{
		timeModel = new TimeSelectorModel();
	}

	/**
	 * The property name is the day index as a string, "0" to "6".
	 */
	public void setDaySelected(int dayNum, boolean selected)
	{
		boolean oldValue = daySelected[dayNum];
		daySelected[dayNum] = selected;
		firePropertyChange(Integer.toString(dayNum), oldValue, daySelected[dayNum]);
	}

	public boolean isDaySelected(int dayNum)
	{
		return daySelected[dayNum];
	}

	public boolean areAnySelected()
	{
		for (int curDayNum = 0; curDayNum < 7; curDayNum++)
		{
			if (daySelected[curDayNum])
				return true;
		}
		return false;
	}

	/**
	 * The selected days at the selected time.  RepeatingDate numbers its days from 1, so index 0
	 * becomes day 1 (Sunday).
	 */
	public RepeatingDate getDate()
	{
		RepeatingDate returnDate = new RepeatingDate();
		for (int curDayNum = 0; curDayNum < 7; curDayNum++)
			returnDate.setDayOfWeek(curDayNum + 1, daySelected[curDayNum]);
		returnDate.setHour(timeModel.getHour(), true);
		returnDate.setMinute(timeModel.getMinute(), true);
		return returnDate;
	}

	/**
	 * Shows a repeating date: its days, and its first selected time.
	 */
	public void setDate(RepeatingDate showDate)
	{
		for (int curDayNum = 0; curDayNum < 7; curDayNum++)
			setDaySelected(curDayNum, showDate.isDayOfWeekSelected(curDayNum + 1));
		for (int curHour = 0; curHour < 24; curHour++)
		{
			if (showDate.isHourSelected(curHour))
			{
				timeModel.setHour(curHour);
				break;
			}
		}
		for (int curMinute = 0; curMinute < 60; curMinute++)
		{
			if (showDate.isMinuteSelected(curMinute))
			{
				timeModel.setMinute(curMinute);
				break;
			}
		}
	}

	public TimeSelectorModel getTimeModel()
	{
		return timeModel;
	}
}
