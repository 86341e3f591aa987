/*
 * Exercises disc backups and restores through an executor process and a DiscBurnerDevice whose
 * discs are folders. The class sets up once: a burner folder with a 24 MiB disc size and a mount
 * folder, an executor told that folder by system property and given a session-size preference, and
 * a TestFrontEnd that answers its questions. The source has two small files with fixed times and a
 * random big.bin as large as a whole disc, so its backup must span two discs. spanningBackup makes
 * that backup once for several tests. The tests share the drive and the front end's request lists,
 * so each counts requests from the list size when it starts.
 */
package com.qualatia.indelible.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.executor.ExecutorStatusInfo;
import com.qualatia.indelible.client.executor.TestExecutor;
import com.qualatia.indelible.client.indelible3ui.DestinationDetailModel;
import com.qualatia.indelible.client.logging.BackupCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.client.logging.CompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.DestinationFullFailureReason;
import com.qualatia.indelible.client.logging.PreflightProgress;
import com.qualatia.indelible.client.logging.RestoreCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.UserAbortReason;
import com.qualatia.indelible.client.mediasets.DatePatternVolumeSet;
import com.qualatia.indelible.client.mediasets.MediaSet;
import com.qualatia.indelible.client.mediasets.VolumeInfo;
import com.qualatia.indelible.client.mediasets.VolumeListSet;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.oid.MediaID;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.RemoteRestoreServer;
import com.qualatia.indelible.server.RestoreDescription;
import com.qualatia.util.ClientFile;
import com.qualatia.util.EncryptionKeys;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.discburning.BurnDevice;
import com.qualatia.util.discburning.BurnDeviceStatusChanged;
import com.qualatia.util.discburning.BurnDeviceStatusChangedListener;
import com.qualatia.util.discburning.BurnFailedException;
import com.qualatia.util.discburning.BurnSetupProperties;
import com.qualatia.util.discburning.remote.RemoteDiscBurning;
import com.qualatia.util.discburning.remote.RemoteDiscBurningClient;
import com.qualatia.util.linux.LinuxVolume;
import com.qualatia.util.linux.cddvd.LinuxCDDVDWriter;
import com.qualatia.util.rules.IncludeExcludeRule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.spec.PBEKeySpec;

import org.apache.log4j.Logger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.discburner.DiscBurnerDevice;

/**
 * CD/DVD backups through prestaging, media sets and split files, and the restore of a backup that
 * spans discs, run by an executor started as its own process. The burner is the disc-burner
 * stand-in; the user's answers (burner, blank discs, the next disc) come from a front end
 * registered with the executor as the desktop program registers one.
 */
public class CDDVDJobsTest
{
	/**
	 * 24 MiB is 25,165,824 bytes. The session budget derived from it is 25,165,824 − 2,516,582.4,
	 * cut by the long cast to 22,649,241 bytes.
	 */
	private static final long kDiscSize = 24L*1024*1024;
	/**
	 * What a session may take of a blank disc: the disc less the tenth the backup server keeps back.
	 */
	private static final long kSessionBudget = (long)(kDiscSize - kDiscSize * 0.1);
	private static TestExecutor executor;
	/**
	 * Opened in this test process on the same burner folder the executor's process uses; tests
	 * load, eject and list discs through it.
	 */
	private static DiscBurnerDevice drive;
	private static TestFrontEnd frontEnd;
	private static File sourceDir;
	/**
	 * Null until spanningBackup first runs, then the labels of the discs that backup burned, in
	 * order.
	 */
	private static List<String> spanningDiscs;

	@BeforeClass
	public static void startExecutor() throws Exception
	{
		File baseDir = Files.createTempDirectory("cddvdJobs").toFile();
		File deviceDir = new File(baseDir, "burner");
		deviceDir.mkdirs();
		Properties deviceSettings = new Properties();
		// The burner reads its disc size and mount folder from device.properties in its folder.
		deviceSettings.setProperty("discSize", Long.toString(kDiscSize));
		deviceSettings.setProperty("mountDir", new File(baseDir, "media").getAbsolutePath());
		try (FileOutputStream settingsOut = new FileOutputStream(new File(deviceDir, "device.properties")))
		{
			deviceSettings.store(settingsOut, null);
		}
		drive = new DiscBurnerDevice(deviceDir);
		// Set in this process as well as passed to the executor with -D below, so burner code run
		// in either process finds the same folder.
		System.setProperty("standin.discburner.dir", deviceDir.getAbsolutePath());
		Properties prefs = new Properties();
		// A session size set by preference lets files below a CD's 60 MB split threshold be split
		prefs.setProperty("com.qualatia.indelible.client.MaxSessionSize", Long.toString(kDiscSize));
		// The last argument is passed as a JVM option to the executor's process.
		executor = new TestExecutor("cddvdJobs", prefs, null, new String[]{"-Dstandin.discburner.dir="+deviceDir.getAbsolutePath()});
		frontEnd = new TestFrontEnd();
		// Registered as the desktop program registers one, so the executor's questions about
		// burners and discs come to this front end.
		executor.executorControl.addFrontEndRemote(frontEnd);

		sourceDir = new File(baseDir, "cddvd");
		new File(sourceDir, "sub").mkdirs();
		Files.write(new File(sourceDir, "a.txt").toPath(), "first a".getBytes("UTF-8"));
		Files.write(new File(new File(sourceDir, "sub"), "b.txt").toPath(), "first b".getBytes("UTF-8"));
		// big.bin is a whole disc's size, larger than the session budget, so it cannot fit on one
		// disc and must be split.
		byte [] big = new byte[(int)kDiscSize];
		new Random(5).nextBytes(big);
		Files.write(new File(sourceDir, "big.bin").toPath(), big);
		// Fixed modification times that the restore test later expects to be preserved.
		new File(sourceDir, "a.txt").setLastModified(946684800000L);
		new File(sourceDir, "big.bin").setLastModified(978307200000L);
	}

	@AfterClass
	public static void stopExecutor() throws Exception
	{
		// Each step is guarded by a null check, so a setup that failed partway can still be torn
		// down.
		if (drive != null)
			drive.eject();
		if (executor != null)
		{
			// The front end is removed before the executor stops, and then unexported with force
			// so its export does not outlive the tests.
			executor.executorControl.removeFrontEndRemote(frontEnd);
			executor.stop();
		}
		if (frontEnd != null)
			UnicastRemoteObject.unexportObject(frontEnd, true);
	}

	/**
	 * The user's side: picks the stand-in burner with a blank disc in it (or cancels), and puts in
	 * the discs a restore asks for.
	 */
	static class TestFrontEnd extends UnicastRemoteObject implements FrontEndRemote
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Read on each burner question; when set, the question is answered with null.
		 */
		boolean cancelBurnerChoice;
		/**
		 * Every new volume name the executor asks a burner for, including cancelled ones; tests
		 * count their own requests from the size at their start.
		 */
		List<String> burnRequests = new ArrayList<String>();
		/**
		 * Labels of the discs loaded for a restore, in the order they were asked for.
		 */
		List<String> volumeRequests = new ArrayList<String>();

		TestFrontEnd() throws RemoteException
		{
			super();
		}

		/**
		 * A null answer (when cancelling) makes the backup end with a user abort, as
		 * cancellingTheBurnerChoiceCancelsTheBackup expects.
		 */
		public synchronized BurnSetupProperties selectBurnDevice(RemoteDiscBurning discBurning, String executingBackupName, String newVolumeName, int copyNum)
		{
			burnRequests.add(newVolumeName);
			if (cancelBurnerChoice)
				return null;
			RemoteDiscBurningClient burning = new RemoteDiscBurningClient(discBurning);
			BurnDevice device = burning.getBurningDevices()[0];
			// A disc that is not blank is ejected and the tray closed before the device is
			// offered.
			if (!device.getMediaStatus().isBlank())
			{
				device.ejectMedia();
				device.closeTray();
			}
			BurnSetupProperties properties = new BurnSetupProperties();
			properties.setBurnDeviceID(device.getID());
			properties.setEjectAfterBurn(true);
			properties.setVerifyBurn(true);
			double [] speeds = device.getAvailableSpeeds();
			// The burn speed is set to the last speed in the device's list.
			properties.setBurnSpeedMax(speeds[speeds.length - 1]);
			// The client is closed before returning, since only the properties go back to the
			// executor.
			burning.close();
			return properties;
		}

		private ClientFile putInDisc(String label) throws IOException
		{
			volumeRequests.add(label);
			// The requested label is loaded into the drive, and its mount point is returned in the
			// client's file form.
			drive.load(label);
			return clientFile(drive.getMountPoint());
		}

		public synchronized ClientFile selectNextVolumeForRestore(String[] volumeNames, MediaID[] validMediaIDs) throws IOException
		{
			// Always loads the first of the names offered.
			return putInDisc(volumeNames[0]);
		}

		public synchronized ClientFile loadSpecificVolume(VolumeInfo desiredVolume) throws IOException
		{
			return putInDisc(desiredVolume.getMediaName());
		}

		public boolean shouldContinueAfterError(BurnFailedException e)
		{
			// Never continues after a burn error, so a failed burn ends the job.
			return false;
		}

		public int useLimitedPrestagingSpaceOK(long spaceAvailable, long prestagingSpaceAvailable, long totalSpaceAvailable)
		{
			return 1;
		}

		public int ensureMountability(Volume volumeToEnsure, String[] applicationPaths)
		{
			return 0;
		}

		public int mountVolume(Volume volumeToMount, long timeout, boolean userInteractionAllowed)
		{
			return 0;
		}

		public int getMaxEvents()
		{
			return 250;
		}

		public long getMinimumUpdateInterval()
		{
			return 250;
		}

		/**
		 * Events and status are dropped here; the restore test reads messages through an
		 * ExecutorMonitorManager instead.
		 */
		public void sendEvent(EventObject event)
		{
		}

		public void sendStatus(ExecutorStatusInfo status)
		{
		}
	}

	private static ClientFile clientFile(File file) throws IOException
	{
		return SystemInfo.getSystemInfo().getClientFileForPath(file.getAbsolutePath());
	}

	/**
	 * Backs up the source to CD/DVD with the media set as the desktop program makes one, encrypted
	 * when keys are given; the completion message.
	 */
	private static CompletedMessage backupToDisc(MediaSet mediaSet, File source, EncryptionKeys keys) throws Exception
	{
		LocalCDDVDBackupDest dest = LocalCDDVDBackupDest.getLocalCDDVDBackupDest();
		// One copy, split large files, multiple sessions and prestaging: together these make
		// big.bin split across discs.
		dest.setNumberOfCopies(1);
		dest.setSplitLargeFiles(true);
		dest.setMultipleSessions(true);
		dest.setPrestage(true);
		// The media set is stored first, and the object returned by updateMediaSet is what the
		// destination gets.
		dest.setMediaSet(ObjectStorage.getMediaSetStorage().updateMediaSet(mediaSet));
		BackupSet backupSet = new BackupSet();
		backupSet.setName("cddvd");
		backupSet.addBackupDest(dest);
		backupSet.addSourceRoot(clientFile(source));
		BackupExecutionAction backupAction = new BackupExecutionAction();
		// With keys, the destination is made password protected and the action becomes the
		// encrypted kind. This happens before setBackupSet, so the action that runs is the one
		// that gets the set.
		if (keys != null)
		{
			dest.addOption(BackupDest.kPasswordProtectedDest);
			dest.setEncryptionKeys(keys);
			backupAction = new EncryptedBackupExecutionAction();
		}
		backupAction.setBackupSet(backupSet);
		// runNow returns null if the job does not finish, which the assertion below reports.
		CompletedMessage finished = executor.runNow(backupAction, null);
		assertNotNull("The backup did not finish", finished);
		return finished;
	}

	/**
	 * The discs (by label) of the backup that spans two, made once.
	 */
	private static synchronized List<String> spanningBackup() throws Exception
	{
		// Made once and shared, so tests that need the two-disc backup do not burn it again;
		// synchronized so only one caller runs it.
		if (spanningDiscs == null)
		{
			// Burn requests from earlier tests are skipped by starting from the list's current
			// size.
			int firstRequest = frontEnd.burnRequests.size();
			CompletedMessage finished = backupToDisc(new DatePatternVolumeSet("cddvd ", ""), sourceDir, null);
			assertTrue(finished.toString(), finished instanceof BackupCompletedSuccessfullyMessage);
			// subList is only a view of the live list and would fail once later requests are
			// added, so the labels are copied.
			spanningDiscs = new ArrayList<String>(frontEnd.burnRequests.subList(firstRequest, frontEnd.burnRequests.size()));
		}
		return spanningDiscs;
	}

	private static File contentsOf(String label)
	{
		// Each burned disc is a folder under the drive's ID path in "discs". Its disc.properties
		// holds the label, and its files sit in "contents".
		for (File curDisc : new File(new File(drive.getID()), "discs").listFiles())
		{
			Properties disc = new Properties();
			try (FileInputStream in = new FileInputStream(new File(curDisc, "disc.properties")))
			{
				disc.load(in);
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
			if (label.equals(disc.getProperty("label")))
				return new File(curDisc, "contents");
		}
		// Null when no burned disc has the label.
		return null;
	}

	/**
	 * Depth-first search that returns the first entry with the name; listFiles gives null for a
	 * plain file, which ends the recursion there.
	 */
	private static File findFile(File dir, String name)
	{
		File [] children = dir.listFiles();
		for (int curChildNum = 0; children != null && curChildNum < children.length; curChildNum++)
		{
			if (children[curChildNum].getName().equals(name))
				return children[curChildNum];
			File found = findFile(children[curChildNum], name);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void backupLargerThanADiscSpansTwoDiscs() throws Exception
	{
		List<String> discs = spanningBackup();
		// One burner request per disc, so exactly two requests mean the backup spanned exactly two
		// discs.
		assertEquals("the burner is asked for once per disc", 2, discs.size());
		assertTrue(discs.get(0).startsWith("cddvd ") && discs.get(0).endsWith(" 1"));
		assertTrue(discs.get(1).startsWith("cddvd ") && discs.get(1).endsWith(" 2"));
		// Split segments are named with the file name, the part number and .spt: part 0 on the
		// first disc, part 1 on the second.
		assertNotNull(findFile(contentsOf(discs.get(0)), "big.bin.0.spt"));
		assertNotNull(findFile(contentsOf(discs.get(1)), "big.bin.1.spt"));
	}

	/**
	 * Restores everything from the disc in the drive into a new folder, which is returned.
	 */
	private static File restoreFromTheDiscInTheDrive(RestoreExecutionAction restoreAction) throws Exception
	{
		LocalFSBackupDest source = LocalFSBackupDest.getLocalFSBackupDest(clientFile(drive.getMountPoint()));
		// readInfo loads the disc's stored information before the restore reads it.
		source.readInfo();
		// Each restore gets a new temporary folder under the executor's base folder.
		File target = Files.createTempDirectory(executor.baseDir.toPath(), "restore").toFile();
		RestoreDescription description = new RestoreDescription(source, clientFile(target), null, 0, 0, true, null);
		IncludeExcludeRule includeRule = new IncludeExcludeRule();
		includeRule.setRoot("", true);
		includeRule.setInverted(true);
		description.addExclude(includeRule);
		restoreAction.setRestoreDescription(description);
		CompletedMessage finished = executor.runNow(restoreAction, null);
		assertTrue(String.valueOf(finished), finished instanceof RestoreCompletedSuccessfullyMessage);
		// Without a selected sub folder, the restored files sit in restore-dir inside the target.
		return new File(target, "restore-dir");
	}

	@Test
	public void restoreFromTheMediaSetAsksForTheOtherDiscAndBringsEveryFileBack() throws Exception
	{
		List<String> discs = spanningBackup();
		// Starts from the second disc, so the restore has to ask for the first one; the assertion
		// after the restore checks that.
		drive.load(discs.get(1));
		int firstRequest = frontEnd.volumeRequests.size();
		// The desktop program's monitor reads the path each scanning message names
		List<String> scanned = new Vector<String>();
		ExecutorMonitorManager monitorManager = new ExecutorMonitorManager(executor.executorControl.getExecutorMonitor());
		monitorManager.addLogMessageTarget(message -> {
			if (message instanceof PreflightProgress)
				scanned.add(((PreflightProgress)message).getDirectoryScanningPath());
		});
		monitorManager.start();
		File restored = restoreFromTheDiscInTheDrive(new RestoreExecutionAction());
		// Waits up to ten seconds for at least one scanning message before the manager is stopped.
		for (long deadline = System.currentTimeMillis() + 10000; scanned.isEmpty() && System.currentTimeMillis() < deadline;)
			Thread.sleep(100);
		monitorManager.stop();
		// The first disc asked for by this restore must be the backup's first disc.
		assertEquals(discs.get(0), frontEnd.volumeRequests.get(firstRequest));
		TestExecutor.assertSameTree(sourceDir, restored);
		// big.bin was rebuilt from parts on two discs, yet both it and a.txt must keep the times
		// set in setup.
		assertArrayEquals("a file, and one split over the discs, keep their times", new long[]{946684800000L, 978307200000L},
				new long[]{new File(restored, "a.txt").lastModified(), new File(restored, "big.bin").lastModified()});
		// The restore's root must appear as "/" among the scanned paths.
		assertTrue("the restore's root, as the program reads it: "+scanned, scanned.contains("/"));
	}

	/**
	 * As the Destinations screen shows a disc added as a destination.
	 */
	@Test
	public void theFinalDiscAsADestinationListsItsVersionAndFiles() throws Exception
	{
		// The last disc of the spanning backup is loaded; the listing below shows every top-level
		// entry from that disc.
		drive.load(spanningBackup().get(1));
		LocalFSBackupDest disc = LocalFSBackupDest.getLocalFSBackupDest(clientFile(drive.getMountPoint()));
		RemoteRestoreServer server = executor.executorControl.getRemoteBackupServer(disc, null, 0, SystemInfo.getSystemInfo().getUser(), null, false);
		// The inventory is loaded before any version or listing is read.
		server.loadInventory();
		Date [] versions = server.getRootDates();
		assertEquals(1, versions.length);
		// Lists the top level of the only version; it is sorted because list order is not fixed.
		String [] files = server.getRoot(versions[0], 0).list();
		Arrays.sort(files);
		assertArrayEquals(new String[]{"a.txt", "big.bin", "sub"}, files);
		// Closed so the server does not stay open for later tests.
		server.close();
	}

	/**
	 * The Destinations screen reads the final disc into a temporary inventory, which goes once the
	 * screen turns to another destination.
	 */
	@Test
	public void theDestinationsScreenLeavesNoTemporaryInventoryOfADisc() throws Exception
	{
		drive.load(spanningBackup().get(1));
		File inventories = new File(executor.baseDir, "global/com.qualatia.indelible/inventories");
		// The inventories folder and its inner inventories folder are both listed before and
		// after, compared as sets since listing order may vary.
		List<String> before = Arrays.asList(inventories.list()), beforeData = Arrays.asList(new File(inventories, "inventories").list());
		DestinationDetailModel model = new DestinationDetailModel();
		model.setExecutorControl(executor.executorControl);
		model.setDestination(LocalFSBackupDest.getLocalFSBackupDest(clientFile(drive.getMountPoint())));
		// Opening the disc makes the temporary inventory. Clearing the destination must remove it,
		// so both listings match their earlier state.
		model.openDestination();
		model.setDestination(null);
		assertEquals(new HashSet<String>(before), new HashSet<String>(Arrays.asList(inventories.list())));
		assertEquals(new HashSet<String>(beforeData), new HashSet<String>(Arrays.asList(new File(inventories, "inventories").list())));
	}

	@Test
	public void anEncryptedDiscRestoresWithItsKey() throws Exception
	{
		// Placed beside the shared source, not inside it, so the spanning backup's source stays
		// unchanged.
		File secretDir = new File(sourceDir.getParentFile(), "secret");
		secretDir.mkdirs();
		Files.write(new File(secretDir, "s.txt").toPath(), "secret s".getBytes("UTF-8"));
		EncryptionKeys keys = new EncryptionKeys(new PBEKeySpec("pass phrase".toCharArray()), false);
		VolumeListSet oneDisc = new VolumeListSet();
		// A one-volume set labelled "Secret Disc"; the drive then loads the disc by that label for
		// the restore.
		oneDisc.addVolume(new LinuxVolume("Secret Disc", "/dev/sr0", "iso9660"));
		CompletedMessage finished = backupToDisc(oneDisc, secretDir, keys);
		assertTrue(finished.toString(), finished instanceof BackupCompletedSuccessfullyMessage);
		drive.load("Secret Disc");
		EncryptedRestoreExecutionAction restoreAction = new EncryptedRestoreExecutionAction();
		// The decryption key is recovered from the same keys with the pass phrase used for the
		// backup.
		restoreAction.setDecryptionKey(keys.decryptDecryptionKey(new PBEKeySpec("pass phrase".toCharArray())));
		TestExecutor.assertSameTree(secretDir, restoreFromTheDiscInTheDrive(restoreAction));
	}

	/**
	 * A disc put in by hand reaches the burner's listeners, as the burn setup dialog's.
	 */
	@Test
	public void theBurnerTellsOfADiscPutInByHand() throws Exception
	{
		// Ejected first, so closing the tray afterwards is the disc being put in.
		drive.eject();
		final CountDownLatch told = new CountDownLatch(1);
		// A LinuxCDDVDWriter made in this process finds the burner through the system property set
		// in setup; its first device gets the listener.
		new LinuxCDDVDWriter(Logger.getLogger(getClass())).getBurningDevices()[0].addStatusChangedListener(new BurnDeviceStatusChangedListener()
		{
			public void burnDeviceStatusChanged(BurnDeviceStatusChanged event)
			{
				told.countDown();
			}
		});
		drive.closeTray();
		// Fails unless a status change arrives within ten seconds of closing the tray.
		assertTrue(told.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void cancellingTheBurnerChoiceCancelsTheBackup() throws Exception
	{
		// Recorded to show afterwards that the cancelled backup burned no disc.
		String [] discsBefore = drive.listDiscs();
		frontEnd.cancelBurnerChoice = true;
		CompletedMessage finished;
		try
		{
			finished = backupToDisc(new DatePatternVolumeSet("cancelled ", ""), sourceDir, null);
		}
		finally
		{
			// Reset in finally, so later tests get a burner even if this backup throws.
			frontEnd.cancelBurnerChoice = false;
		}
		assertTrue(finished.toString(), finished instanceof CompletedWithErrorsMessage);
		assertTrue(((CompletedWithErrorsMessage)finished).getReason() instanceof UserAbortReason);
		assertArrayEquals(discsBefore, drive.listDiscs());
	}

	/**
	 * The space a disc's entries take, in disc blocks (a folder one block), leaving out the
	 * entries named in except.
	 */
	private static long spaceTaken(File dir, List<File> except)
	{
		// Each folder counts one block plus its contents, and each file is rounded up to whole
		// blocks. For example, with a block size of B, a file of B + 1 bytes takes 2B.
		long spaceTaken = 0;
		for (File curChild : dir.listFiles())
		{
			// Excluded entries are matched by File equality, which compares paths; the caller
			// builds them from the same parent folder.
			if (except.contains(curChild))
				continue;
			if (curChild.isDirectory())
				spaceTaken += DiscBurnerDevice.kBlockSize + spaceTaken(curChild, except);
			else
				spaceTaken += ((curChild.length() + DiscBurnerDevice.kBlockSize - 1) / DiscBurnerDevice.kBlockSize) * DiscBurnerDevice.kBlockSize;
		}
		return spaceTaken;
	}

	@Test
	public void splitFileFillsTheFirstDiscToItsMarginAndGoesOnOnTheNext() throws Exception
	{
		List<String> discs = spanningBackup();
		File firstDisc = contentsOf(discs.get(0)), secondDisc = contentsOf(discs.get(1));
		File firstSegment = new File(firstDisc, "big.bin.0.spt"), secondSegment = new File(secondDisc, "big.bin.1.spt");
		assertTrue(firstSegment.isFile());
		assertTrue(secondSegment.isFile());
		assertFalse(new File(firstDisc, "big.bin").exists());
		assertFalse(new File(secondDisc, "big.bin").exists());
		// Part 1 belongs only on the second disc; finding it on the first would mean the file was
		// not carried over.
		assertFalse(new File(firstDisc, "big.bin.1.spt").exists());
		// Everything else on the first disc was put there before the split file, but the disc info
		// written when the disc was burned
		long spaceUsedBefore = spaceTaken(firstDisc, Arrays.asList(firstSegment, new File(firstDisc, ".indelible-info")));
		// The first segment fills the session budget less the space used before it, less 5 MiB
		// (5,242,880 bytes).
		assertEquals(kSessionBudget - spaceUsedBefore - 5*1024*1024, firstSegment.length());
		// Both segments are under 24 MiB, so their lengths fit in an int. Joined in order, they
		// must equal big.bin byte for byte.
		byte [] joined = new byte[(int)(firstSegment.length() + secondSegment.length())];
		System.arraycopy(Files.readAllBytes(firstSegment.toPath()), 0, joined, 0, (int)firstSegment.length());
		System.arraycopy(Files.readAllBytes(secondSegment.toPath()), 0, joined, (int)firstSegment.length(), (int)secondSegment.length());
		assertArrayEquals(Files.readAllBytes(new File(sourceDir, "big.bin").toPath()), joined);
	}

	/**
	 * A disc left with less than the 10 MB a split needs is burned first, and a file larger than a
	 * whole disc is then split over the discs that follow.
	 */
	@Test
	public void fileLargerThanADiscAfterANearlyFullDiscIsSplitOverTheNextDiscs() throws Exception
	{
		File nearlyFullDir = new File(sourceDir.getParentFile(), "nearlyFull");
		nearlyFullDir.mkdirs();
		// 30 MiB of random data: b.bin takes all of it, larger than a whole disc.
		byte [] data = new byte[(int)(kDiscSize + kDiscSize / 4)];
		new Random(7).nextBytes(data);
		// a.bin takes the budget less 6 MiB, 22,649,241 − 6,291,456 = 16,357,785 bytes. That
		// leaves the first disc with less than 6 MiB free.
		Files.write(new File(nearlyFullDir, "a.bin").toPath(), Arrays.copyOf(data, (int)(kSessionBudget - 6*1024*1024)));
		Files.write(new File(nearlyFullDir, "b.bin").toPath(), data);
		int firstRequest = frontEnd.burnRequests.size();
		CompletedMessage finished = backupToDisc(new DatePatternVolumeSet("nearly full ", ""), nearlyFullDir, null);
		assertTrue(finished.toString(), finished instanceof BackupCompletedSuccessfullyMessage);
		List<String> discs = frontEnd.burnRequests.subList(firstRequest, frontEnd.burnRequests.size());
		// Three discs: a.bin alone on the first, then b.bin split over the next two.
		assertEquals(3, discs.size());
		assertNotNull(findFile(contentsOf(discs.get(0)), "a.bin"));
		assertNotNull(findFile(contentsOf(discs.get(1)), "b.bin.0.spt"));
		assertNotNull(findFile(contentsOf(discs.get(2)), "b.bin.1.spt"));
	}

	@Test
	public void mediaSetOfOneDiscTakesABackupThatFitsAndStopsOneThatDoesNot() throws Exception
	{
		VolumeListSet oneDisc = new VolumeListSet();
		oneDisc.addVolume(new LinuxVolume("Only Disc", "/dev/sr0", "iso9660"));
		// Only the sub folder, a few bytes, so it fits on the set's single disc.
		CompletedMessage finished = backupToDisc(oneDisc, new File(sourceDir, "sub"), null);
		assertTrue(finished.toString(), finished instanceof BackupCompletedSuccessfullyMessage);
		assertTrue(new File(contentsOf("Only Disc"), "b.txt").isFile());

		VolumeListSet anotherDisc = new VolumeListSet();
		anotherDisc.addVolume(new LinuxVolume("Another Disc", "/dev/sr0", "iso9660"));
		int firstRequest = frontEnd.burnRequests.size();
		// The whole source, with its disc-sized big.bin, cannot fit on one disc.
		finished = backupToDisc(anotherDisc, sourceDir, null);
		assertTrue(finished.toString(), finished instanceof CompletedWithErrorsMessage);
		assertTrue(((CompletedWithErrorsMessage)finished).getReason() instanceof DestinationFullFailureReason);
		// The set's one disc is the only one asked for; the backup stops as full instead of asking
		// for another.
		assertEquals("no disc asked for beyond the set", Arrays.asList("Another Disc"), frontEnd.burnRequests.subList(firstRequest, frontEnd.burnRequests.size()));
	}
}
