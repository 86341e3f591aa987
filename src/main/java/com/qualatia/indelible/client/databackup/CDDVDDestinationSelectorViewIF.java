/*
 * Lists what the CD/DVD selector model needs from its view: reading and setting the option
 * buttons, the copy count, and the enabled and visible state of the prestage button.
 */
package com.qualatia.indelible.client.databackup;

public interface CDDVDDestinationSelectorViewIF {
	public boolean multipleSessionsButtonSelected();
	public boolean splitLargeFilesButtonSelected();
	public boolean useMediaInDriveButtonSelected();
	public boolean prestageDataButtonSelected();
	
	public void selectMultiSessionButton(boolean multipleSessionSelected);
	public void selectSplitLargeFilesButton(boolean splitLargeFilesSelected);
	public void selectUseMediaInDriveButton(boolean useMediaInDriveSelected);
	public void selectPrestageDataButton(boolean prestageDataSelected);
	
	/**
	 * The copy count is passed as text, not as an int.
	 */
	public String getNumberOfCopiesStr();
	public void	setNumberOfCopiesStr(String newNumberOfCopies);
	public void enablePrestageDataButton(boolean enabled);
	public void hidePrestageButton(boolean hide);
}
