/*
 * Groups a tab item with its button and icon label as one record, with no behavior of its own.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.swt.widgets.RoundShadedButton;

import org.eclipse.swt.widgets.Label;

class TabItemHolder
{
	IndelibleTabItem tabItem;
	RoundShadedButton button;
	Label iconLabel;
}
