/*
 * Builds and runs the application's main SWT window: a shell with a menu bar, an 85-pixel top
 * strip holding four navigation buttons and a mini status display, and a stacked content area
 * whose visible panel is chosen by showScreen. Button clicks and menu picks are passed to the
 * MainViewController that the constructor creates with a reference to this view. The public show,
 * enable and dialog methods make up this view's side of MainViewIF. A MainViewModel given to
 * setModel is split into sub-models for the panels and the controller. The intended order is
 * construct, setModel, then open, which builds the widgets before calling controller.open and
 * running the event loop. Window size and position are read from the UI preferences at startup,
 * and updateUIProperties writes them back under the same keys.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.executor.IndelibleVolumeDescriptor;
import com.qualatia.indelible.client.indelible3ui.CheckingForUpgradeAvailabilityViewIF;
import com.qualatia.indelible.client.indelible3ui.Indelible;
import com.qualatia.indelible.client.indelible3ui.IndelibleCloudVolumeSelectorController;
import com.qualatia.indelible.client.indelible3ui.IndelibleCloudVolumeSelectorModel;
import com.qualatia.indelible.client.indelible3ui.IndelibleUpdateManager;
import com.qualatia.indelible.client.indelible3ui.IndelibleVolumeSelectorModel;
import com.qualatia.indelible.client.indelible3ui.LogFileSelectorModel;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.MainViewController;
import com.qualatia.indelible.client.indelible3ui.MainViewIF;
import com.qualatia.indelible.client.indelible3ui.MainViewModel;
import com.qualatia.indelible.client.indelible3ui.MiniStatusDisplayModel;
import com.qualatia.indelible.client.indelible3ui.OperationCompletedModel;
import com.qualatia.indelible.client.indelible3ui.OperationCompletedViewIF;
import com.qualatia.indelible.client.indelible3ui.OperationSetDetailViewIF;
import com.qualatia.indelible.client.indelible3ui.RegistrationInfoEntryViewIF;
import com.qualatia.indelible.client.indelible3ui.ScheduleEvent;
import com.qualatia.indelible.client.indelible3ui.UpdateAvailableDialogIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.GradientHelper;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ImageButton;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;
import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.OSType;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.ErrorLogMessage;

import java.text.MessageFormat;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DragDetectEvent;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class MainView implements MainViewIF
{
	/**
	 * Preference keys for the window bounds. getInitialBounds reads them and updateUIProperties
	 * writes them, so the two methods must use the same keys for the saved position to round-trip.
	 */
	private static final String kMainViewInitialPositionYPropertyName = "y";
	private static final String kMainViewInitialPositionXPropertyName = "x";
	private static final String kMainViewHeightPropertyName = "height";
	public static final String kMainViewWidthPropertyName = "width";
	
	private Shell shell;
	private MainViewModel model;
	private MainViewController controller;
	/**
	 * The four content panels are created in createContents. They are null before then, which is
	 * why setModel checks each one before handing it a sub-model.
	 */
	private DashboardView dashboardPanel;
	private OperationSetInfoView infoPanel;
	private DestinationsView destinationsPanel;
	private DashboardHistoryView historyPanel;
	/**
	 * The StackLayout shows only its topControl. showScreen switches panels by changing topControl
	 * and then laying out mainPanel.
	 */
	private StackLayout mainPanelStackLayout;
	private Composite mainPanel;
	private MiniStatusDisplayView miniStatusDisplay;
	private Composite startupPanel;
	/**
	 * Holds the last screen passed to showScreen and is returned by getDisplayedScreen. It stays
	 * null until createContents shows the startup screen.
	 */
	private MainViewScreen displayedScreen;
	/**
	 * Window-drag state shared by the drag-detect, mouse-up and mouse-move listeners in
	 * createContents. A drag starts on drag detection, moves the shell while the mouse moves, and
	 * ends on mouse-up.
	 */
	private boolean dragging = false;
	private int dragStartMouseX;
	private int dragStartMouseY;
	private int dragStartWindowX;
	private int dragStartWindowY;
	private ImageButton showSetInfoButton;
	private ImageButton showDashboardButton;
	private ImageButton showHistoryButton;
	private ImageButton showDestinationsButton;
	private Composite topPanel;
	/**
	 * This flag is true only while showOperationCompletedDialog is blocked in the dialog's open
	 * call. showingOperationCompletedDialog() reports it.
	 */
	private boolean showingOperationCompletedDialog = false;
	
	/**
	 * These menu items are kept as fields so that setMenuItemEnabled can enable or disable them
	 * after setupMenus has built them.
	 */
	private Menu menuBar;
	private MenuItem newBackupSetItem;
	private MenuItem saveBackupSetItem;
	private MenuItem duplicateBackupSetItem;
	private MenuItem deleteBackupSetItem;
	private MenuItem addPredefinedSetItem;
	private MenuItem setDefaultDestinationItem;
	
	/**
	 * Style bits chosen once per class load by the static block below. shellStyle is used for the
	 * Shell, mainViewStyle for the main and top composites, and bgStyle for the navigation
	 * buttons.
	 */
	static int shellStyle = 0;
	static int mainViewStyle = 0;
	static int bgStyle = 0;
	
	static
	{
		// This check uses the os.name system property, unlike the rest of the class, which uses
		// SystemInfo's OS type. On Mac the shell gets close, title and resize but no minimize or
		// maximize, and the composites get NO_BACKGROUND. Elsewhere the buttons get TRANSPARENT,
		// which also makes createContents force background inheritance on the shell.
		if (System.getProperty("os.name").startsWith("Mac"))
		{
			shellStyle = SWT.NO_BACKGROUND | SWT.CLOSE | SWT.TITLE | SWT.RESIZE;
			mainViewStyle = SWT.NO_BACKGROUND;
			bgStyle = SWT.NO_BACKGROUND;
		}
		else
		{
			shellStyle = SWT.RESIZE | SWT.MAX | SWT.CLOSE | SWT.MIN | SWT.TITLE;
			mainViewStyle = 0;
			bgStyle = SWT.TRANSPARENT;
		}
	}
	// Default width and height
	public static int kDefaultWidth = 1122;
	public static int kDefaultHeight = 678;
	private OperationCompletedViewIF dialog;
	/**
	 * Create the application window.
	 */
	public MainView()
	{
		// The controller exists from construction onward, so setModel can forward the model to it
		// even before any widgets exist.
		controller = new MainViewController(this);
	}

	/**
	 * @param model the model to set
	 */
	public void setModel(MainViewModel model)
	{
		// setModel may run before or after createContents. Panels not yet created are skipped
		// here. When createContents later finds a model, it only sets the info panel's model
		// itself.
		this.model = model;
		if (infoPanel != null)
			infoPanel.setModel(model.getOperationSetInfoModel());
		if (dashboardPanel != null)
			dashboardPanel.setModel(model.getDashboardModel());
		if (destinationsPanel != null)
			destinationsPanel.setModel(model.getDestinationsModel());
		if (historyPanel != null)
			historyPanel.setModel(model.getHistoryModel());
		controller.setModel(model);
	}

	/**
	 * Open the window and run the event loop until it is disposed.
	 */
	public void open()
	{
		// The default display must be obtained before any widgets are created, because the event
		// loop below reads and sleeps on this same display.
		Display display = Display.getDefault();

		// The widgets must exist before controller.open runs, and the close listener and
		// shell.open both need the shell that createContents assigns.
		createContents();
		controller.open();
		// The close listener vetoes window close by setting doit to false when the factory says
		// the app should not quit, for example when shouldQuit returns false.
		shell.addListener(SWT.Close, new Listener() 
		{
			
			@Override
			public void handleEvent(Event event) 
			{
				event.doit = MVCFactory.getMVCFactory().shouldQuit();
			}
		});
		shell.open();
		// The minimum size of 800 by 520 is applied after open. Users can shrink the window down
		// to that size but not below it.
		shell.setMinimumSize(800, 520);
		shell.layout(null, 7);
		// The small logo is set as the shell icon on every OS type except Mac OS X.
		if (SystemInfo.getSystemInfo().getOSType() != OSType.kMacOSX)
		{
			Image logoImage = IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kLogoSmall);
			shell.setImage(logoImage);
		}
		// This is the event loop. It dispatches pending events and sleeps when none are waiting.
		// Any Throwable thrown by a handler is printed and the loop continues, so one failing
		// handler does not close the window. The method returns only after the shell is disposed.
		while (!shell.isDisposed())
		{
			try 
			{
				if (!display.readAndDispatch())
				{
					display.sleep();
				}
			} catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	public Shell getShell()
	{
		return shell;
	}
	
	/**
	 * Create contents of the application window.
	 */
	protected void createContents()
	{
		shell = new Shell(shellStyle);
		// bgStyle is TRANSPARENT only off Mac. INHERIT_FORCE then makes child controls draw with
		// the parent's background.
		if (bgStyle == SWT.TRANSPARENT)
			shell.setBackgroundMode(SWT.INHERIT_FORCE);
		shell.setText(VendorProperties.getAppTitle());
		// The bounds come from saved preferences, falling back to the default size at position 0,0
		// when no value is saved or a value cannot be parsed.
		shell.setBounds(getInitialBounds());
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		// The menus must be built before showScreen runs below, because the startup case calls
		// setMenuItemEnabled, which dereferences the menu item fields.
		setupMenus();
		
		// The FillLayout on the shell stretches this single composite over the whole client area.
		// Everything else is laid out inside it with a FormLayout.
		Composite mainView = new Composite(shell, mainViewStyle);
		
		mainView.addPaintListener(new PaintListener() 
		{
			
			@Override
			public void paintControl(PaintEvent e) 
			{
				// On each paint, this draws a one-pixel dark grey line one pixel above the content
				// panel's top edge, across the full shell width, separating the top strip from the
				// content. With mainPanel at y = 85, the line is drawn at y = 84.
				Rectangle mainPanelBounds = mainPanel.getBounds();
				Point ourSize = getShell().getSize();
				Color dropShadowColor = SWTResourceManager.getColor(77, 77, 77);
				e.gc.setForeground(dropShadowColor);
				int kDropShadowWidth = 1;
				e.gc.setLineWidth(kDropShadowWidth);
				e.gc.drawLine(0, mainPanelBounds.y - kDropShadowWidth, ourSize.x, mainPanelBounds.y - kDropShadowWidth);
			}
		});
		mainView.addDragDetectListener(new DragDetectListener() 
		{
			
			@Override
			public void dragDetected(DragDetectEvent e) 
			{
				// The drag starts from the shell's current location. Event coordinates are
				// relative to this composite, so adding the shell location turns them into an
				// approximate screen position.
				dragging = true;
				dragStartWindowX = getShell().getLocation().x;
				dragStartWindowY = getShell().getLocation().y;
				
				// Example: the shell is at 100,200 and a drag is detected at 30,40, so the
				// starting mouse point is 130,240.
				dragStartMouseX = dragStartWindowX + e.x;
				dragStartMouseY = dragStartWindowY + e.y;

			}
		});
		mainView.addMouseListener(new MouseListener() 
		{
			
			@Override
			public void mouseUp(MouseEvent e) 
			{
				// Releasing any mouse button ends the drag. Mouse-down and double-click are not
				// handled.
				dragging = false;
				
			}
			
			@Override
			public void mouseDown(MouseEvent e) 
			{
				
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) 
			{
				
			}
		});
		mainView.addMouseMoveListener(new MouseMoveListener() 
		{
			
			@Override
			public void mouseMove(MouseEvent e) 
			{
				if (dragging)
				{
					// This rebuilds the absolute mouse position the same way drag detection did,
					// so any fixed offset between the composite and the shell cancels out.
					// Continuing the example: a move to 50,40 while the shell is still at 100,200
					// gives 150,240, a delta of 20,0, and a new shell location of 120,200.
					int absMouseX = e.x + getShell().getLocation().x;
					int absMouseY = e.y + getShell().getLocation().y;
					
					int mouseDeltaX = absMouseX - dragStartMouseX;
					int mouseDeltaY = absMouseY - dragStartMouseY;
					
					int newWindowX = dragStartWindowX + mouseDeltaX;
					int newWindowY = dragStartWindowY + mouseDeltaY;
					
					getShell().setLocation(newWindowX, newWindowY);
				}
				
			}
		});
		mainView.setLayout(new FormLayout());

		topPanel = new Composite(mainView, mainViewStyle);
		// The gradient is redrawn on every resize so that it covers the top panel's new size. On
		// Mac no gradient is applied.
		if (SystemInfo.getSystemInfo().getOSType() != OSType.kMacOSX)
		{
			topPanel.addControlListener(new ControlListener() 
			{
				
				@Override
				public void controlResized(ControlEvent e) 
				{
					GradientHelper.applyGradientBG(topPanel, SWTResourceManager.getColor(237, 237, 237), SWTResourceManager.getColor(198, 198, 198));
				}
				
				@Override
				public void controlMoved(ControlEvent e) 
				{
	
				}
			});
		}
		FormData fd_topPanel = new FormData();
		fd_topPanel.top = new FormAttachment(0);
		fd_topPanel.left = new FormAttachment(0);
		// The top panel spans the full width and the top 85 pixels. mainPanel starts at offset 85
		// so the two do not overlap.
		fd_topPanel.bottom = new FormAttachment(0, 85);
		fd_topPanel.right = new FormAttachment(100);
		topPanel.setLayoutData(fd_topPanel);
		topPanel.setLayout(new FormLayout());
		
		Color labelColor = SWTResourceManager.getColor(90, 90, 90);
		Font iconLabelFont = SWTMVCFactory.getStandardFontST(StandardFontSize.kMiniSize10Pt, SWT.NONE);
		
		// Each navigation button is a MainViewButton with an image pack, tooltip, translated
		// label, grey text and small font. Its inner ImageButton is the part that receives the
		// selection listener.
		MainViewButton showSetInfoComposite = new MainViewButton(topPanel, bgStyle);
		FormData fd_showSetInfoComposite = new FormData();
		fd_showSetInfoComposite.bottom = new FormAttachment(100, -6);
		fd_showSetInfoComposite.left = new FormAttachment(0, 20);
		showSetInfoComposite.setLayoutData(fd_showSetInfoComposite);
		showSetInfoComposite.setImagePack(IndelibleSWTResources.ButtonIconIdentifier.kSetInfoButton, 4);
		showSetInfoComposite.setToolTipText(Internationalization.__("Backup/Browse Set Information"));
		showSetInfoComposite.setText(Internationalization.__("Backups"));
		showSetInfoComposite.setForeground(labelColor);
		showSetInfoComposite.setFont(iconLabelFont);

		showSetInfoButton = showSetInfoComposite.getImageButton();
		showSetInfoButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				showSetInfoButtonPressed();
			}
		});
		
		MainViewButton showDashboardComposite = new MainViewButton(topPanel, bgStyle);
		showDashboardComposite.setImagePack(IndelibleSWTResources.ButtonIconIdentifier.kDashboardButton, 0);
		showDashboardComposite.setToolTipText(Internationalization.__("Backup Dashboard"));
		showDashboardComposite.setText(Internationalization.__("Dashboard"));

		showDashboardComposite.setFont(iconLabelFont);
		showDashboardComposite.setForeground(labelColor);
		
		FormData fd_showDashboardComposite = new FormData();
		// Dashboard sits 10 pixels right of Backups. Every button is bottom-aligned with Backups,
		// which itself sits 6 pixels above the top panel's bottom edge.
		fd_showDashboardComposite.left = new FormAttachment(showSetInfoComposite, 10);
		fd_showDashboardComposite.bottom = new FormAttachment(showSetInfoComposite, 0, SWT.BOTTOM);
		showDashboardComposite.setLayoutData(fd_showDashboardComposite);
		showDashboardButton = showDashboardComposite.getImageButton();
		showDashboardButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				dashboardButtonPressed();
			}
		});
		
		MainViewButton showHistoryComposite = new MainViewButton(topPanel, bgStyle);
		showHistoryComposite.setImagePack(IndelibleSWTResources.ButtonIconIdentifier.kHistoryButton, 2);

		showHistoryComposite.setToolTipText(Internationalization.__("Status and logs for previous backups"));
		showHistoryComposite.setText(Internationalization.__("History"));
		showHistoryComposite.setFont(iconLabelFont);
		showHistoryComposite.setForeground(labelColor);
		FormData fd_showHistoryComposite = new FormData();

		fd_showHistoryComposite.bottom = new FormAttachment(showSetInfoComposite, 0, SWT.BOTTOM);
		showHistoryComposite.setLayoutData(fd_showHistoryComposite);
		showHistoryButton = showHistoryComposite.getImageButton();
		showHistoryButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				showHistoryButtonPressed();
			}
		});
		
		MainViewButton showDestinationsComposite = new MainViewButton(topPanel, bgStyle);
		showDestinationsComposite.setImagePack(IndelibleSWTResources.ButtonIconIdentifier.kDestinationButton, 8);
		showDestinationsComposite.setToolTipText(Internationalization.__("Restore/Manage Backup Destinations"));
		showDestinationsComposite.setText(Internationalization.__("Destinations"));
		showDestinationsComposite.setFont(iconLabelFont);
		showDestinationsComposite.setForeground(labelColor);

		FormData fd_showDestinationsComposite = new FormData();
		fd_showDestinationsComposite.right = new FormAttachment(100, -20);
		fd_showDestinationsComposite.bottom = new FormAttachment(showSetInfoComposite, 0, SWT.BOTTOM);
		showDestinationsComposite.setLayoutData(fd_showDestinationsComposite);
		showDestinationsButton = showDestinationsComposite.getImageButton();
		showDestinationsButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				showDestinationsButtonPressed();
			}
		});
		// A FormAttachment can only refer to a control that already exists. So History's right
		// edge is set here, after Destinations was created, even though its FormData was built
		// earlier.
		fd_showHistoryComposite.right = new FormAttachment(showDestinationsComposite, -10);

		mainPanel = new Composite(mainView, SWT.NONE);
		mainPanelStackLayout = new StackLayout();
		mainPanel.setLayout(mainPanelStackLayout);
		
		// The startup screen is the first panel in the stack and is shown immediately. The other
		// panels are created below, and only the startup case of showScreen is safe to reach
		// before they exist.
		startupPanel = new StartupScreen(mainPanel, SWT.NONE);
		showScreen(MainViewScreen.kStartupScreen);
		
		FormData fd_mainPanel = new FormData();
		fd_mainPanel.top = new FormAttachment(0, 85);
		fd_mainPanel.left = new FormAttachment(0);
		fd_mainPanel.bottom = new FormAttachment(100);
		fd_mainPanel.right = new FormAttachment(100);
		mainPanel.setLayoutData(fd_mainPanel);
		
		// The mini status display fills the full height of the top strip. Horizontally it spans
		// from 20 pixels right of Dashboard to 20 pixels left of History, so it stretches as the
		// window widens.
		miniStatusDisplay = new MiniStatusDisplayView(topPanel, SWT.NONE);
		// This view is handed to the mini status display as its show-set target. The
		// showSetPressed methods below forward such calls to the controller.
		miniStatusDisplay.setShowSetTarget(this);
		FormData fd_miniStatusDisplay = new FormData();
		fd_miniStatusDisplay.right = new FormAttachment(showHistoryComposite, -20);
		fd_miniStatusDisplay.top = new FormAttachment(0);
		fd_miniStatusDisplay.left = new FormAttachment(showDashboardComposite, 20);
		fd_miniStatusDisplay.bottom = new FormAttachment(0, 85);
		miniStatusDisplay.setLayoutData(fd_miniStatusDisplay);
		
		dashboardPanel = new DashboardView(mainPanel, SWT.NONE);
		
		infoPanel = new OperationSetInfoView(mainPanel, SWT.NONE);
		destinationsPanel = new DestinationsView(mainPanel, SWT.NONE);
		historyPanel = new DashboardHistoryView(mainPanel, SWT.NONE);
		
		// Only the info panel gets its sub-model here when setModel ran before createContents. The
		// other panels receive theirs through setModel.
		if (model != null)
		{
			infoPanel.setModel(model.getOperationSetInfoModel());
		}
		// This runs last, after all widgets exist, but before controller.open and the event loop
		// in open.
		Indelible.uiReady();
	}
	
	protected void setupMenus()
	{
		menuBar = new Menu(shell, SWT.BAR);
		
		MenuItem fileCascadeMenu = new MenuItem(menuBar, SWT.CASCADE);
		fileCascadeMenu.setText(Internationalization.__("File"));
		
		// Accelerators for New, Save and Duplicate use Ctrl off Mac and Command on Mac. For
		// example, New is Ctrl+N on Windows and Command+N on Mac.
		int acceleratorModifierKey;
		if (SystemInfo.getSystemInfo().getOSType() != OSType.kMacOSX)
			acceleratorModifierKey = SWT.CTRL;
		else
			acceleratorModifierKey = SWT.COMMAND;

		Menu fileMenu = new Menu(fileCascadeMenu);
		fileCascadeMenu.setMenu(fileMenu);
		
		newBackupSetItem = new MenuItem(fileMenu, SWT.NONE);
		newBackupSetItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				controller.newBackupSet();
			}
		});
		newBackupSetItem.setText(Internationalization.__("New Backup Set"));
		newBackupSetItem.setAccelerator(acceleratorModifierKey | 'N');
		
		saveBackupSetItem = new MenuItem(fileMenu, SWT.NONE);
		saveBackupSetItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				controller.saveBackupSet();
			}
		});
		saveBackupSetItem.setText(Internationalization.__("Save Backup Set"));
		saveBackupSetItem.setAccelerator(acceleratorModifierKey | 'S');
		
		duplicateBackupSetItem = new MenuItem(fileMenu, SWT.NONE);
		duplicateBackupSetItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				controller.duplicateBackupSet();
			}
		});
		duplicateBackupSetItem.setText(Internationalization.__("Duplicate Backup Set"));
		duplicateBackupSetItem.setAccelerator(acceleratorModifierKey | 'D');
		
		deleteBackupSetItem = new MenuItem(fileMenu, SWT.NONE);
		deleteBackupSetItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				controller.deleteBackupSet();
			}
		});
		deleteBackupSetItem.setText(Internationalization.__("Delete Backup Set"));
		// Delete Backup Set is bound to the Delete key with no modifier.
		deleteBackupSetItem.setAccelerator(SWT.DEL);

		addPredefinedSetItem = new MenuItem(fileMenu, SWT.NONE);
		addPredefinedSetItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				controller.addPredefinedSet();
			}
		});
		addPredefinedSetItem.setText(Internationalization.__("Add Predefined Set"));
		
		new MenuItem(fileMenu, SWT.SEPARATOR);

		setDefaultDestinationItem = new MenuItem(fileMenu, SWT.NONE);
		setDefaultDestinationItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				controller.setDefaultDestination();
			}
		});
		setDefaultDestinationItem.setText(Internationalization.__("Set Default Destination"));
		// The Exit item exists only off Mac. It asks the factory whether quitting is allowed and,
		// if so, exits the app with status 0.
		if (SystemInfo.getSystemInfo().getOSType() != OSType.kMacOSX)
		{
			MenuItem exitFileMenuItem = new MenuItem(fileMenu, SWT.NONE);
			exitFileMenuItem.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e) 
				{
					if (e.doit = MVCFactory.getMVCFactory().shouldQuit())
						MVCFactory.getMVCFactory().exitApp(0);
				}
			});
			exitFileMenuItem.setText(Internationalization.__("Exit"));
		}
		
		shell.setMenuBar(menuBar);
		
		MenuItem mntmEdit = new MenuItem(menuBar, SWT.CASCADE);
		mntmEdit.setText(Internationalization.__("Edit"));
		
		Menu menu = new Menu(mntmEdit);
		mntmEdit.setMenu(menu);
		
		MenuItem mntmCut = new MenuItem(menu, SWT.NONE);
		mntmCut.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				// Cut, Copy and Paste act only when the focused control is a Text. With any other
				// focused control, or none, they do nothing.
				Control deliverControl = getShell().getDisplay().getFocusControl();
				if (deliverControl instanceof Text)
				{
					((Text)deliverControl).cut();
				}
			}
		});
		mntmCut.setText(Internationalization.__("Cut"));
		mntmCut.setAccelerator(SWT.COMMAND | 'x');
		
		MenuItem mntmCopy = new MenuItem(menu, SWT.NONE);
		mntmCopy.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				Control deliverControl = getShell().getDisplay().getFocusControl();
				if (deliverControl instanceof Text)
				{
					((Text)deliverControl).copy();
				}
			}
		});
		mntmCopy.setText(Internationalization.__("Copy"));
		mntmCopy.setAccelerator(SWT.COMMAND | 'c');
		
		MenuItem mntmPaste = new MenuItem(menu, SWT.NONE);
		mntmPaste.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				Control deliverControl = getShell().getDisplay().getFocusControl();
				if (deliverControl instanceof Text)
				{
					((Text)deliverControl).paste();
				}
			}
		});
		mntmPaste.setText(Internationalization.__("Paste"));
		mntmPaste.setAccelerator(SWT.COMMAND | 'v');
		// The Preferences item and the separator before it are added to the Edit menu only off
		// Mac.
		if (SystemInfo.getSystemInfo().getOSType() != OSType.kMacOSX)
		{
			new MenuItem(menu, SWT.SEPARATOR);
			
			MenuItem mntmPreferences = new MenuItem(menu, SWT.NONE);
			mntmPreferences.setText(Internationalization.__("Preferences"));
			mntmPreferences.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					MVCFactory.getMVCFactory().showPreferencesDialog();
				}
				
			});
		}
		// The View menu items call the same controller methods as the four toolbar buttons, so
		// both routes switch screens the same way.
		MenuItem viewMenuItem = new MenuItem(menuBar, SWT.CASCADE);
		viewMenuItem.setText(Internationalization.__("View"));
		
		Menu viewMenu = new Menu(viewMenuItem);
		viewMenuItem.setMenu(viewMenu);
		
		MenuItem backupsItem = new MenuItem(viewMenu, SWT.NONE);
		backupsItem.setText(Internationalization.__("Backups"));
		backupsItem.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.showSetInfoButtonPressed();
			}
		});
		MenuItem dashboardItem = new MenuItem(viewMenu, SWT.NONE);
		dashboardItem.setText(Internationalization.__("Dashboard"));
		dashboardItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.showDashboardButtonPressed();
			}
		});
		MenuItem destinationsItem = new MenuItem(viewMenu, SWT.NONE);
		destinationsItem.setText(Internationalization.__("Destinations"));
		destinationsItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.showDestinationsButtonPressed();
			}
		});
		MenuItem historyItem = new MenuItem(viewMenu, SWT.NONE);
		historyItem.setText(Internationalization.__("History"));
		historyItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.showHistoryButtonPressed();
			}

		});
		new MenuItem(viewMenu, SWT.SEPARATOR);
		MenuItem logFilesItem = new MenuItem(viewMenu, SWT.NONE);
		logFilesItem.setText(Internationalization.__("Text Log files"));
		logFilesItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.showTextLogFilesSelector();
			}

		});

		MenuItem helpMenuItem = new MenuItem(menuBar, SWT.CASCADE);
		helpMenuItem.setText(Internationalization.__("Help"));
		Menu helpMenu = new Menu(helpMenuItem);
		helpMenuItem.setMenu(helpMenu);
		
		MenuItem helpContentsItem = new MenuItem(helpMenu, SWT.NONE);
		helpContentsItem.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				controller.helpMenuItemSelected();
			}

		});
		helpContentsItem.setText(Internationalization.__("Help Contents"));
		
		MenuItem exportSupportInfoItem = new MenuItem(helpMenu, SWT.NONE);
		exportSupportInfoItem.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				controller.exportSupportInfoMenuItemSelected();
			}

		});
		exportSupportInfoItem.setText(Internationalization.__("Export Support Info"));

		// Check For Updates and About, with the separator before About, are added to the Help menu
		// only off Mac. The update check passes false to checkForUpdates.
		if (SystemInfo.getSystemInfo().getOSType() != OSType.kMacOSX)
		{
			MenuItem checkForUpdatesItem = new MenuItem(helpMenu, SWT.NONE);
			checkForUpdatesItem.addSelectionListener(new SelectionAdapter() 
			{
				@Override
				public void widgetSelected(SelectionEvent e) {
					MVCFactory.getMVCFactory().checkForUpdates(false);
				}
			});
			checkForUpdatesItem.setText(Internationalization.__("Check For Updates"));
		}
		if (SystemInfo.getSystemInfo().getOSType() != OSType.kMacOSX)
		{
			new MenuItem(helpMenu, SWT.SEPARATOR);
			MenuItem mntmAbout = new MenuItem(helpMenu, SWT.NONE);
			mntmAbout.addSelectionListener(new SelectionAdapter() 
			{
				@Override
				public void widgetSelected(SelectionEvent e) 
				{
					MVCFactory.getMVCFactory().showAboutBox();
				}
			});
			mntmAbout.setText(Internationalization.__("About"));
		}
		
	}
	
	/**
	 * Each case enables or disables one menu item. kAll toggles only Delete, Duplicate and Save,
	 * leaving New, Add Predefined Set and Set Default Destination as they are. This method needs
	 * setupMenus to have run first.
	 */
	public void setMenuItemEnabled(MenuItm item, boolean enable)
	{
		switch(item)
		{
		case kAddPredefinedSetItem:
			addPredefinedSetItem.setEnabled(enable);
			break;
		case kDeleteBackupSetItem:
			deleteBackupSetItem.setEnabled(enable);
			break;
		case kDuplicateBackupSetItem:
			duplicateBackupSetItem.setEnabled(enable);
			break;
		case kNewBackupSetItem:
			newBackupSetItem.setEnabled(enable);
			break;
		case kSaveBackupSetItem:
			saveBackupSetItem.setEnabled(enable);
			break;
		case kSetDefaultDestinationItem:
			setDefaultDestinationItem.setEnabled(enable);
			break;
		case kAll:
			deleteBackupSetItem.setEnabled(enable);
			duplicateBackupSetItem.setEnabled(enable);
			saveBackupSetItem.setEnabled(enable);
			break;
		}
	}

	/**
	 * Return the window's shell style bits.
	 * @return the window's shell style bits.
	 */
	protected int getShellStyle()
	{
		// This returns NO_BACKGROUND on every platform, independent of the platform-specific
		// shellStyle that createContents passes to the Shell.
		return SWT.NO_BACKGROUND;
	}

	/**
	 * Besides choosing the panel, each case updates the selection state of the navigation buttons
	 * so that only the matching one appears selected. The startup case leaves the buttons
	 * untouched.
	 */
	public void showScreen(MainViewIF.MainViewScreen screenToShow)
	{
		displayedScreen = screenToShow;
		switch(screenToShow)
		{
		case kStartupScreen:
			mainPanelStackLayout.topControl = startupPanel;
			// The set-specific File items are disabled on the Startup, History and Destinations
			// screens and enabled on the Backups screen. The Dashboard screen leaves them in
			// whatever state they were in.
			setMenuItemEnabled(MenuItm.kAll, false);
			break;
		case kBackupSetScreen:
			mainPanelStackLayout.topControl = infoPanel;
			showSetInfoButton.setSelection(true);
			showDashboardButton.setSelection(false);
			showDestinationsButton.setSelection(false);
			showHistoryButton.setSelection(false);
			setMenuItemEnabled(MenuItm.kAll, true);
			break;
		case kDashboardScreen:
			mainPanelStackLayout.topControl = dashboardPanel;
			showSetInfoButton.setSelection(false);
			showDashboardButton.setSelection(true);
			showDestinationsButton.setSelection(false);
			showHistoryButton.setSelection(false);
			break;
		case kHistoryScreen:
			mainPanelStackLayout.topControl = historyPanel;
			showSetInfoButton.setSelection(false);
			showDashboardButton.setSelection(false);
			showDestinationsButton.setSelection(false);
			showHistoryButton.setSelection(true);
			setMenuItemEnabled(MenuItm.kAll, false);
			break;
		case kDestinationsScreen:
			mainPanelStackLayout.topControl = destinationsPanel;
			// The destinations panel is reset and its check boxes reloaded each time it is shown,
			// so it reflects current data rather than the state from its last visit.
			destinationsPanel.reset();
			destinationsPanel.reloadCheckBoxes();
			showSetInfoButton.setSelection(false);
			showDashboardButton.setSelection(false);
			showDestinationsButton.setSelection(true);
			showHistoryButton.setSelection(false);
			setMenuItemEnabled(MenuItm.kAll, false);
			break;
		}

		// A StackLayout only shows a new topControl after its parent is laid out again, so without
		// this call the old panel would stay visible.
		mainPanel.layout();
	}
	
	public MainViewIF.MainViewScreen getDisplayedScreen()
	{
		return displayedScreen;
	}

	/**
	 * Each of the four values is parsed independently, and a bad value only replaces that one
	 * value. For example, a saved width of "abc" logs the parse error and uses 1122, while a valid
	 * saved height of 700 is still used.
	 */
	protected Rectangle getInitialBounds()
	{
		MonitoredProperties uiPreferences = IndelibleClientPreferences.getUIPreferences();
		String widthStr = uiPreferences.getProperty(kMainViewWidthPropertyName, Integer.toString(kDefaultWidth));
		String heightStr = uiPreferences.getProperty(kMainViewHeightPropertyName, Integer.toString(kDefaultHeight));
		int width, height;
		
		try
		{
			width = Integer.parseInt(widthStr);
		}
		catch (NumberFormatException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			width = kDefaultWidth;
		}
		try
		{
			height = Integer.parseInt(heightStr);
		}
		catch (NumberFormatException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			height = kDefaultHeight;
		}
		
		// When no position has been saved, the position defaults to 0,0, which places the window
		// at the display origin.
		String xStr = uiPreferences.getProperty(kMainViewInitialPositionXPropertyName, "0");
		String yStr = uiPreferences.getProperty(kMainViewInitialPositionYPropertyName, "0");
		
		int x,y;
		try
		{
			x = Integer.parseInt(xStr);
		}
		catch (NumberFormatException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			x = 0;
		}
		try
		{
			y = Integer.parseInt(yStr);
		}
		catch (NumberFormatException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			y = 0;
		}
		
		return new Rectangle(x, y, width, height);
	}
	
	/**
	 * This writes the shell's current bounds as strings under the keys getInitialBounds reads. A
	 * window at 50,60 sized 1000 by 700 is therefore restored there the next time getInitialBounds
	 * runs with these preferences.
	 */
	public void updateUIProperties()
	{
		Rectangle bounds = getShell().getBounds();
		MonitoredProperties uiPreferences = IndelibleClientPreferences.getUIPreferences();
		uiPreferences.put(kMainViewWidthPropertyName, Integer.toString(bounds.width));
		uiPreferences.put(kMainViewHeightPropertyName, Integer.toString(bounds.height));
		uiPreferences.put(kMainViewInitialPositionXPropertyName, Integer.toString(bounds.x));
		uiPreferences.put(kMainViewInitialPositionYPropertyName, Integer.toString(bounds.y));
	}

	/**
	 * These button handlers only forward to the controller, the same targets the View menu items
	 * call directly.
	 */
	protected void showSetInfoButtonPressed()
	{
		controller.showSetInfoButtonPressed();
	}
	
	protected void dashboardButtonPressed()
	{
		controller.showDashboardButtonPressed();
	}
	
	protected void showHistoryButtonPressed()
	{
		controller.showHistoryButtonPressed();
	}
	
	protected void showDestinationsButtonPressed()
	{
		controller.showDestinationsButtonPressed();
	}

	/**
	 * The same mini status model is given to both the display widget and the controller. The
	 * widget exists only after createContents, so this must not be called earlier.
	 */
	public void setMiniStatusDisplayModel(MiniStatusDisplayModel model)
	{
		miniStatusDisplay.setModel(model);
		controller.setMiniStatusDisplayModel(model);
	}
	
	/**
	 * This standalone entry point opens a window without calling setModel first, so the panels get
	 * no model.
	 */
	public static void main(String[] args)
	{
		MainView mainView = new MainView();
		mainView.open();
	}

	/**
	 * The selector model starts with the given volume as its selection and the model's volume
	 * cache. After the modal dialog returns, whatever volume the model then holds is returned, so
	 * an unchanged selection gives back the volume passed in.
	 */
	public IndelibleVolumeDescriptor showSelectIndelibleVolumeDialog(IndelibleVolumeDescriptor volume)
	{
		IndelibleVolumeSelectorView selectorDialog = new IndelibleVolumeSelectorView(getShell(), SWT.NONE);
		
		IndelibleVolumeSelectorModel selectorModel = new IndelibleVolumeSelectorModel();
		selectorModel.setIndelibleVolumeCache(model.getIndelibleVolumeCache());
		selectorModel.setSelectedVolume(volume);
		selectorDialog.setModel(selectorModel);
		selectorDialog.open();
		return selectorModel.getSelectedVolume();
	}
	
	public IndelibleVolumeDescriptor showSelectIndelibleCloudVolumeDialog(IndelibleVolumeDescriptor volume)
	{
		IndelibleCloudVolumeSelectorView selectorDialog = new IndelibleCloudVolumeSelectorView(getShell(), SWT.NONE);
		
		IndelibleCloudVolumeSelectorModel selectorModel = new IndelibleCloudVolumeSelectorModel();
		selectorModel.setIndelibleVolumeCache(model.getIndelibleVolumeCache());
		selectorModel.setSelectedVolume(volume);
		selectorDialog.setModel(selectorModel);
		
		// Unlike the non-cloud selector above, this returns null unless the dialog reports
		// kSelected, even if the model still holds the initial volume.
		if (selectorDialog.open() == IndelibleCloudVolumeSelectorController.IndelibleCloudVolumeSelectorResult.kSelected)
		{
			return selectorModel.getSelectedVolume();
		}
		else
		{
			return null;
		}
	}

	@Override
	public RegistrationInfoEntryViewIF.RegistrationEntryStatus showRegistrationInfoEntrySheet()
	{
		// The registration sheet is attached to this shell, and the status its open call returns
		// is passed straight back to the caller.
		RegistrationInfoEntryView registrationInfoEntrySheet = new RegistrationInfoEntryView(getShell(), SWT.SHEET);
		registrationInfoEntrySheet.setModel(model.getRegistrationInfoEntryModel());
		return registrationInfoEntrySheet.open();
	}

	@Override
	public void showSetPressed()
	{
		controller.showSetPressed();
	}

	@Override
	public void showSetPressed(String setName)
	{
		controller.showSetPressed(setName);
	}
	/**
	 * The controller returns a set number of zero or more for a known name. A negative number
	 * means no set has that name.
	 */
	public boolean setExists(String setName)
	{
		if (controller.getSetNumForName(setName) >= 0)
			return true;
		return false;
	}

	/**
	 * These queries and the set commands below are answered by the info panel, so they require
	 * createContents to have created it.
	 */
	public boolean canSwitchSets()
	{
		return infoPanel.canSwitchSets();
	}

	@Override
	public boolean isEditing() {
		return infoPanel.isEditing();
	}

	public boolean exitAppPressed()
	{
		return infoPanel.exitAppPressed();
	}
	
	public void scrollInfoListTo(int switchToNum)
	{
		infoPanel.scrollInfoListTo(switchToNum);
	}

	public Composite getMainPanel()
	{
		return mainPanel;
	}

	/**
	 * Each enable method toggles only the inner image button of its navigation control, not its
	 * label.
	 */
	public void enableShowInfoButton(boolean enable)
	{
		showSetInfoButton.setEnabled(enable);
	}
	
	public void enableShowDashboardButton(boolean enable)
	{
		showDashboardButton.setEnabled(enable);
	}
	
	public void enableShowHistoryButton(boolean enable)
	{
		showHistoryButton.setEnabled(enable);
	}
	
	public void enableShowDestinationsButton(boolean enable)
	{
		showDestinationsButton.setEnabled(enable);
	}

	public void saveSetPressed()
	{
		infoPanel.saveSetPressed();
	}
	
	public void newSetPressed()
	{
		infoPanel.newSetPressed();
	}

	public void duplicateBackupSet()
	{
		infoPanel.duplicateSetPressed();
	}

	public void deleteBackupSet()
	{
		infoPanel.deleteSetPressed();
	}
	
	/**
	 * Adding a predefined set and choosing a default destination are handled by factory dialogs
	 * rather than the info panel. The default destination selector is shown with the argument
	 * false.
	 */
	public void addPredefinedSet()
	{
		MVCFactory.getMVCFactory().showAddPredefinedSelectorDialog();
	}
	
	public void setDefaultDestination()
	{
		MVCFactory.getMVCFactory().showDefaultSelectorDialog(false);
	}

	@Override
	public void showOperationSetDetailScreen(OperationSetDetailViewIF.DetailView viewToShow) 
	{
		infoPanel.showOperationSetDetailScreen(viewToShow);
	}

	@Override
	public void editScheduleEvent(ScheduleEvent editEvent) 
	{
		infoPanel.editScheduleEvent(editEvent);
	}
	/**
	 * The flag brackets the blocking open call, so showingOperationCompletedDialog() returns true
	 * only while the sheet is up. The parameter is the dialog's own model and shadows the model
	 * field.
	 */
	public OperationCompletedViewIF.OperationCompletedReturn showOperationCompletedDialog(OperationCompletedModel model)
	{
		showingOperationCompletedDialog = true;
		OperationCompletedDialog operationCompletedDialog = new OperationCompletedDialog(getShell(), SWT.SHEET);
		operationCompletedDialog.setModel(model);
		OperationCompletedViewIF.OperationCompletedReturn returnVal = operationCompletedDialog.open();
		showingOperationCompletedDialog = false;
		return returnVal;
	}
	
	public boolean showingOperationCompletedDialog()
	{
		return showingOperationCompletedDialog;
	}
	
	public void showAllHistory()
	{
		showScreen(MainViewScreen.kHistoryScreen);
	}

	/**
	 * A new update sheet is created on each call, and the user's chosen action is returned.
	 */
	@Override
	public UpdateAvailableDialogIF.UpdateAvailableReturn showUpgradeAvailableDialog(boolean showingAutoUpgrade) {
		UpdateAvailableDialogIF updateAvailableDialog = new UpdateAvailableDialog(getShell(), SWT.SHEET);
		UpdateAvailableDialogIF.UpdateAvailableReturn updateAction = updateAvailableDialog.open();
		return updateAction;
	}
	

	/**
	 * The message inserts the app title into the translated text. The method returns true only
	 * when the alert reports the default choice, and false for any other answer.
	 */
	public boolean showShouldCheckForUpdatesDialog()
	{
		String message = MessageFormat.format(Internationalization.__("{0} will automatically check for new versions every time it is started.  Is this OK?"),
				VendorProperties.getAppTitle());
		MVCFactory.DialogReturn answer = MVCFactory.getMVCFactory().runInformationalAlertSheet("", message, "Yes", "Don't check for updates", null, shell);
		return answer == MVCFactory.DialogReturn.kDefault;
	}

	/**
	 * The update manager must be set before open, because the dialog blocks in open and returns
	 * its check result from there.
	 */
	public CheckingForUpgradeAvailabilityViewIF.CheckForUpdateResult showCheckForUpdates(IndelibleUpdateManager updateManager)
	{
		CheckingForUpdateDialog checkForUpdateDialog = new CheckingForUpdateDialog(getShell(), SWT.SHEET);
		checkForUpdateDialog.setUpdateManager(updateManager);
	
		return checkForUpdateDialog.open();
	}

	@Override
	public void showLogFilesSelector() 
	{
		// A fresh LogFileSelectorModel is created for each opening, so no selection carries over
		// from an earlier visit.
		LogFileSelectorView logFileSelectorDialog = new LogFileSelectorView(getShell(), SWT.SHEET);
		logFileSelectorDialog.setModel(new LogFileSelectorModel());
		logFileSelectorDialog.open();
	}

	/**
	 * This computes the left offset that centers a label under a button's visual center. Example:
	 * a 40-pixel button has center 20, a visualCenterOffset of 3 moves it to 23, and a 30-pixel
	 * label has center 15, giving an offset of 8.
	 */
	private int computeLabelOffset(ImageButton button, int visualCenterOffset, Label label) 
	{
		int buttonWidth = button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		int buttonCenter = buttonWidth / 2;
		
		// Offset so that it looks like we actually center for the visual part of the icon instead of the mathematical part
		buttonCenter += visualCenterOffset;
		// The label width is measured with a GC on the label, so it reflects the label's current
		// font and text rather than its laid-out size.
		GC gc = new GC(label);
		int labelWidth = gc.textExtent(label.getText()).x;
		
		int labelCenter = labelWidth / 2;
		int labelOffset = buttonCenter - labelCenter;
		
		return labelOffset;
	}

	public void showHistoryForStatus(ExecutionPlanStatus showStatus) 
	{
		// The Backups screen is shown first so that the info panel is the top control before it is
		// told to show history for the given status.
		showScreen(MainViewScreen.kBackupSetScreen);
		infoPanel.showHistoryForStatus(showStatus);
	}

	@Override
	public void showHelpWindow() 
	{
		// The help window is opened by the factory. This view only forwards the request.
		MVCFactory.getMVCFactory().showHelpWindow();
	}
}
