package com.qualatia.indelible.client;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

/**
 * One version of a backup: when it was made, and what the version holds of the item it was asked
 * for.  Versions sort by date, oldest first.
 */
public class VersionInfo implements Serializable, Comparable<VersionInfo>
{
	private static final long serialVersionUID = 1L;

	public enum VersionStatus
	{
		kCreatedInVersion,
		kPresentInVersion,
		kNotPresentInVersion
	}

	private Date versionDate;
	private VersionStatus versionStatus;

	public VersionInfo(Date versionDate, VersionStatus versionStatus)
	{
		this.versionDate = versionDate;
		this.versionStatus = versionStatus;
	}

	public Date getVersionDate()
	{
		return versionDate;
	}

	public VersionStatus getVersionStatus()
	{
		return versionStatus;
	}

	@Override
	public int compareTo(VersionInfo compareInfo)
	{
		return versionDate.compareTo(compareInfo.versionDate);
	}

	/**
	 * The date, and for a version without the item, a note saying so.
	 */
	@Override
	public String toString()
	{
		String dateString = DateFormat.getDateTimeInstance().format(versionDate);
		if (versionStatus == VersionStatus.kNotPresentInVersion)
			return dateString + " " + Internationalization.__("(not present)");
		if (versionStatus == VersionStatus.kCreatedInVersion)
			return dateString + " " + Internationalization.__("(created)");
		return dateString;
	}
}
