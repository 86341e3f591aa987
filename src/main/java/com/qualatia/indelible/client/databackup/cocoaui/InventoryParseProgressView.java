/*
 * Modal sheet that reports inventory parsing progress as a bar and a kilobyte count.
 * setBytesToBeParsed must run before setProgressValue because it sets the bar's range and the
 * total used in the message. show opens the sheet and blocks in a modal loop until dismiss stops
 * it.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSProgressIndicator;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.qualatia.indelible.client.databackup.InventoryParseProgressController;
import com.qualatia.indelible.client.databackup.InventoryParseProgressModel;
import com.qualatia.indelible.client.databackup.InventoryParseProgressViewIF;

import java.text.MessageFormat;

public class InventoryParseProgressView implements InventoryParseProgressViewIF {
	public NSProgressIndicator progress;
	public NSWindow sheet;
	public NSTextField statusText;
	
	public InventoryParseProgressController controller = new InventoryParseProgressController(this);
	private long totalBytes;
	/**
	 * Total used in the status message, never below 1.
	 */
	private long totalKBytes;

	public InventoryParseProgressView() {
		super();
	}

	public void awakeFromNib()
	{
		System.out.println("In InventoryParseProgressView awakeFromNib"); //$NON-NLS-1$
	}
	
	public void setModel(InventoryParseProgressModel model)
	{
		controller.setModel(model);
	}
	
	public void setBytesToBeParsed(long totalBytes)
	{
		progress.setMaxValue(totalBytes);
		progress.setMinValue(0);
		this.totalBytes = totalBytes;
		// Integer division, so a 500-byte total gives 0, which is raised to 1 so the message never
		// shows a total of 0 KB.
		totalKBytes = totalBytes / 1024;
		if (totalKBytes < 1)
			totalKBytes = 1;
	}
	
	public void setProgressValue(long bytesParsed)
	{
		progress.setDoubleValue(bytesParsed);
		// Truncated as well: 3000 bytes parsed shows as 2 KB.
		long currentKBytes = bytesParsed / 1024;
		statusText.setStringValue(MessageFormat.format(Messages.getString("InventoryParseProgressView.InventoryParseProgressMsg"), new Object[] { new Long(currentKBytes), new Long(totalKBytes) })); //$NON-NLS-1$
	}
	
	public void abortButtonPressed(Object sender)
	{
		controller.abortButtonPressed();
	}
	
	public void show(NSWindow targetWindow)
	{
		controller.show();
		NSApplication.sharedApplication().beginSheet(sheet,
                targetWindow, this, null, this);
		// Blocks here until dismiss calls stopModal.
		NSApplication.sharedApplication().runModalForWindow(targetWindow);
	}
	public void dismiss()
	{ 
		// Ends the modal loop before closing the sheet, so the call in show returns and the sheet
		// is removed from the screen.
		NSApplication.sharedApplication().stopModal();
		NSApplication.sharedApplication().endSheet(sheet);
		sheet.orderOut(this);
	}
}
