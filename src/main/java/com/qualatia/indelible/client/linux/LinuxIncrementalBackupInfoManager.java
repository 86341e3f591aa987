/*
 * Saves an incremental backup's state as XML and reads it back, resolving it against what is
 * mounted now. appendToElement writes an optional volume (mount point and device name), an
 * optional directory path, the level and the last backup time. readFromElement reads the same
 * element names back, so the two methods must agree on them. Reading resolves the saved volume
 * against the volumes currently mounted and the saved path against the current file system.
 */
package com.qualatia.indelible.client.linux;

import com.qualatia.indelible.client.IncrementalBackupInfo;
import com.qualatia.indelible.client.IncrementalBackupInfoManager;
import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.XMLUtils;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Saves an IncrementalBackupInfo as XML and reads it back, matching the saved volume (by mount
 * point and device) or directory against what is mounted now.
 */
public class LinuxIncrementalBackupInfoManager extends IncrementalBackupInfoManager
{
	public LinuxIncrementalBackupInfoManager(Properties initProperties)
			throws FileNotFoundException, SAXException, IOException
	{
		super(initProperties);
	}

	@Override
	protected void appendToElement(Document parentDoc, Element appendTo, IncrementalBackupInfo info)
	{
		// Volume and directory are each optional and written independently, so an element can hold
		// either one, both or neither.
		Volume myVolume = info.getVolume();
		ClientFile myDirectory = info.getDirectory();
		if (myVolume != null)
		{
			Element volumeElem = parentDoc.createElement("volume");
			appendTo.appendChild(volumeElem);
			// Names and paths go through the encoded writer since they can hold any characters;
			// level and time below are plain numbers.
			XMLUtils.appendSingleValElementEncoded(parentDoc, volumeElem, "volumeName", myVolume.getVolumeName());
			XMLUtils.appendSingleValElementEncoded(parentDoc, volumeElem, "deviceName", myVolume.getDeviceName());
		}
		if (myDirectory != null)
		{
			Element directoryElem = parentDoc.createElement("directory");
			appendTo.appendChild(directoryElem);
			XMLUtils.appendSingleValElementEncoded(parentDoc, directoryElem, "directoryPath", myDirectory.getAbsolutePath());
		}
		XMLUtils.appendSingleValElement(parentDoc, appendTo, "level", Integer.toString(info.getLevel()));
		// The time is stored as milliseconds since the epoch, which readFromElement turns back
		// into a Date.
		XMLUtils.appendSingleValElement(parentDoc, appendTo, "lastBackupTime", Long.toString(info.getLastBackupTime().getTime()));
	}

	@Override
	protected IncrementalBackupInfo readFromElement(Element element)
	{
		Element volumeElement = XMLUtils.getElementByName(element, "volume");
		Element directoryElement = XMLUtils.getElementByName(element, "directory");
		// Level and time are read before either target is resolved, so every result built below
		// shares them.
		int level = Integer.parseInt(XMLUtils.getNodeValue(element, "level"));
		Date lastBackupDate = new Date(Long.parseLong(XMLUtils.getNodeValue(element, "lastBackupTime")));
		
		// Stays null unless a volume or directory below resolves.
		IncrementalBackupInfo returnInfo = null;
		if (volumeElement != null)
		{
			String volumeName = XMLUtils.getNodeValue(volumeElement, "volumeName");
			String deviceName = XMLUtils.getNodeValue(volumeElement, "deviceName");
			// Only volumes mounted at this moment can match; a volume that is not mounted leaves
			// the result null.
			Volume volumes[] = SystemInfo.getSystemInfo().getVolumeManager().getVolumes();
			for (int curVolumeNum = 0; curVolumeNum < volumes.length; curVolumeNum++)
			{
				Volume curVolume = volumes[curVolumeNum];
				// The mount point identifies the volume; when the same device is mounted somewhere
				// else now, the device name finds it.
				if (curVolume.getVolumeName() != null && curVolume.getVolumeName().equals(volumeName))
				{
					returnInfo = new IncrementalBackupInfo(curVolume, level, lastBackupDate);
					// A mount-point match ends the search at once, replacing any device match
					// found earlier in the array.
					break;
				}
				// A device match does not stop the loop, so a later mount-point match still wins;
				// among several device matches the last one is kept.
				if (curVolume.getDeviceName() != null && curVolume.getDeviceName().equals(deviceName))
					returnInfo = new IncrementalBackupInfo(curVolume, level, lastBackupDate);
			}
		}
		// A resolved directory replaces any volume result; if neither resolves, null is returned.
		if (directoryElement != null)
		{
			String pathName = XMLUtils.getNodeValue(directoryElement, "directoryPath");
			try
			{
				ClientFile curDirectory = SystemInfo.getSystemInfo().getClientFileForPath(pathName);
				if (curDirectory != null)
					returnInfo = new IncrementalBackupInfo(curDirectory, level, lastBackupDate);
			} catch (IOException e)
			{
				// The failure is logged and swallowed, so any volume result found above is still
				// returned.
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Could not find backed up directory {0}", new Serializable[]{pathName}), e);
			}
		}
		return returnInfo;
	}
}
