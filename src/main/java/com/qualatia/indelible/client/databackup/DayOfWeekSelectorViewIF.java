package com.qualatia.indelible.client.databackup;

/**
 * The DayOfWeekSelector dialog asks the user for a specific time of the day and one or more days of the week
 * and produces a RepeatingDate that matches the users selection.  This interface specifies what needs to be done by
 * the view to implement a DayOfWeekSelectorView.
 *
 */
public interface DayOfWeekSelectorViewIF
{
	
	/**
	 * sets the view to the states in model - if day "x" is set in the model, button "x" should be selected in the view
	 * @param model The states chosen by the user.
	 */
	public void setModel(DayOfWeekSelectorModel model);
	
	/**
	 * Turns on or off the button specified by buttonNum
	 * @param buttonNum the button to change
	 * @param setOn whether the button should be on
	 */
	public void setButtonState(int buttonNum, boolean setOn);
	/**
	 * returns the current state of buttonNum
	 * @param buttonNum the button to query
	 */
	public boolean buttonState(int buttonNum);
	
	/**
	 * Enables the button that finishes the selection. The controller turns it on only while at
	 * least one day is selected.
	 */
	public void enableAddButton(boolean enabled);

}
