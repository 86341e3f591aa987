/*
 * Bundles a default, selected and disabled image that ImageButton.setImagePack applies in one
 * call. None is checked for null, and a null selected or disabled image makes the button generate
 * one from the default.
 */
package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import org.eclipse.swt.graphics.Image;

public class ImageButtonImagePack
{
	private Image defaultImage;
	private Image selectedImage;
	private Image disabledImage;
	
	
	public ImageButtonImagePack(Image defaultImage, Image selectedImage,
			Image disabledImage)
	{
		super();
		this.defaultImage = defaultImage;
		this.selectedImage = selectedImage;
		this.disabledImage = disabledImage;
	}
	
	public Image getDefaultImage()
	{
		return defaultImage;
	}
	public Image getSelectedImage()
	{
		return selectedImage;
	}
	public Image getDisabledImage()
	{
		return disabledImage;
	}
}
