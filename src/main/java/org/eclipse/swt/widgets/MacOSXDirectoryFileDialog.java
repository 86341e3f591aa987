package org.eclipse.swt.widgets;

import org.eclipse.swt.internal.cocoa.NSOpenPanel;
import org.eclipse.swt.internal.cocoa.NSString;
import org.eclipse.swt.internal.cocoa.NSURL;
import org.eclipse.swt.internal.cocoa.OS;

/**
 * The Mac open panel choosing one file or one folder (SWT's FileDialog chooses files, its
 * DirectoryDialog folders).  It stands in SWT's package, as a Dialog subclass must, and is the
 * display's modal dialog while it is open.
 */
public class MacOSXDirectoryFileDialog extends Dialog
{
	private String message;
	private String filterPath;

	public MacOSXDirectoryFileDialog(Shell parent, int style)
	{
		super(parent, checkStyle(parent, style));
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setFilterPath(String filterPath)
	{
		this.filterPath = filterPath;
	}

	/**
	 * The chosen path, null when cancelled
	 */
	public String open()
	{
		NSOpenPanel panel = NSOpenPanel.openPanel();
		panel.setCanChooseFiles(true);
		panel.setCanChooseDirectories(true);
		panel.setAllowsMultipleSelection(false);
		if (message != null)
			panel.setMessage(NSString.stringWith(message));
		if (filterPath != null)
			panel.setDirectoryURL(NSURL.fileURLWithPath(NSString.stringWith(filterPath)));
		Display display = getParent().getDisplay();
		display.setModalDialog(this);
		long response = panel.runModal();
		display.setModalDialog(null);
		if (response != OS.NSFileHandlingPanelOKButton)
			return null;
		return panel.filename().getString();
	}
}
