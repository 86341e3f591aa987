/*
 * Reads and sets the CD/DVD option buttons and the copy count for
 * CDDVDDestinationSelectorController, which pairs each getter with a model setter.
 */
package com.qualatia.indelible.client.indelible3ui;

/**
 * Options of a CD/DVD destination.
 */
public interface CDDVDDestinationSelectorViewIF
{
	public boolean multipleSessionsButtonSelected();
	public boolean splitLargeFilesButtonSelected();
	public boolean useMediaInDriveButtonSelected();
	public boolean prestageDataButtonSelected();

	public void selectMultiSessionButton(boolean selected);
	public void selectSplitLargeFilesButton(boolean selected);
	public void selectUseMediaInDriveButton(boolean selected);
	public void selectPrestageDataButton(boolean selected);

	/**
	 * The copy count as a number; the controller replaces zero or less with 1.
	 */
	public int getNumberOfCopiesStr();
	public void setNumberOfCopiesStr(int value);
	public void enablePrestageDataButton(boolean enabled);
	public void hidePrestageButton(boolean hide);
}
