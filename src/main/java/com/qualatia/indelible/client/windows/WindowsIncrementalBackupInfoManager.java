/*
 * Saves and restores incremental backup records as XML on Windows, where each record is tied to a
 * Windows volume or a directory. appendToElement writes a record's target, level and last backup
 * time under a given element. readFromElement turns such an element back into a record by matching
 * it against the volumes and paths present on this machine. A record whose target can no longer be
 * found reads back as null.
 */
package com.qualatia.indelible.client.windows;

import com.qualatia.indelible.client.IncrementalBackupInfo;
import com.qualatia.indelible.client.IncrementalBackupInfoManager;
import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.XMLUtils;
import com.qualatia.util.windows.WindowsVolume;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class WindowsIncrementalBackupInfoManager extends IncrementalBackupInfoManager
{
	
	public WindowsIncrementalBackupInfoManager(Properties initProperties) throws FileNotFoundException, SAXException, IOException
	{
		super(initProperties);
	}

	@Override
	protected void appendToElement(Document parentDoc, Element appendTo, IncrementalBackupInfo info)
	{
		// The cast assumes every volume here is a WindowsVolume; any other type throws
		// ClassCastException.
		WindowsVolume myVolume = (WindowsVolume) info.getVolume();
		ClientFile myDirectory = info.getDirectory();
		if (myVolume != null)
		{
			Element volumeElem = parentDoc.createElement("volume");
			appendTo.appendChild(volumeElem);
			XMLUtils.appendSingleValElement(parentDoc, volumeElem, "volumeName", myVolume.getVolumeName());
			XMLUtils.appendSingleValElement(parentDoc, volumeElem, "deviceName", myVolume.getDeviceName());
		}
		if (myDirectory != null)
		{
			Element directoryElem = parentDoc.createElement("directory");
			appendTo.appendChild(directoryElem);
			XMLUtils.appendSingleValElement(parentDoc, directoryElem, "directoryPath", myDirectory.getAbsolutePath());
		}
		// Level and time are always written, the time as milliseconds since the epoch, so
		// readFromElement can parse both without checks.
		XMLUtils.appendSingleValElement(parentDoc, appendTo, "level", Integer.toString(info.getLevel()));
		XMLUtils.appendSingleValElement(parentDoc, appendTo, "lastBackupTime", Long.toString(info.getLastBackupTime().getTime()));
	}

	@Override
	protected IncrementalBackupInfo readFromElement(Element element)
	{
		Element volumeElement = XMLUtils.getElementByName(element, "volume");
		Element directoryElement = XMLUtils.getElementByName(element, "directory");
		String levelString = XMLUtils.getNodeValue(element, "level");
		String lastBackupString = XMLUtils.getNodeValue(element, "lastBackupTime");
		// A missing or non-numeric level or time makes parseInt or parseLong throw
		// NumberFormatException.
		int level = Integer.parseInt(levelString);
		long lastBackupTime = Long.parseLong(lastBackupString);
		Date lastBackupDate = new Date(lastBackupTime);
		IncrementalBackupInfo returnInfo = null;
		if (volumeElement != null)
		{
			String volumeName = XMLUtils.getNodeValue(volumeElement, "volumeName");
			// Find a volume with a matching name
			Volume[] volumes = SystemInfo.getSystemInfo().getVolumeManager().getVolumes();
			// Only volumeName is compared, and deviceName is ignored on read. If several volumes
			// share the name, the last match wins.
			for (int curVolumeNum = 0; curVolumeNum < volumes.length; curVolumeNum++)
			{
				WindowsVolume curVolume = (WindowsVolume) volumes[curVolumeNum];
				if (curVolume.getVolumeName() != null && curVolume.getVolumeName().equals(volumeName))
					returnInfo = new IncrementalBackupInfo(curVolume, level, lastBackupDate);
			}
		}
		// When both elements are present and the directory resolves, the directory record replaces
		// any volume record.
		if (directoryElement != null)
		{
			String pathName = XMLUtils.getNodeValue(directoryElement, "directoryPath");
			ClientFile curDirectory = null;
			try
			{
				curDirectory = SystemInfo.getSystemInfo().getClientFileForPath(pathName);
				if (curDirectory != null)
					returnInfo = new IncrementalBackupInfo(curDirectory, level, lastBackupDate);
			} catch (IOException e)
			{
				// A failed directory lookup is only logged, and the volume result, or null, is
				// returned instead.
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception IOException looking up directory "+pathName, e);
			}
		}
		return returnInfo;
	}





}
