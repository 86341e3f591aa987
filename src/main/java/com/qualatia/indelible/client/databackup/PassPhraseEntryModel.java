/*
 * Holds the passphrase and hint from the passphrase dialog; the passphrase array is cloned on the
 * way in and out, and setting it fires passPhraseSet.
 */
package com.qualatia.indelible.client.databackup;

public class PassPhraseEntryModel extends DataBackupChangeModel
{
	char[] passPhrase;
	String hint;

	public PassPhraseEntryModel()
	{
	}
	
	public char[]	getPassPhrase()
	{
		return passPhrase.clone();
	}
	
	public void	setPassPhrase(char[] newPassPhrase)
	{
		passPhrase = newPassPhrase.clone();
		firePropertyChange("passPhraseSet", false, true);
	}
	
	public String	getHint()
	{
		return hint;
	}
	
	public void	setHint(String hint)
	{
		this.hint = hint;
	}
	
	public void finalize()
	{
		for (int curCharIndex = 0; curCharIndex < passPhrase.length; curCharIndex++)
		{
			passPhrase[curCharIndex] = 0;
		}
	}
}
