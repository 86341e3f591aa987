/*
 * Display contract for inventory parse progress: set the byte total, advance it to the bytes
 * parsed, bind a model, and close.
 */
package com.qualatia.indelible.client.databackup;

public interface InventoryParseProgressViewIF
{
	public void setBytesToBeParsed(long totalBytesToParse);
	
	public void setProgressValue(long bytesParsed);
	
	public void setModel(InventoryParseProgressModel model);
	
	public void dismiss();
}
