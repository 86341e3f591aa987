package com.qualatia.indelible.client.indelible3ui.swt;

import static org.junit.Assert.assertFalse;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * A row of the Destinations screen's list on a real display.
 */
public class DestinationListMemberTest
{
	@Test
	public void aRowMadeWithoutADestinationIsBuilt()
	{
		Shell shell = new Shell(Display.getDefault());
		DestinationListMember row = new DestinationListMember(shell, SWT.NONE);
		assertFalse(row.isDisposed());
		shell.dispose();
	}
}
