/*
 * Drives the time and day selector controllers and the script list model without a display, using
 * stub views that keep only what the assertions read. TimeView gives the controller the hour
 * string, minute string and AM flag that a test sets directly. It also records the hour index and
 * AM choice the controller pushes back when the model changes. A preferences base directory is
 * installed once before all tests and deleted after them. The tests cover the 12-hour to 24-hour
 * mapping, keeping the day valid on a month change, and where a moved script lands.
 */
package com.qualatia.indelible.client.indelible3ui;

import static org.junit.Assert.assertEquals;

import com.qualatia.util.scripting.Script;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules of the schedule's time and day popups and of the script lists.
 */
public class SelectorControllersTest
{
	/**
	 * The time popups: the hour item, minute item and AM/PM chosen.
	 */
	static class TimeView implements TimeSelectorViewIF
	{
		/**
		 * These start at 12, 00 and AM; tests overwrite the fields before calling the controller,
		 * which reads them through the getters.
		 */
		String hourString = "12", minuteString = "00";
		boolean am = true;
		/**
		 * Holds the last hours-popup index the controller selected, which the assertions read
		 * after the model's hour changes.
		 */
		int hourIndex;

		public void setModel(TimeSelectorModel newModel)
		{
		}

		public void setTitle(String title)
		{
		}

		public String getHourSelectedString()
		{
			return hourString;
		}

		public String getMinuteSelectedString()
		{
			return minuteString;
		}

		public void setHoursPopupItems(String[] hoursStrings)
		{
		}

		public void setMinutesPopupItems(String[] minutesStrings)
		{
		}

		public void setHoursPopupSelectedIndex(int newIndex)
		{
			hourIndex = newIndex;
		}

		public void setMinutesPopupSelectedIndex(int newIndex)
		{
		}

		public void hideAMPMPopup(boolean hide)
		{
		}

		public boolean amSelected()
		{
			return am;
		}

		public void setAMSelected(boolean isAM)
		{
			am = isAM;
		}
	}

	/**
	 * The day popups: nothing to record.
	 */
	static class DayView implements DaySelectorViewIF
	{
		public void setModel(DaySelectorModel model)
		{
		}

		public void setTitle(String title)
		{
		}

		public void selectMonth(int month)
		{
		}

		public void selectDay(int day)
		{
		}

		public void selectYearAtIndex(int yearIndex)
		{
		}

		public void setDaysDisplayed(String[] dayStrings)
		{
		}

		public void setYearsDisplayed(String[] yearStrings)
		{
		}
	}

	private static File baseDir;

	@BeforeClass
	public static void setUpPreferences() throws Exception
	{
		// Static so that removeBaseDir deletes the same tree after every test has run.
		baseDir = HeadlessMVCFactory.installWithPreferences("selectorControllers");
	}

	@AfterClass
	public static void removeBaseDir()
	{
		HeadlessMVCFactory.deleteTree(baseDir);
	}

	@Test
	public void twelveHourTimesBecomeDayHours()
	{
		TimeView view = new TimeView();
		TimeSelectorModel model = new TimeSelectorModel();
		TimeSelectorController controller = new TimeSelectorController(view);
		controller.setModel(model);
		view.hourString = "12";
		view.am = true;
		// The "12" item with AM maps to hour 0, so midnight is 0 rather than 12.
		controller.hourSelected();
		assertEquals(0, model.getHour());
		view.am = false;
		// Only AM/PM changes and the "12" item stays, so 12 PM gives noon, hour 12.
		controller.amPmSelected();
		assertEquals(12, model.getHour());
		view.hourString = "3";
		// PM is still chosen, so item "3" gives 3 + 12 = 15.
		controller.hourSelected();
		assertEquals(15, model.getHour());
		// Shown again: 3 in the afternoon is item "3" with PM.
		model.setHour(15);
		assertEquals(3, view.hourIndex);
		assertEquals(false, view.am);
	}

	@Test
	public void monthChangeKeepsDayInMonth()
	{
		DaySelectorModel model = new DaySelectorModel();
		DaySelectorController controller = new DaySelectorController(new DayView());
		// January 31 is set before the model goes to the controller, so the controller starts from
		// the last day of a 31-day month.
		model.setDate(new GregorianCalendar(2030, Calendar.JANUARY, 31).getTime());
		controller.setModel(model);
		// 2030 is not a leap year, so February has 28 days and day 31 must come down to 28 rather
		// than roll into March.
		controller.monthSelected(Calendar.FEBRUARY);
		GregorianCalendar chosen = new GregorianCalendar();
		chosen.setTime(model.getDate());
		assertEquals(Calendar.FEBRUARY, chosen.get(Calendar.MONTH));
		assertEquals(28, chosen.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void scriptDroppedLandsBeforeTheSlot()
	{
		ScriptListModel model = new ScriptListModel();
		Script first = new Script("first", null), second = new Script("second", null), third = new Script("third", null);
		model.setScripts(this, new Script[]{first, second, third});
		// Moving index 0 to slot 2 inserts before the item that was at slot 2, so first lands
		// between second and third, giving second, first, third.
		model.moveScript(this, 0, 2);
		assertEquals(second, model.getScript(0));
		assertEquals(first, model.getScript(1));
		// From second, first, third, moving index 2 to slot 0 gives third, second, first.
		model.moveScript(this, 2, 0);
		assertEquals(third, model.getScript(0));
		// Slot 3 is one past the end, so third goes last, giving second, first, third.
		model.moveScript(this, 0, 3);
		assertEquals(third, model.getScript(2));
	}
}
