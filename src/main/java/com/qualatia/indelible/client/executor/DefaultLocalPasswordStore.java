/*
 * Sets up a password directory holding a CRAM-MD5 password file, whose path is published through a
 * system property for the garnono SASL library. The constructor seeds or resets a fixed service
 * account in that file. getUserPasswordFile gives each user a plain-text file in the same
 * directory holding their password. The password comes from the user's CRAM-MD5 entry when one
 * exists, or is newly generated otherwise, in which case it is also added to the CRAM-MD5 file.
 * Files are limited to their owner through java.io.File permissions and then marked owner
 * read-only through ClientFile metadata.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;

import garnono.sasl.NoSuchUserException;
import garnono.sasl.crammd5.PasswordFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.Random;

/**
 * The default implementation for the Indelible password store.
 *
 * Keeps a CRAM-MD5 password file and, for each user, a plain-text password file
 * named after the user in the configured password directory.
 */

public class DefaultLocalPasswordStore extends LocalPasswordStore
{
	File passwordDir;
	PasswordFile crammd5File;
	private File crammd5PasswordFile;
	
	public DefaultLocalPasswordStore(Properties passwordStoreProperties) throws IOException
	{
		passwordDir = new File(passwordStoreProperties.getProperty("com.qualatia.indelible.client.PasswordDirectory"));
		// mkdir creates only the last path element, so the parent of the configured directory must
		// already exist.
		if (!passwordDir.exists())
			passwordDir.mkdir();
		crammd5PasswordFile = new File(passwordDir, "executorPasswd.crammd5");
		System.setProperty("garnono.sasl.crammd5.password.file", crammd5PasswordFile.getAbsolutePath());
		if (!crammd5PasswordFile.exists())
			crammd5PasswordFile.createNewFile();
		restrictToOwner(crammd5PasswordFile);
		crammd5File = new PasswordFile(crammd5PasswordFile);
		String user = "indelibleRMI", password = "indelibleRMI";
		// An existing entry has its password overwritten, so this account is reset every time a
		// store is constructed.
		if (!crammd5File.contains(user))
		{
			String [] attrStrings = new String[5];
			crammd5File.add(user, password, attrStrings);
		}
		else
			crammd5File.changePasswd(user, password);
		
		ClientFile setPermFile = SystemInfo.getSystemInfo().getClientFileForPath(crammd5PasswordFile.getAbsolutePath());
		ClientFileMetaData md = setPermFile.getMetaData();
		md.setOwnerReadOnly();
		setPermFile.setMetaData(md);
	}
	public PasswordFile getPasswordFile()
	{
		return crammd5File;
	}
	
	public File getUserPasswordFile(User userID)
	{
		// The local file is named by userID.toString(), while the CRAM-MD5 lookup and add use
		// getUserName().
		File passwordFile = new File(passwordDir, userID.toString());
		
		try
		{
			String [] entries;
			try
			{
				entries = crammd5File.lookup(userID.getUserName());
			} catch (NoSuchUserException e)
			{
				entries = null;
			}
			// The file is rewritten when either the CRAM-MD5 entry or the local file is missing;
			// when both exist, the existing file is returned untouched.
			if (entries == null || !passwordFile.exists())	// If it doesn't exist locally, create it locally
			{
				String password;
				if (entries != null)
				{
					// Element 1 of the looked-up entry is taken as the stored password, so an
					// existing CRAM-MD5 user keeps the same password in the rewritten local file.
					password = entries[1];
				}
				else
					password = generatePassword();
				// A stale file is deleted so that createNewFile makes a fresh one and the
				// permission changes apply to it.
				if (passwordFile.exists())
					passwordFile.delete();
				passwordFile.createNewFile();
				restrictToOwner(passwordFile);
				FileOutputStream plainTextStream = new FileOutputStream(passwordFile);
				PrintWriter plainTextWriter = new PrintWriter(plainTextStream);
				plainTextWriter.println(password);
				plainTextWriter.flush();
				plainTextWriter.close();
				plainTextStream.close();
				
				ClientFile setPermFile = SystemInfo.getSystemInfo().getClientFileForPath(passwordFile.getAbsolutePath());
				ClientFileMetaData md = setPermFile.getMetaData();
				// Ownership passes to the user before the file is marked owner read-only, so the
				// user, not the creating process, is the one who can read it.
				md.setOwner(userID);
				md.setOwnerReadOnly();
				setPermFile.setMetaData(md);
				
				String index = "1";
				byte [] salt = new byte[10];
				Random m_rand = new Random();
				m_rand.nextBytes(salt);

				String [] attrStrings = new String[5];
				// Only generated passwords are added, because a user already found in the CRAM-MD5
				// file has the password that was just written out.
				if (entries == null)	// We need to add the new password to the CrammD5 file
				{
					crammd5File.add(userID.getUserName(), password, attrStrings);
				}

			}
			// Any exception prints its stack trace and yields null, so callers must handle a null
			// file.
			return passwordFile;
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	private static void restrictToOwner(File file)
	{
		// Each permission is first cleared for everyone and then granted to the owner alone,
		// because passing false for ownerOnly applies the setting to all users.
		file.setReadable(false, false);
		file.setReadable(true, true);
		file.setWritable(false, false);
		file.setWritable(true, true);
		file.setExecutable(false, false);
	}
}
