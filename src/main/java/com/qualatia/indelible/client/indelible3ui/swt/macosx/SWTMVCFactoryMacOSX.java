/*
 * Supplies the macOS Cocoa versions of the SWT UI factory's services: file, folder and volume
 * icons, paths to resources in the app bundle, the app's executable path and relaunch, file-kind
 * text, text measuring, and macOS subclasses of dialogs, views and models. Where SWT's Cocoa
 * wrappers lack a method, the code reaches private SWT fields by reflection or sends Objective-C
 * messages directly through OS.objc_msgSend. The constructor sets up the shared state that later
 * methods read: the Display modalDialog field, the Cocoa menu enhancer and a registered selector.
 * Per-path icon data is kept in an LRU cache so repeated lookups skip Cocoa.
 */
package com.qualatia.indelible.client.indelible3ui.swt.macosx;

import com.qualatia.indelible.client.IndelibleUnicastRemoteObject;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.indelible3ui.MainViewModel;
import com.qualatia.indelible.client.indelible3ui.RuleBuilderModel;
import com.qualatia.indelible.client.indelible3ui.RuleBuilderViewIF;
import com.qualatia.indelible.client.indelible3ui.UISecurityManager;
import com.qualatia.indelible.client.databackup.UninstallerModel;
import com.qualatia.indelible.client.indelible3ui.macosx.MacOSXRuleBuilderModel;
import com.qualatia.indelible.client.indelible3ui.swt.MultipleDVSelectorView;
import com.qualatia.indelible.client.indelible3ui.swt.OperationSetInfoList;
import com.qualatia.indelible.client.indelible3ui.swt.OperationSetInfoListMember;
import com.qualatia.indelible.client.indelible3ui.swt.RuleBuilderDialog;
import com.qualatia.indelible.client.indelible3ui.swt.SWTMVCFactory;
import com.qualatia.indelible.client.indelible3ui.swt.util.CocoaUIEnhancer;
import com.qualatia.indelible.client.indelible3ui.swt.util.CocoaUtil;
import com.qualatia.indelible.client.Internationalization;
import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePath;
import com.qualatia.util.OSType;
import com.qualatia.util.ProcessorType;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.macos.macosx.MacOSXSystemInfo;
import com.qualatia.util.objectcache.LRUQueue;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.cocoa.NSAttributedString;
import org.eclipse.swt.internal.cocoa.NSBundle;
import org.eclipse.swt.internal.cocoa.NSDictionary;
import org.eclipse.swt.internal.cocoa.NSImage;
import org.eclipse.swt.internal.cocoa.NSString;
import org.eclipse.swt.internal.cocoa.NSWindow;
import org.eclipse.swt.internal.cocoa.NSWorkspace;
import org.eclipse.swt.internal.cocoa.OS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MacOSXDirectoryFileDialog;
import org.eclipse.swt.widgets.Shell;
import org.newsclub.net.unix.rmi.AFUNIXNaming;

public class SWTMVCFactoryMacOSX extends SWTMVCFactory
{
	/**
	 * Display's private modalDialog field, made accessible once in the constructor and read on
	 * each isRunningModalDialog call.
	 */
	private Field displayModalDialogField;
	/**
	 * Hooks the Cocoa application menu; enableMenuBar toggles its About, Preferences, Uninstall
	 * and Check for Updates items.
	 */
	private CocoaUIEnhancer cocoaUIEnhancer;
	/**
	 * Selector handle registered once here and reused by getPathFromBundle for every bundle
	 * resource lookup.
	 */
	private long sel_pathForResourceOfTypeInDirectory;
	
	public SWTMVCFactoryMacOSX()
	{
		// Any reflection or Cocoa failure here is only logged, so construction goes on with
		// whichever fields were set before the failure.
		try
		{
			// The field is private in SWT, so setAccessible is needed before get can read it.
			displayModalDialogField = Display.class.getDeclaredField("modalDialog");
			if (displayModalDialogField != null)
				displayModalDialogField.setAccessible(true);
			cocoaUIEnhancer = new CocoaUIEnhancer();
			cocoaUIEnhancer.earlyStartup();
			sel_pathForResourceOfTypeInDirectory = CocoaUtil.registerName("pathForResource:ofType:inDirectory:");
		} catch (Exception e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		String ourID = "Indelible-"+ManagementFactory.getRuntimeMXBean().getName();
		boolean useAFUnix = SystemInfo.getSystemInfo().getOSType() == OSType.kMacOSX && SystemInfo.getSystemInfo().getProcessorType() != ProcessorType.kPowerPC;
		useAFUnix = useAFUnix || SystemInfo.getSystemInfo().getOSType() == OSType.kLinux;
		useAFUnix = false;
		if (useAFUnix)
		{
			File clientSocketsDir = new File(SystemInfo.getSystemInfo().getTemporaryDirectory(), ourID);
			if (!clientSocketsDir.exists())
				clientSocketsDir.mkdirs();
			try
			{
				AFUNIXNaming naming = AFUNIXNaming.getInstance(clientSocketsDir);
				naming.createRegistry();
				IndelibleUnicastRemoteObject.setDefaultCSF(naming.getSocketFactory());
				IndelibleUnicastRemoteObject.setDefaultSSF(naming.getSocketFactory());
			} catch (RemoteException e)
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				throw new InternalError("Could not set up default socket factories");
			}
		}
	}

	/**
	 * The same flag goes to all four application-menu items, so they are always enabled or
	 * disabled together.
	 */
	public void enableMenuBar(boolean enable)
	{
		cocoaUIEnhancer.enableAbout(enable);
		cocoaUIEnhancer.enablePreferences(enable);
		cocoaUIEnhancer.enableUninstall(enable);
		cocoaUIEnhancer.enableCheckForUpdates(enable);
	}

	@Override
	public void setMainViewModel(MainViewModel newMVM)
	{
		// The superclass call comes first because it sets mainView, whose shell is read below.
		super.setMainViewModel(newMVM);
		try
		{
			// SWT's Shell keeps its NSWindow in a private field named window, reached here by
			// reflection.
			Field windowField = Shell.class.getDeclaredField("window");
			windowField.setAccessible(true);
			NSWindow window = (NSWindow) windowField.get(mainView.getShell());
			OS.objc_msgSend(window.id, OS.sel_registerName("setMovableByWindowBackground:"), false);	// Only the border should move the window, and that can't be enabled alone

		} catch (SecurityException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		} catch (NoSuchFieldException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		} catch (IllegalArgumentException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		} catch (IllegalAccessException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		
	}

	@Override
	public boolean isRunningModalDialog()
	{
		// getCurrent gives null off the UI thread, and the code then falls through to the
		// superclass answer.
		Display currentDisplay = Display.getCurrent();
		try
		{
			// A non-null modalDialog means SWT is showing a modal dialog; otherwise the superclass
			// decides.
			if (currentDisplay != null && (displayModalDialogField.get(currentDisplay)) != null)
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
	 * Cache of icon pixel data keyed only by path, constructed with 100. ImageData is a plain Java
	 * object, so evicted entries hold no native resource. The key ignores width and height, so a
	 * later call for the same path with another size gets the earlier data.
	 */
	LRUQueue<FilePath, ImageData>imageForFileCache = new LRUQueue<FilePath, ImageData>(100);

	public Image getImageForFile(Display display, FilePath path, ClientFileMetaData metaData, int width, int height)
	{
		Image returnImage = null;
		// A cache hit skips all Cocoa work; the cached data is still turned into a new Image on
		// each call, which the caller must dispose.
		ImageData imageData = imageForFileCache.get(path);
		if (imageData == null)
		{
			NSImage fileImage = null;

			File checkFile = new File(path.toString());
			// An existing file gets its own icon. Otherwise the icon comes from the metadata:
			// directories get the generic folder type, everything else the icon for its suffix.
			if (checkFile.exists())
			{
				fileImage = NSWorkspace.sharedWorkspace().iconForFile(NSString.stringWith(path.toString()));
			}
			else
			{
				if (metaData != null && metaData.isDirectory())
				{
					fileImage = iconForFileType("public.folder");
				}
				else
					fileImage = iconForFileType(path.getSuffix());
			}

			if (fileImage != null)
			{
				NSSizeWrapper size = new NSSizeWrapper();
				size.setWidth(width);
				size.setHeight(height);
				fileImage.setSize(size.getNSSize());

				fileImage.retain();	// dispose releases the icon, which the workspace only lent
				Image swtImage = Image.cocoa_new(display, SWT.NONE, fileImage);
				// The pixel data is copied out before the temporary Cocoa-backed image is
				// disposed.
				imageData = swtImage.getImageData();
				swtImage.dispose();
				// The image is only ever shrunk, never enlarged, and keeps its aspect ratio.
				// Example: a 32x32 request with 64x48 data gives scaleHeight 32/48 ≈ 0.667 and
				// scaleWidth 0.5. The minimum, 0.5, yields a 32x24 image.
				if (imageData.height > height || imageData.width > width)
				{
					double scaleHeight = ((double)height)/imageData.height;
					double scaleWidth = ((double)width)/imageData.width;
					double scale = Math.min(scaleHeight, scaleWidth);
					int desiredHeight = (int)(imageData.height * scale);
					int desiredWidth = (int)(imageData.width * scale);
					imageData = imageData.scaledTo(desiredWidth, desiredHeight);
				}
			}
			// Only found icons are cached, so a lookup that found nothing is retried on the next
			// call.
			if (imageData != null)
				imageForFileCache.put(path, imageData);
		}
		// The result is null when no icon was found; otherwise it is a new Image the caller owns.
		if (imageData != null)
			returnImage = new Image(display, imageData);

		return returnImage;
	}

	/**
	 * Unlike getImageForFile, this neither caches nor rescales the pixels; it returns the
	 * Cocoa-backed Image directly.
	 */
	public Image getImageForFileSuffix(Display display, String suffix, int width, int height)
	{
		NSImage fileImage = iconForFileType(suffix);
		NSSizeWrapper size = new NSSizeWrapper();
		size.setWidth(width);
		size.setHeight(height);
		fileImage.setSize(size.getNSSize());

		return Image.cocoa_new(display, SWT.NONE, fileImage);
	}

	/**
	 * The workspace's icon for a file type (a suffix or a UTI).  SWT's NSWorkspace has no
	 * iconForFileType:, so the message is sent directly.
	 */
	private static NSImage iconForFileType(String fileType)
	{
		return new NSImage(OS.objc_msgSend(NSWorkspace.sharedWorkspace().id, OS.sel_registerName("iconForFileType:"), NSString.stringWith(fileType).id));
	}

	/**
	 * Always the generic folder icon, whatever folder it is shown for.
	 */
	public Image getDirectoryImage(Display display, int width, int height)
	{
		NSImage fileImage = iconForFileType("public.folder");
		NSSizeWrapper size = new NSSizeWrapper();
		size.setWidth(width);
		size.setHeight(height);
		fileImage.setSize(size.getNSSize());

		Image genericDirectoryImage = Image.cocoa_new(display, SWT.NONE, fileImage);
		return genericDirectoryImage;
	}

	public Image getVolumeImage(Display display, int width, int height)
	{
		// The icon of the root volume "/" is used to stand for any volume.
		NSImage fileImage = NSWorkspace.sharedWorkspace().iconForFile(NSString.stringWith("/"));
		NSSizeWrapper size = new NSSizeWrapper();
		size.setWidth(width);
		size.setHeight(height);
		fileImage.setSize(size.getNSSize());

		Image genericVolumeImage = Image.cocoa_new(display, SWT.NONE, fileImage);
		return genericVolumeImage;
	}

	/**
	 * Searches only the main bundle; any exception is logged and null is returned.
	 */
	public String getPathForResourceInDirectory(String resourceName, String resourceExtension, String resourceSubDir)
	{
		String returnPath = null;
		try
		{
			NSBundle bundle = NSBundle.mainBundle();
			returnPath = getPathFromBundle(bundle, resourceName, resourceExtension, resourceSubDir);
			
		} catch (Exception e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		return returnPath;
	}

	private String getPathFromBundle(NSBundle bundle, String resourceName,
			String resourceExtension, String resourceSubDir) throws IllegalAccessException,
			InvocationTargetException, NoSuchMethodException, InstantiationException
	{
		String returnPath = null;
		// Sends pathForResource:ofType:inDirectory: by a reflective call of OS.objc_msgSend
		// through CocoaUtil. The bundle id, the selector and three NSString ids are passed as
		// arguments.
		Object result = CocoaUtil.invokeMethod(OS.class, "objc_msgSend", CocoaUtil.makeArgs( 
			CocoaUtil.getID(bundle), 
			CocoaUtil.wrapPointer(sel_pathForResourceOfTypeInDirectory),
			CocoaUtil.getID(NSString.stringWith(resourceName)), 
			CocoaUtil.getID(NSString.stringWith(resourceExtension)),
			CocoaUtil.getID(NSString.stringWith(resourceSubDir))));
		// A zero result is a nil NSString, meaning the resource was not found. A zero or
		// non-numeric result leaves the path null.
		if (result instanceof Number)
		{
			long resultLong = CocoaUtil.convertToLong(result);
			if (resultLong != 0)
			{
				NSString returnPathNSString = CocoaUtil.new_NSString(resultLong);
				
				returnPath = returnPathNSString.getString();
			}
		}
		return returnPath;
	}

	public FilePath getHelpFileFilePath()
	{
		// Looks for Help/index.htm in the main bundle.
		String helpPathStr = getPathForResourceInDirectory("index", "htm", "Help");
		// If the main bundle lacks the help file, a bundle at a fixed path is tried instead. Both
		// bundle paths are printed to standard output.
		if (helpPathStr == null)
		{
			NSString bundlePath = NSBundle.mainBundle().bundlePath();
			System.out.println("BundlePath = "+bundlePath.getString());
			NSBundle overrideBundle = NSBundle.bundleWithPath(NSString.stringWith("/Users/builder/Source/Example/output/vendor/dstroot/Applications/Data Backup.app"));
			if (overrideBundle != null)
			{
				NSString overrideBundlePath = overrideBundle.bundlePath();
				System.out.println("Override BundlePath = "+overrideBundlePath.getString());
				try
				{
					helpPathStr = getPathFromBundle(overrideBundle, "index", "htm", "Help");
				} catch (Exception e)
				{
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				}
			}
		}
		// Stays null when neither bundle has the help file.
		FilePath helpPath = null;
		if (helpPathStr != null)
			helpPath = FilePath.getFilePath(helpPathStr);
		return helpPath;
	}

	/**
	 * A single manager is created at class load and shared by every factory instance.
	 */
	private static UISecurityManager securityManager = new MacOSXUISecurityManager();
	public UISecurityManager getSecurityManager()
	{
		return securityManager;
	}

	public UninstallerModel getUninstallerModel()
	{
		// Each call builds a new uninstaller model bound to this factory and its executor control.
		return new MacOSXUninstallerModel(getExecutorControl(), this);
	}
	
	public FilePath getApplicationPath()
	{
		// Builds <bundle>/Contents/MacOS/<GUI app name>; for a bundle at /Applications/X.app this
		// is /Applications/X.app/Contents/MacOS/<name>.
		NSString bundleString = NSBundle.mainBundle().bundlePath();
		FilePath bundlePath = FilePath.getFilePath(bundleString.getString());
		FilePath contentsPath = bundlePath.getChild("Contents");
		FilePath macOSPath = contentsPath.getChild("MacOS");
		FilePath executablePath = macOSPath.getChild(VendorProperties.getGUIAppName());
		// A main-bundle path inside a JVM install directory means the process did not start from
		// the app bundle. The executable path is then rebuilt from the fixed override bundle, if
		// that bundle exists.
		if (executablePath.getPath().contains("/Library/Java/JavaVirtualMachines"))
		{
			bundleString = NSBundle.mainBundle().bundlePath();
			System.out.println("BundlePath = "+bundleString.getString());
			NSBundle overrideBundle = NSBundle.bundleWithPath(NSString.stringWith("/Users/builder/Source/Example/output/vendor/dstroot/Applications/Data Backup.app"));
			if (overrideBundle != null)
			{
				NSString overrideBundlePath = overrideBundle.bundlePath();
				System.out.println("Override BundlePath = "+overrideBundlePath.getString());
				
				bundlePath = FilePath.getFilePath(overrideBundlePath.getString());
				contentsPath = bundlePath.getChild("Contents");
				macOSPath = contentsPath.getChild("MacOS");
				executablePath = macOSPath.getChild(VendorProperties.getGUIAppName());
			}
		}
		return executablePath;
	}
	
	public void relaunchApplication()
	{
		FilePath appPath = getApplicationPath();
		try
		{
			// Starts a new instance of the executable, then exits with status 0 even when exec
			// failed and only logged the error.
			Runtime.getRuntime().exec(new String [] { appPath.toString() });
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		System.exit(0);
	}

	/**
	 * Returns null when the dialog's open returns null; a null message or filter path leaves that
	 * dialog setting unchanged.
	 */
	public FilePath openFileOrDirectory(String dialogMessage, String filterPath)
	{
		MacOSXDirectoryFileDialog openDialog = new MacOSXDirectoryFileDialog(getShell(), SWT.NONE);
		if (dialogMessage != null)
			openDialog.setMessage(dialogMessage);
		if (filterPath != null)
			openDialog.setFilterPath(filterPath);

		String openPathString = openDialog.open();
		FilePath openPath = null;
		if (openPathString != null)
			openPath = FilePath.getFilePath(openPathString);
		return openPath;
	}

	public RuleBuilderDialog createRuleBuilderDialog(RuleBuilderViewIF.RuleType ruleType)
	{
		// SWT.SHEET attaches the dialog to the parent shell as a macOS sheet.
		return new MacOSXRuleBuilderDialog(getShell(), SWT.SHEET, ruleType);
	}

    public RuleBuilderModel createRuleBuilderModel()
    {
	    return new MacOSXRuleBuilderModel();
    }

	@Override
	public String getFileKind(FilePath filePath, ClientFileMetaData md)
	{
		NSString utiNS = null;
		try
		{
			// Calls NSWorkspace typeOfFile:error: with a null error pointer to get the file's UTI.
			// Any reflective failure leaves utiNS null, so the superclass answer is used.
			utiNS = (NSString) CocoaUtil.invokeMethod(NSWorkspace.class, NSWorkspace.sharedWorkspace(), "typeOfFile", CocoaUtil.makeArgs(NSString.stringWith(filePath.toString()), CocoaUtil.wrapPointer(0L)));
		} catch (Exception e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		if (utiNS != null)
		{
			String uti = utiNS.getString();
			// The generic data UTI becomes a localized "Document" instead of its vaguer system
			// description.
			if (uti.equals("public.data"))
				return Internationalization.__("Document");
			// localizedDescriptionForType: is sent directly; an id of 0 means nil, which falls
			// through to the superclass.
			long descriptionID = OS.objc_msgSend(NSWorkspace.sharedWorkspace().id, OS.sel_registerName("localizedDescriptionForType:"), utiNS.id);
			NSString description = descriptionID != 0 ? new NSString(descriptionID) : null;
			if (description != null)
			{
				return description.getString();
			}
		}

		return super.getFileKind(filePath, md);
	}

    public void openInLogFileViewer(ClientFile logFileToOpen)
    {
		// Files ending in .indlog open in the bundled LogViewer helper with the file's absolute
		// path; all others go to the system text editor.
		if (logFileToOpen.getName().endsWith(".indlog"))
		{
			// Launch the log viewer app
			FilePath helpersDirPath = ((MacOSXSystemInfo)SystemInfo.getSystemInfo()).getHelpersDirPath();
			// The cast assumes SystemInfo on this platform is a MacOSXSystemInfo, which provides
			// the helpers directory.
			FilePath logViewerApp = helpersDirPath.getChild("LogViewer");
			String cmd [] = {logViewerApp.toString(),  logFileToOpen.getAbsolutePath() };
			try
			{
				Runtime.getRuntime().exec(cmd);
			} catch (IOException e)
			{
				// A launch failure is only printed, not logged or reported to the user.
				e.printStackTrace();
			}
		}
		else
		{
			SystemInfo.getSystemInfo().openInTextEditor(logFileToOpen);
		}
    }
	
    public MultipleDVSelectorView createMultipleDVSelectorView(
            Composite parent, int style)
    {
	    return new MacOSXMultipleDVSelectorView(parent, style);
    }
	
	public OperationSetInfoListMember createOperationSetInfoListMember(OperationSetInfoList parent, int style, OperationSet setToDisplay, int index)
	{
		return new MacOSXOperationSetInfoListMember(parent, style, setToDisplay, index);
	}

    public Point textExtent(GC gc, String text)
    {
		// Measures with Cocoa's attributed-string size using the GC's current font, in place of
		// GC.textExtent.
		NSDictionary attributes = NSDictionary.dictionaryWithObject(gc.getFont().handle, OS.NSFontAttributeName);
		NSString textStr = ((NSString)new NSString().alloc()).initWithString(text);
		NSAttributedString textAS = ((NSAttributedString)new NSAttributedString().alloc()).initWithString(textStr, attributes);

		NSSizeWrapper textSize = new NSSizeWrapper(textAS.size());
		// Both objects came from alloc/init and are owned here, so they are released after their
		// size is read.
		textAS.release();
		textStr.release();
		// Fractional sizes are truncated, not rounded; a width of 12.7 becomes 12.
		Point textPoint = new Point((int)textSize.getWidth(), (int)textSize.getHeight());
		return textPoint;
    }

}
