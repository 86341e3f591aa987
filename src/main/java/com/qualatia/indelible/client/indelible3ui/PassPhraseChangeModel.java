package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.EncryptionKeys;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.File;

import javax.crypto.spec.PBEKeySpec;

import org.apache.log4j.Logger;

/**
 * A new pass phrase for a password protected destination.  Its key pair stays, so what is already
 * backed up can still be restored; only the lock on the private key changes.
 */
public class PassPhraseChangeModel extends IndelibleChangeModel
{
	private BackupDest destination;
	private EncryptionKeys keys;
	private char [] oldPassPhrase, newPassPhrase;
	private String newHint;

	public PassPhraseChangeModel(BackupDest destination, EncryptionKeys keys)
	{
		this.destination = destination;
		this.keys = keys;
	}

	public String getOldHint()
	{
		return destination.getEncryptionHint() != null ? destination.getEncryptionHint() : "";
	}

	public boolean checkOldPassPhrase(char [] checkPassPhrase)
	{
		try
		{
			return keys.checkPassPhrase(new PBEKeySpec(checkPassPhrase));
		} catch (Exception e)
		{
			return false;
		}
	}

	public void setPassPhrases(char [] newOldPassPhrase, char [] newNewPassPhrase, String hint)
	{
		oldPassPhrase = newOldPassPhrase.clone();
		newPassPhrase = newNewPassPhrase.clone();
		newHint = hint;
	}

	/**
	 * Locks the private key with the new pass phrase and writes the keys and the hint to the
	 * destination.  False when that fails.
	 */
	public boolean changePassPhrase()
	{
		try
		{
			keys.changePassPhrase(new PBEKeySpec(oldPassPhrase), new PBEKeySpec(newPassPhrase));
			destination.setEncryptionKeys(keys);
			destination.setEncryptionHint(newHint);
			if (destination instanceof LocalFSBackupDest)
			{
				LocalFSBackupDest fsDestination = (LocalFSBackupDest)destination;
				// The info is written with a key file only when there is none.
				new File(fsDestination.getMasterInfoDir(), fsDestination.getKeyFileName()).delete();
				fsDestination.writeInfo();
			}
			return true;
		} catch (Exception e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			return false;
		}
	}
}
