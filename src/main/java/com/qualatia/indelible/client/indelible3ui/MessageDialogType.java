package com.qualatia.indelible.client.indelible3ui;

/**
 * Kind of an alert, which picks the icon it shows.
 */
public enum MessageDialogType
{
	kInformational,
	kWarning,
	kCritical
}
