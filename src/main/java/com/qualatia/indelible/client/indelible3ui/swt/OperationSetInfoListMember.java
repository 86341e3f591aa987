/*
 * Displays one operation set, either a backup set or a synchronization set, as a clickable row in
 * an OperationSetInfoList. The row shows its name, a short or long description, up to five
 * execution-status icons with a last-status line, a source/destination icon and a scheduled
 * marker. The constructor lays out labels with a FormLayout, creates its colours and then calls
 * updateFromSet, which fills the labels and wires the source and destination through setSource and
 * setDestination. Those methods register file-state and volume-cache listeners that redraw the
 * icon, and the dispose listener removes them. Clicks and drags on the row or its children are
 * passed to the parent list along with the row's index.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.IndelibleFSBackupDest;
import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.SynchronizationSet;
import com.qualatia.indelible.client.indelible3ui.OperationSetInfoListViewIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.GradientHelper;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.SourceDestinationIcon;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FileList;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.fsevents.FileStateChangedEvent;
import com.qualatia.util.fsevents.FileStateChangedEventListener;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.DragDetectEvent;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class OperationSetInfoListMember extends Composite {
	/**
	 * Position of this row in the parent list. Every callback to the parent sends it, and its
	 * parity picks the unselected background colour.
	 */
	private int index;
	private OperationSet setToDisplay;
	private boolean selected;
	private Label [] statusLabels;
	private Label longDescriptionLabel;
	private Label nameLabel;
	private Label dataDirectionIcon;
	private Color topHighlightColor;
	private Color dropShadowColor;
	private Color selectedStartColor;
	private Color selectedEndColor;
	private Color unselectedOneBackgroundColor;
	private Color unselectedTwoBackgroundColor;
	private Color selectedTopHighlightColor;
	private Color selectedDropShadowColor;
	private Color unselectedTopHighlightColor;
	private Color unselectedDropShadowColor;
	private Label scheduledIconLabel;
	private FileStateChangedEventListener sourceFSCEventListener;
	private FileStateChangedEventListener destFSCEventListener;
	/**
	 * Held as Object but only ever assigned a ClientFile. The dispose listener checks for
	 * ClientFile before unregistering.
	 */
	private Object source;
	private BackupDest dest;
	private boolean synchronizeSet;
	private OperationSetInfoListViewIF.OperationSetInfoListDetailLevel detailLevel;
	private Label shortDescriptionLabel;
	private Label separator;
	private Label lastStatusLabel;
	private SourceDestinationIcon sourceDestinationIcon;
	/**
	 * The volume-cache listener is stored together with the property name it was registered under.
	 * Removal must use the same name, which is either "volumesChanged" or "cloudVolumesChanged".
	 */
	private PropertyChangeListener volumesChangedListener;
	private String volumesChangedEvent;
	/**
	 * Create the composite.
	 */
	
	public OperationSetInfoListMember(OperationSetInfoList parent,
			int style, final OperationSet setToDisplay, int index) {
		super(parent, SWT.NONE);
		// A removed row stops following its source and destination.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				removeVolumesChangedListener();
				if (source instanceof ClientFile)
					SystemInfo.getSystemInfo().removeFileStateChangedListener((ClientFile)source, sourceFSCEventListener);
				if (dest instanceof LocalFSBackupDest)
					SystemInfo.getSystemInfo().removeFileStateChangedListener(((LocalFSBackupDest)dest).getDestRoot(), destFSCEventListener);
				// These colours are created in the constructor and belong to this row. SWT colours
				// hold native resources, so they have to be released here.
				selectedStartColor.dispose();
				selectedEndColor.dispose();
				unselectedOneBackgroundColor.dispose();
				unselectedTwoBackgroundColor.dispose();
				selectedTopHighlightColor.dispose();
				selectedDropShadowColor.dispose();
				unselectedTopHighlightColor.dispose();
				unselectedDropShadowColor.dispose();
			}
		});
		addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// The background is recomputed on every resize, so a selected row gets its
				// gradient re-applied for its new bounds.
				setDisplayBackground();
			}
		});
		addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
				// Draws a highlight line at y=1 and a shadow line on the bottom pixel row. For an
				// 80-pixel-high row the lines fall at y=1 and y=79, in the colours last chosen by
				// setDisplayBackground.
				Rectangle clientArea = getClientArea();
				e.gc.setForeground(topHighlightColor);
				e.gc.drawLine(0, 1, clientArea.width, 1);
				e.gc.setForeground(dropShadowColor);
				e.gc.drawLine(0, clientArea.height - 1, clientArea.width, clientArea.height - 1);
			}
		});
		// Forces child labels to draw with this row's background, including a background image, so
		// they don't cover it with their own default background.
		setBackgroundMode(SWT.INHERIT_FORCE);
		// SWT does not pass a child's mouse events up to its parent. That is why the row and most
		// child labels each get their own mouseUp listener that selects the row.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				selected();
			}
		});
		this.index = index;
		this.setToDisplay = setToDisplay;
		FormLayout formLayout = new FormLayout();
		setLayout(formLayout);
		
		sourceDestinationIcon = new SourceDestinationIcon(this, SWT.NONE);
		sourceDestinationIcon.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				selected();
			}
		});
		FormData fd_sourceDestinationIcon = new FormData();
		// The source/destination icon is pinned 10 px from the top-left corner. The name label
		// then takes a fixed box from x 86 to 318 and y 10 to 60.
		fd_sourceDestinationIcon.top = new FormAttachment(0, 10);
		fd_sourceDestinationIcon.left = new FormAttachment(0, 10);
		sourceDestinationIcon.setLayoutData(fd_sourceDestinationIcon);
		
		nameLabel = new Label(this, SWT.WRAP);
		nameLabel.addDragDetectListener(new DragDetectListener() {
			public void dragDetected(DragDetectEvent e) {
			    subDragDetected(e);
			}
		});
		nameLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				selected();
			}
		});
		FormData fd_nameLabel = new FormData();
		fd_nameLabel.bottom = new FormAttachment(0, 60);
		fd_nameLabel.right = new FormAttachment(0, 318);
		fd_nameLabel.top = new FormAttachment(0, 10);
		fd_nameLabel.left = new FormAttachment(0, 86);
		nameLabel.setLayoutData(fd_nameLabel);
		
		scheduledIconLabel = new Label(this, SWT.NONE);
		scheduledIconLabel.setImage(IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kScheduledIcon));
		FormData fd_scheduledIconLabel = new FormData();
		fd_scheduledIconLabel.top = new FormAttachment(0, 10);
		// Pinned 10 px in from the top-right corner and hidden until setScheduled(true).
		fd_scheduledIconLabel.right = new FormAttachment(100, -10);
		scheduledIconLabel.setLayoutData(fd_scheduledIconLabel);
		scheduledIconLabel.setVisible(false);
		// Five status slots. Slot 0 is the large icon at x 10, y 58–76. Slots 1–4 are 16x16 small
		// icons at x 29, 47, 65 and 84.
		statusLabels = new Label[5];
		Label statusLabel0 = new Label(this, SWT.NONE);
		statusLabel0.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// A click on a status icon first selects the row, then reports which slot was
				// clicked.
				statusSelected(0);
			}
		});
		FormData fd_statusLabel0 = new FormData();
		fd_statusLabel0.bottom = new FormAttachment(0, 76);
		fd_statusLabel0.top = new FormAttachment(0, 58);
		fd_statusLabel0.left = new FormAttachment(0, 10);
		statusLabel0.setLayoutData(fd_statusLabel0);
		statusLabel0.setImage(IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kStatusGoodLarge));
		statusLabels[0] = statusLabel0;
		
		Label statusLabel1 = new Label(this, SWT.NONE);
		statusLabel1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				statusSelected(1);
			}
		});
		FormData fd_statusLabel1 = new FormData();
		fd_statusLabel1.bottom = new FormAttachment(0, 77);
		fd_statusLabel1.right = new FormAttachment(0, 45);
		fd_statusLabel1.top = new FormAttachment(0, 61);
		fd_statusLabel1.left = new FormAttachment(0, 29);
		statusLabel1.setLayoutData(fd_statusLabel1);
		statusLabel1.setImage(IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kStatusGoodSmall));
		statusLabels[1] = statusLabel1;
		
		Label statusLabel2 = new Label(this, SWT.NONE);
		statusLabel2.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				statusSelected(2);
			}
		});
		FormData fd_statusLabel2 = new FormData();
		fd_statusLabel2.bottom = new FormAttachment(0, 77);
		fd_statusLabel2.right = new FormAttachment(0, 63);
		fd_statusLabel2.top = new FormAttachment(0, 61);
		fd_statusLabel2.left = new FormAttachment(0, 47);
		statusLabel2.setLayoutData(fd_statusLabel2);
		statusLabel2.setImage(IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kStatusGoodSmall));
		statusLabels[2] = statusLabel2;
		
		Label statusLabel3 = new Label(this, SWT.NONE);
		statusLabel3.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				statusSelected(3);
			}
		});
		FormData fd_statusLabel3 = new FormData();
		fd_statusLabel3.bottom = new FormAttachment(0, 77);
		fd_statusLabel3.right = new FormAttachment(0, 81);
		fd_statusLabel3.top = new FormAttachment(0, 61);
		fd_statusLabel3.left = new FormAttachment(0, 65);
		statusLabel3.setLayoutData(fd_statusLabel3);
		statusLabel3.setImage(IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kStatusGoodSmall));
		statusLabels[3] = statusLabel3;
		
		Label statusLabel4 = new Label(this, SWT.NONE);
		statusLabel4.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				statusSelected(4);
			}
		});
		FormData fd_statusLabel4 = new FormData();
		fd_statusLabel4.bottom = new FormAttachment(0, 77);
		fd_statusLabel4.right = new FormAttachment(0, 100);
		fd_statusLabel4.top = new FormAttachment(0, 61);
		fd_statusLabel4.left = new FormAttachment(0, 84);
		statusLabel4.setLayoutData(fd_statusLabel4);
		statusLabel4.setImage(IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kStatusGoodSmall));
		statusLabels[4] = statusLabel4;
		
		// Sits 3 px under the large status icon, spanning from its left edge to the name label's
		// right edge. The placeholder text is replaced by setExecutionStatuses.
		lastStatusLabel = new Label(this, SWT.NONE);
		FormData fd_lastStatusLabel = new FormData();
		fd_lastStatusLabel.right = new FormAttachment(nameLabel, 0, SWT.RIGHT);
		fd_lastStatusLabel.left = new FormAttachment(statusLabel0, 0, SWT.LEFT);
		fd_lastStatusLabel.top = new FormAttachment(statusLabel0, 3);
		lastStatusLabel.setLayoutData(fd_lastStatusLabel);
		lastStatusLabel.setText("New Label");
		lastStatusLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				selected();
			}
		});
		
		// Hangs 3 px under the last-status line and spans the row width inset by 10 px on each
		// side.
		separator = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				selected();
			}
		});
		FormData fd_separator = new FormData();
		fd_separator.top = new FormAttachment(lastStatusLabel, 3);
		fd_separator.right = new FormAttachment(100, -10);
		fd_separator.left = new FormAttachment(0, 10);
		separator.setLayoutData(fd_separator);
		
		// The long and short description labels share the same slot under the separator.
		// setListDetailLevel decides which one is visible and collapses the other.
		longDescriptionLabel = new Label(this, SWT.WRAP);
		longDescriptionLabel.addDragDetectListener(new DragDetectListener() {
			public void dragDetected(DragDetectEvent e) {
			    subDragDetected(e);
			}
		});
		longDescriptionLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				selected();
			}
		});
		FormData fd_longDescriptionLabel = new FormData();
		fd_longDescriptionLabel.top = new FormAttachment(separator, 3);
		fd_longDescriptionLabel.bottom = new FormAttachment(100, -10);
		fd_longDescriptionLabel.right = new FormAttachment(100, -10);
		fd_longDescriptionLabel.left = new FormAttachment(0, 10);
		longDescriptionLabel.setLayoutData(fd_longDescriptionLabel);
		
		shortDescriptionLabel = new Label(this, SWT.WRAP);
		FormData fd_shortDescriptionLabel = new FormData();
		fd_shortDescriptionLabel.bottom = new FormAttachment(100, -10);
		fd_shortDescriptionLabel.right = new FormAttachment(100, -10);
		fd_shortDescriptionLabel.top = new FormAttachment(separator, 3);
		fd_shortDescriptionLabel.left = new FormAttachment(0, 10);
		shortDescriptionLabel.setLayoutData(fd_shortDescriptionLabel);
		setSelected(false);
		
		// The selected state uses a teal gradient running from the start colour to the end colour.
		// Unselected rows alternate between two greys.
		selectedStartColor = new Color(getDisplay(), 210, 237, 237);
		selectedEndColor = new Color(getDisplay(), 190, 210, 210);
		
		unselectedOneBackgroundColor = new Color(getDisplay(), 182, 182, 186);
		unselectedTwoBackgroundColor = new Color(getDisplay(), 200, 200, 203);
		
		selectedTopHighlightColor = new Color(getDisplay(), 255, 255, 255);
		selectedDropShadowColor = new Color(getDisplay(), 0, 70, 110);
		
		unselectedTopHighlightColor = new Color(getDisplay(), 230, 230, 236);
		unselectedDropShadowColor = new Color(getDisplay(), 142, 142, 145);
		// Must run after every label and colour exists, because it sets text, fonts and the
		// source/destination icon.
		updateFromSet();
	}
	
	/**
	 * Tells the parent list that this row, identified by its current index, was chosen. The cast
	 * relies on the constructor only accepting an OperationSetInfoList parent.
	 */
	void selected()
	{
		((OperationSetInfoList)getParent()).memberSelected(index);
	}
	
	/**
	 * Selects the row before reporting the status slot, so the parent already has this row
	 * selected when it handles the status click.
	 */
	void statusSelected(int statusNum)
	{
		selected();
		((OperationSetInfoList)getParent()).statusSelected(index, statusNum);
	}
	
	void duplicatePressed()
	{
		((OperationSetInfoList)getParent()).duplicatePressed(index);
	}
	
	void deleteButtonPressed()
	{
		((OperationSetInfoList)getParent()).deleteButtonPressed(index);
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * @param selected the selected to set
	 */
	public void setSelected(boolean selected) {
		// Stores the flag, then immediately repaints the background to match it.
		this.selected = selected;
		setDisplayBackground();
	}
	
	public void setSynchronizeSet(boolean synchronize)
	{
		this.synchronizeSet = synchronize;
		// Also tells the icon to draw itself in synchronization style.
		sourceDestinationIcon.setSync(synchronize);
	}

	/**
	 * When selected, the row gets a gradient plus a white top line and a dark blue shadow. When
	 * unselected, it gets a plain grey chosen by index parity and lighter edge lines.
	 */
	public void setDisplayBackground() {
		if (selected)
		{
			GradientHelper.applyGradientBG(this, selectedStartColor, selectedEndColor);
			topHighlightColor = selectedTopHighlightColor;
			dropShadowColor = selectedDropShadowColor;
		}
		else
		{
			Color backgroundColor;
			// Even and odd rows differ so the list reads as stripes. For example, index 4 gives 4
			// & 1 = 0 and uses the first grey (182,182,186), while index 5 uses the second
			// (200,200,203).
			if ((index & 0x1) == 0)
				backgroundColor = unselectedOneBackgroundColor;
			else
				backgroundColor = unselectedTwoBackgroundColor;
			setBackground(backgroundColor);
			topHighlightColor = unselectedTopHighlightColor;
			dropShadowColor = unselectedDropShadowColor;
			// Clears any background image, so only the plain colour shows in the unselected state.
			setBackgroundImage(null);
		}
	}
	
	public void setSource(ClientFile source) throws IOException
	{
		// Drops the listener on the previous source first, so the row never keeps following a file
		// it no longer shows.
		if (this.source != null && this.source instanceof ClientFile &&
				sourceFSCEventListener != null)
			SystemInfo.getSystemInfo().removeFileStateChangedListener((ClientFile)this.source, sourceFSCEventListener);
		this.source = source;
		// A row that is already disposed must not register a listener, because its dispose
		// listener has already run and would never remove it.
		if (!isDisposed())
		{
			sourceDestinationIcon.setSource(source);
			sourceFSCEventListener = new FileStateChangedEventListener()
			{
				// Re-reads the source through getSource() on each change, so the icon always
				// reflects the current field. An IOException here is ignored, leaving the icon as
				// it was.
				public void fileStateChanged(FileStateChangedEvent event) {
					try {
						sourceDestinationIcon.setSource(getSource());
					} catch (IOException e) {
					}
				}
				
			};
			SystemInfo.getSystemInfo().addFileStateChangedListener(source, sourceFSCEventListener);
		}
	}
	public void setSource(FileList source) throws IOException
	{

	}
	public void setDestination(BackupDest dest) throws IOException
	{
		// Both the old destination's file-state listener and its volume-cache listener are removed
		// before the new destination is stored, so each row follows at most one destination.
		if (this.dest instanceof LocalFSBackupDest)
			SystemInfo.getSystemInfo().removeFileStateChangedListener(((LocalFSBackupDest)this.dest).getDestRoot(), destFSCEventListener);
		removeVolumesChangedListener();
		this.dest = dest;
		sourceDestinationIcon.setDestination(dest);
		// Local filesystem destinations get a watch on their root folder, except CD/DVD
		// destinations, which are excluded explicitly.
		if ((dest instanceof LocalFSBackupDest) && !(dest instanceof LocalCDDVDBackupDest))
		{
			LocalFSBackupDest localDest = (LocalFSBackupDest)dest;
			ClientFile destRoot = localDest.getDestRoot();
			destFSCEventListener = new FileStateChangedEventListener()
			{
				public void fileStateChanged(FileStateChangedEvent event) {
					sourceDestinationIcon.setDestination(getDestination());
				}
				
			};
			SystemInfo.getSystemInfo().addFileStateChangedListener(destRoot, destFSCEventListener);
		}
		if (dest instanceof IndelibleFSBackupDest)
		{
			// Indelible destinations listen to the volume cache. If the destination has a server
			// ID, the row listens for "volumesChanged"; with a null ID it listens for
			// "cloudVolumesChanged". The chosen name is saved for later removal.
			if (((IndelibleFSBackupDest)dest).getIndelibleFSServerID() != null)
				((OperationSetInfoList)getParent()).getModel().getIndelibleVolumeCache().addPropertyChangeListener(volumesChangedEvent = "volumesChanged", 
						volumesChangedListener = new PropertyChangeListener()
			{

				@Override
				public void propertyChange(PropertyChangeEvent evt) 
				{
					sourceDestinationIcon.setDestination(getDestination());
				}
			});
			else
				((OperationSetInfoList)getParent()).getModel().getIndelibleVolumeCache().addPropertyChangeListener(volumesChangedEvent = "cloudVolumesChanged", 
						volumesChangedListener = new PropertyChangeListener()
			{

				@Override
				public void propertyChange(PropertyChangeEvent evt) 
				{
					sourceDestinationIcon.setDestination(getDestination());
				}
			});
		}
	}

	private void removeVolumesChangedListener()
	{
		// Setting the field to null makes a second call a no-op. This matters because both
		// setDestination and the dispose listener call this method.
		if (volumesChangedListener != null)
		{
			((OperationSetInfoList)getParent()).getModel().getIndelibleVolumeCache().removePropertyChangeListener(volumesChangedEvent, volumesChangedListener);
			volumesChangedListener = null;
		}
	}

	/**
	 * Listeners call these getters instead of capturing values, so they always act on the latest
	 * source and destination.
	 */
	protected Object getSource()
	{
		return source;
	}
	
	protected BackupDest getDestination()
	{
		return dest;
	}
	
	protected void checkAndShowDataDirectionArrow()
	{
		if (source == null || dest == null)
			dataDirectionIcon.setVisible(false);
		else
			dataDirectionIcon.setVisible(true);
	}
	public void setName(String name)
	{
		// A null name is shown as empty. Names shorter than 24 characters use the 16 pt font and
		// longer ones use 12 pt, so "Documents" (9 characters) is large and a 30-character name is
		// regular size.
		if (name == null)
			name = "";
		if (name.length() < 24)
			nameLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kLargeSize16Pt, SWT.NONE));
		else
			nameLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kRegularSize12Pt, SWT.NONE));
		nameLabel.setText(name);
		// Lays out again and packs so the row resizes to fit the new text. The description setters
		// do the same, because wrapped text can change the row's height.
		layout();
		pack();
	}
	
	public void setShortDescription(String shortDescription)
	{
		if (shortDescription == null)
			shortDescription = "";
		shortDescriptionLabel.setText(shortDescription);
		layout();
		pack();
	}
	
	public void setLongDescription(String longDescription)
	{
		if (longDescription == null)
			longDescription = "";
		longDescriptionLabel.setText(longDescription);
		layout();
		pack();
	}
	
	public OperationSet getSetToDisplay() {
		return setToDisplay;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Drags that start on the name or long-description label are run through this row's own SWT
	 * drag detection. The boolean result is not used.
	 */
	public void subDragDetected(DragDetectEvent e) {
	    dragDetect(e);
	  }

	public void setScheduled(boolean scheduled) {
		scheduledIconLabel.setVisible(scheduled);
	}

	public void updateFromSet() 
	{
		// Fills the name and both descriptions, then sets the source, destination and sync flag
		// according to the kind of set.
		if (setToDisplay != null)
		{
			setName(setToDisplay.getName());
			setLongDescription(setToDisplay.getLongDescription());
			setShortDescription(setToDisplay.getShortDescription());
			if (setToDisplay instanceof BackupSet)
			{
				try {
					BackupSet backupSetToDisplay = (BackupSet)setToDisplay;
					// Only the first source and the first destination of a backup set are shown.
					// If either has a file list or a root, it is passed on.
					BackupSrc backupSrcToDisplay = backupSetToDisplay.getBackupSrcs()[0];
					if (backupSrcToDisplay.getFileList() != null)
						setSource(backupSrcToDisplay.getFileList());
					if (backupSrcToDisplay.getBackupSrcRoot() != null)
						setSource(backupSrcToDisplay.getBackupSrcRoot());
					setDestination(backupSetToDisplay.getBackupDestinations()[0]);
					setSynchronizeSet(false);
				} catch (IOException e) {
					// An IOException is logged, and the rest of this block is skipped, which can
					// leave the destination or sync flag unchanged.
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				}
			}
			if (setToDisplay instanceof SynchronizationSet)
			{
				try {
					SynchronizationSet synchronizationSetToDisplay = (SynchronizationSet)setToDisplay;
					// For a synchronization set, the primary's root is shown as the source and the
					// secondary as the destination, drawn in sync style.
					setSource(synchronizationSetToDisplay.getPrimary().getDestRoot());
					setDestination(synchronizationSetToDisplay.getSecondary());
					setSynchronizeSet(true);
				} catch (IOException e) {
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				}
			}
		}
		else
		{
			try {
				// With no set, the icon is cleared. An IOException from clearing the source is
				// ignored.
				sourceDestinationIcon.setSource(null);
			} catch (IOException e) {
			}
			sourceDestinationIcon.setDestination(null);
		}
	}

	public void setListDetailLevel(OperationSetInfoListViewIF.OperationSetInfoListDetailLevel detailLevel) {
		this.detailLevel = detailLevel;
		// kHigh shows the separator and the long description. kMedium shows the separator and the
		// short description. kLow hides all three.
		switch(detailLevel)
		{
		case kHigh:
			separator.setVisible(true);
			showLongDescriptionLabel(true);
			showShortDescriptionLabel(false);
			break;
		case kLow:
			separator.setVisible(false);
			showLongDescriptionLabel(false);
			showShortDescriptionLabel(false);
			break;
		case kMedium:
			separator.setVisible(true);
			showLongDescriptionLabel(false);
			showShortDescriptionLabel(true);
			break;
		}
		// Repacks, since the visible description changes the row's height.
		layout();
		pack();
	}

	void showLongDescriptionLabel(boolean show)
	{
		// FormLayout still reserves space for invisible controls. A hidden label therefore also
		// loses its bottom attachment and gets zero height; showing it re-attaches it 10 px above
		// the row's bottom edge at its natural height.
		longDescriptionLabel.setVisible(show);
		if (show)
		{
			((FormData)longDescriptionLabel.getLayoutData()).bottom = new FormAttachment(100, -10);
			((FormData)longDescriptionLabel.getLayoutData()).height = SWT.DEFAULT;
		}
		else
		{
			((FormData)longDescriptionLabel.getLayoutData()).bottom = null;
			((FormData)longDescriptionLabel.getLayoutData()).height = 0;
		}
	}
	
	void showShortDescriptionLabel(boolean show)
	{
		shortDescriptionLabel.setVisible(show);
		if (show)
		{
			((FormData)shortDescriptionLabel.getLayoutData()).bottom = new FormAttachment(100, -10);
			((FormData)shortDescriptionLabel.getLayoutData()).height = SWT.DEFAULT;
		}
		else
		{
			((FormData)shortDescriptionLabel.getLayoutData()).bottom = null;
			((FormData)shortDescriptionLabel.getLayoutData()).height = 0;
		}
	}

	public void setExecutionStatuses(ExecutionPlanStatus[] statuses) 
	{
		// statuses[0] drives the large icon and the dated last-status line. When there are no
		// statuses, both are hidden and the line's height is set to 0, so the separator moves up.
		if (statuses != null && statuses.length > 0)
		{
			statusLabels[0].setImage(ExecutionPlanStatusUtils.getLargeStatus(statuses[0]));
			lastStatusLabel.setText(ExecutionPlanStatusUtils.getStatusStringWithDate(statuses[0]));
			((FormData)lastStatusLabel.getLayoutData()).height = SWT.DEFAULT;
			lastStatusLabel.setVisible(true);
			layout();
			pack();
		}
		else
		{
			statusLabels[0].setVisible(false);
			
			lastStatusLabel.setText("");
			lastStatusLabel.setVisible(false);
			((FormData)lastStatusLabel.getLayoutData()).height = 0;
		}
		// Fills all five slots. Any slot past the end of the array gets null and is hidden: three
		// statuses show slots 0–2 and hide 3 and 4. Statuses beyond the fifth are ignored.
		for (int curStatusNum = 0; curStatusNum < 5; curStatusNum++)
		{
			ExecutionPlanStatus curStatus;
			if (statuses == null || statuses.length <= curStatusNum)
				curStatus = null;
			else
				curStatus = statuses[curStatusNum];
			setExecutionStatus(curStatusNum, curStatus);
		}
	}

	/**
	 * statusNum must be 0–4. Slot 0 shows the large image and also refreshes the last-status line;
	 * the other slots show the small image.
	 */
	void setExecutionStatus(int statusNum, ExecutionPlanStatus status)
	{
		if (status != null)
		{
			Image statusImage;
			if (statusNum == 0)
			{
				statusImage = ExecutionPlanStatusUtils.getLargeStatus(status);
				lastStatusLabel.setText(ExecutionPlanStatusUtils.getStatusStringWithDate(status));
				((FormData)lastStatusLabel.getLayoutData()).height = SWT.DEFAULT;
				lastStatusLabel.setVisible(true);
				layout();
				pack();
			}
			else
				statusImage = ExecutionPlanStatusUtils.getSmallStatus(status);
			statusLabels[statusNum].setImage(statusImage);
			// The tooltip has four lines: the status text, the start time, the finish time, and
			// the error and warning counts.
			String statusText = ExecutionPlanStatusUtils.getStatusString(status) + "\n";
			statusText += Internationalization.__("Started: ") + status.getPlanStarted() + "\n";
			statusText += Internationalization.__("Finshed: ") + status.getPlanFinished() + "\n";
			statusText += Internationalization.__("Errors: ") + status.getNumErrors() + 
												   Internationalization.__("  Warnings: ")  + status.getNumWarnings();
			statusLabels[statusNum].setToolTipText(statusText);
			statusLabels[statusNum].setVisible(true);
		}
		else
		{
			// A missing status hides the slot and removes its tooltip.
			statusLabels[statusNum].setVisible(false);
			statusLabels[statusNum].setToolTipText(null);
		}
	}
}
