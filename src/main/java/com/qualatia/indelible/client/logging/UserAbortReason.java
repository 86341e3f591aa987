package com.qualatia.indelible.client.logging;

public class UserAbortReason extends OperationFailureReason
{
	/**
	 * Fixed localized text; the operation was stopped by the user.
	 */
	public String getReason() 
	{
		return Messages.getString("UserAbortReason.UserAbortedMsg"); //$NON-NLS-1$
	}
}
