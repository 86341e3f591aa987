/*
 * Shows a white welcome panel for the destinations detail area. It has a 64 pixel top band with a
 * large "Destinations" heading, then a 16 pixel separator band, then read-only wrapping text
 * telling the user how to pick or add a destination. A resize listener rebuilds the background
 * whenever the panel changes size, using the splash screen image stretched to the panel's current
 * size.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.GraphicsUtils;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class DestinationsWelcomeView extends Composite
{
	private Text getStartedText;
	/**
	 * Create the composite.
	 */
	public DestinationsWelcomeView(Composite parent, int style) {
		super(parent, style);
		// Every resize, including the first size set by the parent's layout, regenerates the
		// background through setBGImage.
		addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) 
			{
				setBGImage();
			}
		});
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		setLayout(new FormLayout());
		
		Composite topComposite = new Composite(this, SWT.NONE);
		topComposite.setBackground(SWTMVCFactory.kTopPanelBackgroundColor);
		topComposite.setLayout(new FormLayout());
		FormData fd_topComposite = new FormData();
		// Fixed 64 pixel height across the full width; with no top attachment it sits at the top
		// edge.
		fd_topComposite.height = 64;
		fd_topComposite.left = new FormAttachment(0);
		fd_topComposite.right = new FormAttachment(100);
		topComposite.setLayoutData(fd_topComposite);
		
		Label lblNewLabel = new Label(topComposite, SWT.NONE);
		FormData fd_lblNewLabel = new FormData();
		fd_lblNewLabel.right = new FormAttachment(100);
		fd_lblNewLabel.top = new FormAttachment(0, 10);
		fd_lblNewLabel.left = new FormAttachment(0, 10);
		lblNewLabel.setLayoutData(fd_lblNewLabel);
		lblNewLabel.setText(Internationalization.__("Destinations"));
		lblNewLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kHugeSize32Pt, SWT.NONE));
		
		Composite separatorComposite = new Composite(this, SWT.NONE);
		separatorComposite.setBackground(IndelibleTabFolder.kIndelibleTabFolderBGColor);
		FormData fd_separatorComposite = new FormData();
		fd_separatorComposite.top = new FormAttachment(topComposite);
		fd_separatorComposite.left = new FormAttachment(0);
		fd_separatorComposite.right = new FormAttachment(100);
		fd_separatorComposite.height = 16;
		separatorComposite.setLayoutData(fd_separatorComposite);
		
		// READ_ONLY keeps the user from editing, and WRAP breaks lines within the width between
		// the 10 pixel side margins.
		getStartedText = new Text(this, SWT.READ_ONLY | SWT.WRAP);
		FormData fd_getStartedText = new FormData();
		fd_getStartedText.right = new FormAttachment(100, -10);
		fd_getStartedText.left = new FormAttachment(0, 10);
		fd_getStartedText.top = new FormAttachment(separatorComposite, 16);
		getStartedText.setLayoutData(fd_getStartedText);
		getStartedText.setText(Internationalization.__("Select a destination from the list on the left to restore from, compare with, or manage the destination\nTo restore from a destination that is not in the list, click the + button in the bottom bar and add the destination folder or volume."));
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Each call creates a new stretched image, so the previous background image is disposed before
	 * the swap to free its native resources. The source image from IndelibleSWTResources is left
	 * alone.
	 */
	protected void setBGImage()
	{
		Image bgImage = IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kSplashScreenImage);
		Point size = getSize();
		// Skips empty sizes, such as 0 by 0 before the panel is laid out; the previous background
		// then stays in place.
		if (size.x > 0 && size.y > 0)
		{
			Image stretchedImage = GraphicsUtils
					.stretchBackground(getDisplay(), bgImage, size, getBackground());
			// Read before setBackgroundImage, because afterwards getBackgroundImage would return
			// the new image and the old one could no longer be disposed.
			Image oldBGImage = getBackgroundImage();
			if (oldBGImage != null)
				oldBGImage.dispose();
			setBackgroundImage(stretchedImage);
		}
	}

}
