/*
 * Shows the details of one backup destination: a stacked area on the left, a grid of total, used
 * and free space in the middle, and a pie chart pinned to the right edge. A StackLayout shows the
 * directory-volume view for local filesystem destinations that are not CD/DVD, and an
 * icon-and-name page for every other destination. Callers fill in the space figures through the
 * byte setters and setFreeSpacePercentage, and showFreeSpace hides or shows the grid and chart
 * together. Until those setters run, the labels show placeholder text.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.PieChart;
import com.qualatia.indelible.server.BackupDest;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DestinationInfoPanel extends Composite {
	/**
	 * Holds both alternative pages under destinationInfoStackLayout; only its topControl is
	 * visible at a time.
	 */
	private Composite destinationInfoDisplayPanel;
	private Composite volumeDestinationInfoPanel;
	private Composite indelibleDestinationInfoPanel;
	/**
	 * Grid of caption and value pairs, hidden and shown together with freeSpaceChart by
	 * showFreeSpace.
	 */
	private Composite spaceInfo;
	private DirectoryVolumeView directoryVolumeView;
	private Label destinationIconLabel;
	private Label lblName;
	private Label destinationNameDisplayLabel;
	private Label totalSpaceDispLabel;
	private Label usedSpaceDispLabel;
	private StackLayout destinationInfoStackLayout;
	private Label freeSpaceDispLabel;
	private PieChart freeSpaceChart;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public DestinationInfoPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		setBackground(SWTMVCFactory.kTopPanelBackgroundColor);
		// INHERIT_FORCE makes every child draw on the top panel background color set just above,
		// so the labels do not show their own default background.
		setBackgroundMode(SWT.INHERIT_FORCE);
		
		destinationInfoDisplayPanel = new Composite(this, SWT.NONE);
		{
			FormData fd_destinationInfoDisplayPanel = new FormData();
			// The panel is attached at top, bottom and left but not right, so its width comes from
			// its preferred size and spaceInfo begins at its right edge.
			fd_destinationInfoDisplayPanel.bottom = new FormAttachment(100);
			fd_destinationInfoDisplayPanel.top = new FormAttachment(0);
			fd_destinationInfoDisplayPanel.left = new FormAttachment(0);
			destinationInfoDisplayPanel.setLayoutData(fd_destinationInfoDisplayPanel);
		}
		destinationInfoStackLayout = new StackLayout();
		destinationInfoDisplayPanel.setLayout(destinationInfoStackLayout);
		
		volumeDestinationInfoPanel = new Composite(destinationInfoDisplayPanel, SWT.NONE);
		// The volume page is visible until setDestination picks a destination that needs the icon
		// page.
		destinationInfoStackLayout.topControl = volumeDestinationInfoPanel;
		volumeDestinationInfoPanel.setLayout(new FormLayout());
		
		directoryVolumeView = new DirectoryVolumeView(volumeDestinationInfoPanel, SWT.NONE);
		directoryVolumeView.showClearButton(false);
		FormData fd_directoryVolumeView = new FormData();
		fd_directoryVolumeView.bottom = new FormAttachment(100);
		fd_directoryVolumeView.left = new FormAttachment(0);
		fd_directoryVolumeView.right = new FormAttachment(100);
		directoryVolumeView.setLayoutData(fd_directoryVolumeView);
		
		indelibleDestinationInfoPanel = new Composite(destinationInfoDisplayPanel, SWT.NONE);
		indelibleDestinationInfoPanel.setLayout(new FormLayout());
		
		destinationIconLabel = new Label(indelibleDestinationInfoPanel, SWT.BORDER);
		// The form attachments below give the label a 64 by 64 box at (10, 10), and that box
		// replaces this 32 by 32 size once the layout runs.
		destinationIconLabel.setSize(32, 32);
		FormData fd_destinationIconLabel = new FormData();
		fd_destinationIconLabel.top = new FormAttachment(0, 10);
		fd_destinationIconLabel.left = new FormAttachment(0, 10);
		fd_destinationIconLabel.right = new FormAttachment(0, 74);
		fd_destinationIconLabel.bottom = new FormAttachment(0, 74);
		destinationIconLabel.setLayoutData(fd_destinationIconLabel);
		
		lblName = new Label(indelibleDestinationInfoPanel, SWT.NONE);
		lblName.setBounds(0, 0, 0, 0);
		FormData fd_lblName = new FormData();
		fd_lblName.top = new FormAttachment(0, 10);
		fd_lblName.left = new FormAttachment(destinationIconLabel, 10);
		lblName.setLayoutData(fd_lblName);
		lblName.setText(Internationalization.__("Name:"));
		
		destinationNameDisplayLabel = new Label(indelibleDestinationInfoPanel, SWT.NONE);
		FormData fd_destinationNameDisplayLabel = new FormData();
		fd_destinationNameDisplayLabel.top = new FormAttachment(0, 10);
		fd_destinationNameDisplayLabel.left = new FormAttachment(lblName, 6);
		destinationNameDisplayLabel.setLayoutData(fd_destinationNameDisplayLabel);
		// Placeholder text that setDestination replaces with the destination's name.
		destinationNameDisplayLabel.setText(Internationalization.__("Name of the destination"));
		
		spaceInfo = new Composite(this, 2);
		spaceInfo.setLayout(new GridLayout(2, false));
		FormData fd_spaceInfo = new FormData();
		// A FormAttachment naming a control with no offset places spaceInfo's left edge against
		// the right edge of the stacked area.
		fd_spaceInfo.left = new FormAttachment(destinationInfoDisplayPanel);
		fd_spaceInfo.top = new FormAttachment(0);
		fd_spaceInfo.bottom = new FormAttachment(100);
		spaceInfo.setLayoutData(fd_spaceInfo);
		
		Label lblTotal = new Label(spaceInfo, SWT.NONE);
		lblTotal.setText(Internationalization.__("Total:"));
		
		totalSpaceDispLabel = new Label(spaceInfo, SWT.NONE);
		// Placeholder until setTotalSpace runs; the used and free labels below work the same way.
		totalSpaceDispLabel.setText("999.9 GB");
		
		Label lblUsed = new Label(spaceInfo, SWT.NONE);
		lblUsed.setText(Internationalization.__("Used:"));
		
		usedSpaceDispLabel = new Label(spaceInfo, SWT.NONE);
		usedSpaceDispLabel.setText("999.9 GB");
		
		Label lblFree = new Label(spaceInfo, SWT.NONE);
		lblFree.setText(Internationalization.__("Free:"));
		
		freeSpaceDispLabel = new Label(spaceInfo, SWT.NONE);
		freeSpaceDispLabel.setText("999.9 GB");
		
		freeSpaceChart = new PieChart(this, 2);
		FormData fd_freeSpaceChart = new FormData();
		fd_freeSpaceChart.right = new FormAttachment(100, -10);
		fd_freeSpaceChart.top = new FormAttachment(0, 10);
		freeSpaceChart.setLayoutData(fd_freeSpaceChart);
		// The right attachment can only be set once the chart exists. The FormData object is
		// already installed on spaceInfo, so the change applies at the next layout.
		fd_spaceInfo.right = new FormAttachment(freeSpaceChart);

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * A null destination leaves the current page and its contents unchanged, but still lays out
	 * again. CD/DVD destinations are sent to the icon page even when they also match
	 * LocalFSBackupDest.
	 */
	public void setDestination(BackupDest destination)
	{
		if (destination != null)
		{
			if (destination instanceof LocalFSBackupDest && !(destination instanceof LocalCDDVDBackupDest))
			{
				directoryVolumeView.setDisplayFile(((LocalFSBackupDest)destination).getDestRoot());
				destinationInfoStackLayout.topControl = volumeDestinationInfoPanel;
			}
			else
			{
				// The cast requires the active factory to be an SWTMVCFactory; otherwise it throws
				// a ClassCastException.
				Image destinationIcon = ((SWTMVCFactory)MVCFactory.getMVCFactory()).getIconForDestination(getDisplay(), destination, 32, 32);
				if (destinationIcon != null)
				{
					destinationIconLabel.setVisible(true);
					destinationIconLabel.setImage(destinationIcon);
				}
				else
				{
					// When no icon is found, the label is hidden so that an icon from an earlier
					// destination is not left showing.
					destinationIconLabel.setVisible(false);
				}
				destinationNameDisplayLabel.setText(destination.getName());
				destinationInfoStackLayout.topControl = indelibleDestinationInfoPanel;
			}
		}
		// A StackLayout only shows a new topControl after its composite is laid out again.
		destinationInfoDisplayPanel.layout();
	}
	
	/**
	 * The chart receives the complement of the argument, scaled to 0 to 100 and truncated. For
	 * example, 0.25 becomes 0.75 and then 75, and 0.333 becomes 0.667 and then 66.
	 */
	public void setFreeSpacePercentage(double percentage)
	{
		percentage = 1.0f - percentage;
		int percentageInt = (int)(percentage * 100.0f);
        freeSpaceChart.setPercent(percentageInt);
	}
	
	/**
	 * Each of the three byte setters formats its value with the same helper and replaces the
	 * "999.9 GB" placeholder in its own label.
	 */
	public void setTotalSpace(long bytes)
	{
		String spaceString = MVCFactory.getDisplayBytes(bytes);
		totalSpaceDispLabel.setText(spaceString);
	}
	
	public void setUsedSpace(long bytes)
	{
		String spaceString = MVCFactory.getDisplayBytes(bytes);
		usedSpaceDispLabel.setText(spaceString);
	}
	
	public void setFreeSpace(long bytes)
	{
		String spaceString = MVCFactory.getDisplayBytes(bytes);
		freeSpaceDispLabel.setText(spaceString);
	}
	
	/**
	 * Only the space grid and the chart are toggled; the stacked destination area stays visible.
	 */
	public void showFreeSpace(boolean show)
	{
		freeSpaceChart.setVisible(show);
		spaceInfo.setVisible(show);
	}
}
