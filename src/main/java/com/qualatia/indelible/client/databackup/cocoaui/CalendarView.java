/*
 * Fills a grid of text cells with day numbers for the month containing dispDate, Sunday first, in
 * six rows of seven placed after the grid's first seven cells. awakeFromNib sets the date and
 * calendar, then update writes this month, next month's leading days, then the previous month's
 * trailing days.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSTextFieldCell;
import com.apple.cocoa.foundation.NSArray;

import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarView
{
	public NSMatrix dayMatrix;
	
	Date dispDate;
	GregorianCalendar calendar;
	  
	public void awakeFromNib()
	{
	
		dispDate = new Date();
		calendar = new GregorianCalendar();
	    update();

	}
	public void update()
	{
		int startDOY;
		int numDays;
		int dayNum;
		int curDayCell;
		
		
		calendar.setTime(dispDate);
		calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
		calendar.set(GregorianCalendar.MINUTE, 0);
		calendar.set(GregorianCalendar.SECOND, 0);
		calendar.set(GregorianCalendar.MILLISECOND, 0);
		calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
		
		// This is the offset from Sunday, so a month starting on Wednesday gives 3.
		startDOY = calendar.get(GregorianCalendar.DAY_OF_WEEK) - 1;
		
		numDays = calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
		
		NSArray calendarCells = dayMatrix.cells();
		NSTextFieldCell [] dayLabels = new NSTextFieldCell[calendarCells.count()];
		calendarCells.getObjects(dayLabels);
		dayNum = 0;
		curDayCell = startDOY;
		
		while(dayNum < numDays)
		{
			// The +7 skips the grid's first seven cells, so dayMatrix needs at least 49 cells.
			dayLabels[curDayCell + 7].setStringValue(Integer.toString(dayNum+1));
			dayNum++;
			curDayCell++;
		}
		
		dayNum = 0;
		curDayCell = startDOY+numDays;
		while(curDayCell < 42)
		{
			dayLabels[curDayCell+7].setStringValue(Integer.toString(dayNum+1));
			dayNum++;
			curDayCell++;
		}
		
  		// The day is already set to 1, so stepping back a month cannot spill into another month.
  		calendar.add(GregorianCalendar.MONTH, -1);
  		// With startDOY 3 and a 30-day previous month, this writes 28, 29 and 30 into the first
  		// three day cells.
  		dayNum = calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH) - startDOY;
  		curDayCell = 0;
  		while(dayNum < calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH))
  		{
  			dayLabels[curDayCell+7].setStringValue(Integer.toString(dayNum+1));

			dayNum++;
			curDayCell ++;
  		}
  
   }


}
