/*
 * An ImageButton built in toggle style, with a closed-disclosure image as its normal image and an
 * open-disclosure image as its selected image, both taken from IndelibleSWTResources.
 */
package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import com.qualatia.indelible.client.indelible3ui.swt.IndelibleSWTResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * Custom widget for displaying a disclosure button
 *
 */
public class DisclosureButton extends ImageButton
{
	private boolean selected;
	private Image closedImage;
	private Image openImage;
		
	public DisclosureButton(Composite parent, int style)
	{
		// OR-ing SWT.TOGGLE means the style passed up always includes it, whatever the caller
		// gives.
		super(parent, style|SWT.TOGGLE);
		closedImage = IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kDisclosureButtonClosed);
		setImage(closedImage);
		openImage = IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kDisclosureButtonOpen);
		setSelectedImage(openImage);
	}

	/**
	 * The empty override turns off SWT's check that rejects subclasses of its widgets.
	 */
	@Override
	protected void checkSubclass ()
	{
	}
	
	
}
