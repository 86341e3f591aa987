/*
 * Turns day, month or year picks into a new date on a DaySelectorModel: each synchronized pick
 * loads the model's date into one shared calendar, changes that field and stores the result, so
 * setModel must come first.
 */
package com.qualatia.indelible.client.databackup;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DaySelectorController
{
    DaySelectorModel model;
    GregorianCalendar workCalendar = new GregorianCalendar();
    
    public synchronized void daySelected(int day)
    {
        workCalendar.setTime(model.getDate());
        // The calendar is lenient, so a day past the month's end rolls over: day 31 on an April
        // date gives May 1.
        workCalendar.set(Calendar.DATE, day);
        model.setDate(workCalendar.getTime());
    }
    
    public synchronized void monthSelected(int month)
    {
        workCalendar.setTime(model.getDate());
        workCalendar.set(Calendar.MONTH, month);
        model.setDate(workCalendar.getTime());
    }
    
    public synchronized void yearSelected(int year)
    {
        workCalendar.setTime(model.getDate());
        workCalendar.set(Calendar.YEAR, year);
        model.setDate(workCalendar.getTime());
    }
    
    public void setModel(DaySelectorModel newModel)
    {
        model = newModel;
    }
}
