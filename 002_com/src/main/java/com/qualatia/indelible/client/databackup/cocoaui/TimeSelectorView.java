/*
 * Cocoa time picker made of hour, minute and AM/PM pop-ups inside a box. Selection actions go to a
 * controller. The getters return the selected titles or the AM state, and the setters fill the
 * pop-ups and select items by index. The AM/PM pop-up is hidden or shown by moving it out of or
 * back into the box.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSBox;
import com.apple.cocoa.application.NSPopUpButton;
import com.qualatia.indelible.client.databackup.TimeSelectorController;
import com.qualatia.indelible.client.databackup.TimeSelectorModel;
import com.qualatia.indelible.client.databackup.TimeSelectorViewIF;

public class TimeSelectorView implements TimeSelectorViewIF
{

	public NSBox box;
	public NSPopUpButton hoursPopup;
	public NSPopUpButton minutesPopup;
	public NSPopUpButton amPmPopup;
	TimeSelectorModel model;
	
	TimeSelectorController controller = new TimeSelectorController(this);
	boolean pm;
	
	
	public void amPmSelected(Object sender)
	{
		controller.amPmSelected();
	}
	
	public void hourSelected(Object sender)
	{
		controller.hourSelected();
	}
	
	public void minuteSelected(Object sender)
	{
		controller.minuteSelected();
	}
	
	/**
	 * Reads the selected item's title; this assumes the pop-up has a selection.
	 */
	public String getHourSelectedString()
	{
		return hoursPopup.itemAtIndex(hoursPopup.indexOfSelectedItem()).title();
	}
	
	public String getMinuteSelectedString()
	{
		return minutesPopup.itemAtIndex(minutesPopup.indexOfSelectedItem()).title();
	}
	/**
	 * Replaces all items with the strings in array order, so array index i becomes pop-up index i,
	 * the index that setHoursPopupSelectedIndex uses.
	 */
	public void setHoursPopupItems(String [] hoursStrings)
	{
		hoursPopup.removeAllItems();
		for (int curItem = 0; curItem < hoursStrings.length; curItem++)
			hoursPopup.addItem(hoursStrings[curItem]);
	}

	public void setMinutesPopupItems(String [] minutesStrings)
	{
		minutesPopup.removeAllItems();
		for (int curItem = 0; curItem < minutesStrings.length; curItem++)
			minutesPopup.addItem(minutesStrings[curItem]);
	}

	public void setModel(TimeSelectorModel newModel)
	{
		model = newModel;
		controller.setModel(newModel);
	}

	public void setHoursPopupSelectedIndex(int newIndex)
	{
		hoursPopup.selectItemAtIndex(newIndex);
	}

	public void setMinutesPopupSelectedIndex(int newIndex)
	{
		minutesPopup.selectItemAtIndex(newIndex);
	}

	public void hideAMPMPopup(boolean hide)
	{
		if (hide)
			amPmPopup.removeFromSuperview();
		else
			box.addSubview(amPmPopup);
	}

	/**
	 * Index 0 means AM and index 1 means PM, matching setAMSelected; any other index counts as not
	 * AM.
	 */
	public boolean amSelected()
	{
		if (amPmPopup.indexOfSelectedItem() == 0)
			return true;
		return false;
	}

	public void setAMSelected(boolean isAM)
	{
		if (isAM)
			amPmPopup.selectItemAtIndex(0);
		else
			amPmPopup.selectItemAtIndex(1);
	}
	
	

}
