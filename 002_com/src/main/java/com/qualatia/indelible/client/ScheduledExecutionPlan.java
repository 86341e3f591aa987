/*
 * Holds the schedule for an execution plan: dates and repeating dates keyed by their millisecond
 * time, plus a list of initiator events. Callers add or remove dates and events, and ask
 * getNextExecutionTime for the earliest run after a given instant. Once a run finishes, calling
 * dateCompleted re-keys a repeating date to its next occurrence. The methods that change the plan
 * or read its dates synchronize on the plan, so they share one lock.
 */
package com.qualatia.indelible.client;

import com.qualatia.util.DateComparator;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.TreeMap;
import java.util.Vector;

public class ScheduledExecutionPlan extends ExecutionPlan implements Serializable 
{
	static final long serialVersionUID = 7651878219842901679L;
	
	/**
	 * Maps a Long millisecond key to the Date or RepeatingDate added at that time; adding a second
	 * date with the same millisecond replaces the first, and values come back in ascending key
	 * order.
	 */
	TreeMap atList;             // List of DATES and REPEATINGDATES	
	Vector eventList;

	public ScheduledExecutionPlan()
	{
		atList = new TreeMap();	
		eventList = new Vector();
	}
	
	public synchronized Date getNextExecutionTime(Date checkTime)
	{
	   if (atList.size() == 0)
	      return null;
	   
	   Date[] scheduleDates = new Date[atList.size()];
	   Collection values = atList.values();
	   scheduleDates = (Date[]) values.toArray(scheduleDates);
	   // Normalize all of the dates into actual calendar times
	   Date[] returnDates = new Date[scheduleDates.length];
	   // Repeating dates are resolved to their next occurrence relative to checkTime, and plain
	   // dates are used as stored. Example: with checkTime 10:00, a plain 09:00 and a repeating
	   // date resolving to 11:00, the sorted array is 09:00, 11:00 and 11:00 is returned; null
	   // comes back when nothing lies after checkTime.
	   for (int curDateNum = 0; curDateNum < scheduleDates.length; curDateNum++)
	   {
	      if (scheduleDates[curDateNum] instanceof RepeatingDate)
	      {
	         RepeatingDate curRepeatDate = (RepeatingDate) scheduleDates[curDateNum];
	         returnDates[curDateNum] = new Date(curRepeatDate.getNextTime(checkTime.getTime(), true));
	      }
	      else
	         returnDates[curDateNum] = scheduleDates[curDateNum];
	   }
	   
	   // Now that we've got the list of dates to check, sort
	   Arrays.sort(returnDates, new DateComparator());
	   
	   // Return the earliest date strictly after the check time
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
		Date [] returnDates = new Date[atList.size()];
		Collection values = atList.values();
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
	
	public synchronized void addExecutionAtDate(Date executeAt)
	{
		atList.put(new Long(executeAt.getTime()), executeAt);
	}

	public synchronized void removeExecutionAtDate(Date removeDate) 
	{
		atList.remove(new Long(removeDate.getTime()));
	}
	
	public synchronized void addInitiatorEvent(InitiatorEvent newEvent)
	{
		eventList.add(newEvent);
	}

	public synchronized void removeInitiatorEvent(InitiatorEvent removeEvent)
	{
		// Vector removal takes the first element equal to removeEvent; since SystemStartupEvent
		// instances all compare equal, passing any one of them removes the first startup event
		// listed.
		eventList.remove(removeEvent);
	}
	
	public synchronized void dateCompleted(Date completedDate)
	{
		// The key must equal the millisecond value the date was added under, or nothing is found
		// or removed; a repeating date is put back under its next time, so later lookups see the
		// following occurrence.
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
		InitiatorEvent[] returnEvents = new InitiatorEvent[eventList.size()];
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
