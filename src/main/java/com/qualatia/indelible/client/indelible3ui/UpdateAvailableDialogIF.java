package com.qualatia.indelible.client.indelible3ui;

import java.net.URL;

/**
 * The dialog offering an update.  open() returns the user's choice.
 */
public interface UpdateAvailableDialogIF
{
	public enum UpdateAvailableReturn
	{
		kGoToUpdate,
		kRemindMeLater,
		kSkipThisUpdate
	}

	public UpdateAvailableReturn open();
	public void setUpdateInfoText(String html);
	public void setUpdateInfoURL(URL url);
	public void dismiss(UpdateAvailableReturn result);
}
