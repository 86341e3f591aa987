package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.HistoryController;
import com.qualatia.indelible.client.indelible3ui.HistoryModel;
import com.qualatia.indelible.client.indelible3ui.HistoryViewIF;
import com.qualatia.indelible.client.indelible3ui.LogFileViewerModel;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;

/**
 * A status table sits above a log file viewer in a vertical sash. The controller is created first
 * because every listener below calls it.
 */
public class HistoryView extends Composite implements HistoryViewIF
{
	private HistoryController controller;
	
	private StatusTableComposite statusTableComposite;
	private LogFileViewerView logFileViewer;
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public HistoryView(Composite parent, int style)
	{
		this(parent, style, false);
	}
	
	/**
	 * The composite
	 * 
	 * @param parent
	 * @param style
	 * @param wideView - set to true when this composite will be shown on an large screen instance of the UI (ex: server).  This will add the plan name column so that mixed results will be more readable
	 */
	public HistoryView(Composite parent, int style, boolean wideView)
	{
		super(parent, style);
		controller = new HistoryController(this);
		setLayout(new FillLayout());
		
		SashForm sashForm = new SashForm(this, SWT.VERTICAL);
		
		statusTableComposite = new StatusTableComposite(sashForm, SWT.NONE, wideView);
		FormData fd_table = new FormData();
		fd_table.bottom = new FormAttachment(30);
		fd_table.right = new FormAttachment(100);
		fd_table.top = new FormAttachment(0, 10);
		fd_table.left = new FormAttachment(0, 10);
		statusTableComposite.setLayoutData(fd_table);
		// Tells the controller first, then shows the go-to-set button only if the selected status
		// has a set. A NullPointerException from that check is ignored, and the button keeps its
		// previous state.
		statusTableComposite.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.statusSelected();
				try
				{
					if (controller.setExists())
					{
						logFileViewer.showGoToSetButton(true);
					}
					else
					{
						logFileViewer.showGoToSetButton(false);
					}
				}
				catch (NullPointerException e1)
				{
					// Do nothing
				}
			}
		});
		
		MouseListener mouseListener = new MouseListener()
		{
			public void mouseUp(MouseEvent e)
			{
			}
			
			public void mouseDown(MouseEvent e)
			{
			}
			
			// A double-click selects the row and immediately exports its log.
			public void mouseDoubleClick(MouseEvent e)
			{
				controller.statusSelected();
				logFileViewer.exportButtonPressed();
			}
		};
		statusTableComposite.addMouseListener(mouseListener);
		// The listeners above read logFileViewer only when an event fires, so it must exist before
		// any table event is delivered.
		logFileViewer = new LogFileViewerView(sashForm, SWT.NONE);
		logFileViewer.showGoToSetButton(wideView);		// Show the go to set button only when the view is wide (ex: server)
		// The table gets one fifth of the height and the log viewer four fifths.
		sashForm.setWeights(new int[] {1, 4});
		
		logFileViewer.setGoToSetButtonListener(new LogFileViewerView.GoToSetButtonListener()
		{
			public void goToSetButtonPressed()
			{
				controller.goToSetButtonPressed();				
			}
			
			public boolean setExists()
			{
				if (controller.setExists())
					return true;
				return false;
			}
		});
	}

	@Override
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}

	public void setStatuses(ExecutionPlanStatus[] statuses)
	{
		statusTableComposite.setStatuses(statuses);
	}

	public int getSelectedStatusNum()
	{
		return statusTableComposite.getSelectionIndex();
	}

	public void setModel(HistoryModel model)
	{
		controller.setModel(model);
	}

	public void setLogFileViewerModels(
			LogFileViewerModel byItemsModel, LogFileViewerModel byPhasesModel)
	{
		logFileViewer.setModels(byItemsModel, byPhasesModel);
	}

	public void showLogFileNotFoundDialog(ExecutionPlanStatus status)
	{
		MVCFactory.getMVCFactory().runWarningAlertSheet(Internationalization.__("Log file not found"), Internationalization.__("The log file does not exist"), "OK", null, getShell());
	}

	/**
	 * Unlike a user selection, this path does not refresh the go-to-set button.
	 */
	public void selectStatus(ExecutionPlanStatus showStatus)
	{
		statusTableComposite.setSelection(showStatus);
		// It appears that the setSelection() command does not fire the selection listener, probably because it's a direct manipulation of the data and not a user action
		controller.statusSelected(showStatus);
	}

	public void enableGoToSetButton(boolean enable)
	{
		logFileViewer.enableGoToSetButton(enable);
	}
}
