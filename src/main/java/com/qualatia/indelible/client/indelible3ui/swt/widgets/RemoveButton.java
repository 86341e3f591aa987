/*
 * An ImageButton that takes the kDeleteButton image pack from IndelibleSWTResources as soon as it
 * is built.
 */
package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import com.qualatia.indelible.client.indelible3ui.swt.IndelibleSWTResources;

import org.eclipse.swt.widgets.Composite;

/**
 * Custom widget for display a remove button
 *
 */
public class RemoveButton extends ImageButton
{

	public RemoveButton(Composite parent, int style)
	{
		super(parent, style);
		setImagePack(IndelibleSWTResources.ButtonIconIdentifier.kDeleteButton);
	}

}
