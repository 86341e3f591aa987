/*
 * Drives a BackupDashboardModel through executor status changes and progress messages, and checks
 * the counts, file lists, copied figures and performance samples it derives. Before each test, two
 * temporary files of 100 and 200 bytes are scanned into the model while it is in the scanning
 * status. Each test then sends copy progress and reads the results. The first test waits past the
 * model's performance update interval and sets the status again before it reads the latest sample.
 */
package com.qualatia.indelible.client.indelible3ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.TestPlan;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.logging.BackupFileProgress;
import com.qualatia.indelible.client.logging.PreflightProgress;
import com.qualatia.indelible.server.PerformanceValue;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/**
 * The dashboard's view of a running backup, from the executor monitor's status and progress
 * messages (run under xvfb-run: the model's factory opens the display).
 */
public class BackupDashboardModelTest
{
	/**
	 * Both files are made in a new temporary directory before every test, so each test starts from
	 * the same two sizes.
	 */
	private ClientFile fileA, fileB;
	private BackupDashboardModel model;

	@Before
	public void setUp() throws Exception
	{
		File sourceDir = Files.createTempDirectory("dashboard").toFile();
		File a = new File(sourceDir, "a.txt");
		File b = new File(sourceDir, "b.txt");
		Files.write(a.toPath(), new byte[100]);
		Files.write(b.toPath(), new byte[200]);
		fileA = SystemInfo.getSystemInfo().getClientFileForPath(FilePath.getFilePath(a.getAbsolutePath()));
		fileB = SystemInfo.getSystemInfo().getClientFileForPath(FilePath.getFilePath(b.getAbsolutePath()));
		model = new BackupDashboardModel();
		// The model goes from idle to scanning, as a monitor would report it at the start of a
		// plan, before any progress arrives.
		model.setExecutorStatus(ExecutorControl.kIdle);
		model.setExecutorStatus(ExecutorControl.kBackupScanning);
		model.updateFromMessage(new PreflightProgress(fileA, 50, 1, 100));
		// The last two arguments run as a count and a total: 1 file and 100 bytes after fileA,
		// then 2 files and 100 + 200 = 300 bytes after fileB.
		model.updateFromMessage(new PreflightProgress(fileB, 100, 2, 300));
	}

	@Test
	public void progressShowsInTheCountsAndFileLists() throws Exception
	{
		// Two files were scanned but the count is three. Entries 1 and 2 are fileA and fileB;
		// entry 0 is not checked here.
		assertEquals(3, model.getNumUnprocessedFiles());
		assertEquals(fileA.getAbsolutePath(), model.getUnprocessedFileInfo(1).getFilePath().toString());
		assertEquals(Long.valueOf(200), model.getUnprocessedFileInfo(2).getSize());

		model.setExecutorStatus(ExecutorControl.kBackupCopying);
		// After fileA's 100 bytes are reported copied, fileA moves to the processed list and fileB
		// becomes unprocessed entry 1.
		model.updateFromMessage(new BackupFileProgress(fileA.getAbsolutePath(), 100, 100, 2, 1, 300, 100));
		assertEquals(2, model.getCurrentQueuePosition());
		assertEquals(fileA.getAbsolutePath(), model.getProcessedFileInfo(1).getFilePath().toString());
		assertEquals(2, model.getNumUnprocessedFiles());
		assertEquals(fileB.getAbsolutePath(), model.getUnprocessedFileInfo(1).getFilePath().toString());
		assertEquals(1, model.getFilesRemaining());
		// The bytes remaining are the 300-byte total less fileA's 100, which leaves 200. The
		// copied fraction is 100 / 300.
		assertEquals(200, model.getBytesRemaining());
		assertEquals(1.0 / 3.0, model.getBytesCopiedFraction(), 0.0001);

		// Setting the status again after the interval is what records the sample read below. Only
		// fileA has been copied, so the sample holds one file path.
		Thread.sleep(BackupDashboardModel.kPerformanceUpdateInterval + 100);
		model.setExecutorStatus(ExecutorControl.kBackupCopying);
		PerformanceValue sample = model.getPerformanceGraphModel().getLatestValue();
		assertTrue(sample.hasCopiedFiles());
		assertEquals(1, sample.getNumFilePaths());
		assertTrue(sample.getBytesCopiedPerSecond() > 0 && sample.getBytesCopiedPerSecond() < 100);
	}

	@Test
	public void aPlanRunningRightAfterAFinishedOneStartsAfresh() throws Exception
	{
		model.updateFromMessage(new BackupFileProgress(fileA.getAbsolutePath(), 100, 100, 2, 1, 300, 100));
		// The plan is reported finished, but the status stays at copying and never passes through
		// idle.
		model.updateFromMessage(new TestPlan.FinishedMessage());
		// The finished plan's figures stay while the executor winds it up
		model.setExecutorStatus(ExecutorControl.kBackupCopying);
		assertEquals(100, model.getBytesCopied());
		// The next plan starts before the executor was seen idle
		model.updateFromMessage(new PreflightProgress(fileB, 1, 1, 200));
		assertEquals(0, model.getBytesCopied());
		assertEquals(1, model.getCurrentQueuePosition());
		assertEquals(2, model.getNumUnprocessedFiles());
		assertEquals(fileB.getAbsolutePath(), model.getUnprocessedFileInfo(1).getFilePath().toString());
		assertEquals(0, model.getPerformanceGraphModel().getNumValues());
	}
}
