package com.qualatia.indelible.client.indelible3ui;

/**
 * The pass phrase (and hint) chosen for a new encrypted destination.
 */
public class PassPhraseEntryModel extends IndelibleChangeModel
{
	private char[] passPhrase;
	private String hint;

	/**
	 * A copy, so callers never hold the stored array.
	 */
	public char[] getPassPhrase()
	{
		return passPhrase.clone();
	}

	public void setPassPhrase(char[] newPassPhrase)
	{
		passPhrase = newPassPhrase.clone();
		firePropertyChange("passPhraseSet", false, true);
	}

	public String getHint()
	{
		return hint;
	}

	public void setHint(String hint)
	{
		this.hint = hint;
	}
}
