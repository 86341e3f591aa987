/*
 * Draws a centered row of 16x16 copy-indicator images in which one highlighted image, flanked by
 * neighbor images, moves one step each time stepAnimation is allowed to advance. resized works out
 * how many images fit, the left indent and the vertical offset, and paintAnimation draws from
 * those values, so nothing is drawn before the first resize.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class DashboardCopyAnimationPanel extends Composite 
{
	/**
	 * Static, so every panel instance shares and advances the same position.
	 */
	private static int animationPosition = 0;
	public static final int kSpacing = 8;
	public static final int kImageHeight = 16;
	public static final int kImageWidth = 16;
	public static final int kMinimumUpdateInterval = 250;	// Don't allow the animation to update more often than this;
	private Image [] animationImages = new Image[3];
	private long lastUpdateTime = 0L;
	private int yOffset;
	private int numImages;
	private int xIndent;
	public DashboardCopyAnimationPanel(Composite parent, int style)
	{
		super(parent, style);
		addControlListener(new ControlAdapter()
		{
			@Override
			public void controlResized(ControlEvent e)
			{
				resized(e);
			}
		});
		addPaintListener(new PaintListener()
		{
			@Override
			public void paintControl(PaintEvent e)
			{
				paintAnimation(e);
			}
		});
		animationImages[0] = IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kCopyIndicator0);
		animationImages[1] = IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kCopyIndicator1);
		animationImages[2] = IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kCopyIndicator2);
	}

	@Override
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}
	
	public void paintAnimation(PaintEvent e)
	{
        GC gc = e.gc;
        for (int imageNum = 0; imageNum < numImages; imageNum++)
        {
        	int xOffset = xIndent + imageNum * (kImageWidth + kSpacing);
        	Image drawImage;
        	// The image at the position gets image 1, the images on either side get image 2, and
        	// all others get image 0.
        	if (animationPosition == imageNum)
        		drawImage = animationImages[1];
        	else if (imageNum + 1 == animationPosition || imageNum - 1 == animationPosition)
        		drawImage = animationImages[2];
        	else
        		drawImage = animationImages[0];
        	gc.drawImage(drawImage, xOffset, yOffset);
        }
	}

	public void resized(ControlEvent e)
	{
		Point size = getSize();
		
		yOffset = size.y/2 - kImageHeight / 2;
		// For width 200: xSpace is 168, numImages is 168/24 = 7, xUsed is 7*24+16 = 184, and
		// xIndent is 8. The increment then gives 8 images, drawn at x = 8, 32, ..., 176, because
		// the last image needs no spacing after it.
		int xSpace = size.x - kImageWidth;		// Chop off kImageWidth for two indent sections
		xSpace -= kImageWidth;
		numImages = xSpace / (kImageWidth + kSpacing);
		int xUsed = (numImages * (kImageWidth + kSpacing)) + kImageWidth;
		xIndent = (size.x - xUsed) / 2;
        numImages ++;
        
        // Guards the modulo; a width of 0 gives -32/24 = -1, which becomes 0 images after the
        // increment.
        if (numImages > 0)
            animationPosition %= numImages;
	}
	
	public void stepAnimation()
	{
		long now = System.currentTimeMillis();
		// Calls less than 250 ms apart are ignored, which caps the step rate at about four per
		// second however often this is called.
		if (now - lastUpdateTime > kMinimumUpdateInterval)
		{
			animationPosition++;
            if (numImages > 0)
                animationPosition = (animationPosition % numImages);
			redraw();
			lastUpdateTime = now;
		}
	}
}
