/*
 * Checks that the dialog asking for a specific disc opens with OK disabled while no disc is
 * chosen.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import static org.junit.Assert.assertEquals;

import com.qualatia.indelible.client.indelible3ui.MVCFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The request for one disc of a media set, opened on a real display.
 */
public class RestoreSpecificVolumeDialogTest
{
	@Test
	public void okCantEndTheRequestWithNoDiscChosen()
	{
		// The returned factory is discarded; the call only makes sure the factory exists before
		// the dialog is built.
		MVCFactory.getMVCFactory();
		Shell parent = new Shell(Display.getDefault());
		final RestoreSpecificVolumeDialog dialog = new RestoreSpecificVolumeDialog(parent, SWT.SHEET);
		dialog.setNeededVolumeName("disc 2");
		// This stays null if no button labelled OK is found, which also fails the comparison with
		// FALSE.
		final Boolean [] okEnabled = new Boolean[1];
		// open blocks while it runs the dialog's event loop, so the check is queued with asyncExec
		// and runs once the dialog is up. The runnable then cancels so that open returns.
		parent.getDisplay().asyncExec(() -> {
			for (Control child:dialog.shell.getChildren())
				if (child instanceof Button && ((Button)child).getText().equals("OK"))
					okEnabled[0] = child.getEnabled();
			dialog.cancelButtonSelected();
		});
		// kCancel shows the queued runnable ran and closed the dialog.
		assertEquals(RestoreSpecificVolumeDialog.RestoreSpecificDialogReturn.kCancel, dialog.open());
		assertEquals("OK enabled with no disc chosen", Boolean.FALSE, okEnabled[0]);
		parent.dispose();
	}
}
