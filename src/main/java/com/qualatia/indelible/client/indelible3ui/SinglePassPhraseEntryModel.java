package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.EncryptionKeys;

import javax.crypto.spec.PBEKeySpec;

/**
 * The pass phrase entered for a password protected destination, and the keys it must unlock.  The
 * pass phrase is kept as chars so that it can be cleared.
 */
public class SinglePassPhraseEntryModel extends IndelibleChangeModel
{
	private char [] passPhrase;
	private EncryptionKeys checkKeys;

	/**
	 * A copy; setPassPhrase must have been called first.
	 */
	public char [] getPassPhrase()
	{
		return passPhrase.clone();
	}

	public void setPassPhrase(char [] newPassPhrase)
	{
		passPhrase = newPassPhrase.clone();
		firePropertyChange("passPhraseSet", false, true);
	}

	public void setCheckKeys(EncryptionKeys newCheckKeys)
	{
		checkKeys = newCheckKeys;
	}

	/**
	 * Whether the pass phrase unlocks the keys; false on any failure, also when no keys were set.
	 */
	public boolean checkPassPhrase()
	{
		PBEKeySpec passPhraseSpec = new PBEKeySpec(getPassPhrase());
		try
		{
			return checkKeys.checkPassPhrase(passPhraseSpec);
		} catch (Exception e)
		{
			return false;
		}
		finally
		{
			passPhraseSpec.clearPassword();
		}
	}
}
