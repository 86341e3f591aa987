/*
 * Operations an interval view gives its controller: reading and setting the selected unit and
 * number, receiving its model, and filling the number and unit popups with label strings.
 */
package com.qualatia.indelible.client.databackup;

public interface IntervalSelectorViewIF
{
	public abstract int getSelectedUnitType();

	public abstract void setSelectedUnitType(int unitType);

	public abstract int getSelectedValue();
	
	public abstract void setSelectedValue(int value);
	
	public abstract void setModel(IntervalSelectorModel model);

	public abstract void setNumbersPopupStrings(String[] values);

	public abstract void setUnitsPopupStrings(String[] values);

}
