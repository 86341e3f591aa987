/*
 * Presents a dialog that lists text log files in a three-column table (name, start time, end
 * time). A read-only combo picks which kind of log is listed, and Open and Close buttons sit
 * beside it. Widget events go to a LogFileSelectorController created in the constructor: row
 * selection, type changes, Open clicks and row double-clicks, and Close clicks. open() builds the
 * widgets and calls controller.displayed() before the shell is shown, then blocks in the event
 * loop until dismiss disposes the shell. The combo's item order is the contract behind
 * setLogTypeSelected and getLogTypeSelected, which translate between its indices and LogFileType.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.executor.LogFileInfo;
import com.qualatia.indelible.client.indelible3ui.LogFileSelectorController;
import com.qualatia.indelible.client.indelible3ui.LogFileSelectorModel;
import com.qualatia.indelible.client.indelible3ui.LogFileSelectorViewIF;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class LogFileSelectorView extends Dialog implements LogFileSelectorViewIF
{
	protected Object result;
	protected Shell shell;
	private Table table;
	private LogFileSelectorController controller;
	private Combo logFileTypeCombo;
	private Button openButton;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public LogFileSelectorView(Shell parent, int style)
	{
		super(parent, style);
		setText(Internationalization.__("Text Log Files")); //$NON-NLS-1$
		// Built in the constructor so that setModel can reach it before open() runs.
		controller = new LogFileSelectorController(this);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open()
	{
		createContents();
		// Runs after the widgets exist but before the window appears, so whatever it sets on the
		// table or combo is in place when the window first shows.
		controller.displayed();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Returns only once the shell is disposed, either by dismiss() or by the user closing the
		// window.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents()
	{
		shell = new Shell(getParent(), getStyle());
		shell.setSize(800, 400);
		shell.setText(getText());
		shell.setLayout(new FormLayout());

		// The table gets its own Composite because TableColumnLayout has to be the layout of the
		// table's parent; it cannot be the shell, which uses FormLayout.
		Composite tableComposite = new Composite(shell, SWT.NONE);
		FormData fd_table = new FormData();
		fd_table.right = new FormAttachment(100, -10);
		fd_table.top = new FormAttachment(0, 10);
		fd_table.left = new FormAttachment(0, 10);
		tableComposite.setLayoutData(fd_table);
		table = new Table(tableComposite, SWT.BORDER | SWT.FULL_SELECTION);
		table.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.fileSelected();
			}
		});
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableColumnLayout tableLayout = new TableColumnLayout();
		tableComposite.setLayout(tableLayout);
		
		TableColumn tblclmnName = new TableColumn(table, SWT.NONE);
		tblclmnName.setText(Internationalization.__("Name")); //$NON-NLS-1$
		// Each column has weight 1, a 32-pixel minimum and no resizing, so the three split the
		// composite's width equally, about a third each.
		tableLayout.setColumnData(tblclmnName, new ColumnWeightData(1, 32, false));
		
		TableColumn tblclmnStartTime = new TableColumn(table, SWT.NONE);
		tblclmnStartTime.setText(Internationalization.__("Start time")); //$NON-NLS-1$
		tableLayout.setColumnData(tblclmnStartTime, new ColumnWeightData(1, 32, false));
		
		TableColumn tblclmnEndTime = new TableColumn(table, SWT.NONE);
		tblclmnEndTime.setText(Internationalization.__("End time")); //$NON-NLS-1$
		tableLayout.setColumnData(tblclmnEndTime, new ColumnWeightData(1, 32, false));
		
		Label lblView = new Label(shell, SWT.NONE);
		FormData fd_lblView = new FormData();
		// Pinned 6 pixels above the bottom edge and 62 from the left; the combo is placed relative
		// to this label, and the buttons relative to the combo.
		fd_lblView.bottom = new FormAttachment(100, -6);
		fd_lblView.left = new FormAttachment(0, 62);
		lblView.setLayoutData(fd_lblView);
		lblView.setText(Internationalization.__("View:")); //$NON-NLS-1$
		
		logFileTypeCombo = new Combo(shell, SWT.READ_ONLY);
		// Set once the combo exists: the table stretches down to 10 pixels above the combo, so it
		// takes up the extra height as the dialog grows.
		fd_table.bottom = new FormAttachment(logFileTypeCombo, -10);
		logFileTypeCombo.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.typeSelected();
			}
		});
		// Item order is fixed. Indices 0 to 3 are what setLogTypeSelected writes and
		// getLogTypeSelected reads, so reordering these strings means changing both switches.
		logFileTypeCombo.setItems(new String[] {Internationalization.__("Executor Logs"), Internationalization.__("Application Logs"), Internationalization.__("Summary Backup Logs"), Internationalization.__("Verbose Backup Logs")}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		FormData fd_logFileTypeCombo = new FormData();
		fd_logFileTypeCombo.bottom = new FormAttachment(lblView, 0, SWT.CENTER);
		fd_logFileTypeCombo.left = new FormAttachment(lblView, 6);
		logFileTypeCombo.setLayoutData(fd_logFileTypeCombo);
		// Starts on Executor Logs, so a selection exists from the moment the dialog is built.
		logFileTypeCombo.select(0);
		
		openButton = new Button(shell, SWT.NONE);
		openButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.openButtonPressed();
			}
		});
		FormData fd_openButton = new FormData();
		fd_openButton.top = new FormAttachment(logFileTypeCombo, 0, SWT.CENTER);
		fd_openButton.right = new FormAttachment(100, -10);
		openButton.setLayoutData(fd_openButton);
		openButton.setText(Internationalization.__("Open"));
		
		Button closeButton = new Button(shell, SWT.NONE);
		closeButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Close goes through the controller's cancel handler rather than disposing the
				// shell here.
				controller.cancelButtonPressed();
			}
		});
		FormData fd_closeButton = new FormData();
		fd_closeButton.top = new FormAttachment(openButton, 0, SWT.TOP);
		// Close sits 2 pixels left of Open and shares its top edge.
		fd_closeButton.right = new FormAttachment(openButton, -2);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText(Internationalization.__("Close"));
		
		MouseListener mouseListener = new MouseListener()
		{
			
			@Override
			public void mouseUp(MouseEvent e)
			{
				
			}
			
			@Override
			public void mouseDown(MouseEvent e)
			{
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
				// A double-click on a row acts exactly like pressing Open; single clicks already
				// reach the controller through the table's selection listener.
				controller.openButtonPressed();
			}
		};
		table.addMouseListener(mouseListener);
	}

	@Override
	public void setLogTypeSelected(LogFileType selectedType)
	{
		// Stays 0 (Executor Logs) if selectedType matches none of the cases below.
		int selectedTypeNum = 0;
		switch(selectedType)
		{
		case kExecutorLogsSelected:
			selectedTypeNum = 0;
			break;
		case kGUILogsSelected:
			selectedTypeNum = 1;
			break;
		case kSummaryBackupLogsSelected:
			selectedTypeNum = 2;
			break;
		case kVerboseBackupLogsSelected:
			selectedTypeNum = 3;
			break;
		}
		logFileTypeCombo.select(selectedTypeNum);
	}

	@Override
	public void setLogFiles(LogFileInfo[] logFiles)
	{
		// Rebuilds the table from scratch. Rows are appended in array order, so row i shows
		// logFiles[i], and an empty array leaves the table empty.
		table.removeAll();
		for (LogFileInfo curLogFileInfo:logFiles)
		{
			TableItem curItem = new TableItem(table, SWT.NONE);
			curItem.setText(new String[]{
					curLogFileInfo.getName(),
					curLogFileInfo.getStart().toString(),
					curLogFileInfo.getEnd().toString()
			});
		}
	}

	@Override
	public LogFileType getLogTypeSelected()
	{
		// Reverse of setLogTypeSelected; -1 (no selection) or any other index falls back to
		// summary backup logs.
		switch(logFileTypeCombo.getSelectionIndex())
		{
		case 0:
			return LogFileType.kExecutorLogsSelected;
		case 1:
			return LogFileType.kGUILogsSelected;
		case 2:
			return LogFileType.kSummaryBackupLogsSelected;
		case 3:
			return LogFileType.kVerboseBackupLogsSelected;
		default:
			return LogFileType.kSummaryBackupLogsSelected;
		}
	}

	@Override
	public void setModel(LogFileSelectorModel model)
	{
		controller.setModel(model);
	}

	@Override
	public void enableOpenButton(boolean enable)
	{
		// Only the button is affected; a double-click on a row still calls openButtonPressed
		// directly.
		openButton.setEnabled(enable);
	}

	@Override
	public void dismiss()
	{
		// Disposing the shell ends the event loop in open(), which then returns.
		shell.dispose();
	}

	@Override
	public int getSelectedItemNum()
	{
		// SWT gives -1 when no row is selected; otherwise it gives the zero-based row, which is
		// the index into the array last passed to setLogFiles.
		return table.getSelectionIndex();
	}
}
