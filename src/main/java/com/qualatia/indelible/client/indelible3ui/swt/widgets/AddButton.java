/*
 * An ImageButton whose only addition is to set its image pack to the plus-button identifier from
 * IndelibleSWTResources.
 */
package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import com.qualatia.indelible.client.indelible3ui.swt.IndelibleSWTResources;

import org.eclipse.swt.widgets.Composite;

/**
 * Custom widget for display an add button
 *
 */
public class AddButton extends ImageButton
{

	public AddButton(Composite parent, int style)
	{
		super(parent, style);
		setImagePack(IndelibleSWTResources.ButtonIconIdentifier.kPlusButton);
	}

}
