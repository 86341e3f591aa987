package com.qualatia.indelible.client.indelible3ui;

/**
 * "Every N units" with the time of day and, for days and weeks, the start day or day of week.
 * Units are the IntervalSelectorModel unit numbers; days of week run 0 (Monday) to 6 (Sunday).
 */
public interface IntervalSelectorViewIF
{
	/**
	 * What is shown beside the interval.
	 */
	public enum SecondarySelectorType
	{
		kBlankSelector,
		kDayOfWeekSelector,
		kStartDaySelector
	}

	public void setModel(IntervalSelectorModel newModel);
	public int getSelectedUnitType();
	public void setSelectedUnitType(int newUnit);
	public int getSelectedValue();
	public void setSelectedValue(int value);
	public void setNumbersStrings(String[] values);
	public void showTimeSelector(boolean show);
	public void setDayOfWeek(int dayOfWeek);
	public int getDayOfWeekSelected();
	public void showHours(boolean show);
	public void showSecondarySelector(SecondarySelectorType selectorType);
}
