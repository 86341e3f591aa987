package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSView;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.macos.macosx.MacOSXSystemInfo;

/**
 * Helper class that will hide and show views appropriately for the running Mac OS X version
 */
public class ViewHider
{
    private NSView view;
    private NSView parentView;
    private boolean hidden;
    
    public ViewHider(NSView control)
    {
        view = control;
        // The parent is captured once, so the view must already sit in a superview. Re-showing
        // adds it back to that parent.
        parentView = control.superview();
        hidden = false;
    }
    
    public void setHidden(boolean hide)
    {
        // A repeated request for the current state is ignored. This keeps the view from being
        // added to its parent twice.
        if (hide == hidden)
            return;
        hidden = hide;
        MacOSXSystemInfo macOSXSystemInfo = (MacOSXSystemInfo) SystemInfo.getSystemInfo();
        // On 10.3 or later the view is hidden in place. Otherwise it is detached and re-attached.
        if ((macOSXSystemInfo.getOsMajorVersion() == 10 && macOSXSystemInfo.getOsMinorVersion() >= 3))
        {
            // Yup, we can simply hide
            view.setHidden(hidden);
        }
        else
        {
            if (hidden)
            {
                view.removeFromSuperview();
            }
            else
            {
                parentView.addSubview(view);
            }
        }
    }

    /**
     * @return the hidden
     */
    public boolean isHidden()
    {
        return hidden;
    }
}
