/*
 * Stand-in for WindowBuilder's generated helper org.eclipse.wb.swt.SWTResourceManager, which
 * WindowBuilder copies into projects as source and no package registry serves.  It holds the
 * members the program calls: colours, fonts and images, each made once and kept for the life of
 * the program.
 */
package org.eclipse.wb.swt;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager
{
	private static HashMap<RGB, Color> colors = new HashMap<RGB, Color>();
	private static HashMap<String, Font> fonts = new HashMap<String, Font>();
	private static HashMap<String, Image> images = new HashMap<String, Image>();

	/**
	 * One of the display's system colours (SWT.COLOR_...)
	 */
	public static Color getColor(int systemColorID)
	{
		return Display.getDefault().getSystemColor(systemColorID);
	}

	public static synchronized Color getColor(int r, int g, int b)
	{
		RGB rgb = new RGB(r, g, b);
		Color color = colors.get(rgb);
		if (color == null)
		{
			color = new Color(Display.getDefault(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	public static synchronized Font getFont(String name, int height, int style)
	{
		String key = name + '|' + height + '|' + style;
		Font font = fonts.get(key);
		if (font == null)
		{
			font = new Font(Display.getDefault(), new FontData(name, height, style));
			fonts.put(key, font);
		}
		return font;
	}

	/**
	 * The image at path, a resource found through clazz.  Null when it can't be read.
	 */
	public static synchronized Image getImage(Class<?> clazz, String path)
	{
		String key = clazz.getName() + '|' + path;
		Image image = images.get(key);
		if (image == null)
		{
			InputStream imageStream = clazz.getResourceAsStream(path);
			if (imageStream == null)
				return null;
			try
			{
				image = new Image(Display.getDefault(), imageStream);
				images.put(key, image);
			} finally
			{
				try
				{
					imageStream.close();
				} catch (IOException e)
				{
				}
			}
		}
		return image;
	}
}
