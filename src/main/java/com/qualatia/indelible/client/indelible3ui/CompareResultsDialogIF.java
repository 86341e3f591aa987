package com.qualatia.indelible.client.indelible3ui;

/**
 * The window that shows a comparison as it runs.
 */
public interface CompareResultsDialogIF
{
	public void display();
	public void dismiss();
	public void showProgressSpinner(boolean show);
	public void setCompareProgressText(String compareProgress);
}
