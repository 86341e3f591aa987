/*
 * Operations that IntervalSelectorController uses to read the user's unit, amount and weekday
 * choices, and to fill or show the parts of an interval picker.
 */
package com.qualatia.indelible.client.databackup;

public interface IntervalSelectorViewIF 
{
	public int getSelectedUnitType();
	
	public void setSelectedUnitType(int unitType);
	
	public int getSelectedValue();
	
	public void setSelectedValue(int value);
	
	public void setModel(IntervalSelectorModel model);
	
	public void setNumbersPopupStrings(String[] strings);
	
	public void setUnitsPopupStrings(String[] strings); 
	
	public void showTimeSelector(boolean showSelector);
	
	public void setDayOfWeek(int dow);

    public void showHours(boolean showHours);

    public int getDayOfWeekSelected();

    /**
     * Takes one of the selector constants below. The controller passes kBlankSelector first, then
     * a specific selector for days or weeks.
     */
    public void showSecondarySelector(int selector);

    /** The various kinds of selectors (if any) for the "secondary" select area of the IntervalSelectorIF
     * 
     */
    public static final int kBlankSelector = 0;
    public static final int kDayOfWeekSelector = 1;
    public static final int kStartDaySelector = 2;

}
