/*
 * Shows the stored versions in a scrollable list above a Remove Oldest Version button, laid out
 * with a FormLayout. The button forwards presses to a ManageVersionsController created with this
 * view, and setModel hands the model to that controller. setVersions refills the list and resizes
 * its scroller, and enableRemoveOldestVersionButton toggles the button.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.VersionInfo;
import com.qualatia.indelible.client.indelible3ui.ManageVersionsController;
import com.qualatia.indelible.client.indelible3ui.ManageVersionsModel;
import com.qualatia.indelible.client.indelible3ui.ManageVersionsViewIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.RoundShadedButton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ManageVersionsView extends Composite implements ManageVersionsViewIF
{
	private ManageVersionsController controller;
	private RoundShadedButton removeOldestVersionButton;
	private ScrolledComposite versionsListScroller;
	private VersionsList versionsList;
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public ManageVersionsView(Composite parent, int style) 
	{
		super(parent, style);
		setLayout(new FormLayout());
		
		Label versionsLabel = new Label(this, SWT.NONE);
		versionsLabel.setLayoutData(new FormData());
		versionsLabel.setText(Internationalization.__("Versions"));
		
		versionsListScroller = new ScrolledComposite(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		// With both expand flags on, the list fills the scroller until the scroller is smaller
		// than the minimum size set in setVersions, after which the scroll bars take over.
		versionsListScroller.setExpandVertical(true);
		versionsListScroller.setExpandHorizontal(true);
		FormData fd_versionsListScroller = new FormData();
		fd_versionsListScroller.top = new FormAttachment(versionsLabel, 6);
		fd_versionsListScroller.left = new FormAttachment(0, 6);
		versionsListScroller.setLayoutData(fd_versionsListScroller);

		versionsList = new VersionsList(versionsListScroller, SWT.BORDER);
		versionsList.setShowVersionInfo(false);
		versionsListScroller.setContent(versionsList);		
		
		removeOldestVersionButton = new RoundShadedButton(this, SWT.NONE);
		removeOldestVersionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// controller is read only when the button is clicked, so assigning it at the end
				// of the constructor is enough.
				controller.removeOldestVersionPressed();
			}
		});
		
		removeOldestVersionButton.setText(Internationalization.__("Remove Oldest Version"));
		FormData fd_removeOldestVersionButton = new FormData();
		fd_removeOldestVersionButton.bottom = new FormAttachment(100, -6);
		fd_removeOldestVersionButton.right = new FormAttachment(100, -6);
		removeOldestVersionButton.setLayoutData(fd_removeOldestVersionButton);
		
		// The bottom is attached here, after the button exists, because the attachment refers to
		// the button control; the -6 keeps a small gap to it.
		fd_versionsListScroller.bottom = new FormAttachment(removeOldestVersionButton, -6, 128);
		
		controller = new ManageVersionsController(this);
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Composite#checkSubclass()
	 */
	@Override
	protected void checkSubclass() 
	{

	}

	public void setModel(ManageVersionsModel model)
	{
		// The view keeps no model of its own; the controller holds it.
		controller.setModel(model);
	}
	
	public void enableRemoveOldestVersionButton(boolean enable)
	{
		removeOldestVersionButton.setEnabled(enable);
	}

	/**
	 * versions must be non-null because its length is read. An empty list pins the scroller at 220
	 * px so it does not collapse, while SWT.DEFAULT lets it size to its content.
	 */
	public void setVersions(VersionInfo[] versions) 
	{
		versionsList.setVersions(versions);
		// Setting the minimum to the list's preferred size makes the scroller scroll instead of
		// squeezing the list.
		versionsListScroller.setMinSize(versionsList.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		FormData fd_versionsListScroller = (FormData) versionsListScroller.getLayoutData();
		if (versions.length > 0)
		{
			fd_versionsListScroller.width = SWT.DEFAULT;
		}
		else
		{
			fd_versionsListScroller.width = 220;
		}
		// layout applies the changed width hint to the children.
		layout();
	}
}
