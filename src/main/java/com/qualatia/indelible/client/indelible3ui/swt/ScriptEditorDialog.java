/*
 * Hosts a script editor view in a resizable, application-modal shell and runs a local event loop
 * until that shell is disposed. ok and cancel record the answer in result and close the shell,
 * which ends the loop in open. setModel must come before open, because createContents passes the
 * model to the view.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.ScriptEditorModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog around a ScriptEditorView.  open() blocks until OK or Cancel and tells which.
 */
public class ScriptEditorDialog extends Dialog
{
	protected boolean result;
	protected Shell shell;
	private ScriptEditorModel model;

	public ScriptEditorDialog(Shell parent, int style)
	{
		super(parent, style);
		setText(Internationalization.__("Edit Script"));
	}

	/**
	 * setModel must have been called first.  Returns true when the user pressed OK.
	 */
	public boolean open()
	{
		createContents();
		shell.open();
		Display display = getParent().getDisplay();
		// Dispatches events, sleeping when none are pending, until closing the shell disposes it.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	private void createContents()
	{
		shell = new Shell(getParent(), getStyle() | SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setSize(500, 400);
		shell.setText(getText());
		shell.setLayout(new FillLayout());
		ScriptEditorView editorView = new ScriptEditorView(shell, SWT.NONE);
		editorView.setParent(this);
		editorView.setModel(model);
	}

	public void setModel(ScriptEditorModel model)
	{
		this.model = model;
	}

	public void ok()
	{
		// result is set before closing, so open sees it once its loop ends.
		result = true;
		shell.close();
	}

	public void cancel()
	{
		result = false;
		shell.close();
	}
}
