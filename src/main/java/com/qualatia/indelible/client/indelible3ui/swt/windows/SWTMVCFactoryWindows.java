/*
 * Supplies the Windows-specific parts of the SWT UI factory: shell icons for files, folders and
 * volumes, modal-dialog detection, the help file location, font sizing and the security manager.
 * Icons come from the Windows shell as AWT images and are redrawn to the requested size when
 * needed. convertToSWT then turns them into SWT image data pixel by pixel, and they end up in an
 * SWT Image whose width and height fields are overwritten by reflection. The constructor opens SWT
 * Display's private modalDialog field once, and isRunningModalDialog reads it later. Uninstalling
 * and relaunching are not supported here and throw.
 */
package com.qualatia.indelible.client.indelible3ui.swt.windows;

import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.indelible3ui.UISecurityManager;
import com.qualatia.indelible.client.databackup.UninstallerModel;
import com.qualatia.indelible.client.indelible3ui.swt.SWTMVCFactory;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;
import com.qualatia.indelible.client.windows.WindowsUISecurityManager;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.ErrorLogMessage;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;

import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import sun.awt.shell.ShellFolder;

public class SWTMVCFactoryWindows extends SWTMVCFactory
{
	/**
	 * One Windows security manager is shared by every factory instance and handed back unchanged
	 * by getSecurityManager.
	 */
	private static UISecurityManager securityManager = new WindowsUISecurityManager();
	/**
	 * Accessible handle on Display's private modalDialog field, set up by the constructor; it
	 * stays null if the lookup failed.
	 */
	private Field displayModalDialogField;

	public Image getDirectoryImage(Display display, int width, int height)
	{
		// Borrows the shell icon of a fixed system folder path to stand for any directory.
		return getImageForFile(display, new File("C:\\WINDOWS"), width, height);
	}

	
	public Image getVolumeImage(Display display, int width, int height)
	{
		// Uses the shell icon of the drive root as the generic volume icon.
		return getImageForFile(display, new File("C:\\"), width, height);
	}
	
	public SWTMVCFactoryWindows()
	{
		// Get the reflection field for interrogating running a modal dialog
    	try
		{
			// A failed lookup is only logged, so construction still succeeds.
			displayModalDialogField = Display.class.getDeclaredField("modalDialog");
			if (displayModalDialogField != null)
			{
				displayModalDialogField.setAccessible(true);
			}
		} catch (Exception e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		
	}
	
    /**
     * Handles only direct (packed RGB) and indexed colour models; any other model yields null. The
     * result keeps the source's width, height and bit depth.
     */
    static ImageData convertToSWT(BufferedImage bufferedImage)
    {
		if (bufferedImage.getColorModel() instanceof DirectColorModel)
		{
			DirectColorModel colorModel = (DirectColorModel) bufferedImage.getColorModel();
			// The SWT palette reuses the AWT channel masks, so pixel values encode colour the same
			// way in both.
			PaletteData palette = new PaletteData(colorModel.getRedMask(), colorModel.getGreenMask(),
					colorModel.getBlueMask());
			ImageData data = new ImageData(bufferedImage.getWidth(), bufferedImage.getHeight(), colorModel.getPixelSize(),
					palette);
			for (int y = 0; y < data.height; y++)
			{
				for (int x = 0; x < data.width; x++)
				{
					// getRGB always returns default ARGB whatever the source masks. For example,
					// 0x80FF4020 splits into red 255, green 64, blue 32 and alpha 128.
					int rgb = bufferedImage.getRGB(x, y);
					int pixel = palette.getPixel(new RGB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, (rgb >> 0) & 0xFF));
					data.setPixel(x, y, pixel);
					// Alpha is copied per pixel only when the source model carries it; otherwise
					// no alpha data is set.
					if (colorModel.hasAlpha())
					{
						data.setAlpha(x, y, (rgb >> 24) & 0xFF);
					}
				}
			}
			return data;
		} else if (bufferedImage.getColorModel() instanceof IndexColorModel)
        {
			IndexColorModel colorModel = (IndexColorModel) bufferedImage.getColorModel();
            int size = colorModel.getMapSize();
            byte [] reds = new byte[size];
            byte [] greens = new byte[size];
            byte [] blues = new byte[size];
            colorModel.getReds(reds);
            colorModel.getGreens(greens);
            colorModel.getBlues(blues);
            RGB [] rgbs = new RGB[size];
            for (int i=0; i<rgbs.length; i++) 
            {
                // Java bytes are signed, so masking with 0xFF turns a stored -1 into 255 before
                // building the RGB.
                rgbs[i] = new RGB (reds[i] & 0xFF, greens[i] & 0xFF, blues[i] & 0xFF);
            }
            PaletteData palette = new PaletteData (rgbs);
            ImageData data = new ImageData (bufferedImage.getWidth(), bufferedImage.getHeight(), colorModel.getPixelSize(), palette);
            // AWT reports -1 when the map has no transparent entry, and SWT also treats -1 as no
            // transparent pixel.
            data.transparentPixel = colorModel.getTransparentPixel ();
            WritableRaster raster = bufferedImage.getRaster();
            int [] pixelArray = new int[1];
            for (int y = 0; y<data.height; y++) {
                for (int x = 0; x<data.width; x++) {
                    // For an indexed image, band 0 of the raster holds the palette index, which is
                    // copied straight into the SWT data.
                    raster.getPixel (x, y, pixelArray);
                    data.setPixel (x, y, pixelArray [0]);
                }
            }
            return data;
        }
		return null;
	}

	/*
	 * Get the icon for a particular file path
	 */
	public Image getImageForFile(Display display, FilePath filePath, ClientFileMetaData metaData, int desiredWidth,
			int desiredHeight)
	{
		// Returns null when the path does not exist on disk; the metadata argument is never
		// consulted.
		File file = new File(filePath.toString());
		if (file != null && file.exists())
		{
			return getImageForFile(display, file, desiredWidth, desiredHeight);
		}
		return null;
	}
		
    /**
     * Returns the shell icon for a file as an SWT image of exactly desiredWidth by desiredHeight.
     * The caller owns the returned image and must dispose it.
     */
    protected Image getImageForFile(Display display, File file, int desiredWidth, int desiredHeight)
    {
        // The Swing system icon is always fetched first so it can serve as the fallback if the
        // shell folder lookup throws FileNotFoundException.
        ImageIcon systemIcon = (ImageIcon) FileSystemView.getFileSystemView().getSystemIcon(file);
        
		java.awt.Image image;
		try
		{
			// Unfortunately, we have to use an internal class to get the icon (unless there's another way?)
			image = ShellFolder.getShellFolder(file).getIcon(true);
		} catch (FileNotFoundException e)
		{
			image = systemIcon.getImage();
		}
		// An icon that is already a BufferedImage of the requested size is converted as is,
		// without redrawing.
		if (image instanceof BufferedImage 
				&& (((BufferedImage)image).getHeight() == desiredHeight) && (((BufferedImage)image).getWidth() == desiredWidth))
		{
			return makeSWTImageFromAWTImage(display, image);
		}
        int width = image.getWidth(null);
        int height = image.getHeight(null);

        // Any other icon is painted into a fresh ARGB buffer, so the conversion always sees a
        // direct colour model with alpha.
        BufferedImage bufferedImage = new BufferedImage(desiredWidth, desiredHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bufferedImage.createGraphics();
        
        if (desiredWidth != width || desiredHeight != height)
        {
        	// Scales the source onto the target. For example, a 32 by 32 icon requested at 16 by
        	// 16 is drawn with factors 0.5 and 0.5.
        	g2d.scale((double)desiredWidth/(double)width, (double)desiredHeight/(double)height);
        }

        g2d.drawImage(image, 0, 0, null);
        g2d.dispose();

        return makeSWTImageFromAWTImage(display, bufferedImage);
    }


	/**
	 * Wraps the converted data in a new SWT Image on the given display, then writes the data's
	 * height and width into the Image's declared fields of those names. The argument must be a
	 * BufferedImage, and both callers pass one. Any reflection failure is logged and rethrown as
	 * InternalError.
	 */
	private Image makeSWTImageFromAWTImage(Display display, java.awt.Image image)
	{
		ImageData swtImageData = SWTMVCFactoryWindows.convertToSWT((BufferedImage) image);
		// Override the Image object's width and height with the image data's values
		
		Image returnImage = new Image(display, swtImageData);
		try
		{
			// getDeclaredField searches only the runtime class itself, so both fields must be
			// declared there and not in a superclass.
			Field heightField = returnImage.getClass().getDeclaredField("height");
			heightField.setAccessible(true);
			Field widthField = returnImage.getClass().getDeclaredField("width");
			widthField.setAccessible(true);
			heightField.set(returnImage, swtImageData.height);
			widthField.set(returnImage, swtImageData.width);
			
			return returnImage;
		} catch (NoSuchFieldException e)
		{
			Logger.getLogger(getClass()).error("Unexpected error fixing image", e);
			throw new InternalError("Could not fix image - NoSuchFieldException");
		} catch (SecurityException e)
		{
			Logger.getLogger(getClass()).error("Unexpected error fixing image", e);
			throw new InternalError("Could not fix image - SecurityException");
		} catch (IllegalArgumentException e)
		{
			Logger.getLogger(getClass()).error("Unexpected error fixing image", e);
			throw new InternalError("Could not fix image - IllegalArgumentException");
		} catch (IllegalAccessException e)
		{
			Logger.getLogger(getClass()).error("Unexpected error fixing image", e);
			throw new InternalError("Could not fix image - IllegalAccessException");
		}
	}

	@Override
	public boolean isRunningModalDialog()
	{
		// Display.getCurrent is null off the UI thread, and then the answer comes from the
		// superclass.
		Display currentDisplay = Display.getCurrent();
		try
		{
			// A non-null value in the reflected field returns true at once. Otherwise, or when
			// reading the field fails, the superclass decides.
			if (currentDisplay != null && displayModalDialogField.get(currentDisplay) != null)
				return true;
		} catch (IllegalArgumentException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		} catch (IllegalAccessException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		return super.isRunningModalDialog();
	}

	/**
	 * Return the file path to the help file
	 */
	public FilePath getHelpFileFilePath()
	{
		// The application folder is looked up from a property key plus the vendor name and app
		// title. When no folder is found, null is returned.
		String appPath = SystemInfo.getSystemInfo().getApplicationPath("com.qualatia.indelible.client.guiAppPath", VendorProperties.getVendorName(), VendorProperties.getAppTitle());
		if (appPath == null)
			return null;
		// TODO - change this to deal with different languages
		return FilePath.getFilePath(appPath+"\\Help\\en\\index.htm");
	}


	/**
	 * Always returns null on Windows
	 */
	public Image getImageForFileSuffix(Display display, String suffix, int width, int height)
	{
		return null;
	}

	public UISecurityManager getSecurityManager()
	{
		return securityManager;
	}

	public UninstallerModel getUninstallerModel()
	{
		// Callers on this platform must not ask for an uninstaller, because the call always
		// throws.
		throw new UnsupportedOperationException();
	}

	public void relaunchApplication()
	{
		// Relaunching is also unsupported here and always throws.
		throw new UnsupportedOperationException();
	}
	
	@Override
	protected int getPointSize(StandardFontSize size)
	{
		// For example, a base size of 10 points becomes 8.
		int basePointSize = super.getPointSize(size);
		// Use a point size two smaller than the standard one on Windows
		return basePointSize - 2;
	}


}
