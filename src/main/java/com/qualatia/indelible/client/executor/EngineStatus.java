/*
 * Wraps an integer engine status code in an object whose equality depends on that code alone.
 */
package com.qualatia.indelible.client.executor;

public class EngineStatus
{
    public static final int kStartingOperation = ExecutorControl.kStartingOperation;
    int status;
    /**
     * The constructor is package-private, so only code in this package can create instances.
     */
    EngineStatus(int inStatus)
    {
    	status = inStatus;
    }
    
    /**
     * Two instances are equal exactly when their status codes match.
     */
    @Override
    public boolean equals(Object checkObject)
    {
    	// This test is false for null, so comparing with null returns false.
    	if (checkObject instanceof EngineStatus)
    	{
    		EngineStatus checkStatus = (EngineStatus)checkObject;
    		if (checkStatus.status == status)
    			return true;
    	}
    	return false;
    }
}
