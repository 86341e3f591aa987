/*
 * Shows a 72×32 badge with a backup source icon on the left, a destination icon on the right, and
 * an arrow between them. setSource and setDestination resolve their images through the shared
 * SWTMVCFactory, falling back to a missing-volume or missing-directory image. setSync and
 * setSelected choose which of four arrow images is used. Every setter ends with redraw(), and
 * paintControl draws from the cached fields.
 */
package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import com.qualatia.indelible.client.indelible3ui.swt.IndelibleSWTResources;
import com.qualatia.indelible.client.indelible3ui.swt.IndelibleSWTResources.ImageIdentifier;
import com.qualatia.indelible.client.indelible3ui.swt.SWTMVCFactory;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.OSType;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class SourceDestinationIcon extends Canvas implements PaintListener
{
	/**
	 * Fixed size reported by both computeSize overloads, so layouts always give this widget 72×32.
	 */
	public static final int kWidth = 72;
	public static final int kHeight = 32;
	/**
	 * A null image is left blank when painting, and the arrow appears only when both images are
	 * set.
	 */
	private Image sourceImage, destinationImage;
	private boolean sync = false, selected = false;
	
	/**
	 * Loaded once per class and shared by all instances, so they are never disposed here.
	 */
	private static final Image arrowToOn = IndelibleSWTResources.getSWTImage(ImageIdentifier.kArrowToOn),
								arrowToOff = IndelibleSWTResources.getSWTImage(ImageIdentifier.kArrowToOff),
								syncArrowOn = IndelibleSWTResources.getSWTImage(ImageIdentifier.kSyncArrowOn),
								syncArrowOff = IndelibleSWTResources.getSWTImage(ImageIdentifier.kSyncArrowOff);
	public SourceDestinationIcon(Composite parentComposite, int style)
	{
		super(parentComposite, style);
		addPaintListener(this);
	}
	
	/**
	 * Returns the first non-null display from getDisplay(). Each SWTException uses up one of three
	 * attempts, and after the third failure it returns null.
	 */
	private Display getOurDisplay()
	{
		int retry = 3;
		Display display = null;
		while (retry > 0)
		{
	
			try
			{
				display = getDisplay();
				if (display != null)
					return display;
			}
			catch (SWTException e)
			{
				System.out.println("Could not get Display: retry="+retry);
				retry--;;
			}
		}
		return display;
	}
	/**
	 * Only a ClientFile source gets an icon; null or any other type leaves the left slot empty.
	 */
	public void setSource(Object source) throws IOException
	{
		sourceImage = null;
		if (source != null)
		{
			if (source instanceof ClientFile)
			{
				Display display = null;
				SWTMVCFactory swtmvcFactory = (SWTMVCFactory) SWTMVCFactory.getMVCFactory();
				display = getOurDisplay();
				if (display != null)
					sourceImage = swtmvcFactory.getImageForFile(display, (ClientFile)source, 32, 32);
				if (sourceImage == null)
				{
					FilePath path = ((ClientFile) source).getFilePath();
					// A parent of "/Volumes", or on Windows a single-component absolute path such
					// as a drive root, counts as a missing volume. Anything else counts as a
					// missing directory.
					if (path.getParent().toString().equals("/Volumes") || (SystemInfo.getSystemInfo().getOSType() == OSType.kWindows && path.getNumComponents() == 1 && path.isAbsolute()))
						sourceImage = swtmvcFactory.getMissingVolumeImage(display, 32, 32);
					else
						sourceImage = swtmvcFactory.getMissingDirectoryImage(display, 32, 32);
				}
			}
		}
		redraw();
	}

	public void setDestination(BackupDest dest)
	{
		destinationImage = null;
		if (dest != null)
		{
			Display display = null;
			SWTMVCFactory swtmvcFactory = (SWTMVCFactory) SWTMVCFactory.getMVCFactory();
			display = getOurDisplay();
			if (display != null)
				destinationImage = swtmvcFactory.getIconForDestination(display, dest, 32, 32);
			if (destinationImage == null)
			{
				// With no source paths there is nothing to classify, so the destination slot stays
				// empty after the repaint.
				if (dest.getSrcPathList().length == 0)
				{
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Got a zero length list from Destination Source"));
					redraw();
					return;
				}
				FilePath path = dest.getSrcPathList()[0];
				if (path.getParent().toString().equals("/Volumes") || (SystemInfo.getSystemInfo().getOSType() == OSType.kWindows && path.getNumComponents() == 1 && path.isAbsolute()))
					destinationImage = swtmvcFactory.getMissingVolumeImage(display, 32, 32);
				else
					destinationImage = swtmvcFactory.getMissingDirectoryImage(display, 32, 32);
			}
		}
		redraw();
	}
	
	
	/**
	 * The source is drawn at x=0 and the destination at width−32, both at the top edge.
	 */
	public void paintControl(PaintEvent e)
	{
		GC gc = e.gc;
		if (sourceImage != null)
			gc.drawImage(sourceImage, 0, 0);
		if (destinationImage != null)
			gc.drawImage(destinationImage, getSize().x - 32, 0);
		if (sourceImage != null && destinationImage != null)
		{
			Image drawImage;
			if (sync)
			{
				drawImage = selected ? syncArrowOn : syncArrowOff;
			}
			else
			{
				drawImage = selected ? arrowToOn : arrowToOff;
			}
				
			// Centres the arrow: with a width of 72 and a 24-pixel arrow, drawX = (72−24)/2 = 24.
			int drawX = (getSize().x - drawImage.getBounds().width)/2;
			int drawY = (getSize().y - drawImage.getBounds().height)/2;
			gc.drawImage(drawImage, drawX, drawY);
		}
	}
	
	public void setSync(boolean sync)
	{
		this.sync = sync;
		redraw();
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
		redraw();
	}
	
	/**
	 * The size hints are ignored.
	 */
	@Override
	public Point computeSize(int wHint, int hHint)
	{
		return new Point(kWidth, kHeight);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		return new Point(kWidth, kHeight);
	}
 }
