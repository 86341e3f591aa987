/*
 * Checks that a versioned, password-protected local destination refuses to be rewritten with keys
 * from a different pass phrase once its info holds keys from a first one. Two destination objects
 * are built on the same temporary folder. The second object's write must throw
 * KeysDontMatchException. A third object, read back from disk, must still carry the first keys and
 * accept only the first phrase.
 */
package com.qualatia.indelible.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.EncryptionKeys;
import com.qualatia.util.SystemInfo;

import java.io.File;
import java.nio.file.Files;

import javax.crypto.spec.PBEKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A password protected destination keeps the keys it was first protected with.
 */
public class EncryptedDestinationKeysTest
{
	@BeforeClass
	public static void initPreferences() throws Exception
	{
		TestPreferences.init("keysPrefs");
	}

	/**
	 * Each call builds a new destination object over the given root, so several objects can point
	 * at one folder; both options are added before the keys, which are derived from the pass
	 * phrase through a PBE key spec.
	 */
	private static LocalFSBackupDest protectedDestination(File root, String passPhrase) throws Exception
	{
		LocalFSBackupDest dest = LocalFSBackupDest.getLocalFSBackupDest(SystemInfo.getSystemInfo().getClientFileForPath(root.getAbsolutePath()));
		dest.addOption(BackupDest.kVersionedDest);
		dest.addOption(BackupDest.kPasswordProtectedDest);
		dest.setEncryptionKeys(new EncryptionKeys(new PBEKeySpec(passPhrase.toCharArray()), true));
		return dest;
	}

	@Test
	public void otherKeysAreRefusedAndTheFirstOnesKept() throws Exception
	{
		File root = Files.createTempDirectory("protected").toFile();
		LocalFSBackupDest first = protectedDestination(root, "first phrase");
		// Writing the first object's info stores its keys in the folder, and every later
		// comparison runs against those stored keys.
		first.writeInfo();
		LocalFSBackupDest other = protectedDestination(root, "other phrase");
		// The other object's keys differ from the stored ones, so a key change is reported before
		// anything is written.
		assertTrue(other.checkForKeyChange());
		try
		{
			other.writeInfo();
			fail("Other keys were written over the destination's");
		}
		catch (KeysDontMatchException e)
		{
			// expected
		}
		// A fresh object reads the info back from disk, so the assertions see what was stored
		// rather than either in-memory key set.
		LocalFSBackupDest stored = LocalFSBackupDest.getLocalFSBackupDest(SystemInfo.getSystemInfo().getClientFileForPath(root.getAbsolutePath()));
		stored.readInfo();
		assertEquals(first.getEncryptionKeys(), stored.getEncryptionKeys());
		assertTrue(stored.getEncryptionKeys().checkPassPhrase(new PBEKeySpec("first phrase".toCharArray())));
		assertFalse(stored.getEncryptionKeys().checkPassPhrase(new PBEKeySpec("other phrase".toCharArray())));
		// The first object's keys match what is stored, so it reports no key change.
		assertFalse(first.checkForKeyChange());
	}
}
