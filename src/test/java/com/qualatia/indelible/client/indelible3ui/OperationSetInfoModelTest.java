/*
 * Drives the Backups screen model against the executor's real storages, created in this process,
 * and checks four things. Saved sets survive a restart. Duplication, deletion and renaming keep
 * the list in order. Predefined sets can be added. Scheduled sets are recognised. startModel
 * reopens the local storages from the preferences, adds a scheduled-execution initiator, restarts
 * the set manager and wires a new model to the plan storage. Each test gets a fresh model from it,
 * and some call it again to read back what was written. All tests share one preference tree, so
 * set counts are taken before each change rather than assumed.
 */
package com.qualatia.indelible.client.indelible3ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.ExecutionPlanDisplayInfo;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.RepeatingDate;
import com.qualatia.indelible.client.ScheduledExecutionPlan;
import com.qualatia.indelible.client.databackup.OperationSetManager;
import com.qualatia.indelible.client.databackup.UISecurityManager;
import com.qualatia.indelible.client.executor.ScheduledExecutionInitiator;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorageImpl;
import com.qualatia.indelible.client.objectstorage.LocalObjectStorage;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.oid.ExecutionPlanID;
import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.rules.NameContainsRule;
import com.qualatia.util.rules.Rule;
import com.qualatia.util.rules.RuleMatch;
import com.qualatia.util.scripting.Script;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Backups screen's model on the executor's own storages (in this process), on fresh
 * preferences: sets are saved there and found again by a new manager on new storages.
 */
public class OperationSetInfoModelTest
{
	/**
	 * Shared by every test in the class, so sets saved by one test remain for the next and counts
	 * below are relative.
	 */
	private static File baseDir;
	private OperationSetInfoModel model;

	@BeforeClass
	public static void setUpStorages() throws Exception
	{
		baseDir = HeadlessMVCFactory.installWithPreferences("operationSetInfoModel");
		new File(baseDir, "user").mkdirs();
		// The storages file each set under the user the executor authenticated.
		SystemInfo.setSASLAuthenticatedUser(SystemInfo.getSystemInfo().getUserInfoForName(System.getProperty("user.name")));
		UISecurityManager.setupSecurityManager();
	}

	@AfterClass
	public static void removeBaseDir()
	{
		HeadlessMVCFactory.deleteTree(baseDir);
	}

	/**
	 * A new start of the executor and of the program: new storages and a new manager on the same
	 * files.
	 */
	private OperationSetInfoModel startModel() throws Exception
	{
		// Reopening the storages on the same preference properties points them at the same files,
		// which is what lets a later call read back sets written earlier.
		LocalObjectStorage.initStorage(IndelibleClientPreferences.getProperties());
		// The executor keeps a scheduled plan that its scheduler takes on.
		ExecutionPlanStorageImpl planStorage = (ExecutionPlanStorageImpl)ObjectStorage.getExecutionPlanStorage();
		// The cast requires the storage to be the implementation class, since only it offers
		// addInitiator; the initiator lets the scheduler take on saved scheduled plans.
		planStorage.addInitiator(new ScheduledExecutionInitiator(planStorage));
		// The manager is started after the storages are opened, using the program's own factory.
		OperationSetManager.initOperationSetManager(MVCFactory.getMVCFactory());
		OperationSetInfoModel newModel = new OperationSetInfoModel();
		// The model reads schedules through this plan storage; isSetScheduled answers from it.
		newModel.setExecutionPlanStorage(ObjectStorage.getExecutionPlanStorage());
		return newModel;
	}

	private ClientFile newFolder(String name) throws Exception
	{
		// Made on disk first so the client file names an existing folder.
		File folder = new File(baseDir, name);
		folder.mkdirs();
		return SystemInfo.getSystemInfo().getClientFileForPath(folder.getAbsolutePath());
	}

	@Before
	public void startFresh() throws Exception
	{
		model = startModel();
	}

	/**
	 * Makes, and saves, a set of two folders to a destination folder.
	 */
	private OperationSet saveNewSet(String name) throws Exception
	{
		// makeNewSet puts a blank set into the detail model. Two sources, a destination and the
		// name make it savable. saveSet stores it and leaves it selected, which is why the
		// selected index returns the saved set.
		model.makeNewSet();
		OperationSetDetailModel detailModel = model.getDetailModel();
		detailModel.getBackupSetSourceModel().addDirectoryOrFile(this, newFolder(name+"-documents"));
		detailModel.getBackupSetSourceModel().addDirectoryOrFile(this, newFolder(name+"-pictures"));
		detailModel.getSourceDestinationModel().getBackupVDModel().setSelected(newFolder(name+"-destination"));
		detailModel.setName(this, name);
		assertTrue(detailModel.isSavable());
		model.saveSet();
		return model.getOperationSetAtIndex(model.getSelectedSetNum());
	}

	@Test
	public void savedSetIsFoundAfterRestart() throws Exception
	{
		// Counted first because earlier tests may already have saved sets into the shared storage.
		int setsBefore = model.getNumSets();
		model.makeNewSet();
		OperationSetDetailModel detailModel = model.getDetailModel();
		detailModel.getBackupSetSourceModel().addDirectoryOrFile(this, newFolder("documents"));
		detailModel.getBackupSetSourceModel().addDirectoryOrFile(this, newFolder("pictures"));
		ClientFile destination = newFolder("destination");
		detailModel.getSourceDestinationModel().getBackupVDModel().setSelected(destination);
		detailModel.setName(this, "Documents and pictures");
		// An exclude rule, an after-finish script and a schedule are added so the reload can show
		// that each part survives, not only the name and sources.
		detailModel.getRulesSelectorModel().getExcludeRulesModel().addRule(this, new NameContainsRule(".tmp", false));
		detailModel.getAfterFinishModel().addScript(this, new Script("notify", newFolder("scripts")), 0);
		RepeatingDate everySunday = new RepeatingDate();
		// Day 1, hour 3 and minute 0 are marked as set; after reload the event must come back as a
		// days-of-week event.
		everySunday.setDayOfWeek(1, true);
		everySunday.setHour(3, true);
		everySunday.setMinute(0, true);
		detailModel.getScheduleModel().addEvent(this, new ScheduleEvent(everySunday));
		model.saveSet();

		// A second startModel call opens new storages and a new manager on the same files. The new
		// set must be the one extra, read as the last index.
		OperationSetInfoModel restartedModel = startModel();
		assertEquals(setsBefore + 1, restartedModel.getNumSets());
		int savedSetNum = restartedModel.getNumSets() - 1;
		BackupSet savedSet = (BackupSet)restartedModel.getOperationSetAtIndex(savedSetNum);
		assertEquals("Documents and pictures", savedSet.getName());
		assertEquals(2, savedSet.getBackupSrcs().length);
		// The first destination is cast to a local file-system destination, the kind the chosen
		// folder produced, and its root must be that folder's path.
		assertEquals(destination.getAbsolutePath(), ((LocalFSBackupDest)savedSet.getBackupDestinations()[0]).getRoot().getAbsolutePath());
		// Selecting the set loads it into the detail model, where the rules, script and schedule
		// are then checked.
		restartedModel.setSelectedSetNum(savedSetNum);
		OperationSetDetailModel reopened = restartedModel.getDetailModel();
		assertEquals(1, reopened.getRulesSelectorModel().getExcludeRulesModel().getNumRules());
		assertEquals("notify", reopened.getAfterFinishModel().getScript(0).getName());
		assertEquals(1, reopened.getScheduleModel().getNumEvents());
		assertEquals(ScheduleEvent.ScheduleEventType.kDaysOfWeek, reopened.getScheduleModel().getEventAtIndex(0).getEventType());
		// Also proves the schedule was written as a plan that the restarted model's plan storage
		// lists.
		assertTrue(restartedModel.isSetScheduled(savedSetNum));
	}

	@Test
	public void duplicateThenDeleteSet() throws Exception
	{
		OperationSet originalSet = saveNewSet("Original");
		int originalNum = model.getSelectedSetNum();
		int setsBefore = model.getNumSets();
		// Duplicating adds one set, selects the copy and names it by prefixing the original's name
		// with Copy of.
		model.duplicateSet(originalNum);
		assertEquals(setsBefore + 1, model.getNumSets());
		OperationSet copy = model.getOperationSetAtIndex(model.getSelectedSetNum());
		assertEquals("Copy of Original", copy.getName());
		assertEquals(((BackupSet)originalSet).getBackupSrcs().length, ((BackupSet)copy).getBackupSrcs().length);
		// Deleting the copy brings the count back and leaves the original at its earlier index.
		model.deleteSet(model.getSelectedSetNum());
		assertEquals(setsBefore, model.getNumSets());
		assertEquals(originalSet, model.getOperationSetAtIndex(originalNum));
	}

	@Test
	public void renamedSetKeepsItsPlace() throws Exception
	{
		saveNewSet("Before rename");
		int setNum = model.getSelectedSetNum();
		int setsBefore = model.getNumSets();
		// Renaming and saving again updates the existing set instead of adding one; a fresh start
		// confirms the new name is stored at the same index.
		model.getDetailModel().setName(this, "After rename");
		model.saveSet();
		assertEquals(setsBefore, model.getNumSets());
		assertEquals("After rename", startModel().getOperationSetAtIndex(setNum).getName());
	}

	@Test
	public void predefinedSetIsAdded() throws Exception
	{
		DefaultDestinationSelectorModel defaultModel = new DefaultDestinationSelectorModel();
		// A default destination is chosen before the predefined sets are consulted.
		defaultModel.getVDModel().setSelected(newFolder("default destination"));
		defaultModel.setDefaultFromVDModel();
		PredefinedSetsSelectorModel predefinedModel = new PredefinedSetsSelectorModel();
		int addableSet = -1;
		// Tries each predefined set in turn and stops at the first that can be added, leaving -1
		// only if none can.
		for (int curSetNum = 0; curSetNum < predefinedModel.getPredefinedSets().length && addableSet < 0; curSetNum++)
		{
			predefinedModel.setSelectedPredefinedSetsIndices(new int[]{curSetNum});
			if (predefinedModel.canAddSelectedSetToBackups())
				addableSet = curSetNum;
		}
		assertTrue(addableSet >= 0);
		int setsBefore = model.getNumSets();
		// The predefined model adds into the same manager the Backups model reads, so the new set
		// appears at the old count's index.
		predefinedModel.addSelectedPredefinedSets();
		assertEquals(setsBefore + 1, model.getNumSets());
		assertNotNull(model.getOperationSetAtIndex(setsBefore));
	}

	@Test
	public void predefinedDriveSetsLeaveOutTheSystemsPseudoFolders() throws Exception
	{
		DefaultDestinationSelectorModel defaultModel = new DefaultDestinationSelectorModel();
		defaultModel.getVDModel().setSelected(newFolder("default destination"));
		defaultModel.setDefaultFromVDModel();
		// The process's own pseudo folder; each of the first two predefined sets must carry an
		// exclude rule matching it.
		ClientFile proc = SystemInfo.getSystemInfo().getClientFileForPath("/proc/self");
		for (int curSetNum = 0; curSetNum < 2; curSetNum++)
		{
			boolean excluded = false;
			for (Rule curRule:new PredefinedSetsSelectorModel().getPredefinedSets()[curSetNum].getDefinedSet().getExcludeRules())
				excluded = excluded || curRule.matchesRule(proc) == RuleMatch.kMatch;
			assertTrue(excluded);
		}
	}

	/**
	 * A plan with no actions (a damaged one) listed before a set's scheduled plan: the set still
	 * counts as scheduled.
	 */
	@Test
	public void scheduledSetIsFoundPastAPlanWithNoActions() throws Exception
	{
		model.makeNewSet();
		OperationSetDetailModel detailModel = model.getDetailModel();
		detailModel.getBackupSetSourceModel().addDirectoryOrFile(this, newFolder("weekly-documents"));
		detailModel.getSourceDestinationModel().getBackupVDModel().setSelected(newFolder("weekly-destination"));
		detailModel.setName(this, "Weekly");
		RepeatingDate everyMonday = new RepeatingDate();
		everyMonday.setDayOfWeek(2, true);
		everyMonday.setHour(4, true);
		everyMonday.setMinute(0, true);
		// A weekly schedule gives the set a scheduled plan of its own in the storage.
		detailModel.getScheduleModel().addEvent(this, new ScheduleEvent(everyMonday));
		model.saveSet();
		int setNum = model.getSelectedSetNum();

		final ExecutionPlanStorage planStorage = ObjectStorage.getExecutionPlanStorage();
		// A real plan with no actions in the same storage; the finally block deletes it so later
		// tests never list it.
		final ScheduledExecutionPlan emptyPlan = planStorage.createScheduledExecutionPlan();
		try
		{
			// The same storage, listing the plan with no actions first.
			ExecutionPlanStorage emptyPlanFirst = (ExecutionPlanStorage)Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class[]{ExecutionPlanStorage.class}, new InvocationHandler()
			{
				// Forwards every call to the real storage and unwraps reflection's wrapper, so the
				// model sees the storage's own exception.
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
				{
					Object result;
					try
					{
						result = method.invoke(planStorage, args);
					}
					catch (InvocationTargetException e)
					{
						throw e.getCause();
					}
					// Only the plan listing is reordered; every other result passes through
					// unchanged.
					if (!method.getName().equals("getExecutionPlansForUser"))
						return result;
					List<ExecutionPlanDisplayInfo> plans = new ArrayList<ExecutionPlanDisplayInfo>();
					for (ExecutionPlanDisplayInfo curPlan:(ExecutionPlanDisplayInfo[])result)
					{
						// The empty plan is moved to the front, and the rest keep their order.
						if (curPlan.getID().equals(emptyPlan.getOID()))
							plans.add(0, curPlan);
						else
							plans.add(curPlan);
					}
					return plans.toArray(new ExecutionPlanDisplayInfo[plans.size()]);
				}
			});
			// The model now meets the empty plan before the set's plan and must still report the
			// set as scheduled.
			model.setExecutionPlanStorage(emptyPlanFirst);
			assertTrue(model.isSetScheduled(setNum));
		}
		finally
		{
			planStorage.deleteExecutionPlan((ExecutionPlanID)emptyPlan.getOID());
		}
	}
}
