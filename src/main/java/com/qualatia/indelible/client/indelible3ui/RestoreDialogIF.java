package com.qualatia.indelible.client.indelible3ui;

/**
 * The window that holds the restore panel.
 */
public interface RestoreDialogIF
{
	public void dismiss();
}
