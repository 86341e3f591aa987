package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.foundation.NSBundle;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.macos.macosx.MacOSXSystemInfo;

/* BevelDisclosureButtonWrapper sets up an NSButton to function as a
 * disclosure button.  On Mac OS X 10.3 and later it uses the native button
 * style; otherwise it uses bundled closed/open images.
 */

public class BevelDisclosureButtonWrapper {

	/**
	 * True when the native disclosure style is used instead of the bundled images.
	 */
	private boolean nativeDisclosureButton;
	
	public BevelDisclosureButtonWrapper(NSButton buttonToWrap)
	{
		// Determine whether the disclosure button feature is available
		MacOSXSystemInfo macOSXSystemInfo;
		macOSXSystemInfo = (MacOSXSystemInfo) SystemInfo.getSystemInfo();
		// Only major version 10 with minor 3 or later uses the native style; any other major
		// version falls back to the images.
		if (macOSXSystemInfo.getOsMajorVersion() == 10 && macOSXSystemInfo.getOsMinorVersion() >= 3)
			nativeDisclosureButton = true;
		else
			nativeDisclosureButton = false;


		if (nativeDisclosureButton)
		{
			buttonToWrap.setBezelStyle(14);
			buttonToWrap.setButtonType(6);
			buttonToWrap.setState(1);

		}
		else
		{
			// The closed image is the normal image and the open image is the alternate. Both load
			// from the main bundle.
			String closedImagePath = NSBundle.mainBundle().pathForResource("BevelDiscloseButtonClosedImage", "png");
			NSImage closedImage = new NSImage(closedImagePath, false);
			String openImagePath = NSBundle.mainBundle().pathForResource("BevelDiscloseButtonOpenImage", "png");
			NSImage openImage= new NSImage(openImagePath, false);

			buttonToWrap.setImage(closedImage);
			buttonToWrap.setAlternateImage(openImage);
			// Without a border, only the image is drawn.
			buttonToWrap.setBordered(false);
		}
	}
	

}
