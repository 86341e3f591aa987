/*
 * Handles a yes-or-no prompt: Yes stores result 0 and No result 1 in the view, each before
 * dismissing it.
 */
package com.qualatia.indelible.client.databackup;

public class SaveBackupSetController
{
	SaveBackupSetViewIF view;

	public SaveBackupSetController(SaveBackupSetViewIF inView)
	{
		view = inView;
	}

	public void noButtonPressed()
	{
		view.setResult(1);
		view.dismiss();
	}

	public void yesButtonPressed()
	{
		view.setResult(0);
		view.dismiss();
	}
	
	
}
