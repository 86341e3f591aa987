/*
 * Checks that entries written into an AppleDouble file by AppleSingleFormat come back intact
 * through both a file-backed and a stream-backed reader. The test writes a name, a data fork and a
 * resource fork under IDs 3, 1 and 2 from byte arrays. It then checks the magic number at the
 * start of the file and reads entries back by ID. Finally it streams both forks into separate
 * outputs before reading the name entry from that same stream-backed reader.
 */
package com.qualatia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;

public class AppleSingleFormatTest
{
	/**
	 * Reads to the end and then closes, so each entry stream the test opens is closed once its
	 * bytes are taken.
	 */
	private static byte [] readAll(InputStream stream) throws Exception
	{
		byte [] bytes = stream.readAllBytes();
		stream.close();
		return bytes;
	}

	@Test
	public void entriesWrittenAreReadBack() throws Exception
	{
		byte [] name = "notes.txt".getBytes();
		byte [] dataFork = "the data fork".getBytes();
		byte [] resourceFork = "rsrc".getBytes();
		File appleDouble = Files.createTempFile("._notes", "").toFile();
		try
		{
			AppleSingleFormat writeFormat = new AppleSingleFormat(appleDouble);
			writeFormat.createEntry(3, name.length, new ByteArrayDataSource(name));
			writeFormat.createEntry(1, dataFork.length, new ByteArrayDataSource(dataFork));
			writeFormat.createEntry(2, resourceFork.length, new ByteArrayDataSource(resourceFork));
			FileCopyProgressIndicator progress = new FileCopyProgressIndicator();
			writeFormat.writeEntries(null, progress);
			// Progress counts only the two forks, 13 + 4 = 17 bytes here; the 9-byte name entry is
			// not included.
			assertEquals(dataFork.length + resourceFork.length, progress.getBytesCopied());
			assertEquals(AppleSingleFormat.kAppleDoubleMagic, new java.io.DataInputStream(new java.io.FileInputStream(appleDouble)).readInt());

			AppleSingleFormat readFormat = new AppleSingleFormat(appleDouble);
			// Entries are read in a different order from the one they were written in, so lookup
			// goes by ID rather than by position.
			assertArrayEquals(resourceFork, readAll(readFormat.getEntryInputStream(2)));
			assertArrayEquals(name, readAll(readFormat.getEntryInputStream(3)));

			ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
			ByteArrayOutputStream resourceOut = new ByteArrayOutputStream();
			AppleSingleFormat streamFormat = new AppleSingleFormat(new ByteArrayInputStream(Files.readAllBytes(appleDouble.toPath())));
			// The forks are streamed first, and the name entry is read afterwards, so the
			// stream-backed reader must still answer for entry 3 after streamData.
			streamFormat.streamData(dataOut, resourceOut, null, null);
			assertArrayEquals(dataFork, dataOut.toByteArray());
			assertArrayEquals(resourceFork, resourceOut.toByteArray());
			assertArrayEquals(name, readAll(streamFormat.getEntryInputStream(3)));
		}
		finally
		{
			// In finally, so the temporary file is removed even when an assertion fails.
			appleDouble.delete();
		}
	}
}
