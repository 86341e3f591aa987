/*
 * Paints a composite's background as a rounded rectangle with a vertical grey gradient, a
 * translucent dark inner edge and, optionally, an idle icon in its top left corner. The picture is
 * drawn with Java2D into an ARGB BufferedImage, converted to SWT ImageData and set as the
 * control's background image. It is first built during a paint, rebuilt on each later resize, and
 * drawn at the origin by the paint listener. Subclasses place their own child widgets over this
 * background.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.swt.widgets.GraphicsUtils;
import com.qualatia.util.logging.ErrorLogMessage;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class MiniStatusDisplayBackground extends Composite 
{
	protected Color startColor, endColor, dropShadowColor;
	/**
	 * AWT colours used by createBGImageJava2D; the SWT Color fields above hold the same RGB
	 * values.
	 */
	java.awt.Color startColorAWT = new java.awt.Color(175, 175, 180);
	java.awt.Color endColorAWT = new java.awt.Color(235, 235, 240);
	java.awt.Color dropShadowColorAWT = new java.awt.Color(90, 90, 90);
	/**
	 * When true, the idle icon is drawn into the background image. Both shown subclasses pass
	 * true.
	 */
	protected boolean showIdleBackground;
	protected Image bgImage;
    
	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public MiniStatusDisplayBackground(Composite parent, int style, boolean showIdleBackground) 
	{
		// SWT.NO_BACKGROUND stops SWT from filling the area first, leaving the painting to the
		// paint listener.
		super(parent, style | SWT.NO_BACKGROUND);
		startColor = new Color(getDisplay(), 175, 175, 180);
		endColor = new Color(getDisplay(), 235, 235, 240);
		dropShadowColor = new Color(getDisplay(), 90, 90, 90);
		this.showIdleBackground = showIdleBackground;

		setBackgroundMode(SWT.INHERIT_DEFAULT); 
		addControlListener(new ControlListener()
		{

			@Override
			public void controlMoved(ControlEvent e) 
			{
			}

			@Override
			public void controlResized(ControlEvent e) 
			{
				// Only an image that already exists is rebuilt on resize, so the first build
				// happens in the paint listener.
				if (bgImage != null)
				{
					createBGImageJava2D();
				}
			}
			
		});
		this.addPaintListener(new PaintListener(){

			@Override
			public void paintControl(PaintEvent e) 
			{
				// On the first paint without an image, this thread pauses for one second, then
				// builds the image.
				if (bgImage == null)
				{
					try 
					{
						Thread.sleep(1000);
					} catch (InterruptedException e1) 
					{
						Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e1);
					}
					createBGImageJava2D();
				}
				paintBackground(e.gc);
			}

		});
	}
	
	public void createBGImageJava2D()
	{
		// The image takes the control's current width and height, so each rebuild matches the new
		// size.
		Rectangle area = getBounds();
		BufferedImage workImage;
		workImage = new BufferedImage(area.width, area.height,  BufferedImage.TYPE_INT_ARGB);
		
		Graphics2D gc = workImage.createGraphics();
		gc.setColor(new java.awt.Color(0, 0, 0, 0));
		gc.fillRect(0, 0, area.width, area.height);
		RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		gc.addRenderingHints(rh);
		
		// The gradient runs from (175,175,180) at y=0 to (235,235,240) at y=height.
		GradientPaint fillGradient = new GradientPaint(0, 0, startColorAWT, 0, area.height, endColorAWT);
		gc.setPaint(fillGradient);


		float circleRadius = 10;
		// The shape is inset 3 px on each side with 10 px corner arcs. For 300x80 bounds this
		// gives a 294x74 shape at (3,3).
		RoundRectangle2D roundedRectanglePath = new RoundRectangle2D.Float(3, 3, area.width - 6, area.height - 6, circleRadius, circleRadius);
		gc.fill(roundedRectanglePath);

		if (showIdleBackground)
		{
			BufferedImage idleIconImage;
			try 
			{
				idleIconImage = IndelibleSWTResources.getAWTImage(IndelibleSWTResources.ImageIdentifier.kIdleIcon);
				// Clipping to the rounded shape keeps the icon's corners inside it.
				gc.setClip(roundedRectanglePath);
				gc.drawImage(idleIconImage, 2, 2, null);
			} catch (IOException e) 
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			}
		}
		
		gc.setColor(dropShadowColorAWT);
		gc.setPaint(null);
		// SRC_ATOP at 35% only paints over pixels that are already drawn. The 4 px stroke
		// therefore darkens the inner edge of the shape and leaves the transparent outside clear.
		gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 35/100f));

		gc.setStroke(new BasicStroke(4));
		gc.draw(roundedRectanglePath);
		ImageData data = GraphicsUtils.convertToSWT(workImage);
		// The new image is installed before the old one is disposed, so the control never holds a
		// disposed image.
		Image oldImage = bgImage;
		bgImage = new Image(getDisplay(), data);
		setBackgroundImage(bgImage);
		// The image for the previous size is no longer shown.
		if (oldImage != null)
			oldImage.dispose();
	}
	
	public void paintBackground(GC gc)
	{
		if (bgImage != null)
		{
			gc.drawImage(bgImage, 0, 0);
		}
	
	}

}
