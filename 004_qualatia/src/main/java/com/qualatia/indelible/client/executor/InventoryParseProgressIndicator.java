/*
 * Turns byte counts into InventoryParseProgress messages logged through the given control.
 * setTotalBytes resets the running total and should come first.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.logging.InventoryParseProgress;
import com.qualatia.util.InputStreamProgressIndicator;

public class InventoryParseProgressIndicator implements
		InputStreamProgressIndicator 
{
	private ControlImplBase execControl;
	private long totalBytes;
	private long totalBytesRead;
	
	public InventoryParseProgressIndicator(ControlImplBase execControl)
	{
		this.execControl = execControl;
	}
	public void setTotalBytes(long totalBytes) 
	{
		this.totalBytes = totalBytes;
		totalBytesRead = 0;
	}
	
	/**
	 * bytesRead is an increment: calls with 100 then 50 report 150 read.
	 */
	public void updateProgress(long bytesRead) {
		totalBytesRead += bytesRead;
		
		InventoryParseProgress parseProgress = new InventoryParseProgress(totalBytes, totalBytesRead);
		execControl.logMessage(parseProgress);
	}
}
