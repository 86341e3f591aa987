/*
 * Draws a browser row as a file or volume icon followed by its name, with both shifted right by a
 * per-level indent. Each constructor builds a text cell holding the name and an icon cell holding
 * the item's icon. Drawing places the icon and then the text inside the row frame and clips them
 * at its right edge. The set and reset methods switch highlighting on both subcells together.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSBrowserCell;
import com.apple.cocoa.application.NSFileWrapper;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSImageCell;
import com.apple.cocoa.application.NSTextFieldCell;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;
import com.qualatia.util.Volume;

import java.io.File;

public class FileViewBrowserCell extends NSBrowserCell {
	/**
	 * Nesting depth of the row; each level moves the icon and text right by indentPixels.
	 */
	int indent;
	NSTextFieldCell textFieldCell;
	NSImageCell	imageCell;
	
	
	static final int imageSize = 16;
	static final int indentPixels = 10; 
	File file;
	public FileViewBrowserCell(File file, int indent)
	{
		this.indent = indent;
		this.file = file;
		textFieldCell = new NSTextFieldCell();
		textFieldCell.setStringValue(file.getName());
		NSFileWrapper fileWrapper = new NSFileWrapper(file.getAbsolutePath(), true);
		NSImage image = fileWrapper.icon();
		// The icon is fixed at 16 by 16 pixels and drawn unscaled, matching the imageSize used for
		// layout in drawInteriorWithFrameInView.
		image.setSize(new NSSize(imageSize, imageSize));
		image.setScalesWhenResized(false);
		imageCell = new NSImageCell(image);
		imageCell.setImageScaling(NSImageCell.ScaleNone);
		imageCell.setAlignment(4);
	}
	
	/**
	 * Volume rows leave file unset, so getFile returns null for them.
	 */
	public FileViewBrowserCell(Volume volume, int indent)
	{
		this.indent = indent;
		textFieldCell = new NSTextFieldCell();
		textFieldCell.setStringValue(volume.getVolumeName());
		NSFileWrapper fileWrapper = new NSFileWrapper(volume.getRoot().getAbsolutePath(), true);
		NSImage image = fileWrapper.icon();
		image.setSize(new NSSize(imageSize, imageSize));
		image.setScalesWhenResized(false);
		imageCell = new NSImageCell(image);
		imageCell.setImageScaling(NSImageCell.ScaleNone);
		imageCell.setAlignment(4);
	}

	public void drawInteriorWithFrameInView(NSRect cellFrame, NSView controlView)
	{
		// With indent 2, the icon starts 20 pixels in and the text 36 pixels in; if the icon start
		// is already past the frame width, neither the icon nor the text is drawn.
		int imageIndent = indentPixels * indent;
		int textIndent = imageIndent + imageSize;
		if (imageIndent < cellFrame.width())
		{
			float imageX = cellFrame.x() + imageIndent;
			float imageWidth = imageSize;
			// Shrinks the icon rect so it stops at the frame's right edge rather than spilling
			// past it.
			if (imageX + imageSize > cellFrame.maxX())
			{
				imageWidth = cellFrame.maxX() - imageX;
			}
			NSRect drawImageRect = new NSRect(imageX, cellFrame.y(), imageWidth, imageSize);
			imageCell.drawInteriorWithFrameInView(drawImageRect, controlView);
			float textX = cellFrame.x() + textIndent;
			if (textX < cellFrame.maxX())
			{
				// The text rect runs from the text start to the frame's right edge.
				float textWidth = cellFrame.width() - textIndent;
				NSRect drawTextRect = new NSRect(textX, cellFrame.y(), textWidth, cellFrame.height());
				textFieldCell.drawInteriorWithFrameInView(drawTextRect, controlView);
			}
		}
	}
	
	/**
	 * Highlights both subcells together so the icon and the name stay in the same state; reset
	 * clears both.
	 */
	public void set()
	{
		textFieldCell.setHighlighted(true);
		imageCell.setHighlighted(true);
	}
	
	public void reset()
	{
		textFieldCell.setHighlighted(false);
		imageCell.setHighlighted(false);
	}
	
	public File getFile()
	{
		return file;
	}
}
