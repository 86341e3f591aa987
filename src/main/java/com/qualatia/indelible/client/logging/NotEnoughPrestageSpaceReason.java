/*
 * Failure reason with no state whose text is the localized message about lacking prestaging space.
 */
package com.qualatia.indelible.client.logging;

public class NotEnoughPrestageSpaceReason extends OperationFailureReason 
{
	public String getReason() 
	{
		return Messages.getString("NotEnoughPrestageSpaceReason.NotEnoughSpaceForPrestagingMsg");  //$NON-NLS-1$
	}
	
}
