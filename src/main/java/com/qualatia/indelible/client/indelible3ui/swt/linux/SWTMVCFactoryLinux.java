package com.qualatia.indelible.client.indelible3ui.swt.linux;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.indelible3ui.UISecurityManager;
import com.qualatia.indelible.client.databackup.UninstallerModel;
import com.qualatia.indelible.client.indelible3ui.swt.SWTMVCFactory;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePath;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

/**
 * Linux factory: folder, volume and document icons come from the images beside this class, a
 * volume being a folder that is the top of a mounted file system.  Standard font sizes are two
 * points smaller, as GTK draws points larger than the Mac.
 */
public class SWTMVCFactoryLinux extends SWTMVCFactory
{
	/**
	 * One security manager is shared by every instance of this factory.
	 */
	private static UISecurityManager securityManager = new LinuxUISecurityManager();

	public SWTMVCFactoryLinux()
	{
	}

	public Image getDirectoryImage(Display display, int width, int height)
	{
		return loadIcon(display, "folder.png", width, height);
	}

	/**
	 * GTK's file dialog returns files only, so folders (and volumes) are chosen with the folder dialog.
	 */
	public FilePath openFileOrDirectory(String dialogMessage, String filterPath)
	{
		return openDirectory(dialogMessage, filterPath);
	}

	public Image getVolumeImage(Display display, int width, int height)
	{
		return loadIcon(display, "volume.png", width, height);
	}

	/**
	 * Null for a path that doesn't exist.  metaData tells a folder from a file where given.
	 */
	public Image getImageForFile(Display display, FilePath filePath, ClientFileMetaData metaData, int width, int height)
	{
		Path path = Paths.get(filePath.toString());
		if (!Files.exists(path))
			return null;
		boolean isDirectory;
		if (metaData != null)
			isDirectory = metaData.getFileType() == ClientFileMetaData.kDirectoryType;
		else
			isDirectory = Files.isDirectory(path);
		if (!isDirectory)
			return loadIcon(display, "document.png", width, height);
		if (isMountPoint(path))
			return getVolumeImage(display, width, height);
		return getDirectoryImage(display, width, height);
	}

	/**
	 * The root, or a folder on another file system than its parent
	 */
	private boolean isMountPoint(Path path)
	{
		Path parent = path.toAbsolutePath().getParent();
		if (parent == null)
			return true;
		try
		{
			return !Files.getFileStore(path).equals(Files.getFileStore(parent));
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			return false;
		}
	}

	private Image loadIcon(Display display, String iconName, int width, int height)
	{
		InputStream iconStream = SWTMVCFactoryLinux.class.getResourceAsStream(iconName);
		if (iconStream == null)
			throw new InternalError("Missing icon "+iconName);
		try
		{
			ImageData iconData = new ImageData(iconStream);
			if (iconData.width != width || iconData.height != height)
				iconData = iconData.scaledTo(width, height);
			return new Image(display, iconData);
		}
		finally
		{
			try
			{
				iconStream.close();
			} catch (IOException e)
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			}
		}
	}

	/**
	 * Help/en/index.htm in the installed program's folder (preference
	 * com.qualatia.indelible.client.guiAppPath); null when that isn't set.
	 */
	public FilePath getHelpFileFilePath()
	{
		FilePath appPath = getApplicationPath();
		if (appPath == null)
			return null;
		return appPath.getChild("Help").getChild("en").getChild("index.htm");
	}

	public UISecurityManager getSecurityManager()
	{
		return securityManager;
	}

	/**
	 * Nothing is installed outside the program's folder here: uninstalling stops the executor.
	 */
	public UninstallerModel getUninstallerModel()
	{
		return new UninstallerModel(getExecutorControl(), this)
		{
			@Override
			public void uninstall()
			{
				try
				{
					shutdownExecutor();
				} catch (RemoteException e)
				{
					Logger.getLogger(SWTMVCFactoryLinux.class).error(new ErrorLogMessage("Caught exception"), e);
				}
				setProgressText(__("Uninstall complete"));
				setProgressNumber(100);
			}
		};
	}

	@Override
	protected int getPointSize(StandardFontSize size)
	{
		return super.getPointSize(size) - 2;
	}
}
