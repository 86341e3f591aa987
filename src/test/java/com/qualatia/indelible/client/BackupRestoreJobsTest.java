package com.qualatia.indelible.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.executor.ExecutorMonitor;
import com.qualatia.indelible.client.executor.ExecutorStatusInfo;
import com.qualatia.indelible.client.indeliblecmd.IndelibleCmd;
import com.qualatia.indelible.client.logging.BackupCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.client.logging.RestoreCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.client.objectstorage.RemoteObjectStorage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.RestoreDescription;
import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.ClientFile;
import com.qualatia.util.DeferredEventProcessor;
import com.qualatia.util.EncryptionKeys;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.logging.LogMessage;
import com.qualatia.util.rules.IncludeExcludeRule;

import garnono.sasl.ClientFactory;
import garnono.sasl.ServerFactory;
import garnono.sasl.security.Sasl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.crypto.spec.PBEKeySpec;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The backup and restore jobs, run by an executor started as its own process: backups queued by the
 * command line (or, for incremental ones, a plan like the desktop program's) and restores built as
 * the desktop program builds them.
 */
public class BackupRestoreJobsTest
{
	private static Process executorProcess;
	private static File baseDir;
	private static ExecutorControl executorControl;
	private File workDir, sourceA, sourceB;

	@BeforeClass
	public static void startExecutor() throws Exception
	{
		baseDir = Files.createTempDirectory("backupJobs").toFile();
		File prefsDir = new File(new File(baseDir, "global"), "com.qualatia.indelible");
		prefsDir.mkdirs();
		int registryPort;
		try (ServerSocket freePort = new ServerSocket(0))
		{
			registryPort = freePort.getLocalPort();
		}
		Properties prefs = new Properties();
		prefs.setProperty("com.qualatia.indelible.client.RegistryPort", Integer.toString(registryPort));
		prefs.setProperty("com.qualatia.indelible.client.LogFileDirectory", new File(baseDir, "logs").getAbsolutePath());
		prefs.setProperty("com.qualatia.indelible.client.PasswordDirectory", new File(baseDir, "passwords").getAbsolutePath());
		prefs.setProperty("com.qualatia.indelible.client.QueueStorageDir", new File(baseDir, "queues").getAbsolutePath());
		prefs.setProperty("com.qualatia.indelible.client.CDDVDPrestagingDir", new File(baseDir, "prestaging").getAbsolutePath());
		try (FileOutputStream prefsOut = new FileOutputStream(new File(prefsDir, IndelibleClientPreferences.kPropertiesFileName)))
		{
			prefs.store(prefsOut, null);
		}
		System.setProperty("com.qualatia.util.globalPreferencesDir", new File(baseDir, "global").getAbsolutePath());
		System.setProperty("com.qualatia.util.userPreferencesDir", new File(baseDir, "user").getAbsolutePath());
		ProcessBuilder builder = new ProcessBuilder(new File(new File(System.getProperty("java.home"), "bin"), "java").getAbsolutePath(),
				"-cp", System.getProperty("java.class.path"),
				"-Dcom.qualatia.util.globalPreferencesDir="+System.getProperty("com.qualatia.util.globalPreferencesDir"),
				"-Dcom.qualatia.util.userPreferencesDir="+System.getProperty("com.qualatia.util.userPreferencesDir"),
				"com.qualatia.indelible.client.executor.Executor");
		builder.redirectErrorStream(true);
		builder.redirectOutput(new File(baseDir, "executor.out"));
		executorProcess = builder.start();

		IndelibleClientPreferences.initProperties(new CheckCorrectDispatchThread()
		{
			public void fireEventsOnDispatchThread(DeferredEventProcessor processor)
			{
				throw new InternalError("Should not be called");
			}

			public boolean isEventDispatchThread()
			{
				return true;
			}
		});
		System.setProperty("garnono.sasl.rmi.callback.handler", "com.qualatia.indelible.client.LocalSecurityServerSASLCBH");
		Sasl.setSaslServerFactory(new ServerFactory());
		Sasl.setSaslClientFactory(new ClientFactory());
		long giveUp = System.currentTimeMillis() + 60000;
		while (true)
		{
			try
			{
				RemoteObjectStorage.initStorage(IndelibleClientPreferences.getProperties());
				break;
			} catch (Exception e)
			{
				if (!executorProcess.isAlive() || System.currentTimeMillis() > giveUp)
					throw e;
				Thread.sleep(500);
			}
		}
		executorControl = (ExecutorControl) LocateRegistry.getRegistry("127.0.0.1", registryPort).lookup(
				"//127.0.0.1:"+registryPort+"/com.qualatia.indelible.client.executor.ExecutorControl");
		executorControl.requestTrial();
	}

	@AfterClass
	public static void stopExecutor() throws InterruptedException
	{
		if (executorProcess != null && executorProcess.isAlive())
		{
			executorProcess.destroy();
			executorProcess.waitFor(20, TimeUnit.SECONDS);
		}
	}

	@Before
	public void makeSources() throws IOException
	{
		workDir = Files.createTempDirectory(baseDir.toPath(), "job").toFile();
		sourceA = new File(workDir, "A");
		sourceB = new File(workDir, "B");
		new File(sourceA, "sub").mkdirs();
		sourceB.mkdirs();
		write(new File(sourceA, "a.txt"), "first a");
		write(new File(new File(sourceA, "sub"), "b.txt"), "first b");
		byte [] data = new byte[300000];
		new Random(3).nextBytes(data);
		Files.write(new File(sourceB, "c.bin").toPath(), data);
	}

	private static void write(File file, String contents) throws IOException
	{
		Files.write(file.toPath(), contents.getBytes("UTF-8"));
	}

	/**
	 * A later change to a file, dated well after the backup that saw it last.
	 */
	private static void change(File file, String contents) throws IOException
	{
		write(file, contents);
		Files.setLastModifiedTime(file.toPath(), FileTime.fromMillis(System.currentTimeMillis() + 10000));
	}

	private File newDir(String name)
	{
		File dir = new File(workDir, name);
		dir.mkdirs();
		return dir;
	}

	/**
	 * Runs the job that startJob queues and waits for the executor to report it finished.
	 */
	private CompletedMessage runJob(Runnable startJob) throws Exception
	{
		ExecutorMonitor monitor = executorControl.getExecutorMonitor();
		try
		{
			startJob.run();
			long giveUp = System.currentTimeMillis() + 120000;
			while (System.currentTimeMillis() < giveUp)
			{
				ExecutorStatusInfo status = monitor.getStatus(1000);
				LogMessage [] messages = status.getMessages();
				for (int curMessageNum = 0; messages != null && curMessageNum < messages.length; curMessageNum++)
				{
					if (messages[curMessageNum] instanceof CompletedMessage)
						return (CompletedMessage)messages[curMessageNum];
				}
			}
			fail("The job did not finish");
			return null;
		}
		finally
		{
			monitor.release();
		}
	}

	private void backupByCommandLine(final String... args) throws Exception
	{
		CompletedMessage finished = runJob(new Runnable()
		{
			public void run()
			{
				new IndelibleCmd(args);
			}
		});
		assertTrue(finished.toString(), finished instanceof BackupCompletedSuccessfullyMessage);
	}

	private void runPlan(ExecutionAction action) throws IOException
	{
		ExecutionPlanStorage eps = ObjectStorage.getExecutionPlanStorage();
		ImmediateExecutionPlan plan = eps.createImmediateExecutionPlan();
		plan.appendExecutionAction(action);
		plan.setReadyToExecute(true);
		try
		{
			plan.setExecutionInitiatorUser(SystemInfo.getSystemInfo().getUser());
		} catch (UserNotFoundException e)
		{
			throw new IOException(e);
		}
		eps.updateExecutionPlan(plan, true);
	}

	/**
	 * Queues a restore of the given version as RestoreModel.runRestore does.
	 */
	private CompletedMessage restore(final LocalFSBackupDest source, final Date version, final File target, final int missingItemsChoice) throws Exception
	{
		return restore(new RestoreExecutionAction(), source, version, target, missingItemsChoice);
	}

	private CompletedMessage restore(final RestoreExecutionAction restoreAction, final LocalFSBackupDest source, final Date version, final File target, final int missingItemsChoice) throws Exception
	{
		return runJob(new Runnable()
		{
			public void run()
			{
				try
				{
					ClientFile targetCF = SystemInfo.getSystemInfo().getClientFileForPath(target.getAbsolutePath());
					RestoreDescription description = new RestoreDescription(source, targetCF, version, 0, missingItemsChoice, true, null);
					IncludeExcludeRule includeRule = new IncludeExcludeRule();
					includeRule.setRoot("", true);
					includeRule.setInverted(true);
					description.addExclude(includeRule);
					restoreAction.setRestoreDescription(description);
					runPlan(restoreAction);
				} catch (IOException e)
				{
					throw new RuntimeException(e);
				}
			}
		});
	}

	private static LocalFSBackupDest readDestination(File destination, File selectedSubDir) throws IOException
	{
		LocalFSBackupDest returnDest = LocalFSBackupDest.getLocalFSBackupDest(SystemInfo.getSystemInfo().getClientFileForPath(destination.getAbsolutePath()));
		returnDest.readInfo();
		if (selectedSubDir != null)
			returnDest.setSelectedSubDir(SystemInfo.getSystemInfo().getClientFileForPath(selectedSubDir.getAbsolutePath()));
		return returnDest;
	}

	/**
	 * Same names (the destination's info folders aside) and the same bytes in every file.
	 */
	private static void assertSameTree(File expected, File actual) throws IOException
	{
		assertTrue(actual+" is missing", actual.exists());
		if (expected.isDirectory())
		{
			assertTrue(actual+" is no directory", actual.isDirectory());
			String [] expectedNames = expected.list();
			String [] actualNames = actual.list((dir, name) -> !name.equals(".indelible-info"));
			Arrays.sort(expectedNames);
			Arrays.sort(actualNames);
			assertArrayEquals(actual.getPath(), expectedNames, actualNames);
			for (String curName : expectedNames)
				assertSameTree(new File(expected, curName), new File(actual, curName));
		}
		else
		{
			assertArrayEquals(actual.getPath(), Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
		}
	}

	private static File [] versionDirs(File destinationDir)
	{
		File [] versions = new File(new File(destinationDir, ".indelible-info"), "versions").listFiles();
		assertNotNull(versions);
		Arrays.sort(versions);
		return versions;
	}

	@Test
	public void plainBackupCopiesBothSources() throws Exception
	{
		File destination = newDir("plain");
		backupByCommandLine("-source", sourceA.getPath(), sourceB.getPath(), "-destination", destination.getPath());
		assertSameTree(sourceA, new File(destination, "A"));
		assertSameTree(sourceB, new File(destination, "B"));
	}

	@Test
	public void versionedBackupAddsAVersionAndKeepsTheFirst() throws Exception
	{
		File destination = newDir("versioned");
		backupByCommandLine("-source", sourceA.getPath(), sourceB.getPath(), "-destination", destination.getPath(), "-versioned");
		change(new File(sourceA, "a.txt"), "second a");
		// Version folders are named to the second
		Thread.sleep(1100);
		backupByCommandLine("-source", sourceA.getPath(), sourceB.getPath(), "-destination", destination.getPath(), "-versioned");
		assertSameTree(sourceA, new File(destination, "A"));
		File [] versions = versionDirs(new File(destination, "A"));
		assertEquals(2, versions.length);
		assertEquals("first a", new String(Files.readAllBytes(new File(new File(versions[1], "modified"), "a.txt").toPath()), "UTF-8"));
	}

	@Test
	public void cloneMakesTheDestinationEqualToTheSource() throws Exception
	{
		File destination = newDir("clone");
		new File(destination, "A").mkdirs();
		write(new File(new File(destination, "A"), "extra.txt"), "not in the source");
		backupByCommandLine("-source", sourceA.getPath(), sourceB.getPath(), "-destination", destination.getPath(), "-clone");
		assertSameTree(sourceA, new File(destination, "A"));
		assertSameTree(sourceB, new File(destination, "B"));
		assertFalse(new File(new File(destination, ".indelible-info"), "info.xml").exists());
	}

	@Test
	public void compressedBackupStoresGzippedCopies() throws Exception
	{
		File destination = newDir("compressed");
		backupByCommandLine("-source", sourceA.getPath(), sourceB.getPath(), "-destination", destination.getPath(), "-compressed");
		File storedC = new File(new File(destination, "B"), "c.bin.gz");
		assertTrue(storedC.exists());
		assertFalse(new File(new File(destination, "B"), "c.bin").exists());
		try (GZIPInputStream unzipped = new GZIPInputStream(new FileInputStream(storedC)))
		{
			assertArrayEquals(Files.readAllBytes(new File(sourceB, "c.bin").toPath()), unzipped.readAllBytes());
		}
	}

	@Test
	public void incrementalBackupStoresOnlyWhatChanged() throws Exception
	{
		File destination = newDir("incremental");
		LocalBackupDest dest = LocalFSBackupDest.getLocalFSBackupDest(SystemInfo.getSystemInfo().getClientFileForPath(destination.getAbsolutePath()));
		dest.addOption(BackupDest.kIncrementalDest);
		final BackupSet backupSet = new BackupSet();
		backupSet.addBackupDest(dest);
		backupSet.addSourceRoot(SystemInfo.getSystemInfo().getClientFileForPath(sourceA.getAbsolutePath()));
		Runnable backup = new Runnable()
		{
			public void run()
			{
				BackupExecutionAction backupAction = new BackupExecutionAction();
				backupAction.setBackupSet(backupSet);
				try
				{
					runPlan(backupAction);
				} catch (IOException e)
				{
					throw new RuntimeException(e);
				}
			}
		};
		backupSet.setIncrementalLevel(0);
		assertTrue(runJob(backup) instanceof BackupCompletedSuccessfullyMessage);
		change(new File(sourceA, "a.txt"), "second a");
		// Backup folders are named to the second
		Thread.sleep(1100);
		backupSet.setIncrementalLevel(1);
		assertTrue(runJob(backup) instanceof BackupCompletedSuccessfullyMessage);
		
		File [] fullDirs = destination.listFiles((dir, name) -> name.startsWith("full-"));
		File [] incrementalDirs = destination.listFiles((dir, name) -> name.startsWith("incremental-"));
		assertEquals(1, fullDirs.length);
		assertEquals(1, incrementalDirs.length);
		assertEquals("first b", new String(Files.readAllBytes(new File(fullDirs[0], "A/sub/b.txt").toPath()), "UTF-8"));
		assertEquals("second a", new String(Files.readAllBytes(new File(incrementalDirs[0], "A/a.txt").toPath()), "UTF-8"));
		assertFalse(new File(incrementalDirs[0], "A/sub/b.txt").exists());
	}

	@Test
	public void passwordProtectedBackupIsStoredEncryptedAndRestoresWithTheKey() throws Exception
	{
		File destination = newDir("encrypted");
		LocalBackupDest dest = LocalFSBackupDest.getLocalFSBackupDest(SystemInfo.getSystemInfo().getClientFileForPath(destination.getAbsolutePath()));
		dest.addOption(BackupDest.kPasswordProtectedDest);
		dest.setEncryptionKeys(new EncryptionKeys(new PBEKeySpec("pass phrase".toCharArray()), true));
		final BackupSet backupSet = new BackupSet();
		backupSet.addBackupDest(dest);
		backupSet.addSourceRoot(SystemInfo.getSystemInfo().getClientFileForPath(sourceB.getAbsolutePath()));
		CompletedMessage finished = runJob(new Runnable()
		{
			public void run()
			{
				BackupExecutionAction backupAction = new EncryptedBackupExecutionAction();
				backupAction.setBackupSet(backupSet);
				try
				{
					runPlan(backupAction);
				} catch (IOException e)
				{
					throw new RuntimeException(e);
				}
			}
		});
		assertTrue(finished.toString(), finished instanceof BackupCompletedSuccessfullyMessage);
		File storedC = new File(destination, "c.bin.enc");
		assertTrue(storedC.exists());
		assertFalse(Arrays.equals(Files.readAllBytes(new File(sourceB, "c.bin").toPath()), Arrays.copyOf(Files.readAllBytes(storedC.toPath()), 300000)));

		LocalFSBackupDest source = readDestination(destination, null);
		assertTrue(source.getOptions().isPasswordProtected());
		EncryptedRestoreExecutionAction restoreAction = new EncryptedRestoreExecutionAction();
		restoreAction.setDecryptionKey(source.getEncryptionKeys().decryptDecryptionKey(new PBEKeySpec("pass phrase".toCharArray())));
		File target = newDir("decrypted");
		assertTrue(restore(restoreAction, source, source.getAvailableVersions()[0], target, RestoreDescription.kLeaveMissingItems) instanceof RestoreCompletedSuccessfullyMessage);
		assertSameTree(sourceB, new File(target, "restore-dir"));
	}

	@Test
	public void restoreBringsBackAChosenVersionByteForByte() throws Exception
	{
		File destination = newDir("versionedForRestore");
		backupByCommandLine("-source", sourceA.getPath(), sourceB.getPath(), "-destination", destination.getPath(), "-versioned");
		File firstVersion = newDir("firstVersion");
		Files.copy(new File(sourceA, "a.txt").toPath(), new File(firstVersion, "a.txt").toPath());
		new File(firstVersion, "sub").mkdirs();
		Files.copy(new File(sourceA, "sub/b.txt").toPath(), new File(firstVersion, "sub/b.txt").toPath());
		change(new File(sourceA, "a.txt"), "second a");
		new File(sourceA, "sub/b.txt").delete();
		write(new File(sourceA, "new.txt"), "added later");
		Thread.sleep(1100);
		backupByCommandLine("-source", sourceA.getPath(), sourceB.getPath(), "-destination", destination.getPath(), "-versioned");
		
		LocalFSBackupDest source = readDestination(destination, new File(destination, "A"));
		Date [] versions = source.getAvailableVersions();
		assertEquals(2, versions.length);
		File target = newDir("restored");
		assertTrue(restore(source, versions[0], target, RestoreDescription.kLeaveMissingItems) instanceof RestoreCompletedSuccessfullyMessage);
		assertSameTree(firstVersion, new File(target, "A"));
	}

	@Test
	public void restoreHandlesItemsMissingFromTheBackupAsChosen() throws Exception
	{
		File destination = newDir("plainForRestore");
		backupByCommandLine("-source", sourceA.getPath(), sourceB.getPath(), "-destination", destination.getPath());
		LocalFSBackupDest source = readDestination(destination, new File(destination, "A"));
		Date version = source.getAvailableVersions()[0];
		
		File leaveTarget = newDir("leave");
		write(new File(newDir("leave/A"), "extra.txt"), "left");
		restore(source, version, leaveTarget, RestoreDescription.kLeaveMissingItems);
		assertTrue(new File(leaveTarget, "A/extra.txt").exists());
		assertTrue(new File(leaveTarget, "A/a.txt").exists());
		
		File deleteTarget = newDir("delete");
		write(new File(newDir("delete/A"), "extra.txt"), "deleted");
		restore(source, version, deleteTarget, RestoreDescription.kDeleteMissingItems);
		assertSameTree(sourceA, new File(deleteTarget, "A"));
		
		File trashTarget = newDir("trash");
		write(new File(newDir("trash/A"), "extra.txt"), "to the trash");
		restore(source, version, trashTarget, RestoreDescription.kMoveMissingItemsToTrash);
		assertSameTree(sourceA, new File(trashTarget, "A"));
		ClientFile trashCF = SystemInfo.getSystemInfo().getClientFileForPath(trashTarget.getAbsolutePath());
		File trash = trashCF.getVolume().getTrashDirectory(SystemInfo.getSystemInfo().getUser());
		File [] restoreTrashDirs = trash.listFiles((dir, name) -> new File(dir, name+"/extra.txt").isFile());
		assertEquals(1, restoreTrashDirs.length);
		assertEquals("to the trash", new String(Files.readAllBytes(new File(restoreTrashDirs[0], "extra.txt").toPath()), "UTF-8"));
		new File(restoreTrashDirs[0], "extra.txt").delete();
		restoreTrashDirs[0].delete();
	}
}
