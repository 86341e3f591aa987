/*
 * Loads a nib providing a view and a text view, lets callers fill the volume list text and hands
 * back the view. loadNib skips loading once volumeList is connected, so repeated calls load the
 * nib once.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSTextView;
import com.apple.cocoa.application.NSView;

public class RestoreMultiVolumeOpenPanel
{
    public NSTextView volumeList;
    public NSView view;
    
    public void loadNib()
    {
        if (volumeList == null)
        {
            NSApplication.loadNibNamed("RestoreMultiVolumeOpenPanel.nib", this);
        }
    }
    
    public void setVolumeListText(String newText)
    {
        volumeList.setString(newText);
    }
    
    public NSView getView()
    {
        return view;
    }
}
