/*
 * Progress message for parsing an inventory, with total bytes to parse in slot 0 and bytes parsed
 * so far in slot 1.
 */
package com.qualatia.indelible.client.logging;

import com.qualatia.util.logging.StatusLogMessage;

import java.io.Serializable;

public class InventoryParseProgress extends StatusLogMessage
{
	private static final long serialVersionUID = -4631362857013181122L;

	public InventoryParseProgress(long totalBytesToParse, long bytesParsed)
	{
		super("com.qualatia.indelible.server.logMessages", "", new Serializable[]{new Long(totalBytesToParse), new Long(bytesParsed)});	//$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * The getters return raw counts; a caller derives the fraction, e.g. 250 parsed of 1000 is
	 * 25%.
	 */
	public long getTotalBytesToParse()
	{
		return ((Long)args[0]).longValue();
	}
	
	public long getBytesParsed()
	{
		return ((Long)args[1]).longValue();
	}
}
