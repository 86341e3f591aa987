package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import java.awt.image.BufferedImage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Image helpers shared by the widgets
 */
public class GraphicsUtils
{
	/**
	 * Colour and alpha of each pixel of a Java2D image, as SWT image data
	 */
	public static ImageData convertToSWT(BufferedImage bufferedImage)
	{
		PaletteData palette = new PaletteData(0xff0000, 0x00ff00, 0x0000ff);
		ImageData data = new ImageData(bufferedImage.getWidth(), bufferedImage.getHeight(), 24, palette);
		for (int y = 0; y < data.height; y++)
		{
			for (int x = 0; x < data.width; x++)
			{
				// Default ARGB: alpha in the top byte, then red, green and blue
				int argb = bufferedImage.getRGB(x, y);
				data.setPixel(x, y, argb & 0xffffff);
				data.setAlpha(x, y, (argb >>> 24) & 0xff);
			}
		}
		return data;
	}

	/**
	 * The image greyed, as a control that can't be used shows it
	 */
	public static Image generateDisabledImage(Display display, Image image)
	{
		return new Image(display, image, SWT.IMAGE_DISABLE);
	}

	/**
	 * The image darkened, as a pressed or selected button shows it.  Transparency is kept.
	 */
	public static Image generateSelectedDarkImage(Display display, Image image)
	{
		ImageData data = image.getImageData();
		ImageData darkData = (ImageData)data.clone();
		if (!data.palette.isDirect)
		{
			RGB[] colors = data.palette.getRGBs();
			RGB[] darkColors = new RGB[colors.length];
			for (int i = 0; i < colors.length; i++)
			{
				darkColors[i] = new RGB(colors[i].red * 2 / 3, colors[i].green * 2 / 3, colors[i].blue * 2 / 3);
			}
			darkData.palette = new PaletteData(darkColors);
			return new Image(display, darkData);
		}
		for (int y = 0; y < data.height; y++)
		{
			for (int x = 0; x < data.width; x++)
			{
				RGB rgb = data.palette.getRGB(data.getPixel(x, y));
				RGB darkRGB = new RGB(rgb.red * 2 / 3, rgb.green * 2 / 3, rgb.blue * 2 / 3);
				darkData.setPixel(x, y, darkData.palette.getPixel(darkRGB));
			}
		}
		return new Image(display, darkData);
	}

	/**
	 * The image stretched to size over a background of bgColor, as a new image the caller disposes
	 */
	public static Image stretchBackground(Display display, Image bgImage, Point size, Color bgColor)
	{
		Image stretchedImage = new Image(display, size.x, size.y);
		GC gc = new GC(stretchedImage);
		gc.setBackground(bgColor);
		gc.fillRectangle(0, 0, size.x, size.y);
		Rectangle bgBounds = bgImage.getBounds();
		gc.drawImage(bgImage, 0, 0, bgBounds.width, bgBounds.height, 0, 0, size.x, size.y);
		gc.dispose();
		return stretchedImage;
	}
}
