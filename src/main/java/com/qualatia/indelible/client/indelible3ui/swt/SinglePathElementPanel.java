/*
 * A single-row panel that shows one path element as a 16-pixel icon followed by its name.
 * setDisplayInfo replaces the icon, disposing the previous image, and shifts the icon right by the
 * given indent. It lays the panel out again only when the indent changes.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.swt.widgets.SingleRowComposite;
import com.qualatia.util.ClientFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

class SinglePathElementPanel extends SingleRowComposite {

    private FormData volumeNameLabelFD;
    private Label volumeImageLabel;
    private Label volumeNameLabel;
    private FormData volumeImageLabelFD;
    /**
     * Passed to DirectoryVolumeView.getImageForFile, so a change takes effect at the next
     * setDisplayInfo call, not on the icon already shown.
     */
    private boolean showMissingMarkers = true;

    public SinglePathElementPanel(Composite parent, int style) {
        super(parent, style);
        setLayout(new FormLayout());
        
        volumeImageLabel = new Label(this, SWT.NONE);
        volumeImageLabelFD = new FormData(16, 16);
        volumeImageLabelFD.top = new FormAttachment(0);
        volumeImageLabel.setLayoutData(volumeImageLabelFD);
        
        volumeNameLabel = new Label(this, SWT.NONE);
        volumeNameLabelFD = new FormData();
        volumeNameLabelFD.top = new FormAttachment(0);
        volumeNameLabelFD.left = new FormAttachment(volumeImageLabel, 0, SWT.RIGHT);
        volumeNameLabel.setLayoutData(volumeNameLabelFD);
        
    }

    public void setDisplayInfo(ClientFile displayFile, String displayName, int indent)
    {
        Image elementImage = DirectoryVolumeView.getImageForFile(getDisplay(), displayFile, 16, showMissingMarkers);
        Image oldImage = volumeImageLabel.getImage();
        // Each call gets a new image from getImageForFile, so the previous one is disposed before
        // it is replaced to avoid leaking OS image handles.
        if (oldImage != null)
            oldImage.dispose();
        volumeImageLabel.setImage(elementImage);
        volumeNameLabel.setText(displayName);
        // The left attachment starts null, so the first call always attaches it. Later calls
        // re-attach and lay out only when the offset differs; for example, indent 16 twice skips
        // the layout on the second call.
        if (volumeImageLabelFD.left == null || volumeImageLabelFD.left.offset != indent)
        {
            volumeImageLabelFD.left = new FormAttachment(this, indent);
            layout();
        }
    }
    @Override
    public int getMinimumHeight() {
        // Reports no minimum height of its own.
        return 0;
    }

    public void setShowMissingMarkers(boolean showMissingMarkers) {
        this.showMissingMarkers = showMissingMarkers;
    }

}
