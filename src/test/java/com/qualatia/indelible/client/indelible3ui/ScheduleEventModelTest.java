package com.qualatia.indelible.client.indelible3ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.VolumeMountedEvent;
import com.qualatia.indelible.client.indelible3ui.ScheduleEventViewIF.DisplayedEventType;
import com.qualatia.indelible.client.indelible3ui.SelectedEventsViewIF.EventType;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A schedule event edited in the event panel, and shown again for editing.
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
		ScheduleEvent event = editModel.getScheduleEvent();
		assertEquals(ScheduleEvent.ScheduleEventType.kDaysOfWeek, event.getEventType());

		// The next run from a Sunday noon is Monday 22:30.
		GregorianCalendar sundayNoon = new GregorianCalendar(2024, Calendar.JUNE, 2, 12, 0);
		GregorianCalendar nextRun = new GregorianCalendar();
		nextRun.setTime(event.getNextEventTime(sundayNoon.getTime()));
		assertEquals(Calendar.MONDAY, nextRun.get(Calendar.DAY_OF_WEEK));
		assertEquals(22, nextRun.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, nextRun.get(Calendar.MINUTE));

		ScheduleEventModel reopened = new ScheduleEventModel();
		reopened.setScheduleEvent(event);
		assertEquals(DisplayedEventType.kDaysOfWeek, reopened.getDisplayedEventType());
		DayOfWeekSelectorModel dayModel = reopened.getDayOfWeekSelectorModel();
		assertTrue(dayModel.isDaySelected(1));
		assertTrue(dayModel.isDaySelected(5));
		assertFalse(dayModel.isDaySelected(0));
		assertEquals(22, dayModel.getTimeModel().getHour());
		assertEquals(30, dayModel.getTimeModel().getMinute());
	}

	@Test
	public void sourceMountEventShowsAgainAsSourceMount()
	{
		ScheduleEventModel editModel = new ScheduleEventModel();
		editModel.setDisplayedEventType(DisplayedEventType.kSelectedEvents);
		editModel.getSelectedEventsModel().setEventType(this, EventType.kSourceVolumeMountedEvent);
		ScheduleEvent event = editModel.getScheduleEvent();
		assertTrue(((VolumeMountedEvent)event.getInitiatorEvent()).isSourceVolume());
		ScheduleEventModel reopened = new ScheduleEventModel();
		reopened.setScheduleEvent(event);
		assertEquals(EventType.kSourceVolumeMountedEvent, reopened.getSelectedEventsModel().getEventType());
	}
}
