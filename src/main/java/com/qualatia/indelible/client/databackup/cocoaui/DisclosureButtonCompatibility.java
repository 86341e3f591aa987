/*
 * Gives a disclosure button its open and closed images from the bundle unless the OS reports major
 * version 10 with minor version 3 or later. In that case the constructor returns at once and
 * leaves the button as it is. Otherwise the button becomes a borderless toggle showing the closed
 * image, with the open image as its alternate.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.foundation.NSBundle;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.macos.macosx.MacOSXSystemInfo;

public class DisclosureButtonCompatibility {

	private NSButton disclosureButton;
	private NSImage openImage;
	private NSImage closedImage;

	public DisclosureButtonCompatibility(NSButton disclosureButton)
	{
		this.disclosureButton = disclosureButton;
		// Assumes the platform SystemInfo is the Mac OS X one; any other type throws
		// ClassCastException here.
		MacOSXSystemInfo macOSXSystemInfo = (MacOSXSystemInfo) SystemInfo.getSystemInfo();
		// For example, 10.4 returns early and 10.2 goes on; a major version other than 10 also
		// goes on to the image setup.
		if (macOSXSystemInfo.getOsMajorVersion() == 10 && macOSXSystemInfo.getOsMinorVersion() >= 3)
		{
			// Mac OS X 10.3 or later, we don't need to do any compatibility stuff
			return;
		}
		String openPNGPath = NSBundle.mainBundle().pathForResource("disclosureButtonOpen", "png");
		// Both resources are found before the button is touched, so a missing image throws
		// IllegalArgumentException from the constructor with the button still unchanged.
		if (openPNGPath == null)
			throw new IllegalArgumentException("Could not find disclosureButtonOpen.png in bundle");
		String closedPNGPath = NSBundle.mainBundle().pathForResource("disclosureButtonClosed", "png");
		if (closedPNGPath == null)
			throw new IllegalArgumentException("Could not find disclosureButtonClosed.png in bundle");
		openImage = new NSImage(openPNGPath, false);
		closedImage = new NSImage(closedPNGPath, false);
		
		this.disclosureButton.setButtonType(2);	// toggle button
		this.disclosureButton.setBordered(false);
		// On a toggle button the alternate image shows in the on state, so the open image appears
		// while the button is on.
		this.disclosureButton.setAlternateImage(openImage);
		this.disclosureButton.setImage(closedImage);
	}

}
