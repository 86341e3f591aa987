/*
 * Relays a native time picker to its controller. The picker's selection events (hour, minute,
 * AM/PM) go to the controller, which reads the chosen strings back through the getters. The
 * controller also fills and selects the popups, hides the AM/PM popup or the hours, and sets the
 * AM state through the setters. The constructor creates the controller bound to this view, and
 * setModel passes the model on.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.TimeSelectorController;
import com.qualatia.indelible.client.databackup.TimeSelectorModel;
import com.qualatia.indelible.client.databackup.TimeSelectorViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.TimeSelectorNativeView;

public class TimeSelectorView implements TimeSelectorViewIF 
{
	private TimeSelectorNativeView nativeView;
	TimeSelectorModel model;
	TimeSelectorController controller;
	
	boolean pm;
	
	public TimeSelectorView(TimeSelectorNativeView nativeView) 
	{
		this.nativeView = nativeView;
		controller = new TimeSelectorController(this);
	}

	public void awakeFromNib() {
	}

	public void amPmSelected() 
	{
		controller.amPmSelected();
	}

	public void hourSelected() 
	{
		controller.hourSelected();
	}

	public void minuteSelected() 
	{
		controller.minuteSelected();
	}

	/**
	 * Returns the selected popup text as a string; the controller interprets it.
	 */
	public String getHourSelectedString() 
	{
		return nativeView.getHourSelectedString();
	}

	public String getMinuteSelectedString() 
	{
		return nativeView.getMinuteSelectedString();
	}
	
	/**
	 * Replaces the popup items; the selected-index setters apply to these arrays.
	 */
	public void setHoursPopupItems(String [] hoursStrings)
	{
		nativeView.setHoursPopupItems(hoursStrings);
	}
	
	public void setMinutesPopupItems(String [] minutesStrings)
	{
		nativeView.setMinutesPopupItems(minutesStrings);
	}

	public void setModel(TimeSelectorModel newModel) 
	{
		model = newModel;
		controller.setModel(newModel);
	}

	public void setHoursPopupSelectedIndex(int newIndex)
	{
		nativeView.setHoursPopupSelectedIndex(newIndex);
	}

	public void setMinutesPopupSelectedIndex(int newIndex) 
	{
		nativeView.setMinutesPopupSelectedIndex(newIndex);
	}

	/**
	 * Used when the AM/PM choice does not apply, for example in 24-hour display.
	 */
	public void hideAMPMPopup(boolean hide) 
	{
		nativeView.hideAMPMPopup(hide);
	}

	/**
	 * Reads the AM/PM state straight from the native view, not from a field here.
	 */
	public boolean amSelected() {
		return nativeView.amSelected();
	}

	public void setAMSelected(boolean isAM) {
		nativeView.setAMSelected(isAM);
	}

	public void showHours(boolean show) {
		nativeView.showHours(show);
	}

}
