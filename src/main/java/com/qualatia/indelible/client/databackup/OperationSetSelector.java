package com.qualatia.indelible.client.databackup;

import java.util.Vector;

/**
 * getOperationSetManager calls size() on the result, so return an empty Vector rather than null.
 */
public interface OperationSetSelector {
	/**
	 * 
	 * @return Returns a vector of OperationSets that should be backed up
	 */
	public Vector selectOperationSets();
}
