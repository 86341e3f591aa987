/*
 * Binds a fixed day number to a button action and forwards presses, with that day, to the view.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

class DayButtonPressHandler 
{
	public DayButtonPressHandler(int inDay, DayOfWeekSelectorView inView)
	{
		day = inDay;
		view = inView;
	}
	public void dayButtonPressed(Object sender)
	{
		view.dayButtonPressed(day, sender);
	}
	
	int day;
	DayOfWeekSelectorView view;
}
