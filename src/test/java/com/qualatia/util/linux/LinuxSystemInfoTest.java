/*
 * Checks the Linux SystemInfo against the running machine. Its user, directories and boot volume
 * must agree with JVM properties and the root filesystem, client files must report the volume that
 * holds them, and the SASL authenticated user must be held per thread. Results depend on the
 * account running the tests.
 */
package com.qualatia.util.linux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.OSType;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.Volume;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Test;

public class LinuxSystemInfoTest
{
	@Test
	public void reportsThisMachinesUserDirectoriesAndRootVolume() throws Exception
	{
		SystemInfo systemInfo = SystemInfo.getSystemInfo();
		assertTrue(systemInfo instanceof LinuxSystemInfo);
		assertEquals(OSType.kLinux, systemInfo.getOSType());

		User user = systemInfo.getUser();
		assertEquals(System.getProperty("user.name"), user.getUserName());
		assertEquals(new File(System.getProperty("user.home")), user.getHomeDirectory());
		assertEquals(user, systemInfo.getExecutingUser());
		assertEquals(user, systemInfo.getUserInfoForName(user.getUserName()));
		assertEquals(0, ((LinuxUser)systemInfo.getAdminUser()).getUID());

		// Directory expectations differ for root: UID 0 gets system-wide paths under /var, and any
		// other user gets paths under the home directory.
		boolean root = ((LinuxUser)user).getUID() == 0;
		assertEquals(new File(root ? "/var/lib" : System.getProperty("user.home")+"/.local/share"), systemInfo.getGlobalPreferencesDirectory());
		assertEquals(new File(root ? "/var/log" : System.getProperty("user.home")+"/.local/state"), systemInfo.getLogDirectory());
		// The property overrides the user preferences directory; it is cleared in finally so later
		// tests see the default.
		System.setProperty(SystemInfo.kUserPreferencesDirProperty, "/tmp/userprefs");
		try
		{
			assertEquals(new File("/tmp/userprefs"), systemInfo.getUserPreferencesDirectory());
		}
		finally
		{
			System.clearProperty(SystemInfo.kUserPreferencesDirProperty);
		}

		Volume bootVolume = systemInfo.getBootDrive();
		assertEquals("/", bootVolume.getVolumeName());
		assertTrue(bootVolume.isOnline());
		assertTrue(bootVolume.isBootVolume());
		assertTrue(bootVolume.totalSpace() > 0);
		assertTrue(bootVolume.getRoot().isMountPoint());
		// assertSame requires the volume manager to hand back the very instance from getBootDrive,
		// not an equal copy.
		assertSame(bootVolume, systemInfo.getVolumeManager().getVolumeForPath("/"));
	}

	@Test
	public void filesKnowTheirVolumeAndPathBelowIt() throws Exception
	{
		File dir = Files.createTempDirectory("sysinfo").toFile();
		try
		{
			ClientFile file = SystemInfo.getSystemInfo().getClientFileForPath(dir.getAbsolutePath());
			Volume volume = SystemInfo.getSystemInfo().getVolumeManager().getVolumeForPath(dir.getAbsolutePath());
			assertEquals(volume, file.getVolume());
			// The backup partial path must equal the file path taken relative to the root of the
			// volume that holds it.
			assertEquals(FilePath.getFilePath(dir).getPathRelativeTo(volume.getRoot().getFilePath()), file.getBackupPartialPath());
			assertTrue(file.isDirectory());
			assertEquals(file.getFilePath(), file.getChild("x").getParentClientFile().getFilePath());
			try
			{
				// A path that does not exist must throw FileNotFoundException rather than return a
				// file object.
				SystemInfo.getSystemInfo().getClientFileForPath(new File(dir, "missing").getPath());
				fail("A missing file is not found");
			}
			catch (FileNotFoundException e)
			{
			}
		}
		finally
		{
			dir.delete();
		}
	}

	@Test
	public void authenticatedUserBelongsToItsThread() throws Exception
	{
		final SystemInfo systemInfo = SystemInfo.getSystemInfo();
		// A one-slot array lets the anonymous thread hand its result back, since captured locals
		// must be final; join makes the write visible here.
		final User[] otherThreadUser = new User[1];
		SystemInfo.setSASLAuthenticatedUser(systemInfo.getUser());
		try
		{
			Thread otherThread = new Thread()
			{
				public void run()
				{
					// The second thread clears only its own value, and the main thread's user must
					// survive this.
					SystemInfo.setSASLAuthenticatedUser(null);
					try
					{
						otherThreadUser[0] = systemInfo.getSASLAuthenticatedUser();
					}
					catch (Exception e)
					{
						throw new RuntimeException(e);
					}
				}
			};
			otherThread.start();
			otherThread.join();
			assertNull(otherThreadUser[0]);
			assertEquals(systemInfo.getUser(), systemInfo.getSASLAuthenticatedUser());
		}
		finally
		{
			// Cleared so the user does not leak into later tests on this thread.
			SystemInfo.setSASLAuthenticatedUser(null);
		}
		assertNull(systemInfo.getSASLAuthenticatedUser());
	}
}
