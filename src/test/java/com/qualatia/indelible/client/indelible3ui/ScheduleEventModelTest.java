/*
 * Checks the schedule event editor's model and the list of scheduled events. A days-of-week event
 * and a source-mount event built in the panel must come back the same when opened for editing. The
 * list must skip a plan that vanished between listing and reading. Preferences are installed once
 * per class under a base folder removed afterwards. The last test feeds ScheduleEventInfoListModel
 * a proxy plan storage whose first plan read fails with a missing-file error.
 */
package com.qualatia.indelible.client.indelible3ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.ExecutionPlanDisplayInfo;
import com.qualatia.indelible.client.ScheduledExecutionPlan;
import com.qualatia.indelible.client.VolumeMountedEvent;
import com.qualatia.indelible.client.indelible3ui.ScheduleEventViewIF.DisplayedEventType;
import com.qualatia.indelible.client.indelible3ui.SelectedEventsViewIF.EventType;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A schedule event edited in the event panel, and shown again for editing; the schedule list read
 * from the plans.
 */
public class ScheduleEventModelTest
{
	private static File baseDir;

	@BeforeClass
	public static void setUpPreferences() throws Exception
	{
		baseDir = HeadlessMVCFactory.installWithPreferences("scheduleEventModel");
	}

	@AfterClass
	public static void removeBaseDir()
	{
		HeadlessMVCFactory.deleteTree(baseDir);
	}

	@Test
	public void daysOfWeekEventShowsAgainAsSet()
	{
		ScheduleEventModel editModel = new ScheduleEventModel();
		editModel.setDisplayedEventType(DisplayedEventType.kDaysOfWeek);
		editModel.getDayOfWeekSelectorModel().setDaySelected(1, true);	// Monday
		editModel.getDayOfWeekSelectorModel().setDaySelected(5, true);	// Friday
		editModel.getDayOfWeekSelectorModel().getTimeModel().setHour(22);
		editModel.getDayOfWeekSelectorModel().getTimeModel().setMinute(30);
		// getScheduleEvent builds the event from the selected days and the time model.
		ScheduleEvent event = editModel.getScheduleEvent();
		assertEquals(ScheduleEvent.ScheduleEventType.kDaysOfWeek, event.getEventType());

		// The next run from a Sunday noon is Monday 22:30.
		GregorianCalendar sundayNoon = new GregorianCalendar(2024, Calendar.JUNE, 2, 12, 0);
		GregorianCalendar nextRun = new GregorianCalendar();
		// The next time is computed from the Sunday noon start, so the first selected day after
		// it, Monday, wins over Friday.
		nextRun.setTime(event.getNextEventTime(sundayNoon.getTime()));
		assertEquals(Calendar.MONDAY, nextRun.get(Calendar.DAY_OF_WEEK));
		assertEquals(22, nextRun.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, nextRun.get(Calendar.MINUTE));

		ScheduleEventModel reopened = new ScheduleEventModel();
		// setScheduleEvent sets the displayed type and fills the day and time selectors back from
		// the event.
		reopened.setScheduleEvent(event);
		assertEquals(DisplayedEventType.kDaysOfWeek, reopened.getDisplayedEventType());
		DayOfWeekSelectorModel dayModel = reopened.getDayOfWeekSelectorModel();
		assertTrue(dayModel.isDaySelected(1));
		assertTrue(dayModel.isDaySelected(5));
		// Day 0 was never chosen and stays clear.
		assertFalse(dayModel.isDaySelected(0));
		assertEquals(22, dayModel.getTimeModel().getHour());
		assertEquals(30, dayModel.getTimeModel().getMinute());
	}

	@Test
	public void sourceMountEventShowsAgainAsSourceMount()
	{
		ScheduleEventModel editModel = new ScheduleEventModel();
		editModel.setDisplayedEventType(DisplayedEventType.kSelectedEvents);
		// The selected-events model is given the source mount type; the built event's initiator
		// must then report a source volume.
		editModel.getSelectedEventsModel().setEventType(this, EventType.kSourceVolumeMountedEvent);
		ScheduleEvent event = editModel.getScheduleEvent();
		assertTrue(((VolumeMountedEvent)event.getInitiatorEvent()).isSourceVolume());
		ScheduleEventModel reopened = new ScheduleEventModel();
		reopened.setScheduleEvent(event);
		assertEquals(EventType.kSourceVolumeMountedEvent, reopened.getSelectedEventsModel().getEventType());
	}

	/**
	 * An immediate plan that ends between the listing of the plans and its reading is passed over,
	 * and the scheduled plans are still shown.
	 */
	@Test
	public void aPlanGoneSinceItWasListedIsPassedOver() throws Exception
	{
		ScheduledExecutionPlan scheduledPlan = new ScheduledExecutionPlan();
		// One hour ahead, so the plan has a future execution to show.
		scheduledPlan.addExecutionAtDate(new Date(System.currentTimeMillis() + 3600000));
		// Counts reads of plan objects: the first read fails, and later ones return the scheduled
		// plan.
		AtomicInteger plansRead = new AtomicInteger();
		ExecutionPlanStorage eps = (ExecutionPlanStorage)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ExecutionPlanStorage.class},
				(proxy, method, args) -> {
					switch (method.getName())
					{
					case "getLastChangedTime":
						return Long.valueOf(-1);	// unchanged: the model's own thread reads nothing
					case "getExecutionPlansForUser":
						// Two plans are listed, so the storage is read twice; the failed first
						// read plays the ended plan.
						return new ExecutionPlanDisplayInfo[]{new ExecutionPlanDisplayInfo(null, "ended"), new ExecutionPlanDisplayInfo(null, "scheduled")};
					default:
						if (plansRead.getAndIncrement() == 0)
							throw new FileNotFoundException("No object file");
						return scheduledPlan;
					}
				});
		ScheduleEventInfoListModel listModel = new ScheduleEventInfoListModel();
		listModel.setExecutionPlanStorage(eps);
		// Refreshed on the test's own thread, so the result is there to check at once.
		listModel.refresh();
		// Only the scheduled plan gives an event; the failed read is skipped without aborting the
		// refresh.
		assertEquals(1, listModel.getEventInfos().length);
	}
}
