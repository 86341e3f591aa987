/*
 * Shows a restore panel in its own application-modal window, with a fixed size of 500 by 260.
 * open() blocks the caller by pumping the parent display's events until the panel calls dismiss(),
 * which disposes the window and so ends that loop. The panel is built in the constructor, so
 * setModel can be called before open.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.indelible3ui.RestoreDialogIF;
import com.qualatia.indelible.client.indelible3ui.RestoreModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The window that holds the restore panel; open() returns when the panel dismisses it.
 */
public class RestoreDialog extends Dialog implements RestoreDialogIF
{
	private Shell shell;
	private RestorePanel restorePanel;

	public RestoreDialog(Shell parent, int style)
	{
		super(parent, style);
		shell = new Shell(getParent(), getStyle() | SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(500, 260);
		shell.setText(__("Restore"));
		shell.setLayout(new FillLayout());
		restorePanel = new RestorePanel(shell, SWT.NONE);
		// The panel keeps this dialog so that it can call dismiss() and end the loop in open().
		restorePanel.setParentDialog(this);
	}

	public void setModel(RestoreModel model)
	{
		restorePanel.setModel(model);
	}

	public void open()
	{
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Sleeping when no event is pending keeps the loop from spinning while the window is open.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	@Override
	public void dismiss()
	{
		shell.dispose();
	}
}
