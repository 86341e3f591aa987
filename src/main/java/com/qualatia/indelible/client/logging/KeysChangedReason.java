/*
 * Failure reason with no state whose text is the localized different-encryption-keys message.
 */
package com.qualatia.indelible.client.logging;

public class KeysChangedReason extends OperationFailureReason
{
	private static final long serialVersionUID = 4573658773653100341L;

	public String getReason() 
	{
		return Messages.getString("KeysChangedReason.DifferentEncryptionKeysMsg");	 //$NON-NLS-1$
	}
}
