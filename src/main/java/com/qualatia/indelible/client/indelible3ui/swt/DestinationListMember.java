/*
 * One row of the destination list. It draws a background that is striped by index or a gradient
 * when selected, with a highlight line at the top and a shadow line at the bottom, and it shows
 * the destination's icon, name, backup type and last backup date. Clicks anywhere on the row are
 * reported to the parent by index through DestinationListViewIF. setDestination binds the row to a
 * destination: it first drops any earlier subscriptions, then listens for file-state changes on a
 * local destination root or for volume-cache property events on IndelibleFS destinations, and each
 * event refreshes the icon. The parent must be a DestinationListView whenever the row subscribes
 * to or unsubscribes from the volume cache. The row owns eight Colors, which it releases when it
 * is disposed.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.IndelibleFSBackupDest;
import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.indelible3ui.DestinationListViewIF;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.GradientHelper;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.SingleRowComposite;
import com.qualatia.indelible.client.mediasets.MediaSet;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.fsevents.FileStateChangedEvent;
import com.qualatia.util.fsevents.FileStateChangedEventListener;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
import org.eclipse.wb.swt.SWTResourceManager;

public class DestinationListMember extends SingleRowComposite {
	
	private BackupDest destination;
	/**
	 * Position in the parent list, set only by the constructor. Its parity picks the stripe
	 * colour, and it is the number passed to memberSelected.
	 */
	private int index;
	
	/**
	 * These two point at one of the selected or unselected pairs chosen by setDisplayBackground
	 * and are read by the paint listener. They are aliases, so they are never disposed on their
	 * own.
	 */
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
	
	private boolean selected;
	private Label destinationIconLabel;
	private Label destinationNameLabel;
	private Label destinationTypeLabel;
	private Label lastBackupDisplayLabel;
	private Label lastBackupLabel;
	private FileStateChangedEventListener destinationFSCEventListener;
	/**
	 * The root the file-state listener was registered on, kept so that exactly the same pair can
	 * be unregistered later.
	 */
	private ClientFile listenFile;
	private PropertyChangeListener volumesChangedListener;
	/**
	 * The property name the volume listener was registered under, "volumesChanged" or
	 * "cloudVolumesChanged"; removal must use the same name.
	 */
	private String volumesChangedEvent;

	/**
	 * Makes an empty row with no destination, index 0 and an epoch date. No listeners are
	 * registered, and the last-backup labels end up hidden.
	 */
	public DestinationListMember(Composite parent, int style) {
		this(parent, null, 0, new Date(0));
	}
	
	public DestinationListMember(Composite parent, BackupDest destination, int index, Date backupDate) {
		super(parent, SWT.NONE);
		// A removed row stops following its destination's root.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				SystemInfo.getSystemInfo().removeFileStateChangedListener(listenFile, destinationFSCEventListener);
				removeVolumesChangedListener();
				// These Colors were created by this row, so it disposes them. The highlight and
				// shadow fields only alias them and are not disposed separately.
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
	
		this.index = index;
		// The backup date is stored on the destination itself. A row made by the two-argument
		// constructor has no destination.
		if (destination != null)
			destination.setBackupDate(backupDate);
		// The colours must exist before setDisplayBackground, which reads them, and before the
		// first paint.
		selectedStartColor = new Color(getDisplay(), 210, 237, 237);
		selectedEndColor = new Color(getDisplay(), 190, 210, 210);
		unselectedOneBackgroundColor = new Color(getDisplay(), 182, 182, 186);
		unselectedTwoBackgroundColor = new Color(getDisplay(), 200, 200, 203);
		selectedTopHighlightColor = new Color(getDisplay(), 255, 255, 255);
		selectedDropShadowColor = new Color(getDisplay(), 0, 70, 110);
		unselectedTopHighlightColor = new Color(getDisplay(), 230, 230, 236);
		unselectedDropShadowColor = new Color(getDisplay(), 142, 142, 145);
		setDisplayBackground();
		addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
				// Draws one-pixel lines at y = 1 and at y = height - 1; for a height of 80, the
				// shadow line falls at y = 79.
				Rectangle clientArea = getClientArea();
				e.gc.setForeground(topHighlightColor);
				e.gc.drawLine(0, 1, clientArea.width, 1);
				e.gc.setForeground(dropShadowColor);
				e.gc.drawLine(0, clientArea.height - 1, clientArea.width, clientArea.height - 1);
			}
		});
		// SWT delivers mouse events to the control under the pointer, so each label below gets the
		// same listener to make the whole row clickable.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				selected();
			}
		});
		setBackgroundMode(SWT.INHERIT_FORCE);
		setLayout(new FormLayout());
		
		destinationIconLabel = new Label(this, SWT.NONE);
		destinationIconLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				selected();
			}
		});
		// Default icon, which updateDestinationIcon replaces only when the factory returns an
		// image.
		destinationIconLabel.setImage(SWTResourceManager.getImage(DestinationListMember.class, "/com/qualatia/indelible/client/indelible3ui/swt/resources/indelible_server_icon_cloud_32.png"));
		FormData fd_destinationIconLabel = new FormData();
		fd_destinationIconLabel.top = new FormAttachment(0, 10);
		fd_destinationIconLabel.left = new FormAttachment(0, 10);
		destinationIconLabel.setLayoutData(fd_destinationIconLabel);
		
		destinationNameLabel = new Label(this, SWT.NONE);
		destinationNameLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				selected();
			}
		});
		FormData fd_destinationNameLabel = new FormData();
		// Bottom-aligned with the icon, so the name sits level with the icon's lower edge.
		fd_destinationNameLabel.bottom = new FormAttachment(destinationIconLabel, 0, SWT.BOTTOM);
		fd_destinationNameLabel.left = new FormAttachment(destinationIconLabel, 6);
		fd_destinationNameLabel.right = new FormAttachment(100, -10);
		destinationNameLabel.setLayoutData(fd_destinationNameLabel);
		destinationNameLabel.setText(Internationalization.__("Destination Name"));
		
		Label lblDestinationType = new Label(this, SWT.NONE);
		lblDestinationType.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				selected();
			}
		});
		FormData fd_lblDestinationType = new FormData();
		fd_lblDestinationType.top = new FormAttachment(destinationIconLabel, 6);
		fd_lblDestinationType.left = new FormAttachment(destinationIconLabel, 0, SWT.LEFT);
		lblDestinationType.setLayoutData(fd_lblDestinationType);
		lblDestinationType.setText(Internationalization.__("Destination type:"));
		
		destinationTypeLabel = new Label(this, SWT.NONE);
		destinationTypeLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				selected();
			}
		});
		FormData fd_destinationTypeLabel = new FormData();
		fd_destinationTypeLabel.left = new FormAttachment(lblDestinationType, 6);
		// The type value hangs below the name label while its caption hangs below the icon, so the
		// two rows line up only by their shared 6-pixel gaps.
		fd_destinationTypeLabel.top = new FormAttachment(destinationNameLabel, 6);
		fd_destinationTypeLabel.right = new FormAttachment(100, -10);
		destinationTypeLabel.setLayoutData(fd_destinationTypeLabel);
		destinationTypeLabel.setText(Internationalization.__("New Label"));
		
		lastBackupLabel = new Label(this, SWT.NONE);
		lastBackupLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				selected();
			}
		});
		FormData fd_lastBackupLabel = new FormData();
		// This caption sets the row's bottom margin, and its right edge is aligned with the type
		// caption so that both captions end at the same x.
		fd_lastBackupLabel.bottom = new FormAttachment(100, -6);
		fd_lastBackupLabel.top = new FormAttachment(lblDestinationType, 6);
		fd_lastBackupLabel.right = new FormAttachment(lblDestinationType, 0, SWT.RIGHT);
		lastBackupLabel.setLayoutData(fd_lastBackupLabel);
		lastBackupLabel.setText(Internationalization.__("Last backup:"));
		
		lastBackupDisplayLabel = new Label(this, SWT.NONE);
		lastBackupDisplayLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				selected();
			}
		});
		FormData fd_lastBackupDisplayLabel = new FormData();
		fd_lastBackupDisplayLabel.top = new FormAttachment(destinationTypeLabel, 6);
		fd_lastBackupDisplayLabel.left = new FormAttachment(lastBackupLabel, 6);
		lastBackupDisplayLabel.setLayoutData(fd_lastBackupDisplayLabel);
		lastBackupDisplayLabel.setText(Internationalization.__("New Label"));
		// Called last because it writes to the labels created above.
		setDestination(destination, backupDate);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * A selected row gets a gradient. An unselected row gets a flat colour by index parity: an
	 * even index such as 2 gives (182,182,186), and an odd index such as 3 gives (200,200,203).
	 * Clearing the background image removes any gradient left over from the selected state.
	 */
	public void setDisplayBackground()
	{
		if (selected == true)
		{
			GradientHelper.applyGradientBG(this, selectedStartColor, selectedEndColor);
			topHighlightColor = selectedTopHighlightColor;
			dropShadowColor = selectedDropShadowColor;
		}
		else
		{
			Color backgroundColor;
			if ((index & 1) == 0)
				backgroundColor = unselectedOneBackgroundColor;
			else
				backgroundColor = unselectedTwoBackgroundColor;
			setBackground(backgroundColor);
			topHighlightColor = unselectedTopHighlightColor;
			dropShadowColor = unselectedDropShadowColor;
			setBackgroundImage(null);
		}
	}
	
	/**
	 * Earlier subscriptions are removed first, so a row reused for another destination stops
	 * following the old one. The type checks are independent ifs, so when a destination matches
	 * more than one type, the last matching branch sets the name.
	 */
	public void setDestination(BackupDest dest, Date lastBackupDate)
	{
		destination = dest;
		if (destinationFSCEventListener != null)
		{
			SystemInfo.getSystemInfo().removeFileStateChangedListener(listenFile, destinationFSCEventListener);
			listenFile = null;
			destinationFSCEventListener = null;
		}
		removeVolumesChangedListener();
		// The name stays empty for a null destination or one that matches none of the three types.
		String name = "";
		if (dest instanceof LocalFSBackupDest)
		{
			LocalFSBackupDest localFSBackupDest = (LocalFSBackupDest)dest;
			ClientFile destinationRoot = localFSBackupDest.getDestRoot();
			if (destinationRoot != null)
			{
				listenFile = destinationRoot;
				destinationFSCEventListener = new FileStateChangedEventListener() {
					
					@Override
					public void fileStateChanged(FileStateChangedEvent event) {
						updateDestinationIcon();
					}
				};
				// A file-state listener is registered only for a LocalFSBackupDest with a non-null
				// root.
				SystemInfo.getSystemInfo().addFileStateChangedListener(listenFile, destinationFSCEventListener);
				
			}
			name = dest.getName();
		}
		if (dest instanceof LocalCDDVDBackupDest)
		{
			LocalCDDVDBackupDest cdDVDDest = (LocalCDDVDBackupDest)dest;
			// If reading the media set fails, or the set has no name, the row falls back to a
			// fixed label instead of leaving the name empty.
			try {
				MediaSet mediaSet = cdDVDDest.getMediaSet();
				name = mediaSet.getName();
				if (name == null)
					name = "CDVD Media set";
			} catch (IOException e) {
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				name = "CDDVD Media";
			}
		}
		if (dest instanceof IndelibleFSBackupDest)
		{
			IndelibleFSBackupDest indelibleFSBackupDest = (IndelibleFSBackupDest)dest;
			name = indelibleFSBackupDest.getName();
			// A destination with a server ID listens for "volumesChanged"; one without listens for
			// "cloudVolumesChanged". The assignments inside the call record the name and listener
			// for removeVolumesChangedListener. This requires the model to be set on the parent
			// view.
			if (((IndelibleFSBackupDest)dest).getIndelibleFSServerID() != null)
			{
				((DestinationListView)getParent()).getModel().getIndelibleVolumeCache().addPropertyChangeListener(volumesChangedEvent = "volumesChanged", volumesChangedListener = new PropertyChangeListener() {

					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						updateDestinationIcon();
					}
				});
			}
			else
			{
				((DestinationListView)getParent()).getModel().getIndelibleVolumeCache().addPropertyChangeListener(volumesChangedEvent = "cloudVolumesChanged", volumesChangedListener = new PropertyChangeListener() {

					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						updateDestinationIcon();
					}
				});
			}

		}
		// The icon is refreshed once here for every destination, including those that registered
		// no listener.
		updateDestinationIcon();
		destinationNameLabel.setText(name);
		// A null destination leaves the type label with its previous text.
		if (dest != null)
			setBackupType(dest.getOptions().getBackupDestType());
		// A time of 0 counts as no backup, which hides both the caption and the value; this is
		// what the two-argument constructor produces.
		if (lastBackupDate != null && lastBackupDate.getTime() != 0)
		{
			lastBackupDisplayLabel.setVisible(true);
			lastBackupDisplayLabel.setText(lastBackupDate.toString());
			lastBackupLabel.setVisible(true);
		}
		else
		{
			lastBackupDisplayLabel.setVisible(false);
			lastBackupLabel.setVisible(false);
		}
	}

	/**
	 * Clearing the field after removal makes a second call, such as the one from the dispose
	 * listener, do nothing.
	 */
	private void removeVolumesChangedListener()
	{
		if (volumesChangedListener != null)
		{
			((DestinationListView)getParent()).getModel().getIndelibleVolumeCache().removePropertyChangeListener(volumesChangedEvent, volumesChangedListener);
			volumesChangedListener = null;
		}
	}

	/**
	 * Keeps the current image when the factory returns null. It is called for any destination,
	 * including null, and from listener callbacks.
	 */
	protected void updateDestinationIcon() {
		Image destinationImage = ((SWTMVCFactory)MVCFactory.getMVCFactory()).getIconForDestination(getDisplay(), destination, 32, 32);
		if (destinationImage != null)
			destinationIconLabel.setImage(destinationImage);
	}

	/**
	 * backupType must not be null, since switching on a null enum throws. Values not listed leave
	 * the label empty, and the two pairs of cases share one label each.
	 */
	private void setBackupType(BackupDestOption.BackupDestType backupType) 
	{
		String backupTypeString = "";
		
        switch(backupType)
        {
        case kCloneDest:
            backupTypeString = Internationalization.__("Clone");
            break;
        case kIncrementalDest:
        case kCompressedDest:
            backupTypeString = Internationalization.__("Incremental");
            break;
        case kSimpleCopyDest:
            backupTypeString = Internationalization.__("Simple Copy");
            break;
        case kSynchronize:
            backupTypeString = Internationalization.__("Synchronize");
            break;
        case kVersionedRemovableDest:
        case kVersionedDest:
            backupTypeString = Internationalization.__("Versioned");
            break;
        }
        
        destinationTypeLabel.setText(backupTypeString);
	}

	@Override
	public int getMinimumHeight()
	{
		return 80;
	}
	
	/**
	 * Only reports the click. The row's look changes only when the parent calls setSelected back
	 * on it.
	 */
	void selected()
	{
		((DestinationListViewIF)getParent()).memberSelected(index);
	}
	
	/**
	 * Stores the flag and picks the new colours, which the edge lines use at the next paint.
	 */
	public void setSelected(boolean selected)
	{
		this.selected = selected;
		setDisplayBackground();
	}

}
