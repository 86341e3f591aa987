/*
 * Builds and updates an SWT dashboard for a running backup, in three areas: a grid of statistics
 * at the top left, a graph area at the top right, and a file queue across the bottom half. The
 * graph area stacks a no-data placeholder with a tab folder of four performance graphs, and has a
 * time slider and a zoom scale beside it. The file queue has three columns: selected, copying and
 * copied. Resizes, slider, zoom, tab and Cycle-button events are all forwarded to a
 * BackupDashboardController that the view creates with itself. Values come back in through the
 * BackupDashboardViewIF setters, and local formatters turn milliseconds, byte counts, fractions
 * and file rates into label text. setModel must run before the graphs or file lists can show data.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.BackupDashboardController;
import com.qualatia.indelible.client.indelible3ui.BackupDashboardModel;
import com.qualatia.indelible.client.indelible3ui.BackupDashboardViewIF;
import com.qualatia.indelible.client.indelible3ui.BackupPerformanceGraphViewIF.GraphType;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.ProcessedFileInfo;
import com.qualatia.indelible.client.indelible3ui.UnprocessedFileInfo;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ExpandingCompositeScroller;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.VerticalLabel;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;
import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;
import org.perf4j.log4j.Log4JStopWatch;

/**
 * A Composite subclass laid out with FormLayout. Every widget is created in the constructor; later
 * calls only change text, visibility, ranges or which stack member is on top.
 */
public class BackupDashboardView extends Composite implements
		BackupDashboardViewIF {
	/**
	 * Created in the constructor with this view. It receives every user event and, through
	 * setModel, the same model as the view.
	 */
	private BackupDashboardController controller;
	/**
	 * Null until setModel runs. The table fill methods dereference it, so they must not be called
	 * before then.
	 */
	private BackupDashboardModel model;
	private Composite graphComposite;
	private IndelibleTabFolder backupPerformanceGraphFolder;
	/**
	 * The four tab graphs are driven together: setModel, setGraphSliderValue and setGraphZoom hand
	 * the same model or value to all four.
	 */
	private BackupPerformanceGraph mbpsGraph;
	private BackupPerformanceGraph fpsGraph;
	private BackupPerformanceGraph fspsGraph;
	private BackupPerformanceGraph combinedGraph;
	/**
	 * Placeholder in graphComposite's stack, shown when there is no graph to show. It is never
	 * given a model.
	 */
	private BackupPerformanceGraph noInfoGraph;
	private Button cycleButton;
	private Slider slider;
	private Scale zoomSlider;
	private Label startTimeDisplayLabel;
	private Label lastDisplayLabel;
	private Label elapsedTimeDisplayLabel;
	private Label bytesSelectedDisplayLabel;
	private Label bytesCopiedDisplayLabel;
	private Label bytesRemainingDisplayLabel;
	private Label dataCopySpeedDisplayLabel;
	private Label latestDataCopySpeedDisplayLabel;
	private Label filesCopiedDisplayLabel;
	private Label filesRemainingDisplayLabel;
	/**
	 * Three separate short date-and-time formatters, each used only for its own label.
	 */
	private DateFormat startTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	private DateFormat lastTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	private DateFormat estimatedCompletionTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	/**
	 * Formats hours, minutes and seconds as two-digit fields separated by colons; formatMSTime
	 * traces a worked value.
	 */
	private Format timeMSFormat = new MessageFormat("{0,number,00}:{1, number,00}:{2,number,00}");
	private Label fileCopySpeedDisplayLabel;
	private Label latestFileCopySpeedDisplayLabel;
	private Label timeRemainingDisplayLabel;
	private Label estimatedCompletionTimeDisplayLabel;
	private Composite overviewComposite;
	private ScrolledComposite overviewScroller;
	private Composite fileQueueComposite;
	/**
	 * Kept as a field because the zoom label's right attachment is set only after setLayoutData.
	 * fd_slider is kept for the same reason: its bottom must wait until fileQueueComposite exists.
	 */
	private FormData fd_zoomLabel;
	private Label averageScanSpeedDisplayLabel;
	private Label latestScanSpeedDisplayLabel;
	private Label filesScannedDisplayLabel;
	private Label filesSelectedDisplayLabel;
	private DirectoryVolumeView currentFilePathView;
	/**
	 * The path last handed to setCurrentFilePath, including null. It is compared against so a
	 * repeated path is not looked up again.
	 */
	private FilePath lastFilePath;
	private UnprocessedItemList unprocessedFilesTable;
	private ProcessedItemList processedFilesTable;
	private FormData fd_slider;
	private Label copiedLabel;
	private Label copyingLabel;
	private Label scannedLabel;
	private Composite unprocessedComposite;
	private Composite currentComposite;
	private Composite processedComposite;
	private Composite copyProgressComposite;
	private DashboardCopyAnimationPanel dashboardCopyAnimationPanel;
	/**
	 * Switches copyProgressComposite between the copy animation and the progress bar; see
	 * showCopyProgressBar.
	 */
	private StackLayout copyProgressStackLayout;
	private Composite copyProgressBarPanel;
	private ProgressBar copyProgressBar;
	/**
	 * Switches graphComposite between noInfoGraph and the graph tab folder. Only the top control
	 * is visible.
	 */
	private StackLayout graphCompositeLayout;
	private VerticalLabel zoomLabel;
	private Label timeRemainingLabel;
	private Label estimatedCompletionTimeLabel;
	private IndelibleTabItem mbpsTabItem;
	private IndelibleTabItem fpsTabItem;
	private IndelibleTabItem fspsTabItem;
	private IndelibleTabItem combinedTabItem;


	/**
	 * Builds the whole widget tree, and the order matters. The overview scroller must exist before
	 * graphComposite's left edge can attach to it. fileQueueComposite must exist before the
	 * slider's bottom can attach to it, so setupFileQueueDisplay runs near the end.
	 */
	public BackupDashboardView(Composite parent, int style) {
		super(parent, style);
		// The listener reads the controller field only when a resize fires, so the controller can
		// be assigned on the next statement.
		addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e)
			{
				controller.resized();
			}
		});
		controller = new BackupDashboardController(this);
		
		// The top half holds the overview on the left with the graphs to its right. The file queue
		// fills the bottom half, from 50% down.
		setLayout(new FormLayout());
		setupOverviewPanel();
		final FormData fd_overviewScroller = new FormData();
		// The overview ends at the vertical midpoint, which is where the file queue begins.
		fd_overviewScroller.bottom = new FormAttachment(50);
		fd_overviewScroller.top = new FormAttachment(backupPerformanceGraphFolder, 0, SWT.CENTER);
		fd_overviewScroller.left = new FormAttachment(0);
		overviewScroller.setLayoutData(fd_overviewScroller);
		
		// The graph area uses a StackLayout, so the placeholder and the tab folder share the same
		// space and only one shows at a time.
		graphComposite = new Composite(this, SWT.NONE);
		graphCompositeLayout = new StackLayout();
		graphComposite.setLayout(graphCompositeLayout);
		noInfoGraph = new BackupPerformanceGraph(graphComposite, SWT.NONE);
		noInfoGraph.setGraphType(GraphType.kNoInfo);
		
		// Starts on the placeholder. showPerformanceGraph or showGraph bring the tab folder
		// forward.
		graphCompositeLayout.topControl = noInfoGraph;
		
		// The folder sits in the same stack as the placeholder, and the four graphs are children
		// of the folder rather than of graphComposite.
		backupPerformanceGraphFolder = new IndelibleTabFolder(graphComposite, SWT.NONE);
		// A tab change goes through graphTypeSelected to the controller.
		backupPerformanceGraphFolder.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				graphTypeSelected();
			}
		});
		backupPerformanceGraphFolder.setButtonPanelBG(BackupPerformanceGraph.kGraphBGColor);
		backupPerformanceGraphFolder.setBackground(BackupPerformanceGraph.kGraphBGColor);
		// Each tab pairs a caption, a 20 by 10 icon drawn for its graph type, and a graph set as
		// its control. The combined tab gets no icon.
		mbpsTabItem = new IndelibleTabItem(backupPerformanceGraphFolder, SWT.NONE);
		mbpsTabItem.setText(Internationalization.__("MB/s"));
		mbpsTabItem.setIcon(BackupPerformanceGraph.getIconForGraphType(GraphType.kMBPS, getDisplay(), new Point(20, 10)));

		mbpsGraph = new BackupPerformanceGraph(backupPerformanceGraphFolder, SWT.NONE);
		mbpsGraph.setGraphType(GraphType.kMBPS);
		mbpsTabItem.setControl(mbpsGraph);
		fpsTabItem = new IndelibleTabItem(backupPerformanceGraphFolder, SWT.NONE);
		fpsTabItem.setText(Internationalization.__("Files/s"));
		fpsTabItem.setIcon(BackupPerformanceGraph.getIconForGraphType(GraphType.kFPS, getDisplay(), new Point(20, 10)));
		fpsGraph = new BackupPerformanceGraph(backupPerformanceGraphFolder, SWT.NONE);
		fpsGraph.setGraphType(GraphType.kFPS);
		fpsTabItem.setControl(fpsGraph);
		fspsTabItem = new IndelibleTabItem(backupPerformanceGraphFolder, SWT.NONE);
		fspsTabItem.setText(Internationalization.__("Scanned/s"));
		fspsTabItem.setIcon(BackupPerformanceGraph.getIconForGraphType(GraphType.kFSPS, getDisplay(), new Point(20, 10)));
		fspsGraph = new BackupPerformanceGraph(backupPerformanceGraphFolder, SWT.NONE);
		fspsGraph.setGraphType(GraphType.kFSPS);
		fspsTabItem.setControl(fspsGraph);
		combinedTabItem = new IndelibleTabItem(backupPerformanceGraphFolder, SWT.NONE);
		combinedTabItem.setText(Internationalization.__("Combined"));
		combinedGraph = new BackupPerformanceGraph(backupPerformanceGraphFolder, SWT.NONE);
		combinedGraph.setGraphType(GraphType.kCombined);
		combinedTabItem.setControl(combinedGraph);
		
		
		// The Cycle check box lives in the folder's own button panel, 7 pixels from the top and 10
		// pixels right of the group buttons.
		Composite folderButtonPanel = backupPerformanceGraphFolder.getButtonPanel();
		cycleButton = new Button(folderButtonPanel, SWT.CHECK);
		cycleButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				cycleButtonPressed();
			}
		});
		FormData fd_cycleButton = new FormData();
		fd_cycleButton.top = new FormAttachment(0, 7);
		fd_cycleButton.left = new FormAttachment(backupPerformanceGraphFolder.groupButtonPanel, 10);
		cycleButton.setLayoutData(fd_cycleButton);
		cycleButton.setText(Internationalization.__("Cycle"));
		cycleButton.setFont(getDisplay().getSystemFont());
		cycleButton.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// Starts on the first tab, the MB/s graph.
		backupPerformanceGraphFolder.setSelection(0);
		
		slider = new Slider(this, SWT.NONE);
		// Any Throwable from the controller is printed and swallowed, so a failure does not
		// propagate out of SWT event dispatch.
		slider.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				try {
					controller.sliderSelected();
				} catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
		});
		// The slider spans exactly the graph area's width, and the graph area ends at the slider's
		// top.
		fd_slider = new FormData();
		fd_slider.right = new FormAttachment(graphComposite, 0, SWT.RIGHT);
		fd_slider.left = new FormAttachment(graphComposite, 0, SWT.LEFT);
		final FormData fd_graphComposite = new FormData();
		fd_graphComposite.top = new FormAttachment(0);
		fd_graphComposite.bottom = new FormAttachment(slider, 0, SWT.TOP);
		fd_graphComposite.left = new FormAttachment(overviewScroller);
		slider.setLayoutData(fd_slider);
		
		// A vertical zoom scale placed 6 pixels right of the graph area and vertically centred on
		// it.
		zoomSlider = new Scale(this, SWT.VERTICAL);
		fd_graphComposite.right = new FormAttachment(zoomSlider, -6);
		zoomSlider.setSize(new Point(30, 70));
		// Uses the same print-and-swallow guard as the time slider.
		zoomSlider.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				try 
				{
					controller.zoomSelected();
				} 
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
		});
		// The range is 0 to 1 until setMaxZoom widens it.
		zoomSlider.setMinimum(0);
		zoomSlider.setMaximum(1);
		final FormData fd_zoomSlider = new FormData();
		fd_zoomSlider.width = 20;
		fd_zoomSlider.top = new FormAttachment(graphComposite, 0, SWT.CENTER);
		zoomSlider.setLayoutData(fd_zoomSlider);
		
		zoomLabel = new VerticalLabel(this, SWT.NONE);
		zoomLabel.setText(Internationalization.__("Zoom"));
		// The scale sits against the zoom label's left edge. The label is pinned to the view's
		// right edge and takes the scale's top and bottom.
		fd_zoomSlider.right = new FormAttachment(zoomLabel, 0, SWT.LEFT);

		fd_zoomLabel = new FormData();
		fd_zoomLabel.top = new FormAttachment(zoomSlider, 0, SWT.TOP);
		fd_zoomLabel.bottom = new FormAttachment(zoomSlider, 0, SWT.BOTTOM);
		zoomLabel.setLayoutData(fd_zoomLabel);
		
		graphComposite.setLayoutData(fd_graphComposite);
		fd_zoomLabel.right = new FormAttachment(100);
		setupFileQueueDisplay();
		// The slider's bottom meets the top of the file queue.
		fd_slider.bottom = new FormAttachment(fileQueueComposite);
		// The queue columns start hidden until showFileQueueDisplay(true) is called.
		showFileQueueDisplay(false);
	}
	
	/**
	 * Tab folder selection callback that relays to the controller; the new tab can be read back
	 * through getVisibleGraph.
	 */
	protected void graphTypeSelected() 
	{
		controller.graphTypeSelected();
	}

	/**
	 * Fills a two-column, equal-width grid with right-aligned captions and value labels that fill
	 * their cells, in pairs, inside a vertically scrolling container. Each value label stays empty
	 * until its setter runs.
	 */
	private void setupOverviewPanel()
	{
		// Only vertical scrolling is enabled. Expanding in both directions makes the content fill
		// the scroller whenever the scroller is larger than the minimum size set at the end.
		overviewScroller = new ScrolledComposite(this, SWT.V_SCROLL);
		overviewScroller.setExpandVertical(true);
		overviewScroller.setExpandHorizontal(true);
		overviewComposite = new Composite(overviewScroller, SWT.NONE);
		overviewScroller.setContent(overviewComposite);
		final GridLayout gl_overviewComposite = new GridLayout(2, true);
		gl_overviewComposite.verticalSpacing = 2;
		gl_overviewComposite.marginHeight = 2;
		overviewComposite.setLayout(gl_overviewComposite);
		
		Label startTimeLabel = new Label(overviewComposite, SWT.NONE);
		startTimeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		startTimeLabel.setText(Internationalization.__("Start:"));
		
		startTimeDisplayLabel = new Label(overviewComposite, SWT.NONE);
		startTimeDisplayLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lastLabel = new Label(overviewComposite, SWT.NONE);
		lastLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lastLabel.setText(Internationalization.__("Last:"));
		
		lastDisplayLabel = new Label(overviewComposite, SWT.NONE);
		lastDisplayLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label elapsedTimeLabel = new Label(overviewComposite, SWT.NONE);
		elapsedTimeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		elapsedTimeLabel.setText(Internationalization.__("Elapsed:"));
		
		elapsedTimeDisplayLabel = new Label(overviewComposite, SWT.NONE);
		elapsedTimeDisplayLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label filesScannedLabel = new Label(overviewComposite, SWT.NONE);
		filesScannedLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		filesScannedLabel.setAlignment(SWT.RIGHT);
		filesScannedLabel.setText(Internationalization.__("Files scanned:"));
		
		filesScannedDisplayLabel = new Label(overviewComposite, SWT.NONE);
		filesScannedDisplayLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label filesSelectedLabel = new Label(overviewComposite, SWT.NONE);
		filesSelectedLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		filesSelectedLabel.setAlignment(SWT.RIGHT);
		filesSelectedLabel.setText(Internationalization.__("Files selected:"));
		
		filesSelectedDisplayLabel = new Label(overviewComposite, SWT.NONE);
		filesSelectedDisplayLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label averageScanSpeedLabel = new Label(overviewComposite, SWT.NONE);
		averageScanSpeedLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		averageScanSpeedLabel.setText(Internationalization.__("Avg. scan speed:"));
		
		averageScanSpeedDisplayLabel = new Label(overviewComposite, SWT.NONE);
		averageScanSpeedDisplayLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label latestScanSpeedLabel = new Label(overviewComposite, SWT.NONE);
		latestScanSpeedLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		latestScanSpeedLabel.setText(Internationalization.__("Latest scan speed:"));
		
		latestScanSpeedDisplayLabel = new Label(overviewComposite, SWT.NONE);
		latestScanSpeedDisplayLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label bytesSelectedLabel = new Label(overviewComposite, SWT.NONE);
		bytesSelectedLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		bytesSelectedLabel.setText(Internationalization.__("Data selected:"));
		
		bytesSelectedDisplayLabel = new Label(overviewComposite, SWT.NONE);
		bytesSelectedDisplayLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label bytesCopiedLabel = new Label(overviewComposite, SWT.NONE);
		bytesCopiedLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		bytesCopiedLabel.setText(Internationalization.__("Data copied:"));
		
		bytesCopiedDisplayLabel = new Label(overviewComposite, SWT.NONE);
		bytesCopiedDisplayLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label bytesRemainingLabel = new Label(overviewComposite, SWT.NONE);
		bytesRemainingLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		bytesRemainingLabel.setText(Internationalization.__("Data remaining:"));

		bytesRemainingDisplayLabel = new Label(overviewComposite, SWT.NONE);
		bytesRemainingDisplayLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		// This pair and the file-speed pair further down share the same caption text. This one
		// shows the data rate from setDataCopySpeed; the other shows the file rate from
		// setFileCopySpeed.
		Label copySpeedLabel = new Label(overviewComposite, SWT.NONE);
		copySpeedLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		copySpeedLabel.setText(Internationalization.__("Avg. copy speed:"));

		dataCopySpeedDisplayLabel = new Label(overviewComposite, SWT.NONE);
		dataCopySpeedDisplayLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label latestCopySpeedLabel = new Label(overviewComposite, SWT.NONE);
		latestCopySpeedLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		latestCopySpeedLabel.setText(Internationalization.__("Latest copy speed:"));

		latestDataCopySpeedDisplayLabel = new Label(overviewComposite, SWT.NONE);
		latestDataCopySpeedDisplayLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label filesCopiedLabel = new Label(overviewComposite, SWT.NONE);
		filesCopiedLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		filesCopiedLabel.setText(Internationalization.__("Files processed:"));
		
		filesCopiedDisplayLabel = new Label(overviewComposite, SWT.NONE);
		filesCopiedDisplayLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label filesRemainingLabel = new Label(overviewComposite, SWT.NONE);
		filesRemainingLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		filesRemainingLabel.setText(Internationalization.__("Files remaining:"));

		filesRemainingDisplayLabel = new Label(overviewComposite, SWT.NONE);
		filesRemainingDisplayLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label fileCopySpeedLabel = new Label(overviewComposite, SWT.NONE);
		fileCopySpeedLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		fileCopySpeedLabel.setText(Internationalization.__("Avg. copy speed:"));
		
		fileCopySpeedDisplayLabel = new Label(overviewComposite, SWT.NONE);
		fileCopySpeedDisplayLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label latestFileCopySpeedLabel = new Label(overviewComposite, SWT.NONE);
		latestFileCopySpeedLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		latestFileCopySpeedLabel.setText(Internationalization.__("Latest copy speed:"));
		
		latestFileCopySpeedDisplayLabel = new Label(overviewComposite, SWT.NONE);
		latestFileCopySpeedDisplayLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		
		// The time-remaining and estimated-completion captions are fields so their show methods
		// can hide each caption together with its value.
		timeRemainingLabel = new Label(overviewComposite, SWT.NONE);
		timeRemainingLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		timeRemainingLabel.setText(Internationalization.__("Time remaining:"));

		timeRemainingDisplayLabel = new Label(overviewComposite, SWT.NONE);
		timeRemainingDisplayLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		estimatedCompletionTimeLabel = new Label(overviewComposite, SWT.NONE);
		estimatedCompletionTimeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		estimatedCompletionTimeLabel.setText(Internationalization.__("Estimated completion:"));

		estimatedCompletionTimeDisplayLabel = new Label(overviewComposite, SWT.NONE);
		estimatedCompletionTimeDisplayLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// The minimum size is the grid's natural size at this moment, with every value label still
		// empty. Below that size the scroller shows a vertical bar, and since the size is computed
		// only here, longer values later do not change it.
		overviewScroller.setMinSize(overviewComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	/**
	 * The bottom half holds three equal columns, each at least 250 pixels wide: selected files,
	 * the file being copied, and copied files.
	 */
	private void setupFileQueueDisplay()
	{
		final FormData fd_fileQueueComposite = new FormData();
		fd_fileQueueComposite.right = new FormAttachment(100);
		fd_fileQueueComposite.left = new FormAttachment(0);
		fd_fileQueueComposite.top = new FormAttachment(50);
		fd_fileQueueComposite.bottom = new FormAttachment(100);
		fileQueueComposite = new Composite(this, SWT.NONE);
		fileQueueComposite.setLayoutData(fd_fileQueueComposite);
		fileQueueComposite.setLayout(new GridLayout(3, true));

		unprocessedComposite = new Composite(fileQueueComposite, SWT.NONE);
		unprocessedComposite.setLayout(new FormLayout());
		GridData gd_unprocessedComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_unprocessedComposite.minimumWidth = 250;
		unprocessedComposite.setLayoutData(gd_unprocessedComposite);
		
		scannedLabel = new Label(unprocessedComposite, SWT.NONE);
		FormData fd_scannedLabel = new FormData();
		fd_scannedLabel.top = new FormAttachment(0);
		fd_scannedLabel.left = new FormAttachment(0);
		fd_scannedLabel.right = new FormAttachment(100);
		scannedLabel.setLayoutData(fd_scannedLabel);
		scannedLabel.setText(Internationalization.__("Selected:"));
		// The list sits directly under its caption and fills the rest of its column.
		unprocessedFilesTable = new UnprocessedItemList(unprocessedComposite, SWT.NONE);
		
		FormData fd_unprocessedFilesTable = new FormData();
		fd_unprocessedFilesTable.top = new FormAttachment(scannedLabel);
		fd_unprocessedFilesTable.left = new FormAttachment(0);
		fd_unprocessedFilesTable.right = new FormAttachment(100);
		fd_unprocessedFilesTable.bottom = new FormAttachment(100);
		unprocessedFilesTable.setLayoutData(fd_unprocessedFilesTable);
		
		// The middle column is white throughout, including its caption, progress band and path
		// view.
		currentComposite = new Composite(fileQueueComposite, SWT.NONE);
		currentComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		currentComposite.setLayout(new FormLayout());
		GridData gd_currentFilePathView = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_currentFilePathView.minimumWidth = 250;
		currentComposite.setLayoutData(gd_currentFilePathView);
		
		copyingLabel = new Label(currentComposite, SWT.NONE);
		copyingLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		FormData fd_copyingLabel = new FormData();
		fd_copyingLabel.top = new FormAttachment(0);
		fd_copyingLabel.left = new FormAttachment(0);
		fd_copyingLabel.right = new FormAttachment(100);
		copyingLabel.setLayoutData(fd_copyingLabel);
		copyingLabel.setText(Internationalization.__("Copying:"));
		
		// A 20-pixel band directly below the Copying caption, stacking the animation panel with a
		// panel that holds the progress bar.
		copyProgressComposite = new Composite(currentComposite, SWT.NO_BACKGROUND);
		copyProgressComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		FormData fd_copyProgressComposite = new FormData();
		fd_copyProgressComposite.bottom = new FormAttachment(copyingLabel, 20, SWT.BOTTOM);
		fd_copyProgressComposite.left = new FormAttachment(0);
		fd_copyProgressComposite.right = new FormAttachment(100);
		fd_copyProgressComposite.top = new FormAttachment(copyingLabel);
		copyProgressComposite.setLayoutData(fd_copyProgressComposite);
		copyProgressStackLayout = new StackLayout();
		copyProgressComposite.setLayout(copyProgressStackLayout);
		dashboardCopyAnimationPanel = new DashboardCopyAnimationPanel(copyProgressComposite, SWT.NONE);
		dashboardCopyAnimationPanel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		
		copyProgressBarPanel = new Composite(copyProgressComposite, SWT.NONE);
		copyProgressBarPanel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		copyProgressBarPanel.setLayout(new FormLayout());
		copyProgressBar = new ProgressBar(copyProgressBarPanel, SWT.NO_BACKGROUND);
		FormData fd_copyProgressBar = new FormData();
		// The bar is 10 pixels high and centred on the band's vertical midpoint.
		fd_copyProgressBar.bottom = new FormAttachment(50, 5);
		fd_copyProgressBar.right = new FormAttachment(100);
		fd_copyProgressBar.top = new FormAttachment(50, -5);
		fd_copyProgressBar.left = new FormAttachment(0);
		copyProgressBar.setLayoutData(fd_copyProgressBar);
		copyProgressBar.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// The animation shows first; showCopyProgressBar swaps in the bar.
		copyProgressStackLayout.topControl = dashboardCopyAnimationPanel;
		
		
		// The path view starts 20 pixels below the caption, where the progress band ends, and
		// fills the rest of the column.
		ExpandingCompositeScroller pathViewScroller = new ExpandingCompositeScroller(currentComposite, SWT.NONE);
		pathViewScroller.setBackground(currentComposite.getBackground());
		FormData fd_currentFilePathView = new FormData();
		fd_currentFilePathView.top = new FormAttachment(copyingLabel, 20);
		fd_currentFilePathView.bottom = new FormAttachment(100);
		fd_currentFilePathView.left = new FormAttachment(0);
		fd_currentFilePathView.right = new FormAttachment(100);
		pathViewScroller.setLayoutData(fd_currentFilePathView);

		currentFilePathView = new DirectoryVolumeView(pathViewScroller, SWT.NONE, null, false);
		pathViewScroller.setContent(currentFilePathView);
		currentFilePathView.setBackground(currentComposite.getBackground());
		currentFilePathView.allowPathHiding(false);
		currentFilePathView.setShowMissingMarkers(false);
		currentFilePathView.showPath(true);
		
		processedComposite = new Composite(fileQueueComposite, SWT.NONE);
		processedComposite.setLayout(new FormLayout());
		GridData gd_processedComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_processedComposite.minimumWidth = 250;
		processedComposite.setLayoutData(gd_processedComposite);
		
		copiedLabel = new Label(processedComposite, SWT.NONE);
		final FormData fd_copiedLabel = new FormData();
		fd_copiedLabel.top = new FormAttachment(0);
		fd_copiedLabel.left = new FormAttachment(0);
		fd_copiedLabel.right = new FormAttachment(100);
		copiedLabel.setLayoutData(fd_copiedLabel);
		copiedLabel.setText(Internationalization.__("Copied:"));

		// SWT.VIRTUAL lets the table fill rows on demand instead of all up front. FULL_SELECTION
		// highlights whole rows.
		processedFilesTable = new ProcessedItemList(processedComposite, 
				SWT.VIRTUAL | SWT.FULL_SELECTION);
		
		FormData fd_processedFilesTable = new FormData();
		fd_processedFilesTable.top = new FormAttachment(copiedLabel);
		fd_processedFilesTable.left = new FormAttachment(0);
		fd_processedFilesTable.right = new FormAttachment(100);
		fd_processedFilesTable.bottom = new FormAttachment(100);
		processedFilesTable.setLayoutData(fd_processedFilesTable);
	}

	/**
	 * Shows or hides only the copying and copied columns; the selected column keeps whatever state
	 * it had.
	 */
	public void setFileCopying(boolean isCopying)
	{
		if (isCopying)
		{
			currentComposite.setVisible(true);
			processedComposite.setVisible(true);
		}
		else
		{
			currentComposite.setVisible(false);
			processedComposite.setVisible(false);
		}
	}
	
	/**
	 * Sets all three queue columns at once. The constructor calls it with false, so the queue
	 * starts hidden.
	 */
	public void showFileQueueDisplay(boolean show)
	{
		unprocessedComposite.setVisible(show);
		currentComposite.setVisible(show);
		processedComposite.setVisible(show);
	}

	/**
	 * Writes the queue index and the name of the file path into columns 0 and 1 of one row. An
	 * index the model returns null for gives a blank row. Any Throwable is printed, and because
	 * the stopwatch is stopped after the catch, its timing is logged either way.
	 */
	protected void fillInUnprocessedTableItem(TableItem item, int index)
	{
		Log4JStopWatch sw = new Log4JStopWatch("fillInUnprocessedTableItem");
		try 
		{
		
			UnprocessedFileInfo info = model.getUnprocessedFileInfo(index);
			if (info != null)
			{
				item.setText(0, Long.toString(info.getQueueIndex()));
				item.setText(1, info.getFilePath().getName());
			}
			else
			{
				item.setText(0, "");
				item.setText(1, "");
			}
		} catch (Throwable t)
		{
			t.printStackTrace();
		}
		sw.stop();
	}

	/**
	 * Fills rows of the copied list the same way, but with no catch, so an exception from the
	 * model reaches the caller.
	 */
	protected void fillInProcessedTableItem(TableItem item, int index)
	{
		Log4JStopWatch sw = new Log4JStopWatch("fillInProcessedTableItem");
		ProcessedFileInfo info = model.getProcessedFileInfo(index);
		if (info != null)
		{
			item.setText(0, Long.toString(info.getQueueIndex()));
			item.setText(1, info.getFilePath().getName());
		}
		else
		{
			item.setText(0, "");
			item.setText(1, "");
		}
		sw.stop();
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * One performance-graph model is shared by all four tab graphs, so they plot the same data in
	 * different forms. Each list gets its own adapter around the dashboard model. This must run
	 * before the table fill methods, which read the model field.
	 */
	@Override
	public void setModel(BackupDashboardModel model) {
		this.model = model;
		
		controller.setModel(model);
		
		mbpsGraph.setModel(model.getPerformanceGraphModel());
		fpsGraph.setModel(model.getPerformanceGraphModel());
		fspsGraph.setModel(model.getPerformanceGraphModel());
		combinedGraph.setModel(model.getPerformanceGraphModel());
		
		unprocessedFilesTable.setModel(new BackupDashboardUnprocessedListModel(model));
		processedFilesTable.setModel(new BackupDashboardProcessedListModel(model));
	}

	public int getSliderValue()
	{
		return slider.getSelection();
	}
	
	public int getZoomValue()
	{
		return zoomSlider.getSelection();
	}
	
	public void setSliderMaxValue(int maxValue)
	{
		slider.setMaximum(maxValue);	
	}

	public int getSliderMaxValue()
	{
		return slider.getMaximum();
	}
	
	/**
	 * True when the thumb touches the right end, since SWT's largest reachable selection is
	 * maximum minus thumb. With maximum 100 and thumb 10, a selection of 90 gives 100 >= 100, so
	 * true; a selection of 89 gives false.
	 */
	public boolean sliderAtMax()
	{
		if (slider.getSelection() + slider.getThumb() >= slider.getMaximum())
			return true;
		return false;
	}
	
	public void setSliderValue(int value)
	{
		slider.setSelection(value);
	}

	/**
	 * A null start time blanks the label rather than showing Unknown; setLastTime behaves the
	 * same.
	 */
	public void setStartTime(Date startTime)
	{
		if (startTime != null)
			startTimeDisplayLabel.setText(startTimeFormat.format(startTime));
		else
			startTimeDisplayLabel.setText("");
	}
	
	public void setLastTime(Date lastTime)
	{
		if (lastTime != null)
			lastDisplayLabel.setText(lastTimeFormat.format(lastTime));
		else
			lastDisplayLabel.setText("");
	}

	/**
	 * Elapsed time is shown as hh:mm:ss through formatMSTime.
	 */
	public void setElapsedTime(long elapsedTimeMS)
	{
		String timeString = formatMSTime(elapsedTimeMS);
		elapsedTimeDisplayLabel.setText(timeString);
	}

	/**
	 * Splits milliseconds into whole hours, minutes and seconds and drops any leftover
	 * milliseconds. For 3,725,000 ms: hours 1, minutes (3,725,000 - 3,600,000) / 60,000 = 2,
	 * seconds (125,000 - 120,000) / 1,000 = 5, giving 01:02:05. Hours are not wrapped at 24, so 30
	 * hours prints as 30.
	 */
	protected String formatMSTime(long timeMS) {
		int hours = (int) (timeMS / (3600 * 1000));
		int minutes = (int) ((timeMS - hours * 3600* 1000) / (60 * 1000));
		int seconds = (int)((timeMS - (hours * 3600 * 1000 + minutes * 60 * 1000)) / (1000));
		String timeString = timeMSFormat.format(new Object [] {hours, minutes, seconds});
		return timeString;
	}

	/**
	 * Turns a positive duration into a rough phrase, and whole hours take precedence. 9,000,000 ms
	 * (2.5 hours) gives About 2 hours, because the division truncates. Under an hour, more than 5
	 * minutes rounds up to the next multiple of 5: 17 gives (17 / 5 + 1) * 5 = 20, and exactly 10
	 * gives 15. From 2 to 5 minutes gives A few minutes, and under 2 minutes gives Almost
	 * finished.
	 */
	protected String formatTimeEstimate(long timeMS) {
		long hours = timeMS / (3600 * 1000);
		long minutes = (timeMS  - (hours * 3600L* 1000L)) / (60  * 1000);
		long seconds = (timeMS- (hours * 3600 * 1000 + minutes * 60 * 1000)) / (1000);
		String timeString;
		if (hours > 0)
		{
			timeString = MessageFormat.format(Internationalization.__("About {0} hours"), new Object[]{hours});
		}
		else
		{
			if (minutes > 5)
			{
				long displayMinutes = ((minutes / 5) + 1) * 5;	// Round to next 5 minutes
				timeString = MessageFormat.format(Internationalization.__("About {0} minutes"), new Object[]{displayMinutes});
			}
			else if (minutes > 1)
			{
				timeString = Internationalization.__("A few minutes");
			}
			else
				timeString = Internationalization.__("Almost finished");
		}

		return timeString;
	}


	/**
	 * Zero or a negative value means there is no estimate, so Unknown is shown instead of a
	 * phrase.
	 */
	@Override
	public void setTimeRemaining(long timeRemainingMS) 
	{
		if (timeRemainingMS > 0)
		{
			String timeString = formatTimeEstimate(timeRemainingMS);

			timeRemainingDisplayLabel.setText(timeString);
		}
		else
		{
			timeRemainingDisplayLabel.setText(Internationalization.__("Unknown"));
		}
	}

	/**
	 * Hides the caption and the value together. Hidden widgets still hold their grid cells, so the
	 * row keeps its space.
	 */
	@Override
	public void showTimeRemaining(boolean show) {
		timeRemainingLabel.setVisible(show);
		timeRemainingDisplayLabel.setVisible(show);
	}

	/**
	 * A null date means there is no estimate and shows Unknown.
	 */
	public void setEstimatedCompletion(Date estimatedCompletion)
	{
		if (estimatedCompletion != null)
		{
			estimatedCompletionTimeDisplayLabel.setText(estimatedCompletionTimeFormat.format(estimatedCompletion));
		}
		else
			estimatedCompletionTimeDisplayLabel.setText(Internationalization.__("Unknown"));
	}
	
	
	public void showEstimatedCompletion(boolean show) {
		estimatedCompletionTimeLabel.setVisible(show);
		estimatedCompletionTimeDisplayLabel.setVisible(show);
	}

	/**
	 * percentageCopied is a fraction, formatted with the percent style. A positive byte count with
	 * 0.25 shows the byte text followed by (25%). Zero or less shows just 0, with no percentage.
	 */
	public void setBytesCopied(long bytesCopied, double percentageCopied) {
		String displayText;
		if (bytesCopied > 0)
		{
			displayText = MessageFormat.format("{0} ({1, number, percent})", new Object[]{MVCFactory.getDisplayBytes(bytesCopied), percentageCopied});
		}
		else
		{
			displayText = "0";
		}
		bytesCopiedDisplayLabel.setText(displayText);
	}

	public void setBytesSelected(long bytesSelected) {
		bytesSelectedDisplayLabel.setText(MVCFactory.getDisplayBytes(bytesSelected));
	}

	public void setBytesRemaining(long bytesRemaining) {
		bytesRemainingDisplayLabel.setText(MVCFactory.getDisplayBytes(bytesRemaining));
	}

	public void setFilesScanned(long filesScanned)
	{
		filesScannedDisplayLabel.setText(Long.toString(filesScanned));
	}
	
	public void setFilesSelected(long filesSelected) {
		filesSelectedDisplayLabel.setText(Long.toString(filesSelected));
	}
	
	/**
	 * Scan speeds reuse the file-rate formatter, so they switch between files/sec, files/min and
	 * files/hr the same way.
	 */
	public void setScanSpeed(double scanSpeed)
	{
		String speedDisplay = formatFileCopySpeed(scanSpeed);
		averageScanSpeedDisplayLabel.setText(speedDisplay);
	}

	public void setLatestScanSpeed(double scanSpeed)
	{
		String speedDisplay = formatFileCopySpeed(scanSpeed);
		latestScanSpeedDisplayLabel.setText(speedDisplay);
	}

	/**
	 * Follows the same pattern as setBytesCopied, with the count printed as a grouped integer:
	 * 1234 with 0.5 shows 1,234 (50%) in an English locale.
	 */
	public void setFilesCopied(long filesCopied, double percentageCopied) {
		String displayText;
		if (filesCopied > 0)
		{
			displayText = MessageFormat.format("{0, number, integer} ({1, number, percent})", new Object[]{filesCopied, percentageCopied});
		}
		else
		{
			displayText = "0";
		}
		filesCopiedDisplayLabel.setText(displayText);
	}

	public void setFilesRemaining(long filesRemaining) 
	{
		filesRemainingDisplayLabel.setText(Long.toString(filesRemaining));
	}

	/**
	 * Advances the copy animation by one frame. This is visible only while the animation is on top
	 * of the progress stack.
	 */
	public void stepAnimation()
	{
		dashboardCopyAnimationPanel.stepAnimation();
	}
	/**
	 * Data rates reuse the byte formatter with /s appended.
	 */
	public void setDataCopySpeed(double copySpeed) 
	{
		dataCopySpeedDisplayLabel.setText(MVCFactory.getDisplayBytes(copySpeed)+"/s");
	}
	
	public void setLatestDataCopySpeed(double copySpeed)
	{
		latestDataCopySpeedDisplayLabel.setText(MVCFactory.getDisplayBytes(copySpeed)+"/s");
	}

	public void setFileCopySpeed(double copySpeed) 
	{
		String speedDisplay = formatFileCopySpeed(copySpeed);
		fileCopySpeedDisplayLabel.setText(speedDisplay);
	}

	public void setLatestFileCopySpeed(double copySpeed)
	{
		String speedDisplay = formatFileCopySpeed(copySpeed);
		latestFileCopySpeedDisplayLabel.setText(speedDisplay);
	}
	
	/**
	 * Picks the largest unit that shows at least 0.1 files. The test is true exactly when the
	 * value times 10 truncates to zero or below, which for positive input means under 0.1. So 2.5
	 * gives 2.5 files/sec, and 0.05 times 60 gives 3.0 files/min. For 0.001, times 60 is 0.06,
	 * still under 0.1, so times 60 again gives 3.6 files/hr. Zero or negative input always ends in
	 * files/hr.
	 */
	private String formatFileCopySpeed(double copySpeed) {
		String postFix = null;
		if ((int)copySpeed <= 0 && (int)(copySpeed * 10) <= 0)
		{
			copySpeed = copySpeed *60;
			if ((int)copySpeed <= 0 && (int)(copySpeed * 10) <= 0)
			{
				copySpeed = copySpeed * 60;
				postFix = Internationalization.__(" files/hr");
			}
			else
				postFix = Internationalization.__(" files/min");
		}
		else
			postFix = Internationalization.__(" files/sec");

		// Always one decimal place, for example 3.6.
		String speedDisplay = MessageFormat.format("{0,number,0.0}", new Object[]{copySpeed}) + postFix;
		return speedDisplay;
	}

	/**
	 * Widens the zoom scale's range, which starts at 0 to 1.
	 */
	public void setMaxZoom(int maxZoom)
	{
		zoomSlider.setMaximum(maxZoom);
	}

	public void setCurrentFilePath(FilePath currentFilePath) 
	{
		// A null path leaves the previously shown file in place. A lookup failure is logged and
		// also leaves the view unchanged. The controller hands in the current path on every
		// update, so a path is looked up only when it differs from the one handed in last.
		if (currentFilePath != null && !currentFilePath.equals(lastFilePath))
		{
			try {
				ClientFile currentFile = SystemInfo.getSystemInfo().getClientFileForPath(currentFilePath);
				currentFilePathView.setDisplayFile(currentFile);
			} catch (IOException e) {
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			}
		}
		// Because null is recorded too, a path that reappears after a null is looked up again.
		lastFilePath = currentFilePath;
	}

	/**
	 * Keeps all four graphs at the same slider position, whichever tab is visible.
	 */
	@Override
	public void setGraphSliderValue(int sliderValue) 
	{
		mbpsGraph.setSliderValue(sliderValue);
		fpsGraph.setSliderValue(sliderValue);
		fspsGraph.setSliderValue(sliderValue);
		combinedGraph.setSliderValue(sliderValue);
	}

	/**
	 * StackLayout applies a new top control only on the next layout, which is why layout is called
	 * explicitly.
	 */
	@Override
	public void showPerformanceGraph(boolean show) {
		if (show)
			graphCompositeLayout.topControl = backupPerformanceGraphFolder;
		else
			graphCompositeLayout.topControl = noInfoGraph;
		graphComposite.layout();
	}

	@Override
	public void showGraphSlider(boolean show) {
		slider.setVisible(show);
	}


	@Override
	public void showZoomSlider(boolean show) {
		zoomSlider.setVisible(show);
		zoomLabel.setVisible(show);
	}

	/**
	 * The same stack swap as showPerformanceGraph, applied to the copy progress band.
	 */
	@Override
	public void showCopyProgressBar(boolean show) {
		if (show)
			copyProgressStackLayout.topControl = copyProgressBarPanel;
		else
			copyProgressStackLayout.topControl = dashboardCopyAnimationPanel;
		copyProgressComposite.layout();
	}

	@Override
	public void setCopyProgressBarMax(int max) {
		copyProgressBar.setMaximum(max);	
	}

	@Override
	public void setCopyProgressBarValue(int value) {
		copyProgressBar.setSelection(value);
	}

	/**
	 * Taken from the MB/s graph alone; the other three graphs are not consulted.
	 */
	@Override
	public int getMaxSteps() {
		return 	mbpsGraph.getMaxSteps();
	}


	@Override
	public void setGraphZoom(int zoomValue) 
	{
		mbpsGraph.setZoom(zoomValue);
		fpsGraph.setZoom(zoomValue);
		fspsGraph.setZoom(zoomValue);
		combinedGraph.setZoom(zoomValue);
	}

	/**
	 * Any real graph type brings the tab folder forward and opens the matching tab. kNoInfo brings
	 * the placeholder forward and leaves the tab selection as it was, so getVisibleGraph then
	 * reports kNoInfo. Any other value changes nothing except triggering the re-layout.
	 */
	@Override
	public void showGraph(GraphType graphToShow) {
		switch(graphToShow)
		{
		case kCombined:
			graphCompositeLayout.topControl = backupPerformanceGraphFolder;
			backupPerformanceGraphFolder.showItem(combinedTabItem);
			break;
		case kFPS:
			graphCompositeLayout.topControl = backupPerformanceGraphFolder;
			backupPerformanceGraphFolder.showItem(fpsTabItem);
			break;
		case kFSPS:
			graphCompositeLayout.topControl = backupPerformanceGraphFolder;
			backupPerformanceGraphFolder.showItem(fspsTabItem);
			break;
		case kMBPS:
			graphCompositeLayout.topControl = backupPerformanceGraphFolder;
			backupPerformanceGraphFolder.showItem(mbpsTabItem);
			break;
		case kNoInfo:
			graphCompositeLayout.topControl = noInfoGraph;
			break;
		default:
			break;
		
		}
		graphComposite.layout();
	}

	/**
	 * Checks the stack first, so kNoInfo is returned whenever the placeholder is on top, whatever
	 * tab is selected. If no tab matches, it throws InternalError rather than returning null.
	 */
	@Override
	public GraphType getVisibleGraph() 
	{
		if (graphCompositeLayout.topControl == noInfoGraph)
			return GraphType.kNoInfo;
	
		IndelibleTabItem visibleItem = backupPerformanceGraphFolder.getVisibleItem();
		if (visibleItem == combinedTabItem)
			return GraphType.kCombined;
		else if (visibleItem == fpsTabItem)
			return GraphType.kFPS;
		else if (visibleItem == fspsTabItem)
			return GraphType.kFSPS;
		else if (visibleItem == mbpsTabItem)
			return GraphType.kMBPS;
		else
			throw new InternalError("Can't determine visible graph");

	}

	/**
	 * Reports the Cycle check box state. setCycleButtonSelection changes the state without firing
	 * the button's selection listener.
	 */
	@Override
	public boolean cycleButtonSelected() 
	{
		return cycleButton.getSelection();
	}
	
	@Override
	public void setCycleButtonSelection(boolean selected)
	{
		cycleButton.setSelection(selected);
	}

	/**
	 * Called from the Cycle check box listener on each click; the controller decides what cycling
	 * does.
	 */
	protected void cycleButtonPressed() 
	{
		controller.cycleButtonPressed();
	}

}
