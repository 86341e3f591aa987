/*
 * Draws a backup performance chart on an SWT composite: log-scaled vertical axes, a time axis
 * along the bottom, and connected markers for bytes copied, files copied and files scanned per
 * second, plus rounded banners for copying not started, scanning completed, paused and no
 * information. Every paint first recomputes the axis geometry in updateScreenPositions, because
 * all later drawing reads leftAxisX, rightAxisX, axesTopY and axesBottomY. Plotting records each
 * marker's screen point in the HoverInfo arrays, which showHover later reads on mouse hover. A
 * controller built in the constructor receives resizes, slider moves, zoom and the model. Data,
 * start tick and sub-offset arrive through the view interface setters, and setPerformanceValues
 * triggers a repaint.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.BackupPerformanceGraphController;
import com.qualatia.indelible.client.indelible3ui.BackupPerformanceGraphModel;
import com.qualatia.indelible.client.indelible3ui.BackupPerformanceGraphViewIF;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.GradientHelper;
import com.qualatia.indelible.server.PerformanceValue;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.wb.swt.SWTResourceManager;

public class BackupPerformanceGraph extends Composite implements BackupPerformanceGraphViewIF
{
	public static final Color kMBPSColor = SWTResourceManager.getColor(SWT.COLOR_WHITE);
	public static final int kTimeColor = SWT.COLOR_WHITE;
	public static final Color kFPSColor = SWTResourceManager.getColor(SWT.COLOR_WHITE);
	public static final Color kFSPSColor = SWTResourceManager.getColor(SWT.COLOR_WHITE);
	public static final Color kHoverLabelColor = SWTResourceManager.getColor(SWT.COLOR_WHITE);
	public static final Color kGraphBGColor = SWTResourceManager.getColor(130, 130, 130);
	public static final int kAxesLineWidth = 2;
	/**
	 * Pixel spacing between unzoomed positions on the time axis; axis length is always a whole
	 * multiple of it.
	 */
	public static final int kHorizontalTickSpacing = 128;
	public static final int kPointSize = 16;
	/**
	 * Each 128 px position is split into 16 slider sub-steps of 128 / 16 = 8 px, so scrolling can
	 * move smoothly between positions.
	 */
	private static final int kSubScrollingSteps = kPointSize;
	private static final int kSubScrollingPixelsPerStep = kHorizontalTickSpacing / kSubScrollingSteps;
	private static final Color kGraidientStart = SWTResourceManager.getColor(183, 208, 208);
	private static final Color kGradientEnd = SWTResourceManager.getColor(44, 100, 99);

	private GraphType graphType;
	private BackupPerformanceGraphController controller;
	private BackupPerformanceGraphModel model;
	private int axesIndent;	// Number of pixels from left edge of widget to bottom left corner
	/**
	 * Axis corners in widget pixels, recomputed on every paint by updateScreenPositions.
	 */
	private int leftAxisX, rightAxisX, axesTopY, axesBottomY;
	private Composite hoverDisplay;
	private Label perfLabel, filesLabel;
	
	/**
	 * Per-series hover targets indexed by the same offset as performanceValues; a null entry means
	 * nothing was plotted at that offset in the last paint.
	 */
	private HoverInfo bpsInfo[], fpsInfo[], fspsInfo[];
	/**
	 * Sub-step within the current position, 0..15; multiplied by 8 px it shifts every point left.
	 */
	private int subOffset = 0;
	/**
	 * Absolute number of the first value shown, added to the local index so labelled ticks stay
	 * with the same data while scrolling.
	 */
	private int startTickNum;
	private PerformanceValue[] performanceValues;
	private DecimalFormat filesPerSecondFormatter = new DecimalFormat("0"); 
	private int zoom = 0;	// 0 means that the time of each visible position is the PERF_UPDATE_INTERVAL
							// If zoom > 0, then the time of each visible position will be PERF_UPDATE_INTERVAL << zoom
	public final static int kFilesScannedPerSecond = 1;
	public final static int kBytesCopiedPerSecond = 2;
	public final static int kFilesCopiedPerSecond = 4;

	/**
	 * Height and corner diameter of the rounded status banners drawn over the plot area.
	 */
	private static final int kRectHeight = 20;
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public BackupPerformanceGraph(Composite parent, int style) 
	{
		super(parent, style);

		// The controller is handed this view before any listener can fire, so resize and paint
		// callbacks can use it.
		controller = new BackupPerformanceGraphController(this);
		setBackground(kGraphBGColor);

        addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
            	BackupPerformanceGraph.this.paint(e);
            }
        });
        // On resize the gradient background is reapplied before the controller is told, and any
        // Throwable is printed rather than propagated out of the SWT event handler.
        addControlListener(new ControlListener()
		{
			@Override
			public void controlResized(ControlEvent e)
			{
				try
				{
					GradientHelper.applyGradientBGFromCenter(BackupPerformanceGraph.this, kGraidientStart, kGradientEnd);
					controller.resized();
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}

			@Override
			public void controlMoved(ControlEvent e)
			{
			}
		});
        addListener(SWT.MouseHover, new Listener()
        {
			
			@Override
			public void handleEvent(Event event)
			{
				showHover(event);	
			}
        });
        // Any mouse movement hides the popup; a fresh hover event is needed to show it again.
        // hoverDisplay is assigned further down, before any mouse event can arrive.
        addListener(SWT.MouseMove, new Listener()
        {
			
			@Override
			public void handleEvent(Event event)
			{
				hoverDisplay.setVisible(false);
			}
        });
        hoverDisplay = new Composite(this, SWT.NONE);
        hoverDisplay.addPaintListener(new PaintListener()
        {
			
			@Override
			public void paintControl(PaintEvent e)
			{
				e.gc.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
				Rectangle hoverDisplaySize = ((Composite)e.widget).getBounds();
				// White rounded outline inset 2 px; the inner composite below is inset 4 px, so
				// the outline shows in the gap.
				e.gc.drawRoundRectangle(2, 2, hoverDisplaySize.width - 4, hoverDisplaySize.height - 4, 8, 8);
			}
		});
        // Forces child widgets to paint with this composite's background instead of their own.
        hoverDisplay.setBackgroundMode(SWT.INHERIT_FORCE);
        FormLayout flHoverDisplay = new FormLayout();
        hoverDisplay.setLayout(flHoverDisplay);
        Composite hoverInnerDisplay = new Composite(hoverDisplay, SWT.NONE);
        hoverInnerDisplay.setBackground(kGraphBGColor);
        FormData fd_hoverInnerDisplay = new FormData();
        fd_hoverInnerDisplay.top = new FormAttachment(0, 4);
        fd_hoverInnerDisplay.left = new FormAttachment(0, 4);
        fd_hoverInnerDisplay.right = new FormAttachment(100, -4);
        fd_hoverInnerDisplay.bottom = new FormAttachment(100, -4);
        hoverInnerDisplay.setLayoutData(fd_hoverInnerDisplay);
        hoverInnerDisplay.setLayout(new FillLayout(SWT.VERTICAL));
        
        perfLabel = new Label(hoverInnerDisplay, SWT.NONE);
        filesLabel = new Label(hoverInnerDisplay, SWT.NONE);
        perfLabel.setForeground(kHoverLabelColor);
        filesLabel.setForeground(kHoverLabelColor);
        // The popup stays hidden until showHover finds a marker under the mouse.
        hoverDisplay.setVisible(false);
        
	}

	@Override
	public void setGraphType(GraphType graphType)
	{
		this.graphType = graphType;
	}
	
	/**
	 * Builds a small legend icon: a white horizontal line through the middle with one marker of
	 * the given series, on black. graphType must be kMBPS, kFPS or kFSPS, since plotPoint throws
	 * InternalError for anything else. The caller owns the returned image and must dispose it.
	 */
	public static Image getIconForGraphType(GraphType graphType, Display display, Point iconSize)
	{
		Rectangle iconImageBounds = new Rectangle(0, 0, iconSize.x, iconSize.y);
		Image nonTransparentIconImage = new Image(display, iconImageBounds);
		GC gc = new GC(nonTransparentIconImage);
		gc.setAntialias(SWT.ON);
		gc.setInterpolation(SWT.HIGH);
		gc.setBackground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		gc.fillRectangle(iconImageBounds);
		Color drawColor = SWTResourceManager.getColor(SWT.COLOR_WHITE);
		drawLine(gc, 0, iconSize.y / 2, iconSize.x, iconSize.y / 2, drawColor);
		plotPoint(gc, iconSize.x / 2, iconSize.y / 2, drawColor, graphType);
		gc.dispose();
		
		ImageData originalImageData = nonTransparentIconImage.getImageData();
		// Declares the pixel value at the top-left corner, which is the black fill, transparent,
		// so only the line and marker remain visible.
		originalImageData.transparentPixel = originalImageData.getPixel(0, 0);
		Image transparentImage = new Image(display, originalImageData);
		nonTransparentIconImage.dispose();
		return transparentImage;
	}

	/**
	 * Finds the first offset where a plotted marker of the active series lies within 10 px,
	 * exclusive, of the mouse on both axes. Only that offset's flags reach showInfo, because the
	 * loop stops at the first match.
	 */
	protected void showHover(Event event)
	{
		
		
		int hoverType = 0;
		int pointsToCheck = 0;
		// Only the loop length depends on the graph type; kNoInfo has no markers, so it returns at
		// once.
		switch (graphType)
		{
		case kCombined:
		case kMBPS:
			pointsToCheck = bpsInfo.length;
			break;
		
		case kFPS:
			pointsToCheck = fpsInfo.length;
			
			break;
		case kFSPS:
			pointsToCheck = fspsInfo.length;
			break;
			
		case kNoInfo:
			return;
		}
		for (int tickPosition = 0; tickPosition < pointsToCheck; tickPosition++)
		{
			HoverInfo showInfo = null;
			// In combined mode several series can match at one offset. Their flags accumulate, and
			// showInfo ends up as the last match, so files scanned wins over files copied, which
			// wins over bytes.
			if ((graphType == GraphType.kCombined || graphType == GraphType.kMBPS) && bpsInfo[tickPosition] != null)
			{
				if (Math.abs(bpsInfo[tickPosition].location.x - event.x) < 10 &&
					Math.abs(bpsInfo[tickPosition].location.y - event.y) < 10)
				{
					hoverType |= kBytesCopiedPerSecond;
					showInfo = bpsInfo[tickPosition];
				}
			}
			if ((graphType == GraphType.kCombined || graphType == GraphType.kFPS) && fpsInfo[tickPosition] != null)
			{
				if (Math.abs(fpsInfo[tickPosition].location.x - event.x) < 10 &&
						Math.abs(fpsInfo[tickPosition].location.y - event.y) < 10)
				{
					hoverType |= kFilesCopiedPerSecond;
					showInfo = fpsInfo[tickPosition];
				}
			}
	
			if ((graphType == GraphType.kCombined || graphType == GraphType.kFSPS) && fspsInfo[tickPosition] != null)
			{
				if (Math.abs(fspsInfo[tickPosition].location.x - event.x) < 10 &&
						Math.abs(fspsInfo[tickPosition].location.y - event.y) < 10)				{
					hoverType |= kFilesScannedPerSecond;
					showInfo = fspsInfo[tickPosition];
				}
			}
	
			if (showInfo != null)
			{
				showInfo(showInfo, hoverType);
				break;
			}
		}
	}

	/**
	 * Composes the popup text from the flag bits, one value per set flag with a leading space,
	 * then packs the popup and places it above the marker.
	 */
	protected void showInfo(HoverInfo infoToShow, int hoverType)
	{
		DecimalFormat formatter = new DecimalFormat("0.0");
		String perfLabelText = "";
		if ((hoverType & kBytesCopiedPerSecond) != 0)
			perfLabelText += " " + MVCFactory.getDisplayBytes(infoToShow.value.getBytesCopiedPerSecond()) + Internationalization.__("/s");
		if ((hoverType & kFilesCopiedPerSecond) != 0)
			perfLabelText += " " + formatter.format(infoToShow.value.getFilesCopiedPerSecond()) + Internationalization.__(" f/s");
		if ((hoverType & kFilesScannedPerSecond) != 0)
			perfLabelText += " " + formatter.format(infoToShow.value.getFilesScannedPerSecond()) + Internationalization.__(" f/s");
		perfLabel.setText(perfLabelText);
		// More than one path shows a count, exactly one shows that file's name, and none clears
		// the label.
		if (infoToShow.value.getNumFilePaths() > 1)
			filesLabel.setText(infoToShow.value.getNumFilePaths() + Internationalization.__(" files"));
		else if (infoToShow.value.getNumFilePaths() > 0)
			filesLabel.setText(infoToShow.value.getFirstFilePath().getName());
		else
			filesLabel.setText("");
		hoverDisplay.pack();
		// The popup's bottom edge sits 6 px above the marker. For example, a 40 px popup over a
		// marker at y = 200 gets its top at y = 154.
		hoverDisplay.setLocation(infoToShow.location.x, infoToShow.location.y - (hoverDisplay.getBounds().height + 6));
		hoverDisplay.setVisible(true);
	}

	@Override
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Paints in a fixed order: background, geometry, axes, then points and banners. Any Throwable
	 * is printed so a drawing error does not escape the paint callback.
	 */
	public void paint(PaintEvent e)
	{
		try
		{
			GC gc = e.gc;
			Display display = getDisplay();
			drawBackground(gc, 0, 0, getBounds().width, getBounds().height, 0, 0);
			// Must run before any drawing; it recomputes axis positions and replaces the hover
			// arrays, so hover targets always match this paint.
			updateScreenPositions();
			if (graphType != GraphType.kNoInfo)
			{
				// The left axis shows bytes in kMBPS and kCombined modes and files per second
				// otherwise; the right axis appears only in combined mode.
				if (graphType == GraphType.kMBPS || graphType == GraphType.kCombined)
					drawLeftAxis(gc, display, getNumBPSTicks(), Internationalization.__("MB/s"), kMBPSColor, GraphType.kMBPS);
				else
					drawLeftAxis(gc, display, getNumFPSTicks(), Internationalization.__("Files/s"), kFPSColor, GraphType.kFPS);
				if (graphType == GraphType.kCombined)
					drawRightAxis(gc, display, getNumFPSTicks(), Internationalization.__("Files/s"), kFPSColor);
				drawBottomAxis(gc, display);
				drawPerformancePoints(gc, display);
			}
			else
				drawNoPerformanceInfo(gc, display);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * Draws the time axis with a tick for each performance value. Ticks chosen by
	 * calculateDisplayTickStep also get a centred HH:mm:ss time with a dd-MMM-yyyy date below it,
	 * both formatted in the default time zone.
	 */
	protected void drawBottomAxis(GC gc, Display display)
	{
		gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.setLineStyle(SWT.LINE_SOLID);
		gc.setLineWidth(kAxesLineWidth);
		gc.drawLine(leftAxisX, axesBottomY, rightAxisX, axesBottomY);
		
		int numLabeledTicks = getNumUnzoomedPositions() + 2;

		final int kLabelRectHeight = 30;
		// The clip keeps ticks 2 px inside each vertical axis and vertically within axesBottomY -
		// 20 .. axesBottomY + 10, so scrolled ticks outside the plot are cut off.
		Rectangle clippingRect = new Rectangle(leftAxisX + 2, axesBottomY - 20
																		, rightAxisX - leftAxisX - 2 - 2, kLabelRectHeight);
		if (numLabeledTicks > 0)
		{
			int tickStartY = axesBottomY + 10;
			int subIncrementPixels = calculateSubScrollingPixels();
			
			SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
			SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy");
			int displayTickStep = calculateDisplayTickStep();
			
			// A tick step larger than 8 makes calculateDisplayTickStep return 0; clamping to 1
			// labels every tick and avoids the modulo by zero.
			if (displayTickStep < 1)
				displayTickStep = 1;

			for (int tickNum = 0; tickNum < performanceValues.length; tickNum++)
			{
				if (tickNum == 0 && subIncrementPixels <= 0)
				{
					continue;	// Don't draw a tick if it's not going to be in the visible range
				}

				int tickX = calculateTickXOffset(tickNum);
				gc.setClipping(clippingRect);
				// Uses the absolute tick number, so the same values keep their labels as the view
				// scrolls.
				if ((tickNum + startTickNum) % displayTickStep == 0)
				{
					gc.drawLine(tickX, tickStartY + 5, tickX, axesBottomY);
					// The clip is cleared so the time and date text below the clip rectangle can
					// be drawn; text is drawn only for ticks whose x lies inside it.
					gc.setClipping((Rectangle)null);
					if (model != null && clippingRect.contains(tickX, axesBottomY))
					{
						PerformanceValue curPerformanceValue = performanceValues[tickNum];
						if (curPerformanceValue != null)
						{
							Date curTimeValue = curPerformanceValue.getEndDate();
							String timeString = timeFormatter.format(curTimeValue);
							String dateString = dateFormatter.format(curTimeValue);
							Point timeExtent = gc.stringExtent(timeString);
							int timeX = tickX - timeExtent.x / 2;
							int timeY = tickStartY + 5;
							gc.drawText(timeString, timeX, timeY, true);
							Point dateExtent = gc.stringExtent(dateString);
							int dateX = tickX - dateExtent.x / 2;
							int dateY = tickStartY + 5 + timeExtent.y + 5;
							gc.drawText(dateString, dateX, dateY, true);
						}
					}

				}
				else
					gc.drawLine(tickX, tickStartY, tickX, axesBottomY);
				
			}
			
			
		}
	}

	
	/**
	 * Number of whole 128 px positions the current axis length holds; for example, a 640 px axis
	 * gives 5.
	 */
	public int getNumUnzoomedPositions()
	{
		int numUnzoomedPositions = (rightAxisX - leftAxisX) / kHorizontalTickSpacing;
		return numUnzoomedPositions;
	}
	
	/**
	 * Values the view can show at the current zoom, plus two extra. For example, 5 positions at
	 * zoom 2 give 5 * 4 + 2 = 22.
	 */
	public int getNumDisplayValues()
	{
		int numUnzoomedPositions = getNumUnzoomedPositions();
		int returnNumValues = numUnzoomedPositions * (1 << zoom);
		returnNumValues += 2;
		return returnNumValues;
	}
	
	/**
	 * Draws the right-hand files-per-second axis with tick k labelled 10^k, spaced evenly from the
	 * bottom. numTicks comes from getNumFPSTicks and is always at least 4, so the division is
	 * safe.
	 */
	protected void drawRightAxis(GC gc, Display display, int numTicks, String label, Color color) 
	{
		gc.setLineStyle(SWT.LINE_SOLID);
		gc.setLineWidth(kAxesLineWidth);
		gc.setForeground(color);
		gc.drawLine(rightAxisX, axesTopY, rightAxisX, axesBottomY);
		
		int tickEndX = rightAxisX + 10;
		int tickSpacking = (axesBottomY - axesTopY) / numTicks;
		int valueX = tickEndX + 10;
		

		for (int tickNum = 1; tickNum <= numTicks; tickNum++)
		{
			
			int tickY = axesBottomY - tickNum * tickSpacking;
			
			gc.drawLine(rightAxisX, tickY, tickEndX, tickY);
			
			double curValue = Math.pow(10.0, tickNum);
			String curValueString = filesPerSecondFormatter.format(curValue);
			Point extent = gc.stringExtent(curValueString);
			
			
			int valueY = tickY - extent.y / 2;
			gc.drawText(curValueString, valueX, valueY, true);
		}
		
		// Draw the units label
		int labelX = valueX;
		int labelY = axesTopY - 25;
	
		gc.drawText(label, labelX, labelY, true);
		gc.drawText(label, labelX, labelY, true);
		
	}

	/**
	 * Draws the left axis with evenly spaced log ticks and right-aligned labels 10 px left of each
	 * tick. Bytes ticks are labelled 10^(k+2), so tick 1 is 1000, matching the 1000 cutoff in
	 * plotBPS; files ticks are labelled 10^k.
	 */
	protected void drawLeftAxis(GC gc, Display display, int numTicks, 
				String label, Color color, GraphType axesType) {
		gc.setLineStyle(SWT.LINE_SOLID);
		gc.setLineWidth(kAxesLineWidth);
		gc.setForeground(color);
		gc.drawLine(leftAxisX, axesTopY, leftAxisX, axesBottomY);
		
		int tickStartX = leftAxisX - 10;
		int tickSpacking = (axesBottomY - axesTopY) / numTicks;

		for (int tickNum = 1; tickNum <= numTicks; tickNum++)
		{
			
			int tickY = axesBottomY - tickNum * tickSpacking;
			
			gc.drawLine(tickStartX, tickY, leftAxisX, tickY);
			
			String curValueString;
			if (axesType == GraphType.kMBPS)
			{	// Add 2 to tick num since our first scale is 1000
				double curValue = Math.pow(10.0, tickNum + 2);
				curValueString = MVCFactory.getDisplayBytes(curValue);
			}
			else
			{
				double curValue = Math.pow(10.0, tickNum);
				curValueString = filesPerSecondFormatter.format(curValue);
			}
			Point extent = gc.stringExtent(curValueString);
			
			
			int valueY = tickY - extent.y / 2;
			int valueX = tickStartX - extent.x - 10;
			
			gc.drawText(curValueString, valueX, valueY, true);

		}
		
		// Draw the units label
		Point extent = gc.stringExtent(label);
		int labelX = tickStartX - extent.x - 10;
		int labelY = axesTopY - 25;
	
		gc.drawText(label, labelX, labelY, true);
		
		
	}

	/**
	 * Bytes decades above 100, at least 5. For example, a max of 1e8 gives 8 - 2 = 6 ticks
	 * labelled 10^3 to 10^8.
	 */
	private int getNumBPSTicks()
	{
		int numTicks = (int) Math.log10(getMaxBPS()) - 2;
		if (numTicks < 5)
			numTicks = 5;
		return numTicks;
	}

	/**
	 * Always at least 4, because getMaxFPS never returns less than 10^4.
	 */
	private int getNumFPSTicks()
	{
		int numTicks = (int) Math.log10(getMaxFPS());
		return numTicks;
	}

	/**
	 * Rounds the model's peak up to the next power of ten, with a floor of 10^5. For example, 25
	 * MB/s gives 2.5e7, log 7, then 10^8. A zero maximum makes log10 give negative infinity, which
	 * casts to a very negative int and takes the floor.
	 */
	private double getMaxBPS()
	{
		double maxBPS = 1000 * 1000;
		if (model != null)
			maxBPS = model.getMaxMBPS() * 1E06;
		int log = (int) Math.log10(maxBPS);
		if (log <= 5)
			log = 5;	// Set a bare minimum so that we always seem some axes
		else
			log++;
		return Math.pow(10.0, log);
	}

	/**
	 * Uses the larger of the copy and scan peaks. Below 10^4 it returns 10^4; otherwise it returns
	 * the next power of ten, so 12345 gives 10^5 and the default 100000 gives 10^6.
	 */
	private double getMaxFPS()
	{
		double maxFPS = 100000.0 / 1.0;
		if (model != null)
			maxFPS = Math.max(model.getMaxFPS(), model.getMaxFSPS());
		int log = (int)Math.log10(maxFPS);
		if (log < 4)
			log = 4;
		else
			log++;
		return Math.pow(10.0, log);
	}

	/**
	 * Nothing is drawn while either axis has zero length. Banners follow the series shown: copying
	 * not started for kMBPS and kFPS, scanning completed for kFSPS, and pause ranges for every
	 * plotting mode.
	 */
	protected void drawPerformancePoints(GC gc, Display display)
	{
		if (axesBottomY == axesTopY || rightAxisX == leftAxisX)
			return;
		if (graphType == GraphType.kMBPS || graphType == GraphType.kCombined)
			plotBPS(gc, display, performanceValues);
		if (graphType == GraphType.kFPS || graphType == GraphType.kCombined)
			plotFPS(gc, display, performanceValues);
		if (graphType == GraphType.kFSPS || graphType == GraphType.kCombined)
			plotFSPS(gc, display, performanceValues);
		if (graphType == GraphType.kMBPS || graphType == GraphType.kFPS)
			drawCopyingNotYetStarted(gc, display, performanceValues);
		if (graphType == GraphType.kFSPS )
			drawScanningFinished(gc, display, performanceValues);
		if (graphType != GraphType.kNoInfo)
			drawPaused(gc, display, performanceValues);
	}
	
	/**
	 * Places a "Copying has not started" banner whose right end marks the newest value that has no
	 * copied files and is not paused. The banner is one axis length minus 20 px wide and extends
	 * left, where the plot clip cuts it off.
	 */
	private void drawCopyingNotYetStarted(GC gc, Display display, PerformanceValue[] performanceValues)
	{
		int subIncrement = calculateSubScrollingPixels();
		Rectangle lineClipping = getLineClipping();
		int xStart = leftAxisX - kHorizontalTickSpacing;	// Create a hidden tick behind the y axis
		
		Integer endPos = null;
		if (performanceValues == null || performanceValues.length == 0 || performanceValues[0] == null)
			return;	// No performance values, don't draw anything
		
		PerformanceValue lastValue = performanceValues[performanceValues.length - 1];
		// If the newest value still has nothing copied, the banner runs to 16 px short of the
		// plot's right edge.
		if (lastValue != null && !lastValue.hasCopiedFiles() && !lastValue.isPaused())
			endPos = lineClipping.x + lineClipping.width - kPointSize;
		else
		{
			// Otherwise it scans back from the newest value, down to index 1, for such a value
			// right of the left axis, and ends the banner 20 px before it.
			for (int offset = performanceValues.length - 1; offset > 0; offset--)
			{
				PerformanceValue curPerformanceValue = performanceValues[offset];
				if (curPerformanceValue != null && !curPerformanceValue.hasCopiedFiles() && !curPerformanceValue.isPaused())
				{
					int checkPos = xStart + subIncrement + offset * kHorizontalTickSpacing;
					if (checkPos > lineClipping.x)
					{
						if (offset > 1)
							endPos = checkPos - 20;
						else
							endPos = lineClipping.x - 20;

						break;
					}
				}
			}
		}
		
		if (endPos != null)
		{
			int yPos = axesBottomY - (axesBottomY - axesTopY) / 2 - kRectHeight / 2;
			gc.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			gc.setBackground(kGraphBGColor);
		
			gc.setClipping(lineClipping);
		
			int rectWidth = rightAxisX - leftAxisX - 20;
			int startPos = endPos - rectWidth + 10;
			gc.drawRoundRectangle(startPos, yPos, rectWidth, kRectHeight, kRectHeight, kRectHeight);
			String displayString = Internationalization.__("Copying has not started");
			Point displayExtent = gc.stringExtent(displayString);
			int displayX = (rectWidth - displayExtent.x) / 2;
			displayX += startPos;
			int displayY = (kRectHeight - displayExtent.y) / 2;
			displayY += yPos;
			gc.drawText(displayString, displayX, displayY, true);
		}
	}

	/**
	 * Mirror of drawCopyingNotYetStarted: the "Scanning has completed" banner starts at the oldest
	 * value without scanned files that is not paused, and runs rightward past the clip.
	 */
	private void drawScanningFinished(GC gc, Display display, PerformanceValue[] performanceValues)
	{
		int subIncrementPixels = calculateSubScrollingPixels();
		Rectangle lineClipping = getLineClipping();
		int xStart = leftAxisX - kHorizontalTickSpacing;	// Create a hidden tick behind the y axis
		
		Integer xPos = null;
		if (performanceValues == null || performanceValues.length == 0 || performanceValues[0] == null)
			return;	// No point values, so don't draw anything
		
		// When the oldest shown value already qualifies, the banner starts 16 px inside the plot's
		// left edge.
		if (!performanceValues[0].hasScannedFiles() && !performanceValues[0].isPaused())
			xPos = lineClipping.x + kPointSize;
		else
		{
			for (int offset = 1; offset < performanceValues.length; offset++)
			{
				PerformanceValue curPerformanceValue = performanceValues[offset];
				if (curPerformanceValue != null && !curPerformanceValue.hasScannedFiles() && !curPerformanceValue.isPaused())
				{
					int checkPos = xStart + subIncrementPixels + offset * kHorizontalTickSpacing;
					if (checkPos > lineClipping.x)
					{
						if (offset > 1)
							xPos = checkPos + 20;
						else
							xPos = lineClipping.x + 20;

						break;
					}
				}
			}
		}

		if (xPos != null)
		{
			int yPos = axesBottomY - (axesBottomY - axesTopY) / 2 - kRectHeight / 2;
			gc.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			gc.setBackground(kGraphBGColor);
		
			gc.setClipping(lineClipping);
		
			int rectWidth = rightAxisX - leftAxisX - 20;
			gc.drawRoundRectangle(xPos, yPos, rectWidth, kRectHeight, kRectHeight, kRectHeight);
			String displayString = Internationalization.__("Scanning has completed");
			Point displayExtent = gc.stringExtent(displayString);
			int displayX = (rectWidth - displayExtent.x) / 2;
			displayX += xPos;
			int displayY = (kRectHeight - displayExtent.y) / 2;
			displayY += yPos;
			gc.drawText(displayString, displayX, displayY, true);
		}

	}
	
	/**
	 * A run of consecutive paused offsets. endOffset is the first unpaused offset after the run,
	 * or the last index when the run reaches the end of the array.
	 */
	class PauseRange
	{
		int startOffset, endOffset;
	}
	/**
	 * Groups paused values into runs, then draws a "Paused" banner for each run, sized by the
	 * run's length and clipped to the plot area.
	 */
	private void drawPaused(GC gc, Display display, PerformanceValue[] performanceValues)
	{
		int subIncrementPixels = calculateSubScrollingPixels();
		Rectangle lineClipping = getLineClipping();
		int xStart = leftAxisX - kHorizontalTickSpacing;	// Create a hidden tick behind the y axis
		
		if (performanceValues == null || performanceValues.length == 0 || performanceValues[0] == null)
			return;	// No point values, so don't draw anything
		
		ArrayList<PauseRange> pauseRanges = new ArrayList<PauseRange>();
		PauseRange curRange = null;
		int maxOffset = performanceValues.length - 1;
		for (int offset = 0; offset < performanceValues.length; offset++)
		{
			PerformanceValue curPerformanceValue = performanceValues[offset];
			if (curPerformanceValue != null && curPerformanceValue.isPaused())
			{
				if (curRange == null)
				{
					curRange = new PauseRange();
					curRange.startOffset = offset;
				}
			}
			else
			{
				if (curRange != null)
				{
					curRange.endOffset = offset;
					pauseRanges.add(curRange);
					curRange = null;
				}
			}
		}
		
		// A run still open at the end is closed at the last index, so it is counted even though no
		// unpaused value follows it.
		if (curRange != null)
		{
			curRange.endOffset = maxOffset;
			pauseRanges.add(curRange);
			curRange = null;
		}
		
		for (PauseRange renderRange:pauseRanges)
		{
			int xPos = 0;
			// A run from the very start that ends early gets x = 0, the widget edge, so the clip
			// shows only its right part. A run covering every offset starts 16 px inside the plot.
			if (renderRange.startOffset == 0)
			{
				if (renderRange.endOffset < maxOffset)
					xPos = 0;
				else
					xPos = lineClipping.x + kPointSize;
			}
			else
			{
				// Other runs start 20 px after the position following startOffset. If that
				// position is left of the plot, xPos stays 0.
				int checkPos = xStart + subIncrementPixels + (renderRange.startOffset + 1) * kHorizontalTickSpacing;
				if (checkPos > lineClipping.x)
				{
					if (renderRange.startOffset > 1)
						xPos = checkPos + 20;
					else
						xPos = lineClipping.x + 20;
				}
			}
			int yPos = axesBottomY - (axesBottomY - axesTopY) / 2 - kRectHeight / 2;
			gc.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			gc.setBackground(kGraphBGColor);
			gc.setClipping(lineClipping);
		
			// Width is one 128 px position per paused offset. For example, startOffset 3 and
			// endOffset 6 give 384 px; a run covering everything spans the axis minus 20 px.
			int rectPositions = renderRange.endOffset - renderRange.startOffset;
			int rectWidth;
			if (renderRange.startOffset == 0 && renderRange.endOffset == maxOffset)
				rectWidth = rightAxisX - leftAxisX - 20;
			else
				rectWidth = rectPositions * kHorizontalTickSpacing;
			gc.drawRoundRectangle(xPos, yPos, rectWidth, kRectHeight, kRectHeight, kRectHeight);
			String displayString = Internationalization.__("Paused");
			Point displayExtent = gc.stringExtent(displayString);
			int displayX = (rectWidth - displayExtent.x) / 2;
			displayX += xPos;
			int displayY = (kRectHeight - displayExtent.y) / 2;
			displayY += yPos;
			gc.drawText(displayString, displayX, displayY, true);
		}
	}
	

	/**
	 * Converts the sub-step to pixels, 0..120; for example, subOffset 12 gives 96 px.
	 */
	private int calculateSubScrollingPixels()
	{
		return kSubScrollingPixelsPerStep * subOffset;
	}

	/**
	 * Banner inset 20 px from both widget edges and centred vertically on the axis area; used when
	 * there is nothing to plot.
	 */
	private void drawNoPerformanceInfo(GC gc, Display display)
	{
		int yPos = axesBottomY - (axesBottomY - axesTopY) / 2 - kRectHeight / 2;
		gc.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		gc.setBackground(kGraphBGColor);
	
		int rectWidth = getSize().x - 40;
		int xPos = 20;
		gc.drawRoundRectangle(xPos, yPos, rectWidth, kRectHeight, kRectHeight, kRectHeight);
		String displayString = Internationalization.__("No information to display");
		Point displayExtent = gc.stringExtent(displayString);
		int displayX = (rectWidth - displayExtent.x) / 2;
		displayX += xPos;
		int displayY = (kRectHeight - displayExtent.y) / 2;
		displayY += yPos;
		gc.drawText(displayString, displayX, displayY, true);
	}
	

	/**
	 * Plots bytes per second only for values with copied files; the rest stay null and produce no
	 * marker. The 1000 cutoff aligns 1000 B/s with the first left-axis tick.
	 */
	private void plotBPS(GC gc, Display display, PerformanceValue[] performanceValues)
	{
		// The hover array is resized to the value count so plotPoints can index it by offset.
		if (bpsInfo.length != performanceValues.length)
			bpsInfo = new HoverInfo[performanceValues.length];
		
		Double[] plotValues = new Double[performanceValues.length];
		for (int offset = 0; offset < performanceValues.length; offset++)
		{
			PerformanceValue curPerformanceValue = performanceValues[offset];
			if (curPerformanceValue != null && curPerformanceValue.hasCopiedFiles())
				plotValues[offset] = curPerformanceValue.getBytesCopiedPerSecond();
		}
		
		plotPoints(gc, display, kMBPSColor, getNumBPSTicks(), 1000, performanceValues, plotValues, bpsInfo, GraphType.kMBPS);
	}

	private void plotFPS(GC gc, Display display, PerformanceValue[] performanceValues)
	{
		if (fpsInfo.length != performanceValues.length)
			fpsInfo = new HoverInfo[performanceValues.length];
		
		Double[] plotValues = new Double[performanceValues.length];
		for (int offset = 0; offset < performanceValues.length; offset++)
		{
			PerformanceValue curPerformanceValue = performanceValues[offset];
			if (curPerformanceValue != null && curPerformanceValue.hasCopiedFiles())
				plotValues[offset] = curPerformanceValue.getFilesCopiedPerSecond();
		}

		// A cutoff of 10 makes the first tick mean 10 files per second, matching the 10^k axis
		// labels.
		plotPoints(gc, display, kFPSColor, getNumFPSTicks(), 10, performanceValues, plotValues, fpsInfo, GraphType.kFPS);
	}

	private void plotFSPS(GC gc, Display display, PerformanceValue[] performanceValues)
	{
		if (fspsInfo.length != performanceValues.length)
			fspsInfo = new HoverInfo[performanceValues.length];
		
		Double[] plotValues = new Double[performanceValues.length];
		for (int offset = 0; offset < performanceValues.length; offset++)
		{
			PerformanceValue curPerformanceValue = performanceValues[offset];
			if (curPerformanceValue != null && curPerformanceValue.hasScannedFiles())
				plotValues[offset] = curPerformanceValue.getFilesScannedPerSecond();
		}
		plotPoints(gc, display, kFSPSColor, getNumFPSTicks(), 10, performanceValues, plotValues, fspsInfo, GraphType.kFSPS);
	}
	
	/**
	 * Maps each value to a y position: at or above the cutoff it is log-scaled at one tick per
	 * decade, with the cutoff on tick 1; below the cutoff it is linear from the axis up to tick 1.
	 * Consecutive plotted points are joined, skipping null offsets, and each marker is recorded
	 * for hover.
	 */
	private void plotPoints(GC gc, Display display, Color color, int numVerticalTicks, double tickOneCutOff,
			PerformanceValue[] performanceValues, Double[] plotValues, HoverInfo[] hoverInfo, GraphType pointType)
	{
		double scale = 1.0;
		double minorScale = 1.0;
		if (model != null)
		{
			// scale is ticks per pixel and minorScale is pixels per tick divided by the cutoff.
			// Without a model both stay 1.0.
			scale = (double)numVerticalTicks / (double)(axesBottomY - axesTopY);
			minorScale = (double)(axesBottomY - axesTopY) / (double)numVerticalTicks / tickOneCutOff;
		}
		int lastXPos = -1;
		int lastYPos = -1;
		Rectangle lineClipping = getLineClipping();
		Rectangle pointClipping = getPointClipping();
		for (int offset = 0; offset < performanceValues.length; offset++)
		{
			int xPos = calculateTickXOffset(offset);
			PerformanceValue curPerformanceValue = performanceValues[offset];
			double logOffset = 1 - Math.log10(tickOneCutOff);
			if (curPerformanceValue != null && plotValues[offset] != null)
			{
				double curPlotValue = plotValues[offset];
				int yOffset;
				if (curPlotValue >= tickOneCutOff)
				{
					// Example with a 300 px axis, 6 ticks and cutoff 1000: 1e5 gives (5 - 3 + 1) /
					// (6 / 300) = 150 px above the axis, and 500 gives 500 * 50 / 1000 = 25 px.
					double logValue = Math.log10(curPlotValue) + logOffset;
					yOffset = (int) (logValue / scale);
				}
				else
				{
					yOffset = (int) (curPlotValue * minorScale);
				}
				if (yOffset < 0)
					yOffset = 0;
				int yPos = axesBottomY - yOffset;
				gc.setClipping(lineClipping);
				// No line is drawn for the first plotted point. Later lines run from the previous
				// plotted point, bridging any null offsets between them.
				if (lastXPos != -1 || lastYPos != -1)
					drawLine(gc, lastXPos, lastYPos, xPos, yPos, color);
				// Markers use the looser clip, so a 6 px marker sitting on an axis is not cut in
				// half the way lines are.
				gc.setClipping(pointClipping);
				plotPoint(gc, xPos, yPos, color, pointType);
				hoverInfo[offset] = new HoverInfo();
				hoverInfo[offset].location = new Point(xPos, yPos);
				hoverInfo[offset].value = curPerformanceValue;
				lastXPos = xPos;
				lastYPos = yPos;
			}
		}
		gc.setClipping((Rectangle)null);
	}
	
	/**
	 * Plot rectangle grown by 5 px on every side, which is enough for the 3 px half-width of a
	 * marker.
	 */
	private Rectangle getPointClipping()
	{
		return new Rectangle(leftAxisX - 5
				, axesTopY - 5
				, rightAxisX - leftAxisX + 10
				, axesBottomY - axesTopY + 10);
	}
	
	private Rectangle getLineClipping()
	{
		return new Rectangle(leftAxisX
				, axesTopY
				, rightAxisX - leftAxisX
				, axesBottomY - axesTopY);
	}
	
	private static void drawLine(GC gc, int startX, int startY, int endX, int endY, Color color)
	{
		gc.setForeground(color);
		gc.drawLine(startX, startY, endX, endY);
	}
	
	/**
	 * Draws the 6 px marker for one series: a filled circle for bytes, a filled square for copied
	 * files and a filled triangle for scanned files. Any other type throws InternalError.
	 */
	private static void plotPoint(GC gc, int xPos, int yPos, Color color, GraphType pointType)
	{
		switch (pointType)
		{
		case kCombined:
			throw new InternalError("Should not call plotPoint with kCombined");
		case kMBPS:
			gc.setForeground(color);
			gc.drawOval(xPos - 3, yPos - 3, 6, 6);
			gc.setBackground(color);
			gc.fillOval(xPos - 3, yPos - 3, 6, 6);
			break;
		case kFPS:
			gc.setForeground(color);
			gc.drawRectangle(xPos - 3, yPos - 3, 6, 6);
			gc.setBackground(color);
			gc.fillRectangle(xPos - 3, yPos - 3, 6, 6);
			break;
		case kFSPS:
		{
			int []triangle = new int[] {xPos - 3, yPos + 3
											, xPos + 3, yPos + 3
											, xPos, yPos - 3 };
			gc.setForeground(color);
			gc.drawPolygon(triangle);
			gc.setBackground(color);
			gc.fillPolygon(triangle);
		}
			break;
		default:
			throw new InternalError("plotPoint called with unrecognized pointType");
		
		}
	}
	
	/**
	 * Recomputes axis geometry from the client area and font, and replaces all three hover arrays
	 * with numHorizontalTicks + 2 empty slots.
	 */
	public void updateScreenPositions()
	{
		GC checkGC = new GC(this);
		// The width of this sample label serves as a provisional margin on each side, so axis
		// labels have room.
		Point stringExtent = checkGC.stringExtent("1000000 MB");
		axesIndent = stringExtent.x;
		checkGC.dispose();

		
		Rectangle clientArea = getClientArea();
		// Leaves room under the axis for two text lines, time and date, plus 30 px.
		axesBottomY = clientArea.height - stringExtent.y * 2 - 30;
		int verticalAxisLength = axesBottomY - 10 - stringExtent.y;
		int numVerticalTicks = getNumFPSTicks();
		// Rounds the vertical length down to a multiple of the files tick count so ticks land on
		// whole pixels. For example, 315 px with 6 ticks becomes 312.
		verticalAxisLength = numVerticalTicks * (verticalAxisLength / numVerticalTicks);
		axesTopY = axesBottomY - verticalAxisLength;
		
		
		// The horizontal axis is a whole number of 128 px positions, centred. For example, width
		// 900 with a 70 px margin gives 760 / 128 = 5, an axis of 640 px, and left/right at
		// 130/770.
		int numHorizontalTicks = (clientArea.width - axesIndent * 2) / kHorizontalTickSpacing;
		int horizontalAxisLength = numHorizontalTicks * kHorizontalTickSpacing;
		axesIndent = (clientArea.width - horizontalAxisLength) / 2;
		leftAxisX = axesIndent;
		rightAxisX = clientArea.width - axesIndent;
		// Reset the hover info arrays for the current number of ticks
		bpsInfo = new HoverInfo[numHorizontalTicks + 2];
		fpsInfo = new HoverInfo[numHorizontalTicks + 2];
		fspsInfo = new HoverInfo[numHorizontalTicks + 2];
	}
	
	public int getNumHorizontalTicks()
	{
		return getNumUnzoomedPositions();
	}
	
	/**
	 * Axis length in 8 px sub-steps; for example, a 640 px axis gives 40.
	 */
	public int getMaxHorizontalPositions()
	{
		return (rightAxisX - leftAxisX) / kSubScrollingSteps;
	}

	public void setModel(BackupPerformanceGraphModel model)
	{
		this.model = model;
		controller.setModel(model);
	}

	@Override
	public void setSliderValue(int sliderValue)
	{
		// The controller receives the raw slider value together with the 16 sub-steps per
		// position.
		controller.setSliderValue(sliderValue, kSubScrollingSteps);
	}

	@Override
	public int calculateTickNumOffset(int sliderValue)
	{
		// Whole positions scrolled; for example, slider 300 gives 300 / 16 = 18.
		int tickNumOffset = sliderValue / kSubScrollingSteps;
		return tickNumOffset;
	}
	
	public int calculateSubOffset(int sliderValue)	// Offset to use for sub-scrolling between x offsets
	{
		// Sub-step within the current tick, always 0..15, because the slider counts in units of
		// kSubScrollingSteps. Example: slider 300 gives 300 % 16 = 12, which
		// calculateSubScrollingPixels turns into 12 * 8 = 96 px.
		return sliderValue % kSubScrollingSteps;
	}

	@Override
	public void setSubOffset(int subOffset)
	{
		this.subOffset = subOffset;
	}

	/**
	 * Slider range in sub-steps: the controller's step count times 16.
	 */
	public int getMaxSteps()
	{
		return controller.getMaxSteps() * kSubScrollingSteps;
	}
	
	@Override
	public void setPerformanceValues(int startTickNum, PerformanceValue[] performanceValues)
	{
		this.startTickNum = startTickNum;
		this.performanceValues = performanceValues;
		// Schedules a repaint, which recomputes geometry and redraws from these values.
		redraw();
	}

	/**
	 * x = left axis - sub-scroll pixels + tickNum * tickStep * 16. At zoom 0 on a 640 px axis,
	 * tickStep 8 puts values 128 px apart.
	 */
	private int calculateTickXOffset(int tickNum)
	{
		int xStart = leftAxisX;
		int subIncrementPixels = calculateSubScrollingPixels();
		int tickStep = calculateTickStep();
		return xStart - subIncrementPixels + tickNum * (tickStep * kSubScrollingSteps);
	}

	/**
	 * Sub-steps per value: 40 positions over 5 values gives 8, and at zoom 1 over 10 values gives
	 * 4. With no model positions it falls back to 1.
	 */
	private int calculateTickStep()
	{
		int maxHorizontalPositions = getMaxHorizontalPositions();
		int modelPositions = getNumDisplayValues() - 2;	// There's always a 0 value at 0,0
		int tickStep;
		if (modelPositions > 0)
			tickStep = maxHorizontalPositions / modelPositions;
		else
			tickStep = 1;
		return tickStep;
	}
	
	/**
	 * Labels every (8 / tickStep)th tick: every tick at tickStep 8, every 4th at tickStep 2, every
	 * 8th at tickStep 1. A result of 0 is clamped to 1 by drawBottomAxis.
	 */
	private int calculateDisplayTickStep()
	{
		int ticksPerDisplayTick = kSubScrollingSteps / 2;
		return ticksPerDisplayTick / calculateTickStep();
	}
	
	@Override
	public void setZoom(int zoom)
	{
		// The zoom is stored locally for position math and also forwarded to the controller.
		this.zoom = zoom;
		controller.setZoom(zoom);
	}
	
	@Override
	public int getZoom()
	{
		return zoom; 
	}
}
