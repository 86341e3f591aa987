/*
 * Holds the selected date, starting at the moment of construction, and reports each replacement
 * through firePropertyChange under the name "day", with old and new values.
 */
package com.qualatia.indelible.client.databackup;

import java.util.Date;

public class DaySelectorModel extends DataBackupChangeModel
{
    Date date;
    
    public DaySelectorModel()
    {
        super();
        date = new Date();
    }
    public void setDate(Date newDate)
    {
        Date oldDate = date;
        date = newDate;
        firePropertyChange("day", oldDate, date);
    }
    
    public Date getDate()
    {
        return date;
    }
}
