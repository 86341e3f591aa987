/*
 * Failure reason with no state whose text is the localized internal-error message.
 */
package com.qualatia.indelible.client.logging;

public class InternalErrorReason extends OperationFailureReason
{
	private static final long serialVersionUID = -7988556302390435363L;

	public String getReason() 
	{
		return Messages.getString("InternalErrorReason.InternalErrorOccuredMsg"); //$NON-NLS-1$
	}

}
