/*
 * Failure reason with no state whose text is the localized destination-volume-full message.
 */
package com.qualatia.indelible.client.logging;

public class DestinationFullFailureReason extends OperationFailureReason
{
	private static final long serialVersionUID = -2669809484423627619L;

	public String getReason() 
	{
		return Messages.getString("DestinationFullFailureReason.DestinationVolumeFullMsg");	 //$NON-NLS-1$
	}
}
