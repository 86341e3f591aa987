/*
 * Tests Linux ClientFile metadata against what java.nio reports. getMetaData must give the file
 * type, length, mode, owner, modify time and symlink target. setMetaData must apply mode, owner
 * and times. The metadata must also round-trip through the LinuxClientFileMetaData XML serialize
 * and parse handlers. Each test works in a fresh temporary directory that removeWorkDir empties
 * and deletes.
 */
package com.qualatia.util.linux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.SystemInfo;

import com.qualatia.util.xmlserial.XMLDocParser;
import com.qualatia.util.xmlserial.XMLDocSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xml.sax.InputSource;

public class LinuxClientFileTest
{
	private Path workDir;
	private ClientFile workDirCF;

	@Before
	public void makeWorkDir() throws Exception
	{
		workDir = Files.createTempDirectory("clientfile");
		workDirCF = SystemInfo.getSystemInfo().getClientFileForPath(workDir.toString());
	}

	@After
	public void removeWorkDir() throws Exception
	{
		// Only one level is deleted, since the tests create plain files and links directly in the
		// directory.
		File [] files = workDir.toFile().listFiles();
		for (int curFileNum = 0; curFileNum < files.length; curFileNum++)
			files[curFileNum].delete();
		workDir.toFile().delete();
	}

	@Test
	public void metaDataReflectsModeOwnerTimesAndLinks() throws Exception
	{
		Path filePath = workDir.resolve("data.txt");
		Files.write(filePath, "twelve bytes".getBytes());
		Files.setPosixFilePermissions(filePath, PosixFilePermissions.fromString("rw-r-----"));
		// A fixed millisecond time, so the metadata value can be compared exactly.
		Files.setLastModifiedTime(filePath, FileTime.fromMillis(1000000000000L));
		Files.createSymbolicLink(workDir.resolve("link"), Paths.get("data.txt"));

		ClientFileMetaData fileMD = workDirCF.getChild("data.txt").getMetaData();
		assertTrue(fileMD.isRegularFile());
		assertEquals(12, fileMD.getFileLength());
		// 0640 in octal is rw-r-----, the permissions set above.
		assertEquals(0640, ((LinuxClientFileMetaData)fileMD).getMode());
		assertEquals(Files.getAttribute(filePath, "unix:uid"), ((LinuxClientFileMetaData)fileMD).getOwnerID());
		assertEquals(1000000000000L, fileMD.getModifyTime().getTime());
		// A regular file has no link target.
		assertNull(fileMD.getSymlinkTarget());

		ClientFile link = workDirCF.getChild("link");
		ClientFileMetaData linkMD = link.getMetaData();
		assertTrue(linkMD.isSymlink());
		// The target is the relative text stored in the link, not a resolved path.
		assertEquals("data.txt", linkMD.getSymlinkTarget());
		assertTrue(workDirCF.getMetaData().isDirectory());

		// A link is an item of its own, even once its target is gone
		Files.delete(filePath);
		// Once the target is deleted, exists still reports the link itself, while isFile is false
		// for the dangling link.
		assertTrue(link.exists());
		assertFalse(link.isFile());
		assertFalse(link.isMountPoint());
	}

	@Test
	public void setMetaDataAppliesModeOwnerAndTimes() throws Exception
	{
		Path sourcePath = workDir.resolve("source");
		Path destPath = workDir.resolve("dest");
		Files.write(sourcePath, new byte[3]);
		Files.write(destPath, new byte[3]);
		Files.setLastModifiedTime(sourcePath, FileTime.fromMillis(1200000000000L));
		// Changing the owner needs root, so only then is the source given uid 1; otherwise both
		// files keep the test user's uid and the owner check still holds.
		if (LinuxSystemInfo.getEffectiveUID() == 0)
			Files.setAttribute(sourcePath, "unix:uid", 1, LinkOption.NOFOLLOW_LINKS);
		// 04750 is rwxr-x--- plus the setuid bit, so setMetaData has to carry the special bits as
		// well.
		Files.setAttribute(sourcePath, "unix:mode", 04750);

		ClientFile dest = workDirCF.getChild("dest");
		dest.setMetaData(workDirCF.getChild("source").getMetaData());
		// unix:mode also holds the file-type bits, so it is masked to the permission and setuid,
		// setgid and sticky bits before comparing.
		assertEquals(04750, ((Integer)Files.getAttribute(destPath, "unix:mode")) & 07777);
		assertEquals(1200000000000L, Files.getLastModifiedTime(destPath).toMillis());
		assertEquals(Files.getAttribute(sourcePath, "unix:uid"), Files.getAttribute(destPath, "unix:uid"));

		ClientFileMetaData readOnlyMD = dest.getMetaData();
		// Applied to the 04750 mode copied above, the result is expected to be rw-------: group,
		// other, execute and setuid bits all go.
		readOnlyMD.setOwnerReadOnly();
		dest.setMetaData(readOnlyMD);
		assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(destPath)));
	}

	@Test
	public void storedMetaDataReadsBackTheSame() throws Exception
	{
		Path filePath = workDir.resolve("a file");
		Files.write(filePath, new byte[5]);
		Files.setAttribute(filePath, "unix:mode", 04751);
		Files.createSymbolicLink(workDir.resolve("link"), Paths.get("a file"));
		// A regular file with setuid mode and a link are both round-tripped, since only the link's
		// metadata has a target.
		for (String curName:new String[]{"a file", "link"})
		{
			LinuxClientFileMetaData stored = (LinuxClientFileMetaData)workDirCF.getChild(curName).getMetaData();
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			new XMLDocSerializer<LinuxClientFileMetaData>("metadata", new LinuxClientFileMetaDataSerializeHandler()).serialize(xml, stored, null);
			LinuxClientFileMetaData read = new XMLDocParser<LinuxClientFileMetaData>("metadata", new LinuxClientFileMetaDataParseHandler())
				.parse(new InputSource(new ByteArrayInputStream(xml.toByteArray())), null);
			// Access and create times are compared directly as well as through the toString form.
			assertEquals(stored.toString(), read.toString());
			assertEquals(stored.getAccessTime(), read.getAccessTime());
			assertEquals(stored.getCreateTime(), read.getCreateTime());
		}
	}
}
