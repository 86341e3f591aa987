/*
 * Keeps a pass phrase as its own copy of a char array, hands out copies, tells listeners through
 * "passPhraseSet" when it is set, and overwrites the characters at finalization.
 */
package com.qualatia.indelible.client.databackup;

public class PassPhraseEntryModel extends DataBackupChangeModel {
	char passPhrase[];
	
	public PassPhraseEntryModel() {
	}
	
	public char [] getPassPhrase()
	{
		return (char[]) passPhrase.clone();
	}
	
	public void setPassPhrase(char[] newPassPhrase)
	{
		// The copy lets the caller blank its own array without erasing the stored phrase.
		passPhrase = (char[]) newPassPhrase.clone();
		firePropertyChange("passPhraseSet", false, true);
	}

	public void finalize()
	{
		for (int curChar = 0; curChar < passPhrase.length; curChar++)
		{
			passPhrase[curChar] = '\0';
		}
	}
}
