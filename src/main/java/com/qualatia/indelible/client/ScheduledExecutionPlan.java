/*
 * Holds the fixed and repeating dates and the initiator events that start a plan, and works out
 * which date is due next. Callers add or remove entries, ask getNextExecutionTime for the earliest
 * date after a given moment, and report a finished run through dateCompleted, which moves a
 * repeating entry to its next slot. Most methods that touch the date map are synchronized on the
 * instance.
 */
package com.qualatia.indelible.client;

import com.qualatia.util.DateComparator;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.TreeMap;
import java.util.Vector;

/**
 * ScheduledExecutionPlan extends ExecutionPlan and is an ExecutionPlan that may be executed at certain dates or when
 * certain events occur.  Dates are kept in a map keyed by their time in milliseconds.
 */
public class ScheduledExecutionPlan extends ExecutionPlan implements Serializable 
{

	static final long serialVersionUID = 7651878219842901679L;
	
	TreeMap atList;	// List of date objects
	Vector eventList;	// List of initiator events
	
	boolean wakeFromSleepOrPowerOff;
	
	public ScheduledExecutionPlan()
	{
		wakeFromSleepOrPowerOff = true;	// Default to feature turned on
	    atList = new TreeMap();
	    eventList = new Vector();

	}
	
	/**
	 * Returns null when no dates are stored or when none falls strictly after checkTime. Each
	 * RepeatingDate is replaced by a new Date of its next time relative to checkTime, the array is
	 * sorted, and the first later entry is returned; for example, fixed entries at 1000 and 5000
	 * ms checked at 2000 give 5000.
	 */
	public synchronized Date getNextExecutionTime(Date checkTime)
	{
		if (atList.size() == 0)
			return null;
		Date [] scheduleDates;
		scheduleDates = new Date[atList.size()];
		
		Collection values = atList.values();
		scheduleDates = (Date[]) values.toArray(scheduleDates);
		Date [] returnDates = new Date[scheduleDates.length];
		for (int curDateNum = 0; curDateNum < scheduleDates.length; curDateNum++)
		{
			if (scheduleDates[curDateNum] instanceof RepeatingDate)
			{
				RepeatingDate curRepeatDate = (RepeatingDate)scheduleDates[curDateNum];
				returnDates[curDateNum] = new Date(curRepeatDate.getNextTime(checkTime.getTime(), true));
			}
			else
				returnDates[curDateNum] = scheduleDates[curDateNum];
		}
		Arrays.sort(returnDates, new DateComparator());
		for (int curDateNum = 0; curDateNum < returnDates.length; curDateNum++)
		{
		    Date returnDate = returnDates[curDateNum];
			if (returnDate.getTime() > checkTime.getTime())
				return returnDate;
		}
		return null;
	}
	
	public synchronized Date[] getExecutionAtDates()
	{
		Date []returnDates = new Date[atList.size()];
		Collection values = atList.values();
		// TreeMap iteration yields the dates in ascending millisecond order.
		returnDates = (Date[]) values.toArray(returnDates);
		return returnDates;
	}
	
	public int getNumDates()
	{
		return atList.size();
	}

	public int getNumEvents()
	{
		return eventList.size();
	}
	/**
	 * @return Returns the wakeFromSleepOrPowerOff.
	 */
	public boolean isWakeFromSleepOrPowerOff() {
		return wakeFromSleepOrPowerOff;
	}
	/**
	 * @param wakeFromSleepOrPowerOff The wakeFromSleepOrPowerOff to set.
	 */
	public void setWakeFromSleepOrPowerOff(boolean wakeFromSleepOrPowerOff) {
		this.wakeFromSleepOrPowerOff = wakeFromSleepOrPowerOff;
	}
	public synchronized void addExecutionAtDate(Date executeAt)
	{
		// A second date with the same millisecond time replaces the first.
		atList.put(new Long(executeAt.getTime()), executeAt);
	}
	
	public synchronized void clearDatesAndEvents()
	{
		atList.clear();
		eventList.clear();
	}
	
	public synchronized void removeExecutionAtDate(Date removeDate)
	{
		// Matches by time alone, so any Date with the same milliseconds removes the entry; an
		// unknown time is ignored.
		atList.remove(new Long(removeDate.getTime()));
	}
	
	public synchronized void addInitiatorEvent(InitiatorEvent newEvent)
	{
		eventList.add(newEvent);
	}
	
	public synchronized void removeInitiatorEvent(InitiatorEvent removeEvent)
	{
		// Vector.remove uses equals and drops only the first match.
		eventList.remove(removeEvent);
	}
	
	/**
	 * A time with no entry removes nothing and adds nothing, because null is not a RepeatingDate.
	 * A repeating entry stored at 1000 ms is taken out and put back under the key that its
	 * no-argument getNextTime returns; a fixed date is just dropped.
	 */
	public synchronized void dateCompleted(Date completedDate)
	{
		Long key = new Long(completedDate.getTime());
		Object dateObj = atList.get(key);
		atList.remove(key);
		if (dateObj instanceof RepeatingDate)
		{
			RepeatingDate date = (RepeatingDate)dateObj;
			key = new Long(date.getNextTime());
			atList.put(key, date);
		}
	}
	
	public InitiatorEvent[] getInitiatingEvents()
	{
		InitiatorEvent []returnEvents = new InitiatorEvent[eventList.size()];
		returnEvents = (InitiatorEvent[]) eventList.toArray(returnEvents);
		return returnEvents;
	}
	
	public void onSuccess()
	{
		
	}
	
	public void onError()
	{
		
	}
        
    
}
