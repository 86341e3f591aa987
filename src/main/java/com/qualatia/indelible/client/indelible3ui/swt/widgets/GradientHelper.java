package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Helper class that paints the background of a widget as a gradient going between the two colors provided
 *
 */
public class GradientHelper 
{
	/**
	 * Applies a gradient as the background of the composite going between startColor and endColor vertically
	 * @param composite
	 * @param startColor
	 * @param endColor
	 */
	public static void applyGradientBG(Composite composite, Color startColor, Color endColor)
	{
		Rectangle rect = composite.getClientArea();
		// One pixel wide, tiled across the width as a background. At least 1 pixel tall, because
		// SWT rejects a zero-sized Image.
		Image newImage = new Image(composite.getDisplay(), 1, Math.max(1, rect.height));
		GC gc = new GC(newImage);
		gc.setForeground(startColor);
		gc.setBackground(endColor);
		// Fades from startColor at the top to endColor at the bottom.
		gc.fillGradientRectangle(0, 0, 1, rect.height, true);
		gc.dispose();
		// The replaced background is disposed to free its native resources; this assumes no other
		// widget still uses it.
		Image oldImage = composite.getBackgroundImage();
		if (oldImage != null)
			oldImage.dispose();
		composite.setBackgroundImage(newImage);		
	}

	/**
	 * Creates a vertical gradient with startColor at the center and endColor at the top and bottom
	 * @param composite
	 * @param startColor
	 * @param endColor
	 */
	public static void applyGradientBGFromCenter(Composite composite, Color startColor, Color endColor) 
	{
		Rectangle rect = composite.getClientArea();
		Image newImage = new Image(composite.getDisplay(), 1, Math.max(1, rect.height));
		GC gc = new GC(newImage);
		gc.setForeground(endColor);
		gc.setBackground(startColor);
		// For height 100, rows 0-49 fade from end to start and rows 50-99 fade from start back to
		// end.
		int halfHeight = rect.height / 2;
		gc.fillGradientRectangle(0, 0, 1, halfHeight, true);

		gc.setForeground(startColor);
		gc.setBackground(endColor);
		gc.fillGradientRectangle(0, halfHeight, 1, rect.height - halfHeight, true);
		gc.dispose();
		Image oldImage = composite.getBackgroundImage();
		if (oldImage != null)
			oldImage.dispose();
		composite.setBackgroundImage(newImage);				
	}
	
}
