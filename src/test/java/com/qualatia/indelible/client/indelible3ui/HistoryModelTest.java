/*
 * Checks which runs HistoryModel.getRunStatuses lists, and in what order, using a real
 * ExecutionPlanStatusManagerImpl built on fresh test preferences. setUp registers the system user
 * as the authenticated caller, and addRun makes that same user the owner of each plan; clearCaller
 * resets the caller to null after each test so no later test inherits it. addRun gives every run a
 * finish time 500 ms after its start, but only some runs also get a FinishedMessage event. The
 * test therefore shows that a finish time alone does not put a run into the list.
 */
package com.qualatia.indelible.client.indelible3ui;

import static org.junit.Assert.assertEquals;

import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.TestPlan;
import com.qualatia.indelible.client.TestPreferences;
import com.qualatia.indelible.client.executor.ExecutionPlanStatusManagerImpl;
import com.qualatia.indelible.oid.GeneratorIDFactory;
import com.qualatia.indelible.oid.ObjectIDFactory;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.logging.iGeekLevel;

import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The history lists the runs the executor's status manager holds.
 */
public class HistoryModelTest
{
	/**
	 * Rebuilt for each test, so runs added in one test never show up in another.
	 */
	private ExecutionPlanStatusManagerImpl statusManager;
	private User user;

	@Before
	public void setUp() throws Exception
	{
		TestPreferences.init("history");
		statusManager = new ExecutionPlanStatusManagerImpl(new ObjectIDFactory(new GeneratorIDFactory().createGeneratorID()),
				IndelibleClientPreferences.getProperties());
		user = SystemInfo.getSystemInfo().getUser();
		// This is static state in SystemInfo that outlives the test, which is why clearCaller
		// resets it.
		SystemInfo.setSASLAuthenticatedUser(user);
	}

	@After
	public void clearCaller()
	{
		SystemInfo.setSASLAuthenticatedUser(null);
	}

	private void addRun(String name, long started, boolean reportedCompletion) throws Exception
	{
		TestPlan plan = new TestPlan();
		plan.setName(name);
		plan.setOwner(user);
		ExecutionPlanStatus status = new ExecutionPlanStatus(plan, new Date(started), "/logs/" + name + ".xml");
		if (reportedCompletion)
			status.recordEvent(new LoggingEvent(null, Logger.getLogger(getClass()), iGeekLevel.STATUS, new TestPlan.FinishedMessage(), null));
		// Every run gets a finish time, whether or not it reported completion, so that the only
		// difference between runs is the message.
		status.setPlanFinished(new Date(started + 500));
		statusManager.addStatus(status);
	}

	@Test
	public void finishedRunsAreListedNewestFirst() throws Exception
	{
		long now = System.currentTimeMillis();
		addRun("Older", now - 60000, true);
		addRun("Newer", now - 1000, true);
		// A run that never said how it ended has no row in the history table
		addRun("Aborted before starting", now - 30000, false);
		// The runs start 60 s, 1 s and 30 s before now. The 30 s run sent no finished message, so
		// it drops out, leaving the 1 s run ("Newer") first and the 60 s run ("Older") second.
		ExecutionPlanStatus [] listed = HistoryModel.getRunStatuses(statusManager, null);
		assertEquals(2, listed.length);
		assertEquals("Newer", listed[0].getPlanName());
		assertEquals("Older", listed[1].getPlanName());
	}
}
