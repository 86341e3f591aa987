/*
 * Builds the destinations screen, with a scrollable destination list on the left and add and
 * delete buttons under it. A stacked detail area on the right shows either a welcome panel or the
 * detail view. A DestinationsController is created first and receives this object as both of its
 * view interfaces, and button presses go to it. The controller calls back here to pick a
 * directory, show warnings, switch the welcome panel on or off, and reload or reset the detail
 * view. setModel gives the controller the whole model and the list and detail views their
 * sub-models, and it must come after construction.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.indelible3ui.DestinationsController;
import com.qualatia.indelible.client.indelible3ui.DestinationsModel;
import com.qualatia.indelible.client.indelible3ui.DestinationsViewIF;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.RemoveDestinationsViewIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.AddButton;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ImageButton;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;
import java.text.MessageFormat;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;

public class DestinationsView extends Composite implements DestinationsViewIF, RemoveDestinationsViewIF
{
	/**
	 * Created first in the constructor, so it exists before any listener that forwards to it is
	 * attached.
	 */
	private DestinationsController controller;
	private DestinationListView destinationListView;
	private DestinationDetailView destinationDetailView;
	/**
	 * Scrolls vertically only; the list is stretched to the scroller's width but keeps its natural
	 * height, so a tall list scrolls.
	 */
	private ScrolledComposite destinationListScroller;
	private Composite destinationDetailComposite;
	/**
	 * Makes a single child of the detail composite visible; showWelcomeView swaps its topControl
	 * between the welcome panel and the detail view.
	 */
	private StackLayout destinationDetailStackLayout;
	private DestinationsWelcomeView destinationWelcomeComposite;
	private ImageButton deleteButton;
	/**
	 * Create the composite.
	 */
	public DestinationsView(Composite parent, int style) 
	{
		super(parent, style);
		controller = new DestinationsController(this, this);
		setLayout(new FormLayout());
		
		destinationListScroller = new ScrolledComposite(this, SWT.V_SCROLL | SWT.BORDER);
		destinationListScroller.setLayoutData(new FormData());
		destinationListScroller.setExpandHorizontal(true);
		destinationListScroller.setExpandVertical(false);
		FormData fd_destinationListScroller = new FormData();
		// The list column is a fixed 366 pixels wide from the left edge, and the detail area
		// starts at its right edge.
		fd_destinationListScroller.right = new FormAttachment(0, 366);
		fd_destinationListScroller.top = new FormAttachment(0);
		fd_destinationListScroller.left = new FormAttachment(0);
		destinationListScroller.setLayoutData(fd_destinationListScroller);
		destinationListView = new DestinationListView(destinationListScroller, SWT.NONE);
		destinationListScroller.setContent(destinationListView);
		// Recomputes the scroll steps whenever the list changes size, so scrolling stays
		// proportional to the visible height.
		destinationListView.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) 
			{
				ScrollBar scrollBar = destinationListScroller.getVerticalBar();
				// getVerticalBar returns null when the scroller has no vertical bar, and the step
				// sizes are then left alone.
				if (scrollBar != null)
				{
					// A page step moves by the visible thumb size and a line step by a tenth of
					// it, never less than 1. A thumb of 250 gives steps of 250 and 25, and a thumb
					// of 5 gives 5 and 1.
					scrollBar.setPageIncrement(scrollBar.getThumb());
					scrollBar.setIncrement(Math.max(1, scrollBar.getThumb()/10));
				}
			}
		});
		
		destinationDetailComposite = new Composite(this, SWT.NONE);
		destinationDetailStackLayout = new StackLayout();
		destinationDetailComposite.setLayout(destinationDetailStackLayout);
		destinationDetailComposite.setLayoutData(new FormData());
		fd_destinationListScroller.bottom = new FormAttachment(destinationDetailComposite);
		
		FormData fd_destinationDetailComposite = new FormData();
		fd_destinationDetailComposite.top = new FormAttachment(0);
		fd_destinationDetailComposite.bottom = new FormAttachment(100);
		fd_destinationDetailComposite.left = new FormAttachment(destinationListScroller);
		fd_destinationDetailComposite.right = new FormAttachment(100);
		destinationDetailComposite.setLayoutData(fd_destinationDetailComposite);
		
		destinationWelcomeComposite = new DestinationsWelcomeView(destinationDetailComposite, SWT.NONE);
		destinationWelcomeComposite.setLayoutData(new FormData());
		
		destinationDetailView = new DestinationDetailView(destinationDetailComposite, SWT.NONE);
		// The welcome panel is built but not shown at first; the detail view is the initial top
		// control until showWelcomeView changes it.
		destinationDetailStackLayout.topControl = destinationDetailView;
		AddButton addButton = new AddButton(this, SWT.NONE);
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.addButtonSelected();
			}
		});
		FormData fd_addButton = new FormData();
		// The right edge lines up with the list column, 4 pixels above the bottom of this panel.
		fd_addButton.right = new FormAttachment(destinationListScroller, 0, SWT.RIGHT);
		fd_addButton.bottom = new FormAttachment(100, -4);
		addButton.setLayoutData(fd_addButton);
		
		// The list now ends 4 pixels above the add button, which gives its bottom edge when laid
		// out.
		fd_destinationListScroller.bottom = new FormAttachment(addButton, -4);
		
		deleteButton = new ImageButton(this, SWT.NONE);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.deleteButtonSelected();
			}
		});
		FormData fd_deleteButton = new FormData();
		// Sits 10 pixels left of the add button, with its top 1 pixel above the add button's top.
		fd_deleteButton.top = new FormAttachment(addButton, -1, SWT.TOP);
		fd_deleteButton.right = new FormAttachment(addButton, -10);
		deleteButton.setLayoutData(fd_deleteButton);
		deleteButton.setImagePack(IndelibleSWTResources.ButtonIconIdentifier.kDeleteButton);
		// The controller gets the button object itself; this view has no callback for enabling or
		// disabling it.
		controller.setDeleteButton(deleteButton);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * model must not be null, because its list and detail sub-models are read right after the
	 * controller receives it.
	 */
	public void setModel(DestinationsModel model)
	{
		controller.setModel(model);
		destinationListView.setModel(model.getDestinationListModel());
		destinationDetailView.setModel(model.getDestinationDetailModel());
	}

	@Override
	public ClientFile chooseDirectory() 
	{
		// Returns null when the directory dialog returns null. It also returns null when
		// converting the chosen path to a ClientFile throws IOException, which is logged rather
		// than passed on.
		FilePath selectedFile = MVCFactory.getMVCFactory().openDirectory(null, null);
		ClientFile returnFile = null;
		if (selectedFile != null)
		{
			try {
				returnFile = SystemInfo.getSystemInfo().getClientFileForPath(selectedFile);
			} catch (IOException e) {
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			}
		}
		return returnFile;
	}

	@Override
	public void showBadFileDialog(String message) {
		// The caller supplies the already worded message; only the title and the OK label are
		// translated here.
		MVCFactory.getMVCFactory().runWarningAlertSheet(
				Internationalization.__("Invalid file/folder/volume selection"), 
				message,
				Internationalization.__("OK"), null, getShell());
	}

	@Override
	public void showWelcomeView(boolean show) 
	{
		if (show)
			destinationDetailStackLayout.topControl = destinationWelcomeComposite;
		else
			destinationDetailStackLayout.topControl = destinationDetailView;
		// Setting topControl alone does not change what is shown; layout() makes the stack display
		// the new top child.
		destinationDetailComposite.layout();
		
	}

	@Override
	public boolean showCurrentSetRunningOrQueued() 
	{
		MVCFactory.DialogReturn returnVal = MVCFactory.getMVCFactory().runWarningAlertSheet(
				Internationalization.__("Operation already executing"), 
				Internationalization.__("This operation is either already running or about to be run.  Would you like to have it run again when the other sets that have already been queued finish?"), 
				Internationalization.__("Yes"), Internationalization.__("No"), this.getShell());
		if (returnVal == MVCFactory.DialogReturn.kDefault)
			return true;
		
		return false;
	}

	@Override
	public boolean shouldQueueJob() 
	{
		MVCFactory.DialogReturn returnVal = MVCFactory.getMVCFactory().runWarningAlertSheet(
				Internationalization.__("Other operation already executing"), 
				Internationalization.__("Another operation is currently executing.  Would you like for the backup you just selected to run after the other operation has finished?"), 
				Internationalization.__("Yes"), Internationalization.__("No"), this.getShell());
		if (returnVal == MVCFactory.DialogReturn.kDefault)
			return true;
		
		return false;

	}

	@Override
	public boolean shouldRemoveOperationSets(OperationSet[] operationSetsForDestination) 
	{
		// Needs a non-empty array, since element 0 is read first; names come out quoted and comma
		// separated, for example 'A', 'B', 'C' for three sets.
		String operationSets = "'"+operationSetsForDestination[0].getName()+"'";
		for (int addOperationSetNum = 1; addOperationSetNum < operationSetsForDestination.length; addOperationSetNum ++)
		{
			operationSets +=", '"+operationSetsForDestination[addOperationSetNum].getName()+"'";
		}
		// The count drives the choice patterns: 1 selects the singular wording and anything above
		// 1 the plural.
		String infoString = MessageFormat.format(
				Internationalization.__("This destination is in use by the operation {1, choice, 0<set|1<sets} {0} - if the operation {1, choice, 0<set is|1<sets are} removed the destination will no longer appear in the list.  If the operation {1, choice, 0<set is|1<sets are} not removed, the destination will remain in the list and the destination info will be recreated when you use it.  Would you like to remove the operation {1, choice, 0<set|1<sets}?"), 
				operationSets, operationSetsForDestination.length);
		MVCFactory.DialogReturn returnVal = MVCFactory.getMVCFactory().runWarningAlertSheet(
				Internationalization.__("Destination in use"), 
				infoString, 
				Internationalization.__("Yes"), Internationalization.__("No"), this.getShell());
		if (returnVal == MVCFactory.DialogReturn.kDefault)
			return true;
		
		return false;
	}

	@Override
	public boolean shouldRemoveDestinationInfo()
	{
		// Asks before the irreversible removal; any result other than kDefault returns false.
		MVCFactory.DialogReturn returnVal = MVCFactory.getMVCFactory().runWarningAlertSheet(
				Internationalization.__("Really remove the destination info?"), 
				Internationalization.__("Removing the destination info cannot be undone.  After removing the destination info, all backup/synchronization specific meta data and old versions will be removed.  Backed up data and other data will remain.  Do you want to remove the destination info?"), 
				Internationalization.__("Yes"), Internationalization.__("No"), this.getShell());
		if (returnVal == MVCFactory.DialogReturn.kDefault)
			return true;
		
		return false;
	}

	@Override
	public void reloadCheckBoxes()
	{
		// Forwarded only to the detail view; the list and the welcome panel are not touched.
		destinationDetailView.reloadCheckBoxes();
	}

	@Override
	public void reset()
	{
		// Only the detail view is reset; the list, the stack's top control and the buttons keep
		// their state.
		destinationDetailView.reset();
	}

}
