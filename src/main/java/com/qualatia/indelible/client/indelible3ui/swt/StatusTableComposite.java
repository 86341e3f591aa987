/*
 * Shows a table of execution plan statuses, one row per plan, with an optional plan name column.
 * The constructor fixes the column indices, and setStatuses reads them to fill each row. Selection
 * and mouse listeners registered on this composite are attached to the inner table. Rows store
 * their status object, so a status can be selected again after a refresh.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.Internationalization;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class StatusTableComposite extends Composite
{
	private Table statusTable;
	private boolean showPlanNames = true;
	/**
	 * Public column indices. With plan names they are image 0, name 1, status 2, started 3, ended
	 * 4 and errors 5. Without names the status column is 1 and errors is 4; planNameColumnNum
	 * stays 0 and is read only when names are shown.
	 */
	public int statusImageColumnNum,
	planNameColumnNum,
	statusStringColumnNum,
	statusPlanStartedColumnNum,
	statusPlanEndedColumnNum,
	statusPlanNumErrorsColumnNum;

	public StatusTableComposite(Composite parent, int style) 
	{
		this(parent, style, true);
	}
	public StatusTableComposite(Composite parent, int style, boolean showPlanNames) 
	{
		super(parent, style);

		this.showPlanNames = showPlanNames;
		statusImageColumnNum = 0;
		if (showPlanNames)
		{
			planNameColumnNum = statusImageColumnNum + 1;
			statusStringColumnNum = planNameColumnNum + 1;
		}
		else
		{
			statusStringColumnNum = statusImageColumnNum + 1;
		}
		// The last three columns always follow the status column, wherever that column ends up.
		statusPlanStartedColumnNum = statusStringColumnNum + 1;
		statusPlanEndedColumnNum = statusPlanStartedColumnNum + 1;
		statusPlanNumErrorsColumnNum = statusPlanEndedColumnNum + 1;

		statusTable = new Table(this, SWT.BORDER|SWT.MULTI|SWT.FULL_SELECTION);
		statusTable.setHeaderVisible(true);
		statusTable.setLinesVisible(true);
		statusTable.setHeaderVisible(true);
		statusTable.setLinesVisible(true);
		// Each table selection is fired again as an untyped SWT.Selection on this composite, with
		// item and widget set to this. Listeners added through addSelectionListener get the
		// table's own event instead.
		statusTable.addSelectionListener(new SelectionAdapter() 
		{ 
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				fireSelectionEvent();
			}
		});
		// The TableColumnLayout shares extra width by weight, 1:6:3:4:4:1, and never makes a
		// column narrower than its minimum.
		TableColumnLayout tableLayout = new TableColumnLayout();


		TableColumn statusGraphicColumn = new TableColumn(statusTable, SWT.NONE);
		statusGraphicColumn.setWidth(16);
		statusGraphicColumn.setResizable(false);
		// The arguments are weight, minimum width in pixels, and whether the user may resize the
		// column.
		tableLayout.setColumnData(statusGraphicColumn, new ColumnWeightData(1, 16, false));
		
		if (showPlanNames)
		{
			TableColumn planNameColumn = new TableColumn(statusTable, SWT.NONE);
			planNameColumn.setWidth(150);
			planNameColumn.setText(Internationalization.__("Plan"));	
			tableLayout.setColumnData(planNameColumn, new ColumnWeightData(6, 150, false));
		}

		
		TableColumn statusColumn = new TableColumn(statusTable, SWT.NONE);
		statusColumn.setWidth(100);
		statusColumn.setText(Internationalization.__("Status"));
		tableLayout.setColumnData(statusColumn, new ColumnWeightData(3, 100, false));

		TableColumn startedColumn = new TableColumn(statusTable, SWT.NONE);
		startedColumn.setWidth(120);
		startedColumn.setText(Internationalization.__("Started"));
		tableLayout.setColumnData(startedColumn, new ColumnWeightData(4, 120, false));

		TableColumn endedColumn = new TableColumn(statusTable, SWT.NONE);
		endedColumn.setWidth(120);
		endedColumn.setText(Internationalization.__("Ended"));
		tableLayout.setColumnData(endedColumn, new ColumnWeightData(4, 120, false));

		TableColumn errorsColumn = new TableColumn(statusTable, SWT.NONE);
		errorsColumn.setWidth(16);
		errorsColumn.setText(Internationalization.__("Errors"));
		tableLayout.setColumnData(errorsColumn, new ColumnWeightData(1, 16, false));
		
		setLayout(tableLayout);
	}

	public void fireSelectionEvent()
	{
		Event e = new org.eclipse.swt.widgets.Event();
		e.item = this;
		e.widget = this;
		e.type = SWT.Selection;
		notifyListeners(SWT.Selection, e);
	}
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	public void addSelectionListener(SelectionListener listener)
	{
		statusTable.addSelectionListener(listener);
	}
	public void removeSelectionListener(SelectionListener listener)
	{
		statusTable.removeSelectionListener(listener);
	}

	@Override
	public void addMouseListener(MouseListener listener)
	{
		statusTable.addMouseListener(listener);
	}

	public void setStatuses(ExecutionPlanStatus[] statuses)
	{
		// The date pattern goes through Internationalization so translations can change the
		// format.
		SimpleDateFormat dateFormatter = new SimpleDateFormat(Internationalization.__("EEE, d-MMM-yyyy HH:mm:ss"));
		// All rows are rebuilt each time. Statuses with an empty getStatuses() array get no row,
		// so row indices can differ from array indices.
		statusTable.removeAll();
		for (ExecutionPlanStatus curStatus:statuses)
		{
			if (curStatus.getStatuses().length > 0)
			{
				TableItem curItem = new TableItem(statusTable, SWT.NONE);
				// Storing the status object is what lets setSelection(ExecutionPlanStatus) find
				// the row later.
				curItem.setData(curStatus);
				curItem.setImage(statusImageColumnNum, ExecutionPlanStatusUtils.getLargeStatus(curStatus));
				if (showPlanNames)
					curItem.setText(planNameColumnNum, curStatus.getPlanName());
				curItem.setText(statusStringColumnNum, ExecutionPlanStatusUtils.getStatusString(curStatus));		
				curItem.setText(statusPlanStartedColumnNum, dateFormatter.format(curStatus.getPlanStarted()));
				String finishedString;
				Date planFinished = curStatus.getPlanFinished();
				// A plan with no finish date gets a blank Ended cell.
				if (planFinished != null)
				{
					finishedString = dateFormatter.format(planFinished);
				}
				else
					finishedString = "";
				curItem.setText(statusPlanEndedColumnNum, finishedString);
				curItem.setText(statusPlanNumErrorsColumnNum, Integer.toString(curStatus.getNumErrors()));
			}
		}

	}
	
	public int [] getSelectionIndices()
	{
		return statusTable.getSelectionIndices();
	}
	public int getSelectionIndex()
	{
		return statusTable.getSelectionIndex();
	}
	/**
	 * Replaces any current selection with the single row at this index.
	 */
	public void setSelection(int selectionIndex)
	{
		statusTable.setSelection(selectionIndex);
	}
	/**
	 * Scans the rows in order and selects the first one whose data equals selectStatus. If none
	 * match, the selection is left unchanged. selectStatus must not be null, because equals is
	 * called on it.
	 */
	public void setSelection(ExecutionPlanStatus selectStatus)
	{
		for (int checkIndex = 0; checkIndex < statusTable.getItemCount(); checkIndex++)
		{
			TableItem checkItem = statusTable.getItem(checkIndex);
			ExecutionPlanStatus checkStatus = (ExecutionPlanStatus)checkItem.getData();
			if (selectStatus.equals(checkStatus))
			{
				statusTable.setSelection(checkIndex);
				return;
			}
		}
	}
}
