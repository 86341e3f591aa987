package com.qualatia.util.rules;

import com.qualatia.util.ClientFile;
import com.qualatia.util.FileLike;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * Base of the rules on a file's modification date (dateType 0) or creation date (dateType 1).
 * Directories never match, nor do files whose date can't be read.
 */
public abstract class DateRule implements Rule
{
	private static final long serialVersionUID = 1L;
	protected static final int kCreationDate = 1;
	protected int dateType;

	public DateRule(int dateType)
	{
		this.dateType = dateType;
	}

	public void init()
	{
	}

	public int matchesRule(FileLike checkFile)
	{
		if (checkFile.isDirectory())
			return RuleMatch.kNoMatch;
		Date fileDate;
		if (dateType == kCreationDate)
		{
			if (!(checkFile instanceof ClientFile))
				return RuleMatch.kNoMatch;
			try
			{
				fileDate = ((ClientFile)checkFile).getMetaData().getCreateTime();
			}
			catch (IOException e)
			{
				return RuleMatch.kNoMatch;
			}
		}
		else
		{
			fileDate = new Date(checkFile.lastModified());
		}
		if (fileDate != null && matchesDate(fileDate))
			return RuleMatch.kMatch;
		return RuleMatch.kNoMatch;
	}

	protected abstract boolean matchesDate(Date fileDate);

	/**
	 * Midnight at the start of the day that holds the given date.
	 */
	protected static Date startOfDay(Date date, int daysLater)
	{
		Calendar dayCalendar = Calendar.getInstance();
		dayCalendar.setTime(date);
		dayCalendar.set(Calendar.HOUR_OF_DAY, 0);
		dayCalendar.set(Calendar.MINUTE, 0);
		dayCalendar.set(Calendar.SECOND, 0);
		dayCalendar.set(Calendar.MILLISECOND, 0);
		dayCalendar.add(Calendar.DAY_OF_MONTH, daysLater);
		return dayCalendar.getTime();
	}

	protected String getDateName()
	{
		return dateType == kCreationDate ? "Date created" : "Date modified";
	}
}
