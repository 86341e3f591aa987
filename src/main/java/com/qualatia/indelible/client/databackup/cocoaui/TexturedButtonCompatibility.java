/*
 * Gives an NSButton a textured look from two bundled PNG images when the version check fails. On
 * major version 10 with minor 3 or higher, the constructor returns at once and leaves the button
 * and the image fields untouched.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.foundation.NSBundle;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.macos.macosx.MacOSXSystemInfo;

public class TexturedButtonCompatibility
{
	private NSButton texturedButton;
	private NSImage image;
	private NSImage alternateImage;
	
	public TexturedButtonCompatibility(NSButton texturedButton)
	{
		this.texturedButton = texturedButton;
		MacOSXSystemInfo macOSXSystemInfo = (MacOSXSystemInfo) SystemInfo.getSystemInfo();
		if ((macOSXSystemInfo.getOsMajorVersion() == 10 && macOSXSystemInfo.getOsMinorVersion() >= 3))
			return;	// Yeah, we can do it this way...
		String imagePNGPath = NSBundle.mainBundle().pathForResource("texturedImage", "png");
		if (imagePNGPath == null)
			throw new IllegalArgumentException("Could not find texturedImage.png in bundle");
		String alternateImagePNGPath = NSBundle.mainBundle().pathForResource("texturedAlternateImage", "png");
		if (alternateImagePNGPath == null)
			throw new IllegalArgumentException("Could not find texturedAlternateImage.png in bundle");
		image = new NSImage(imagePNGPath, false);
		alternateImage = new NSImage(alternateImagePNGPath, false);
		// Both images scale to the size the button's frame has at this moment, and the button is
		// then made borderless so only the images draw.
		image.setScalesWhenResized(true);
		alternateImage.setScalesWhenResized(true);
		image.setSize(this.texturedButton.frame().size());
		alternateImage.setSize(this.texturedButton.frame().size());
		this.texturedButton.setImagePosition(6);
		this.texturedButton.setImage(image);
		this.texturedButton.setAlternateImage(alternateImage);
		this.texturedButton.setBordered(false);
	}
}
