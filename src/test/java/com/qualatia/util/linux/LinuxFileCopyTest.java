/*
 * Tests the platform FileCopy from SystemInfo on Linux. The cases are a plain copy, a compressed
 * copy and its restore, encryption and decryption with keys from EncryptionKeys, copying a
 * symlink, and writing to and joining from split file segments. Each test starts from a
 * 200000-byte random file named source with mode rw-r-x--- and a fixed modify time. It checks that
 * the data reaches the destination intact and, where a test asks, the time and mode too.
 */
package com.qualatia.util.linux;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.EncryptionKeys;
import com.qualatia.util.FileCopy;
import com.qualatia.util.FileCopyProgressIndicator;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.formats.splitfile.SplitFileDescriptor;
import com.qualatia.util.formats.splitfile.SplitFileSegmentInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.Key;
import java.util.ArrayList;
import java.util.Random;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.PBEKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LinuxFileCopyTest
{
	private Path workDir;
	private ClientFile workDirCF;
	private FileCopy fileCopy;
	private byte [] data;

	@Before
	public void makeWorkDir() throws Exception
	{
		workDir = Files.createTempDirectory("filecopy");
		workDirCF = SystemInfo.getSystemInfo().getClientFileForPath(workDir.toString());
		fileCopy = SystemInfo.getSystemInfo().getFileCopy();
		data = new byte[200000];
		// A fixed seed gives the same bytes on every run.
		new Random(7).nextBytes(data);
		Files.write(workDir.resolve("source"), data);
		Files.setPosixFilePermissions(workDir.resolve("source"), PosixFilePermissions.fromString("rw-r-x---"));
		Files.setLastModifiedTime(workDir.resolve("source"), FileTime.fromMillis(1100000000000L));
	}

	@After
	public void removeWorkDir()
	{
		File [] files = workDir.toFile().listFiles();
		for (int curFileNum = 0; curFileNum < files.length; curFileNum++)
			files[curFileNum].delete();
		workDir.toFile().delete();
	}

	@Test
	public void copyKeepsBytesTimesAndMode() throws Exception
	{
		// The destination already holds other, shorter contents, so the byte check shows they are
		// replaced whole.
		Files.write(workDir.resolve("dest"), "old contents".getBytes());
		FileCopyProgressIndicator progress = new FileCopyProgressIndicator();
		// The second and fourth flags mark the compressed side in the next test, so here neither
		// side is compressed.
		fileCopy.copyFile(workDirCF.getChild("source"), false, workDirCF.getChild("dest"), false, true, null, progress);
		assertArrayEquals(data, Files.readAllBytes(workDir.resolve("dest")));
		assertEquals(1100000000000L, Files.getLastModifiedTime(workDir.resolve("dest")).toMillis());
		assertEquals("rw-r-x---", PosixFilePermissions.toString(Files.getPosixFilePermissions(workDir.resolve("dest"))));
		// Progress counts the data bytes copied, 200000.
		assertEquals(data.length, progress.getBytesCopied());
	}

	@Test
	public void compressedCopyComesBackWhole() throws Exception
	{
		fileCopy.copyFile(workDirCF.getChild("source"), false, workDirCF.getChild("source.gz"), true, true, null, null);
		// Random bytes barely compress, so only a size different from the original is asserted,
		// not a smaller one.
		assertFalse(Files.size(workDir.resolve("source.gz")) == data.length);
		fileCopy.copyFile(workDirCF.getChild("source.gz"), true, workDirCF.getChild("restored"), false, true, null, null);
		assertArrayEquals(data, Files.readAllBytes(workDir.resolve("restored")));
		assertEquals(1100000000000L, Files.getLastModifiedTime(workDir.resolve("restored")).toMillis());
	}

	@Test
	public void encryptedCopyOpensOnlyWithThePassPhrase() throws Exception
	{
		// The keys are built from a pass phrase, and checkPassPhrase accepts only that same
		// phrase.
		EncryptionKeys keys = new EncryptionKeys(new PBEKeySpec("right phrase".toCharArray()), true);
		assertTrue(keys.checkPassPhrase(new PBEKeySpec("right phrase".toCharArray())));
		assertFalse(keys.checkPassPhrase(new PBEKeySpec("wrong phrase".toCharArray())));
		KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
		keyGenerator.init(128);
		Key fileKey = keyGenerator.generateKey();

		// The file is encrypted with a fresh 128-bit AES key together with the key from
		// getEncryptionKey; decryption is given only the key recovered with the pass phrase.
		fileCopy.encryptFile(workDirCF.getChild("source"), workDirCF.getChild("source.enc"), keys.getEncryptionKey(), fileKey, true, true, null, null);
		byte [] encrypted = Files.readAllBytes(workDir.resolve("source.enc"));
		assertNotEquals(data.length, encrypted.length);
		fileCopy.decryptFile(workDirCF.getChild("source.enc"), true, keys.decryptDecryptionKey(new PBEKeySpec("right phrase".toCharArray())),
				workDirCF.getChild("decrypted"), true, null, null);
		assertArrayEquals(data, Files.readAllBytes(workDir.resolve("decrypted")));
		assertEquals(1100000000000L, Files.getLastModifiedTime(workDir.resolve("decrypted")).toMillis());
	}

	@Test
	public void linksAreCopiedAsLinks() throws Exception
	{
		Files.createSymbolicLink(workDir.resolve("link"), Paths.get("source"));
		// The link itself is the source; the copy must be a link with the same relative target,
		// not a copy of the file's bytes.
		fileCopy.copyFile(workDirCF.getChild("link"), false, workDirCF.getChild("linkCopy"), false, true, null, null);
		assertTrue(Files.isSymbolicLink(workDir.resolve("linkCopy")));
		assertEquals(Paths.get("source"), Files.readSymbolicLink(workDir.resolve("linkCopy")));
	}

	@Test
	public void splitFileSegmentsJoinBackIntoTheFile() throws Exception
	{
		// 200000 bytes in 60000-byte segments gives three full segments and a fourth of 200000 -
		// 180000 = 20000 bytes.
		TestSplitFile splitFile = new TestSplitFile(60000);
		fileCopy.copyFile(workDirCF.getChild("source"), false, splitFile, false, false, null, null);
		assertEquals(4, splitFile.segments.size());
		assertEquals(20000, splitFile.segments.get(3).getSegmentLength());
		// segmentFinished is called once for each segment written.
		assertEquals(4, splitFile.finished);

		// Switches the descriptor from handing out new segments to handing back the stored ones in
		// order.
		splitFile.readBack();
		fileCopy.copyFile(splitFile, false, workDirCF.getChild("joined"), false, true, null, null);
		assertArrayEquals(data, Files.readAllBytes(workDir.resolve("joined")));
		// Joining finishes each of the four segments again, 4 + 4 = 8.
		assertEquals(8, splitFile.finished);
		assertEquals(1100000000000L, Files.getLastModifiedTime(workDir.resolve("joined")).toMillis());
	}

	/**
	 * Hands out segment files of a fixed length in the work directory, then gives them back in order.
	 */
	private class TestSplitFile implements SplitFileDescriptor
	{
		ArrayList<SplitFileSegmentInfo> segments = new ArrayList<SplitFileSegmentInfo>();
		/**
		 * Counts segmentFinished calls while writing and while joining alike.
		 */
		int finished;
		int segmentLength;
		/**
		 * -1 while writing, so next makes new segments; after readBack, the index of the next
		 * stored segment to hand back.
		 */
		int readSegment = -1;

		TestSplitFile(int segmentLength)
		{
			this.segmentLength = segmentLength;
		}

		void readBack()
		{
			readSegment = 0;
		}

		public FilePath getFilePath()
		{
			// Path and metadata both come from the source file, so the joined copy can take its
			// modify time.
			return FilePath.getFilePath(workDir.resolve("source").toFile());
		}

		public ClientFileMetaData getMetaData() throws IOException
		{
			return workDirCF.getChild("source").getMetaData();
		}

		public boolean hasNext()
		{
			// While writing this is always true, so the copy decides how many segments are made;
			// while joining it stays true until every stored segment has been handed back.
			return readSegment < 0 || readSegment < segments.size();
		}

		public SplitFileSegmentInfo next() throws IOException
		{
			if (readSegment >= 0)
				return segments.get(readSegment++);
			// Each new segment is a file named segment plus its index in the work directory, made
			// with the fixed segment length.
			SplitFileSegmentInfo newSegment = new SplitFileSegmentInfo(segmentLength, workDirCF.getChild("segment"+segments.size()));
			segments.add(newSegment);
			return newSegment;
		}

		public void segmentFinished(SplitFileSegmentInfo finishedSegment)
		{
			finished++;
		}
	}
}
