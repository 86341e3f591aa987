package com.qualatia.indelible.client.databackup;

/**
 * Callers must tell a null result (cancelled) apart from an empty array.
 */
public interface PredefinedOperationSetSelector
{
	/**
	 * Returns the operationSet selected and a description.
	 * @return  The OperationSetInfo[] for the OperationSets the user selected, null if the user cancelled
	 */
	public abstract PredefinedOperationSetInfo[] selectOperationSets();
	
	
}
