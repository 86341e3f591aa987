/*
 * Browser cell that draws a 16-pixel icon followed by a name, indented by 10 pixels for each level
 * of depth. One constructor describes a file and the other a volume. Each uses the item's own icon
 * and name when the file exists or the volume is online; otherwise it uses the icon of "/" and a
 * localized not-present message in red. The drawing method clips the icon and leaves out the text
 * when the cell is too narrow, and set and reset toggle highlighting on both inner cells together.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSBrowserCell;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSFileWrapper;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSImageCell;
import com.apple.cocoa.application.NSTextFieldCell;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;
import com.qualatia.util.Volume;

import java.io.File;
import java.text.MessageFormat;

public class FileViewBrowserCell extends NSBrowserCell {
    /**
     * Nesting depth; multiplied by indentPixels to get the icon's horizontal offset.
     */
    int indent;
    NSTextFieldCell textFieldCell;
    NSImageCell imageCell;
    /**
     * Icon width and height in pixels, which is also the gap between the icon's left edge and the
     * text.
     */
    final static int imageSize = 16;
	final static int indentPixels = 10;
    File file;

    public FileViewBrowserCell(File file, int indent)
    {
        super();

        this.indent = indent;
        this.file = file;
        textFieldCell = new NSTextFieldCell();
        NSFileWrapper fileWrapper;
        // An existing file shows its own icon and plain name.
        if (file.exists())
        {
            fileWrapper = new NSFileWrapper(file.getAbsolutePath(), true);
            textFieldCell.setStringValue(file.getName());
        }
        else
        {
            // When the file is missing there is nothing to take an icon from, so the icon of "/"
            // is used and the name is shown in red inside the localized message.
            fileWrapper = new NSFileWrapper("/", true);
            textFieldCell.setTextColor(NSColor.redColor());
            String cellValue = MessageFormat.format(Messages.getString("FileViewBrowserCell.FileNotPresent"), new Object[] { file.getName() }); //$NON-NLS-1$
            textFieldCell.setStringValue(cellValue);
        }
        NSImage icon = fileWrapper.icon();
        NSSize imageSize = new NSSize(16,16);
        icon.setSize(imageSize);
        icon.setScalesWhenResized(false);
        imageCell = new NSImageCell(icon);
        imageCell.setImageScaling(NSImageCell.ScaleNone);	// Does not scale
        imageCell.setAlignment(4);
    }
    
    /**
     * Volume rows never set the file field, so getFile returns null for them.
     */
    public  FileViewBrowserCell(Volume volume, int indent)
    {
       super();

        this.indent = indent;
        textFieldCell = new NSTextFieldCell();
        NSFileWrapper fileWrapper;
        if (volume.isOnline())
        {
            fileWrapper = new NSFileWrapper(volume.getRoot().getAbsolutePath(), true);
            textFieldCell.setStringValue(volume.getVolumeName());
        }
        else
        {
            fileWrapper = new NSFileWrapper("/", true);
            textFieldCell.setTextColor(NSColor.redColor());
            String cellValue = MessageFormat.format(Messages.getString("FileViewBrowserCell.VolumeNotPresent"), new Object[] { volume.getVolumeName() }); //$NON-NLS-1$
            textFieldCell.setStringValue(cellValue);
        }
        NSImage icon = fileWrapper.icon();
        NSSize imageSize = new NSSize(16,16);
        icon.setSize(imageSize);
        icon.setScalesWhenResized(false);
        imageCell = new NSImageCell(icon);
        imageCell.setImageScaling(NSImageCell.ScaleNone);	// Does not scale
        imageCell.setAlignment(4);
    }

    public void drawInteriorWithFrameInView(NSRect cellFrame, NSView controlView)
    {        
        // Example: with indent 2 the icon starts 20 pixels in and the text 36 pixels in; in a cell
        // 30 wide starting at x 0, the icon is clipped to 10 pixels wide and the text is left out.
        int imageIndent = indentPixels * indent;
        // First draw the image
        int textIndent = imageIndent+imageSize;
        
        // If the indent alone fills the cell, neither the icon nor the text is drawn.
        if (imageIndent >= cellFrame.width())
            return;	// We don't have enough real estate
        
        float imageX = cellFrame.x() + imageIndent;
        float imageWidth = imageSize; 
        // The icon is narrowed so that it does not spill past the cell's right edge.
        if (imageX + imageSize > cellFrame.maxX())
        	imageWidth = cellFrame.maxX() - imageX;
        NSRect drawImageRect = new NSRect(imageX, //x
                cellFrame.y(), //y
                imageWidth, //width
                imageSize); // height

        imageCell.drawInteriorWithFrameInView(drawImageRect, controlView);
        
        // Now draw the text - if there's room
        
        float textX = cellFrame.x() + textIndent;
        // Text is drawn only if its start lies inside the cell; its width is whatever remains
        // after the indent.
        if (textX < cellFrame.maxX()) // If we have room
        {
	        float textWidth = cellFrame.width() - textIndent;
	        NSRect drawTextRect = new NSRect(textX, //x
	                cellFrame.y(), //y
	                textWidth,//width 
	                cellFrame.height()); //height
	        textFieldCell.drawInteriorWithFrameInView(drawTextRect, controlView);
        }
    }
    
    /**
     * set and reset keep the text and icon highlight states in step with each other.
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
