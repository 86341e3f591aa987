/*
 * Implements the program's UI factory with SWT: it opens the main window, shows dialogs and alerts
 * over it, and moves work from other threads onto the display's thread. runOnUIThread queues work
 * asynchronously. runOnUIThreadAndWait blocks until the work has run, and runs it in place when
 * already on the display thread. Questions from the executor build a deferred object, post it with
 * fireEventsOnDispatchThread, then wait on its getter for the user's answer. The mainView field,
 * set by openMainView, is shared by many methods, and its shell is the default parent of dialogs.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.indelible3ui.AboutBoxModel;
import com.qualatia.indelible.client.indelible3ui.BurnSetupModel;
import com.qualatia.indelible.client.indelible3ui.CheckingForUpgradeAvailabilityViewIF;
import com.qualatia.indelible.client.indelible3ui.CompareResultsDialogModel;
import com.qualatia.indelible.client.indelible3ui.CompareToModel;
import com.qualatia.indelible.client.indelible3ui.DefaultDestinationSelectorModel;
import com.qualatia.indelible.client.indelible3ui.ExportSupportInfoModel;
import com.qualatia.indelible.client.indelible3ui.Indelible;
import com.qualatia.indelible.client.indelible3ui.IndelibleUpdateManager;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.MainViewIF;
import com.qualatia.indelible.client.indelible3ui.MainViewModel;
import com.qualatia.indelible.client.indelible3ui.MessageDialogType;
import com.qualatia.indelible.client.indelible3ui.MiniStatusDisplayModel;
import com.qualatia.indelible.client.indelible3ui.PredefinedSetsSelectorModel;
import com.qualatia.indelible.client.indelible3ui.PreferencesModel;
import com.qualatia.indelible.client.indelible3ui.RegistrationInfoEntryViewIF;
import com.qualatia.indelible.client.indelible3ui.RestoreModel;
import com.qualatia.indelible.client.indelible3ui.RuleBuilderModel;
import com.qualatia.indelible.client.indelible3ui.RuleBuilderViewIF;
import com.qualatia.indelible.client.indelible3ui.SinglePassPhraseEntryModel;
import com.qualatia.indelible.client.indelible3ui.SinglePassPhraseEntryViewIF;
import com.qualatia.indelible.client.indelible3ui.TrappedRunnable;
import com.qualatia.indelible.client.indelible3ui.UninstallerViewIF;
import com.qualatia.indelible.client.databackup.UninstallerModel;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ExpandingCompositeScroller;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.GraphicsUtils;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;
import com.qualatia.indelible.client.mediasets.VolumeInfo;
import com.qualatia.indelible.oid.MediaID;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.DeferredEventProcessor;
import com.qualatia.util.FilePath;
import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.discburning.BurnFailedException;
import com.qualatia.util.discburning.BurnSetupProperties;
import com.qualatia.util.discburning.DiscBurning;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.text.NumberFormat;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * The SWT user interface: it makes the main window, its dialogs and alerts, and runs work on the
 * SWT thread.  The platform subclasses supply file icons, the help file and the security manager.
 * The factory must be made on the thread that runs the main window.
 */
public abstract class SWTMVCFactory extends MVCFactory
{
	/**
	 * Background of the panels at the top of the screens
	 */
	public static final Color kTopPanelBackgroundColor = SWTResourceManager.getColor(237, 237, 237);
	/**
	 * Classpath folder of bundled images loaded through SWTResourceManager, such as the CD/DVD
	 * destination icon.
	 */
	private static final String kResourcesPath = "/com/qualatia/indelible/client/indelible3ui/swt/resources/";

	/**
	 * Null until openMainView runs; the queued UI tasks below call it directly, so the main window
	 * has to be open first.
	 */
	protected MainView mainView;
	/**
	 * Its thread is the UI thread for isEventDispatchThread and for all work posted by this
	 * factory.
	 */
	protected Display display;
	/**
	 * Named after the runtime subclass, since getClass is used.
	 */
	private Logger logger = Logger.getLogger(getClass());

	public SWTMVCFactory()
	{
		// Display.getDefault creates the display on the current thread when none exists, which
		// ties the UI thread to the constructor's caller.
		display = Display.getDefault();
	}

	/**
	 * A font of one of the standard sizes in the system's font
	 */
	public static Font getStandardFontST(StandardFontSize size, int style)
	{
		// Goes through the registered factory, so a platform subclass's override of getPointSize
		// applies.
		SWTMVCFactory factory = (SWTMVCFactory)getMVCFactory();
		// Only the family name is taken from the system font's first FontData; the size and style
		// come from the arguments.
		String fontName = factory.display.getSystemFont().getFontData()[0].getName();
		// SWTResourceManager returns a cached font for this name, size and style, so callers must
		// not dispose it.
		return SWTResourceManager.getFont(fontName, factory.getPointSize(size), style);
	}

	/**
	 * The standard sizes' points, 10 to 32 as their names say
	 */
	protected int getPointSize(StandardFontSize size)
	{
		switch(size)
		{
		case kMiniSize10Pt:
			return 10;
		case kSmallSize11Pt:
			return 11;
		case kRegularSize12Pt:
			return 12;
		case kMediumLargeSize13Pt:
			return 13;
		case kMediumLargeSize14Pt:
			return 14;
		case kLargeSize16Pt:
			return 16;
		case kLargeSize18Pt:
			return 18;
		case kLargeSize24Pt:
			return 24;
		case kHugeSize32Pt:
			return 32;
		}
		// Reached for any enum constant not listed above; a null size fails earlier, at the
		// switch.
		throw new IllegalArgumentException("Unknown font size "+size);
	}

	@Override
	public void openMainView()
	{
		// Built and opened on the calling thread, which must be the display's thread.
		mainView = new MainView();
		mainView.open();
	}

	public MainView getMainView()
	{
		return mainView;
	}

	/**
	 * The main window, null before it is opened
	 */
	public Shell getShell()
	{
		if (mainView == null)
			return null;
		return mainView.getShell();
	}

	@Override
	public void setMainViewModel(final MainViewModel newMVM)
	{
		// The superclass stores the model at once, while the view picks it up later when the
		// queued task runs on the UI thread.
		super.setMainViewModel(newMVM);
		runOnUIThread(new TrappedRunnable()
		{
			@Override
			protected void runTrapped() throws Exception
			{
				mainView.setModel(newMVM);
			}
		});
	}

	@Override
	public void setMiniStatusDisplayModel(final MiniStatusDisplayModel model)
	{
		runOnUIThread(new TrappedRunnable()
		{
			@Override
			protected void runTrapped() throws Exception
			{
				mainView.setMiniStatusDisplayModel(model);
			}
		});
	}

	@Override
	public void showMainScreen()
	{
		runOnUIThread(new TrappedRunnable()
		{
			@Override
			protected void runTrapped() throws Exception
			{
				// The navigation buttons are enabled before the backup sets screen is shown.
				mainView.enableShowInfoButton(true);
				mainView.enableShowDashboardButton(true);
				mainView.enableShowHistoryButton(true);
				mainView.enableShowDestinationsButton(true);
				mainView.showScreen(MainViewIF.MainViewScreen.kBackupSetScreen);
				// The user is asked once whether to check for updates at each start
				MonitoredProperties preferences = IndelibleClientPreferences.getProperties();
				// A missing preference means the user hasn't answered yet; the answer is stored as
				// Y or N, so the question is not asked again.
				if (preferences.getProperty(IndelibleClientPreferences.kCheckForUpdatesAtLaunchName) == null)
				{
					preferences.setProperty(IndelibleClientPreferences.kCheckForUpdatesAtLaunchName, mainView.showShouldCheckForUpdatesDialog() ? "Y" : "N");
					IndelibleClientPreferences.storeProperties();
				}
				// The property was set just above when missing, so equals is never called on null
				// here.
				if (preferences.getProperty(IndelibleClientPreferences.kCheckForUpdatesAtLaunchName).equals("Y"))
					checkForUpdates(true);
			}
		});
	}

	/**
	 * The set menu items that need the executor
	 */
	public void enableMenuBar(final boolean enable)
	{
		runOnUIThread(new TrappedRunnable()
		{
			@Override
			protected void runTrapped() throws Exception
			{
				// Only these three items change; the other menu items keep their state.
				mainView.setMenuItemEnabled(MainViewIF.MenuItm.kNewBackupSetItem, enable);
				mainView.setMenuItemEnabled(MainViewIF.MenuItm.kAddPredefinedSetItem, enable);
				mainView.setMenuItemEnabled(MainViewIF.MenuItm.kSetDefaultDestinationItem, enable);
			}
		});
	}

	@Override
	public boolean isEventDispatchThread()
	{
		// True only on the thread that owns the display.
		return display.getThread() == Thread.currentThread();
	}

	@Override
	public void fireEventsOnDispatchThread(final DeferredEventProcessor processor)
	{
		runOnUIThread(new Runnable()
		{
			public void run()
			{
				// The deferred event fires on the UI thread; any waiting for its result is done by
				// the caller through the processor's own getter.
				processor.fireDeferredEvent();
			}
		});
	}

	@Override
	public void runOnUIThread(Runnable runnable)
	{
		// After the display is disposed, the work is dropped without an error; otherwise it is
		// wrapped with the factory's logger and queued.
		if (!display.isDisposed())
			display.asyncExec(new LoggedRunnable(logger, runnable));
	}

	/**
	 * Runs the task on the UI thread and waits for it; at once when called there.
	 */
	protected void runOnUIThreadAndWait(Runnable runnable)
	{
		// On the UI thread the task runs directly, without the LoggedRunnable wrapper; with a
		// disposed display it is skipped and the caller gets no result.
		if (isEventDispatchThread())
			runnable.run();
		else if (!display.isDisposed())
			display.syncExec(new LoggedRunnable(logger, runnable));
	}

	/**
	 * Whether a modal dialog is open over the main window
	 */
	public boolean isRunningModalDialog()
	{
		// Display.getCurrent is null off the UI thread, and the answer there is always false.
		Display currentDisplay = Display.getCurrent();
		if (currentDisplay == null)
			return false;
		Shell [] shells = currentDisplay.getShells();
		for (int curShellNum = 0; curShellNum < shells.length; curShellNum++)
		{
			// Any visible shell carrying any of the three modal styles counts.
			if (shells[curShellNum].isVisible() && (shells[curShellNum].getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL)) != 0)
				return true;
		}
		return false;
	}

	@Override
	public DialogReturn runWarningAlertSheet(String title, String message, String defaultButton, String alternateButton, Shell parent)
	{
		// No third button: otherButton is passed as null.
		return runAlert(MessageDialogType.kWarning, title, message, defaultButton, alternateButton, null, parent);
	}

	@Override
	public DialogReturn runWarningAlertSheet(String title, String message, String defaultButton, String alternateButton, String otherButton, Shell parent)
	{
		return runAlert(MessageDialogType.kWarning, title, message, defaultButton, alternateButton, otherButton, parent);
	}

	@Override
	public DialogReturn runInformationalAlertSheet(String title, String message, String defaultButton, String alternateButton, String otherButton, Shell parent)
	{
		return runAlert(MessageDialogType.kInformational, title, message, defaultButton, alternateButton, otherButton, parent);
	}

	/**
	 * Shows the alert on the UI thread, from any thread, and waits for the answer.  Null when the
	 * alert was closed without a button.
	 */
	protected DialogReturn runAlert(final MessageDialogType type, final String title, final String message, final String defaultButton,
			final String alternateButton, final String otherButton, final Shell parent)
	{
		// A one-element array lets the inner runnable hand the answer out, since the locals it
		// captures must be final.
		final DialogReturn [] answer = new DialogReturn[1];
		runOnUIThreadAndWait(new Runnable()
		{
			public void run()
			{
				// With no parent given, the main window is used; it is null before openMainView.
				Shell alertParent = parent;
				if (alertParent == null)
					alertParent = getShell();
				// MessageDialog takes the alternate button before the default one.
				MessageDialog alert = new MessageDialog(alertParent, SWT.SHEET, type, title, message, alternateButton, defaultButton, otherButton, false);
				answer[0] = alert.open();
			}
		});
		// Stays null when the display was disposed and the task never ran.
		return answer[0];
	}

	public Image getIconForType(MessageDialogType dialogType)
	{
		return getIconForType(dialogType, display);
	}

	public Image getIconForType(MessageDialogType dialogType, Display iconDisplay)
	{
		// kInformational and every other type get the information icon.
		switch(dialogType)
		{
		case kWarning:
			// System images belong to the display and must not be disposed by callers.
			return iconDisplay.getSystemImage(SWT.ICON_WARNING);
		case kCritical:
			return iconDisplay.getSystemImage(SWT.ICON_ERROR);
		default:
			return iconDisplay.getSystemImage(SWT.ICON_INFORMATION);
		}
	}

	@Override
	public FilePath openFileOrDirectory(String dialogMessage, String filterPath)
	{
		FileDialog openDialog = new FileDialog(getShell(), SWT.OPEN);
		if (dialogMessage != null)
			openDialog.setText(dialogMessage);
		if (filterPath != null)
			openDialog.setFilterPath(filterPath);
		String openPathString = openDialog.open();
		// Null when the user cancels the dialog.
		if (openPathString == null)
			return null;
		return FilePath.getFilePath(openPathString);
	}

	@Override
	public FilePath openDirectory(String dialogMessage, String filterPath)
	{
		DirectoryDialog openDialog = new DirectoryDialog(getShell(), SWT.OPEN);
		// A directory dialog shows this as a message inside the dialog, where openFileOrDirectory
		// sets the title text.
		if (dialogMessage != null)
			openDialog.setMessage(dialogMessage);
		if (filterPath != null)
			openDialog.setFilterPath(filterPath);
		String openPathString = openDialog.open();
		if (openPathString == null)
			return null;
		return FilePath.getFilePath(openPathString);
	}

	@Override
	public String formatFileSize(long size)
	{
		// The short size from getDisplayBytes, then the exact count grouped for the default
		// locale; 1234567 gives "(1,234,567 bytes)" in an English locale.
		return MessageFormat.format(__("{0} ({1} bytes)"), getDisplayBytes(size), NumberFormat.getIntegerInstance().format(size));
	}

	/**
	 * The kind of a file as the file information shows it: folder, or by its suffix
	 */
	public String getFileKind(FilePath filePath, ClientFileMetaData md)
	{
		// Metadata may be null, and then even a folder is named by its suffix.
		if (md != null && md.getFileType() == ClientFileMetaData.kDirectoryType)
			return __("Folder");
		String suffix = filePath.getSuffix();
		// Example: report.pdf gives "PDF file"; a name with no suffix, or an empty one, gives
		// Document.
		if (suffix != null && suffix.length() > 0)
			return MessageFormat.format(__("{0} file"), suffix.toUpperCase());
		return __("Document");
	}

	public Point textExtent(GC gc, String text)
	{
		return gc.textExtent(text);
	}

	/**
	 * A component changed its size: the window is laid out again around it, and the scroller
	 * holding it, if any, fits its contents to it.
	 */
	public void expandingComponentNeedsResize(Control resizedComponent)
	{
		// layout(Control[]) lays out again the ancestors of the changed control, up to its shell.
		resizedComponent.getShell().layout(new Control[]{resizedComponent});
		for (Composite parent = resizedComponent.getParent(); parent != null; parent = parent.getParent())
		{
			// Only the nearest scroller is laid out again, with all its descendants; any scroller
			// further up is left alone.
			if (parent instanceof ExpandingCompositeScroller)
			{
				parent.layout(true, true);
				break;
			}
		}
	}

	/**
	 * The icon of an existing file, folder or volume; null when the path doesn't exist.
	 */
	public abstract Image getImageForFile(Display display, FilePath filePath, ClientFileMetaData metaData, int width, int height) throws IOException;

	public Image getImageForFile(Display imageDisplay, ClientFile file, int width, int height)
	{
		// A missing file gives null before any metadata is read.
		if (!file.exists())
			return null;
		ClientFileMetaData md = null;
		try
		{
			// Metadata that can't be read is logged, and the icon lookup still runs with null
			// metadata.
			md = file.getMetaData();
		} catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
		}
		try
		{
			return getImageForFile(imageDisplay, file.getFilePath(), md, width, height);
		} catch (IOException e)
		{
			// An IOException from the platform lookup is logged and gives null, so callers get no
			// exception.
			logger.error(new ErrorLogMessage("Caught exception"), e);
			return null;
		}
	}

	/**
	 * Supplied by the platform subclass; getMissingDirectoryImage greys it.
	 */
	public abstract Image getDirectoryImage(Display display, int width, int height);

	/**
	 * Supplied by the platform subclass; getMissingVolumeImage greys it.
	 */
	public abstract Image getVolumeImage(Display display, int width, int height);

	/**
	 * A folder or volume that isn't there: the usual icon, greyed
	 */
	public Image getMissingDirectoryImage(Display imageDisplay, int width, int height)
	{
		// The disabled copy is made from the directory image at the size asked for.
		return GraphicsUtils.generateDisabledImage(imageDisplay, getDirectoryImage(imageDisplay, width, height));
	}

	public Image getMissingVolumeImage(Display imageDisplay, int width, int height)
	{
		return GraphicsUtils.generateDisabledImage(imageDisplay, getVolumeImage(imageDisplay, width, height));
	}

	public Image getCDDVDDestinationImage()
	{
		// Loaded from the resources folder on the classpath; no width or height applies to it.
		return SWTResourceManager.getImage(SWTMVCFactory.class, kResourcesPath + "cd.png");
	}

	/**
	 * The icon of a destination: the disc for CD/DVD, else the icon of its folder or volume.  Null
	 * when the destination's folder isn't there.
	 */
	public Image getIconForDestination(Display imageDisplay, BackupDest destination, int width, int height)
	{
		// CD/DVD is tested first; a filesystem destination without a root, or any other kind of
		// destination, gives null.
		if (destination instanceof LocalCDDVDBackupDest)
			return getCDDVDDestinationImage();
		if (destination instanceof LocalFSBackupDest)
		{
			ClientFile root = ((LocalFSBackupDest)destination).getRoot();
			if (root != null)
				return getImageForFile(imageDisplay, root, width, height);
		}
		return null;
	}

	/**
	 * Supplied by the platform subclass; showHelpWindow hands it to the help window.
	 */
	public abstract FilePath getHelpFileFilePath();

	/**
	 * showUninstaller gives this model to the uninstaller dialog.
	 */
	public abstract UninstallerModel getUninstallerModel();

	/**
	 * The installed program, from the preference com.qualatia.indelible.client.guiAppPath (a
	 * relative path is taken from the working directory)
	 */
	public FilePath getApplicationPath()
	{
		String appPath = SystemInfo.getSystemInfo().getApplicationPath(IndelibleClientPreferences.kGUIAppPathPropertyName, VendorProperties.getVendorName(), VendorProperties.getAppTitle());
		// Null when no application path is found.
		if (appPath == null)
			return null;
		return FilePath.getFilePath(new File(appPath));
	}

	public RuleBuilderDialog createRuleBuilderDialog(RuleBuilderViewIF.RuleType ruleType)
	{
		// Opens as a sheet over the main window.
		return new RuleBuilderDialog(getShell(), SWT.SHEET, ruleType);
	}

	public RuleBuilderModel createRuleBuilderModel()
	{
		return new RuleBuilderModel();
	}

	public MultipleDVSelectorView createMultipleDVSelectorView(Composite parent, int style)
	{
		return new MultipleDVSelectorView(parent, style);
	}

	public OperationSetInfoListMember createOperationSetInfoListMember(OperationSetInfoList parent, int style, OperationSet setToDisplay, int index)
	{
		return new OperationSetInfoListMember(parent, style, setToDisplay, index);
	}

	/**
	 * Before the executor is connected there is nothing to save.  Otherwise the backup sets screen
	 * decides, asking about unsaved changes.  When the program may quit, the window's place is
	 * noted for the next start.
	 */
	@Override
	public boolean shouldQuit()
	{
		boolean quit = true;
		if (mainView != null && getMainViewModel() != null)
			quit = mainView.exitAppPressed();
		// Skipped once the shell is disposed, as there is no window left to read.
		if (quit && getShell() != null && !getShell().isDisposed())
			mainView.updateUIProperties();
		return quit;
	}

	/**
	 * Leaves the executor, keeps the user's preferences and ends the process.
	 */
	@Override
	public void exitApp(int exitCode)
	{
		// The executor is left and preferences are saved before System.exit, which does not
		// return.
		Indelible.prepareToExit();
		try
		{
			IndelibleClientPreferences.storeUserPreferences();
		} catch (IOException e)
		{
			// A failed save is only logged, and the process still exits with the given code.
			logger.error(new ErrorLogMessage("Caught exception"), e);
		}
		System.exit(exitCode);
	}

	@Override
	public RegistrationInfoEntryViewIF.RegistrationEntryStatus showRegistrationInfoEntrySheet()
	{
		// A one-element array carries the status out of the UI-thread task.
		final RegistrationInfoEntryViewIF.RegistrationEntryStatus [] status = new RegistrationInfoEntryViewIF.RegistrationEntryStatus[1];
		runOnUIThreadAndWait(new Runnable()
		{
			public void run()
			{
				// A caller on another thread blocks until the sheet closes.
				status[0] = mainView.showRegistrationInfoEntrySheet();
			}
		});
		return status[0];
	}

	@Override
	public void showUninstaller()
	{
		runOnUIThreadAndWait(new Runnable()
		{
			public void run()
			{
				// Built on the UI thread even when called from elsewhere; the caller waits through
				// the whole uninstall.
				UninstallerDialog uninstallerDialog = new UninstallerDialog(getShell(), SWT.SHEET);
				uninstallerDialog.setModel(getUninstallerModel());
				// The executor is gone after an uninstall, so the program ends too
				if (uninstallerDialog.open() == UninstallerViewIF.UninstallerStatus.kUninstallFinished)
					exitApp(0);
			}
		});
	}

	@Override
	public void showPreferencesDialog()
	{
		// This method and the other show-methods down to showExportSupportInfoDialog switch no
		// threads, so they must be called on the UI thread.
		PreferencesDialog preferencesDialog = new PreferencesDialog(getShell(), SWT.SHEET);
		PreferencesModel preferencesModel = new PreferencesModel();
		// The model gets the executor control before the dialog sees it.
		preferencesModel.setExecutorControl(getExecutorControl());
		preferencesDialog.setModel(preferencesModel);
		preferencesDialog.open();
	}

	@Override
	public void showHelpWindow()
	{
		// Unlike the sheets, the help window is built on the display with no parent shell.
		HelpDisplayWindow helpWindow = new HelpDisplayWindow(display);
		helpWindow.setHelpFilePath(getHelpFileFilePath());
		helpWindow.open();
	}

	@Override
	public void showDefaultSelectorDialog(boolean startup)
	{
		DefaultDestinationSelectorDialog selectorDialog = new DefaultDestinationSelectorDialog(getShell(), SWT.SHEET);
		DefaultDestinationSelectorModel selectorModel = new DefaultDestinationSelectorModel();
		// The model is reset before the dialog shows it.
		selectorModel.reset();
		selectorDialog.setModel(selectorModel);
		// The preference is written only when open() returns false at startup; at other times the
		// preference is left as it was.
		if (!selectorDialog.open() && startup)
		{
			// Remember not to ask at the next startup
			IndelibleClientPreferences.getProperties().setProperty(IndelibleClientPreferences.kSetDefaultDestinationPropertyName, "N");
			try
			{
				// A failed save is logged; the N still stays in memory for this run.
				IndelibleClientPreferences.storeProperties();
			} catch (IOException e)
			{
				logger.error(new ErrorLogMessage("Caught exception"), e);
			}
		}
	}

	@Override
	public void showAddPredefinedSelectorDialog()
	{
		PredefinedSetsSelectorDialog selectorDialog = new PredefinedSetsSelectorDialog(getShell(), SWT.SHEET);
		selectorDialog.setModel(new PredefinedSetsSelectorModel());
		selectorDialog.open();
	}

	@Override
	public SinglePassPhraseEntryViewIF.PassPhraseEntryResult showSinglePassPhraseEntryDialog(SinglePassPhraseEntryModel model, String hint)
	{
		SinglePassPhraseEntryDialog passPhraseEntryDialog = new SinglePassPhraseEntryDialog(getShell(), SWT.SHEET);
		passPhraseEntryDialog.setModel(model);
		passPhraseEntryDialog.setHint(hint);
		passPhraseEntryDialog.open();
		// The result is read from the dialog after open returns.
		return passPhraseEntryDialog.getReturnCode();
	}

	@Override
	public void showRestoreDialog(RestoreModel model)
	{
		RestoreDialog restoreDialog = new RestoreDialog(getShell(), SWT.SHEET);
		restoreDialog.setModel(model);
		restoreDialog.open();
	}

	@Override
	public void showCompareToDialog(CompareToModel model)
	{
		CompareToDialog compareToDialog = new CompareToDialog(getShell(), SWT.SHEET);
		compareToDialog.setModel(model);
		compareToDialog.open();
	}

	@Override
	public void showCompareResultsDialog(CompareResultsDialogModel model)
	{
		// Built on the display with no parent shell, and shown through display() instead of
		// open().
		CompareResultsDialog resultsDialog = new CompareResultsDialog(display);
		resultsDialog.setModel(model);
		resultsDialog.display();
	}

	@Override
	public void showAboutBox()
	{
		AboutBoxView aboutBox = new AboutBoxView(getShell(), SWT.SHEET);
		AboutBoxModel aboutBoxModel = new AboutBoxModel();
		aboutBoxModel.setExecutorControl(getExecutorControl());
		aboutBox.setModel(aboutBoxModel);
		aboutBox.open();
	}

	@Override
	public void showExportSupportInfoDialog()
	{
		ExportSupportInfoDialog exportDialog = new ExportSupportInfoDialog(getShell(), SWT.SHEET);
		exportDialog.setModel(new ExportSupportInfoModel());
		exportDialog.open();
	}

	/**
	 * At launch the check runs in the background and the user hears of it only when an update is
	 * available; asked for, the checking dialog shows while it runs.
	 */
	@Override
	public void checkForUpdates(final boolean atLaunch)
	{
		// Each check gets its own update manager, so a listener from one check never hears
		// another.
		final IndelibleUpdateManager updateManager = new IndelibleUpdateManager(this);
		if (atLaunch)
		{
			// The listener removes itself on the first property change of any name; the update is
			// offered only when that change is updateAvailable.
			updateManager.addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					if (evt.getPropertyName().equals("updateAvailable"))
						updateManager.offerUpdate(mainView, true);
					updateManager.removePropertyChangeListener(this);
				}
			});
			updateManager.checkForUpdateInBackground();
		}
		else
		{
			// The dialog's result picks one of three replies; any other result shows nothing.
			CheckingForUpgradeAvailabilityViewIF.CheckForUpdateResult checkResult = mainView.showCheckForUpdates(updateManager);
			if (checkResult == CheckingForUpgradeAvailabilityViewIF.CheckForUpdateResult.kUpdateAvailable)
				updateManager.offerUpdate(mainView, false);
			else if (checkResult == CheckingForUpgradeAvailabilityViewIF.CheckForUpdateResult.kNoUpdateAvailable)
				runInformationalAlertSheet(__("No update available"), MessageFormat.format(__("This is the newest version of {0}."), VendorProperties.getAppTitle()),
						__("OK"), null, null, getShell());
			else if (checkResult == CheckingForUpgradeAvailabilityViewIF.CheckForUpdateResult.kCheckFailed)
				runWarningAlertSheet(__("Could not check for updates"), __("The update information could not be read.  Please try again later."),
						__("OK"), null, getShell());
		}
	}

	/**
	 * Asks on the UI thread, from the executor's call, which burner to write the disc with.  A
	 * user who gives up stops the plan; null is returned then.
	 */
	public BurnSetupProperties selectBurnDevice(DiscBurning discBurning, String executingBackupName, String newVolumeName, int copyNum)
	{
		// The model carries what the burner dialog shows: the running backup's name, the new
		// volume's name and which copy this is.
		BurnSetupModel burnSetupModel = new BurnSetupModel();
		burnSetupModel.setDiscBurning(discBurning);
		burnSetupModel.setExecutingBackupName(executingBackupName);
		burnSetupModel.setNewVolumeName(newVolumeName);
		burnSetupModel.setCopyNum(copyNum);
		ShowBurnDeviceSelectionDialogDeferred showDialog = new ShowBurnDeviceSelectionDialogDeferred(this, burnSetupModel, getShell());
		// Posted to the UI thread; the getter below waits on this thread for the answer and can be
		// interrupted.
		fireEventsOnDispatchThread(showDialog);
		BurnSetupProperties burnDeviceProperties = null;
		try
		{
			burnDeviceProperties = showDialog.getBurnDeviceProperties();
		} catch (InterruptedException e)
		{
			logger.error(new ErrorLogMessage("Select interrupted"), e);
		}
		// Covers both giving up and an interrupted wait: either way the plan is aborted and null
		// is returned.
		if (burnDeviceProperties == null)
		{
			try
			{
				// A RemoteException while aborting is logged, and null is still returned.
				getExecutorControl().abortCurrentPlan();
			} catch (RemoteException e)
			{
				logger.error(new ErrorLogMessage("Got RemoteException trying to abort plan"), e);
			}
		}
		return burnDeviceProperties;
	}

	/**
	 * Only Abort gives false.
	 */
	public boolean shouldContinueAfterError(BurnFailedException e) throws RemoteException
	{
		// Critical alert over the main window, since the parent is null; Retry is the default
		// button and Abort the alternate.
		DialogReturn answer = runAlert(MessageDialogType.kCritical, __("Disc burn failed"),
				MessageFormat.format(__("The disc could not be written: {0}"), e.getReason()), __("Retry"), __("Abort"), null, null);
		// An alert closed without a button (null) counts as Retry.
		return answer != DialogReturn.kAlternate;
	}

	/**
	 * true means ask again; only Yes (stop the backup) gives false.
	 */
	public boolean askUserReallyAbort()
	{
		DialogReturn answer = runWarningAlertSheet(__("Really stop the backup?"),
				__("The disc was not set up.  Do you really want to stop the backup?"), __("No"), __("Yes"), null);
		// A null answer also means ask again.
		return answer != DialogReturn.kAlternate;
	}

	/**
	 * From the executor's call: 0 uses the prestaging space there is, 1 stops the backup, 3
	 * selects the burner again.
	 */
	public int useLimitedPrestagingSpaceOK(long spaceAvailable, long prestagingSpaceAvailable, long totalSpaceAvailable)
	{
		UseLimitedPrestagingSpaceOKDeferred dialogRunner = new UseLimitedPrestagingSpaceOKDeferred(this, spaceAvailable, prestagingSpaceAvailable, totalSpaceAvailable);
		fireEventsOnDispatchThread(dialogRunner);
		// Stays 1, stopping the backup, if the wait is interrupted.
		int returnValue = 1;
		try
		{
			returnValue = dialogRunner.getReturnValue();
		} catch (InterruptedException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
		}
		return returnValue;
	}

	/**
	 * Stopping has to be confirmed; else the question is asked again.
	 */
	public int useLimitedPrestagingSpaceOKOnCurrentThread(long spaceAvailable, long prestagingSpaceAvailable, long totalSpaceAvailable)
	{
		// Example: Stop backup, then No in the confirmation, loops back to the question; Stop
		// backup, then Yes, returns 1; an alert closed without a button also goes to the
		// confirmation.
		while (true)
		{
			// The first argument fills the amount needed, the second the prestaging space and the
			// third the total.
			String message = MessageFormat.format(__("There is not enough space to prestage the disc.  {0} is needed, {1} is available for prestaging out of {2}."),
					getDisplayBytes(spaceAvailable), getDisplayBytes(prestagingSpaceAvailable), getDisplayBytes(totalSpaceAvailable));
			DialogReturn answer = runWarningAlertSheet(__("Not enough prestaging space"), message, __("Use available space"),
					__("Stop backup"), __("Select burner"), null);
			if (answer == DialogReturn.kDefault)
				return 0;
			if (answer == DialogReturn.kOther)
				return 3;
			if (!askUserReallyAbort())
				return 1;
		}
	}

	public ClientFile selectNextVolumeForRestore(String[] currentVolumeNames, MediaID[] validMediaID) throws IOException
	{
		// Posted to the UI thread; an interrupted wait is logged and gives a null volume.
		SelectNextVolumeDeferred volumeSelector = new SelectNextRestoreVolumeDeferred(this, currentVolumeNames, validMediaID);
		fireEventsOnDispatchThread(volumeSelector);
		ClientFile returnVolume = null;
		try
		{
			returnVolume = volumeSelector.getSelectedVolume();
		} catch (InterruptedException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
		}
		return returnVolume;
	}

	public ClientFile loadSpecificVolume(VolumeInfo desiredVolume) throws IOException
	{
		// Fired in place when already on the UI thread, since posting there and then waiting would
		// block the thread that has to show the dialog.
		SelectSpecificRestoreVolumeDeferred volumeSelector = new SelectSpecificRestoreVolumeDeferred(this, desiredVolume.getMediaName(), desiredVolume.getMediaID());
		// The Destinations screen asks on the UI thread for the final disc of a media set
		if (isEventDispatchThread())
			volumeSelector.fireDeferredEvent();
		else
			fireEventsOnDispatchThread(volumeSelector);
		ClientFile returnVolume = null;
		try
		{
			// An interrupted wait is logged and returns null.
			returnVolume = volumeSelector.getSelectedVolume();
		} catch (InterruptedException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
		}
		return returnVolume;
	}
}
