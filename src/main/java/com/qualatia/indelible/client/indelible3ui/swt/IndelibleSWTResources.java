/*
 * Loads the program's PNG images from a resources folder on the class path, using two enums that
 * map each identifier to a file name. SWT images go through loadSWTImage, which caches them by
 * file name in a static map, so each file is read once and later calls get the same Image object.
 * AWT images are read again on every call and not cached. A missing or unreadable SWT image ends
 * in an InternalError, while getAWTImage passes the IOException on to its caller.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.swt.widgets.ImageButtonImagePack;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * The program's images, PNG files in the resources folder beside this class.  Each is loaded
 * once, on the UI thread, and kept for the life of the program.
 */
public class IndelibleSWTResources
{
	/**
	 * Relative name, so getResourceAsStream resolves it against this class's package:
	 * resources/logo.png is looked up in this package's resources subfolder.
	 */
	private static final String kResourcesFolder = "resources/";

	public enum ImageIdentifier
	{
		kArrowToOff("arrow_to_off.png"),
		kArrowToOn("arrow_to_on.png"),
		kBurnIcon("burn_icon.png"),
		kCopyIndicator0("copy_indicator_0.png"),
		kCopyIndicator1("copy_indicator_1.png"),
		kCopyIndicator2("copy_indicator_2.png"),
		kDisclosureButtonClosed("disclosure_closed.png"),
		kDisclosureButtonOpen("disclosure_open.png"),
		kIdleIcon("idle_icon.png"),
		kLogo("logo.png"),
		kLogoLarge("logo_large.png"),
		kLogoSmall("logo_small.png"),
		kScheduledIcon("scheduled_icon.png"),
		kSplashScreenImage("splash_screen.png"),
		kStatusBadLarge("status_bad_large.png"),
		kStatusBadSmall("status_bad_small.png"),
		kStatusGoodLarge("status_good_large.png"),
		kStatusGoodSmall("status_good_small.png"),
		kStatusWarningLarge("status_warning_large.png"),
		kStatusWarningSmall("status_warning_small.png"),
		kSyncArrowOff("sync_arrow_off.png"),
		kSyncArrowOn("sync_arrow_on.png");

		private final String fileName;

		ImageIdentifier(String fileName)
		{
			this.fileName = fileName;
		}
	}

	/**
	 * Icons of the image buttons.  A button's selected and disabled looks are made from its icon.
	 */
	public enum ButtonIconIdentifier
	{
		kBackupButton("backup_button.png"),
		kDashboardButton("dashboard_button.png"),
		kDeleteButton("delete_button.png"),
		kDestinationButton("destination_button.png"),
		kDuplicateButton("duplicate_button.png"),
		kHistoryButton("history_button.png"),
		kPauseButton("pause_button.png"),
		kPlusButton("plus_button.png"),
		kRunButton("run_button.png"),
		kSetInfoButton("set_info_button.png"),
		kShowSetButton("show_set_button.png"),
		kStopButton("stop_button.png");

		private final String fileName;

		ButtonIconIdentifier(String fileName)
		{
			this.fileName = fileName;
		}
	}

	/**
	 * Shared by every caller and touched only inside the synchronized loadSWTImage; entries are
	 * never removed or disposed here.
	 */
	private static HashMap<String, Image> loadedImages = new HashMap<String, Image>();

	public static Image getSWTImage(ImageIdentifier imageIdentifier)
	{
		return loadSWTImage(imageIdentifier.fileName);
	}

	public static BufferedImage getAWTImage(ImageIdentifier imageIdentifier) throws IOException
	{
		InputStream imageStream = openResource(imageIdentifier.fileName);
		try
		{
			// ImageIO.read returns null when no reader understands the data; the finally closes
			// the stream on every path.
			return ImageIO.read(imageStream);
		}
		finally
		{
			imageStream.close();
		}
	}

	public static ImageButtonImagePack getImagesForButton(ButtonIconIdentifier iconIdentifier)
	{
		// Only the icon itself is supplied; the two nulls fill the pack's other slots.
		return new ImageButtonImagePack(loadSWTImage(iconIdentifier.fileName), null, null);
	}

	/**
	 * Synchronized so two threads cannot both miss the cache and create two Images for the same
	 * file.
	 */
	private static synchronized Image loadSWTImage(String fileName)
	{
		Image image = loadedImages.get(fileName);
		if (image == null)
		{
			try
			{
				InputStream imageStream = openResource(fileName);
				try
				{
					image = new Image(Display.getDefault(), imageStream);
				}
				finally
				{
					imageStream.close();
				}
			} catch (IOException e)
			{
				// IOException from opening or closing the stream becomes an unchecked
				// InternalError; an SWTException from bad image data is not caught and passes on
				// unchanged.
				throw new InternalError("Could not load image "+fileName);
			}
			// Reached only on success, so a failed load is not cached and the next call tries
			// again.
			loadedImages.put(fileName, image);
		}
		return image;
	}

	private static InputStream openResource(String fileName) throws IOException
	{
		// A null stream means no such resource; it is turned into an IOException that names the
		// full path.
		InputStream imageStream = IndelibleSWTResources.class.getResourceAsStream(kResourcesFolder + fileName);
		if (imageStream == null)
			throw new IOException("Missing image resource "+kResourcesFolder + fileName);
		return imageStream;
	}
}
