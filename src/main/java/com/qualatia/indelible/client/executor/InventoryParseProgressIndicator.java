/*
 * Adds up the bytes read while an inventory is parsed and sends InventoryParseProgress messages
 * through the control object. setTotalBytes sets the expected size and resets the count.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.logging.InventoryParseProgress;
import com.qualatia.util.InputStreamProgressIndicator;

public class InventoryParseProgressIndicator implements InputStreamProgressIndicator
{
	private ControlImplBase execControl;
	private long totalBytes;
	private long totalBytesRead;
	private long lastUpdateMessageSent = 0;
	
	public InventoryParseProgressIndicator(ControlImplBase execControl)
	{
		this.execControl = execControl;
	}
	
	public void setTotalBytes(long totalBytes)
	{
		this.totalBytes = totalBytes;
		totalBytesRead = 0;
	}
	
	public void updateProgress(long bytesRead)
	{
		long curTime = System.currentTimeMillis();
		totalBytesRead += bytesRead;
		// Sends at most one message per 250 ms. Bytes read in between are still added, so the next
		// message carries the full total. The first call always sends, because the last send time
		// starts at 0.
		if (curTime - lastUpdateMessageSent > 250)	// don't send messages too frequently
		{
			InventoryParseProgress parseProgress = new InventoryParseProgress(totalBytes, totalBytesRead);
			execControl.logMessage(parseProgress);
			lastUpdateMessageSent = curTime;
		}
	}
}
