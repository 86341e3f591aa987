package com.qualatia.indelible.client.indelible3ui;

/**
 * A list whose rows ask it to add, remove or edit the row with the given number.
 */
public interface AddRemoveEditTarget
{
	public void addSelected(int targetNum);
	public void removeSelected(int targetNum);
	public void editSelected(int targetNum);
}
