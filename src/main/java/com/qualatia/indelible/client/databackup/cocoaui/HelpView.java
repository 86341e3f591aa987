/*
 * Loads a bundled PDF manual into a help window, and loads the window's nib only when it is first
 * needed.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSBundle;
import com.qualatia.indelible.client.VendorProperties;

public class HelpView {
    public NSWindow helpWindow;
    public PDFImageView pdfImageView;
    
    public void awakeFromNib()
    {
        // Looks up Manual.pdf in the main bundle and titles the window from vendor properties.
        String manPath = NSBundle.mainBundle().pathForResource("Manual", "pdf");
        pdfImageView.loadFromPath(manPath);
        helpWindow.setTitle(VendorProperties.getAppTitle()+" Help");
    }
    
    public void showWindow(boolean show)
    {
        // The window outlet stays null until the nib is loaded with this object as its owner.
        if (helpWindow == null)
        	loadNib();
		if (show)
			helpWindow.orderFront(this);
		else
			helpWindow.orderOut(this);

    }
    
    public void loadNib()
    {
    	NSApplication.loadNibNamed("HelpViewer.nib", this);
    }
}
