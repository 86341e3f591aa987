/*
 * Stands in for the garnono crypto/SASL library, which no registry serves. Written from its callers
 * in this project; the JDK's javax.security.sasl and javax.crypto do the work.
 */
package garnono.sasl.crammd5;

import garnono.sasl.NoSuchUserException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The CRAM-MD5 password file: one line per user, "user:password:attribute...". It is read anew on
 * every call, so a CramMD5Server sees the entries another PasswordFile on the same file adds.
 */
public class PasswordFile
{
	private final File file;

	public PasswordFile(File file)
	{
		this.file = file;
	}

	/**
	 * Adds the user, or replaces the user's entry. Null attributes are stored as empty strings.
	 */
	public synchronized void add(String user, String passwd, String[] attributes) throws IOException
	{
		List<String[]> entries = readEntries();
		String[] entry = new String[2 + attributes.length];
		entry[0] = user;
		entry[1] = passwd;
		for (int i = 0; i < attributes.length; i++)
			entry[2 + i] = attributes[i] == null ? "" : attributes[i];
		int index = indexOf(entries, user);
		if (index < 0)
			entries.add(entry);
		else
			entries.set(index, entry);
		writeEntries(entries);
	}

	public synchronized void changePasswd(String user, String passwd) throws IOException
	{
		List<String[]> entries = readEntries();
		int index = indexOf(entries, user);
		if (index < 0)
			throw new NoSuchUserException(user);
		entries.get(index)[1] = passwd;
		writeEntries(entries);
	}

	public synchronized boolean contains(String user) throws IOException
	{
		return indexOf(readEntries(), user) >= 0;
	}

	/**
	 * Returns the user's entry: [0] the user, [1] the password, then the attributes.
	 */
	public synchronized String[] lookup(String user) throws NoSuchUserException, IOException
	{
		List<String[]> entries = readEntries();
		int index = indexOf(entries, user);
		if (index < 0)
			throw new NoSuchUserException(user);
		return entries.get(index);
	}

	private static int indexOf(List<String[]> entries, String user)
	{
		for (int i = 0; i < entries.size(); i++)
		{
			if (entries.get(i)[0].equals(user))
				return i;
		}
		return -1;
	}

	private List<String[]> readEntries() throws IOException
	{
		List<String[]> entries = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
		{
			if (line.length() > 0)
				entries.add(line.split(":", -1));
		}
		return entries;
	}

	/**
	 * Writes over the file in place, so it keeps its owner and permissions.
	 */
	private void writeEntries(List<String[]> entries) throws IOException
	{
		StringBuilder contents = new StringBuilder();
		for (String[] entry : entries)
			contents.append(String.join(":", entry)).append('\n');
		byte[] bytes = contents.toString().getBytes(StandardCharsets.UTF_8);
		RandomAccessFile out = new RandomAccessFile(file, "rw");
		try
		{
			out.write(bytes);
			out.setLength(bytes.length);
		}
		finally
		{
			out.close();
		}
	}
}
