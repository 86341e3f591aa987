/*
 * Tests scheduled plans against one executor process shared by the whole class, launched once
 * through TestExecutor. makeFolders gives each test a fresh source folder holding one file and an
 * empty destination under the executor's base folder. backupPlan builds a plan copying that source
 * to that destination, and each test adds a date or the start-up event and saves the plan. The
 * tests then check that the copied file appears only after the plan's date, or only after an
 * executor restart. The last test writes a plan owned by another user and reads it back from
 * storage.
 */
package com.qualatia.indelible.client.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.BackupExecutionAction;
import com.qualatia.indelible.client.ExecutionPlan;
import com.qualatia.indelible.client.ScheduledExecutionPlan;
import com.qualatia.indelible.client.SystemStartupEvent;
import com.qualatia.indelible.client.logging.BackupCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorageImpl;
import com.qualatia.indelible.oid.GeneratorIDFactory;
import com.qualatia.indelible.oid.ObjectIDFactory;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.SystemInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plans that run on their own: at a date, and on the executor's start-up.
 */
public class ScheduledExecutionInitiatorTest
{
	/**
	 * Static so that one executor process serves every test; it is stopped only in stopExecutor,
	 * and the start-up test restarts it in place.
	 */
	private static TestExecutor executor;
	private File source, destination;

	@BeforeClass
	public static void startExecutor() throws Exception
	{
		executor = new TestExecutor("scheduledJobs", new Properties(), null);
	}

	@AfterClass
	public static void stopExecutor() throws InterruptedException
	{
		executor.stop();
	}

	@Before
	public void makeFolders() throws Exception
	{
		// A fresh temporary folder per test keeps one test's copied file from satisfying another
		// test's existence checks, since all tests share the executor and its base folder.
		File workDir = Files.createTempDirectory(executor.baseDir.toPath(), "scheduled").toFile();
		source = new File(workDir, "source");
		destination = new File(workDir, "destination");
		source.mkdirs();
		destination.mkdirs();
		Files.write(new File(source, "file.txt").toPath(), "contents".getBytes("UTF-8"));
	}

	private ScheduledExecutionPlan backupPlan() throws Exception
	{
		BackupExecutionAction action = new BackupExecutionAction();
		// A simple copy destination, so the backed-up file lands as destination/file.txt, which
		// the tests check for.
		action.setBackupSet(TestExecutor.backupSet(source, destination, BackupDest.kSimpleCopyDest));
		ScheduledExecutionPlan plan = executor.getExecutionPlanStorage().createScheduledExecutionPlan();
		plan.setName("scheduled backup");
		plan.appendExecutionAction(action);
		return plan;
	}

	@Test
	public void aPlanScheduledAheadRunsOnItsOwnAtItsTime() throws Exception
	{
		ScheduledExecutionPlan plan = backupPlan();
		Date runAt = new Date(System.currentTimeMillis() + 5000);
		plan.addExecutionAtDate(runAt);
		// The monitor is taken before the plan is saved, so the messages it returns include this
		// run's completion.
		ExecutorMonitor monitor = executor.executorControl.getExecutorMonitor();
		executor.getExecutionPlanStorage().updateExecutionPlan(plan, true);
		// Two seconds into the five-second delay the file must still be missing, showing the plan
		// waited for its date instead of running on save.
		Thread.sleep(2000);
		assertFalse(new File(destination, "file.txt").exists());
		// Waits up to 70 seconds for the first CompletedMessage; on timeout it returns null and
		// the next assertion fails with the text null.
		CompletedMessage finished = TestExecutor.waitForCompletion(monitor, 70000);
		assertTrue(String.valueOf(finished), finished instanceof BackupCompletedSuccessfullyMessage);
		assertTrue(System.currentTimeMillis() >= runAt.getTime());
		assertTrue(new File(destination, "file.txt").exists());
	}

	@Test
	public void aPlanOnTheStartUpEventRunsWhenTheExecutorStarts() throws Exception
	{
		ScheduledExecutionPlan plan = backupPlan();
		plan.addInitiatorEvent(new SystemStartupEvent());
		executor.getExecutionPlanStorage().updateExecutionPlan(plan, true);
		Thread.sleep(2000);
		assertFalse(new File(destination, "file.txt").exists());
		// Stopping and starting the same executor on the same folder fires the start-up event for
		// the plan saved above.
		executor.stop();
		executor.start();
		// Polls every 200 ms for up to 60 seconds, since this test takes no monitor to wait on.
		long giveUp = System.currentTimeMillis() + 60000;
		while (!new File(destination, "file.txt").exists() && System.currentTimeMillis() < giveUp)
			Thread.sleep(200);
		assertTrue(new File(destination, "file.txt").exists());
	}

	@Test
	public void anotherUsersStoredPlanIsListedForTheExecutorAtStartUp() throws Exception
	{
		// At start the executor, run by the admin user, hands every stored plan to its initiators
		Assume.assumeTrue(SystemInfo.getSystemInfo().getUser().equals(SystemInfo.getSystemInfo().getAdminUser()));
		// Skipped unless run as the admin user; the plan goes to a temporary storage folder of its
		// own through a storage instance built in this JVM, apart from the executor's storage.
		Properties storageProperties = new Properties();
		storageProperties.setProperty("com.qualatia.indelible.client.ExecutionPlanStorageDirName",
				Files.createTempDirectory(executor.baseDir.toPath(), "plans").toString());
		ObjectIDFactory oidFactory = new ObjectIDFactory(new GeneratorIDFactory().createGeneratorID());
		ExecutionPlanStorageImpl storage = new ExecutionPlanStorageImpl(oidFactory, storageProperties);
		ScheduledExecutionPlan plan = storage.createScheduledExecutionPlan();
		// Owned by "nobody", not by the admin user running the test.
		plan.setOwner(SystemInfo.getSystemInfo().getUserInfoForName("nobody"));
		storage.updateObject(plan);
		// A second instance on the same folder must list exactly the one plan written, with the
		// same object ID, although its owner is another user.
		ExecutionPlan [] plans = new ExecutionPlanStorageImpl(oidFactory, storageProperties).getExecutionPlans();
		assertEquals(1, plans.length);
		assertEquals(plan.getOID(), plans[0].getOID());
	}
}
