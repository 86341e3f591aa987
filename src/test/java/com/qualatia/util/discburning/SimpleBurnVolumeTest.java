package com.qualatia.util.discburning;

import static org.junit.Assert.assertEquals;

import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The backup server decides when a disc is full from the space a burn volume reports, so files
 * must count in whole 2048-byte disc blocks and each directory (with its missing parents) one
 * block.
 */
public class SimpleBurnVolumeTest
{
	@Test
	public void spaceIsCountedInDiscBlocks() throws Exception
	{
		File sourceFile = File.createTempFile("burn", ".dat");
		sourceFile.deleteOnExit();
		FileOutputStream out = new FileOutputStream(sourceFile);
		out.write(new byte[2049]);
		out.close();
		ClientFile source = SystemInfo.getSystemInfo().getClientFileForPath(sourceFile.getAbsolutePath());

		SimpleBurnVolume volume = new SimpleBurnVolume("Backup 1");
		volume.createFile(FilePath.getFilePath("/a/b"), source);
		volume.createDirectory(FilePath.getFilePath("/a"), null);

		assertEquals(3, volume.getNumberOfFilesAndDirectories());
		assertEquals(2 * 2048 + 2 * 2048, volume.getSpaceUsed());
	}
}
