/*
 * Checks that IgnoreHiddenFiles, used as a FilenameFilter, hides dot-named entries, files and
 * folders alike. A destination holding only such entries lists as empty, while a visible folder is
 * listed.
 */
package com.qualatia.indelible.client.databackup;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IgnoreHiddenFilesTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aDestinationHoldingOnlyHiddenFilesCountsAsEmpty() throws Exception
	{
		// The TemporaryFolder rule gives each test a new, empty folder and deletes it afterwards.
		File destination = folder.getRoot();
		new File(destination, ".DS_Store").createNewFile();
		new File(destination, ".Trashes").mkdir();
		assertArrayEquals(new String[0], destination.list(new IgnoreHiddenFiles()));

		new File(destination, "Documents").mkdir();
		assertArrayEquals(new String[]{"Documents"}, destination.list(new IgnoreHiddenFiles()));
	}
}
