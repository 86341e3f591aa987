/*
 * Saves incremental backup records as XML and rebuilds them from it. appendToElement writes an
 * optional volume block, an optional directory block, then the level and the last backup time in
 * milliseconds. readFromElement reads those same element names back and resolves the volume by
 * name against the volumes the system currently reports, or the directory by its path. The element
 * names in the two methods must stay in step, because each reads what the other writes.
 */
package com.qualatia.indelible.client.windows;

import com.qualatia.indelible.client.IncrementalBackupInfo;
import com.qualatia.indelible.client.IncrementalBackupInfoManager;
import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.XMLUtils;
import com.qualatia.util.macos.macosx.MacOSXClientFile;
import com.qualatia.util.macos.macosx.MacOSXHFSVolume;
import com.qualatia.util.macos.macosx.MacOSXVolume;
import com.qualatia.util.windows.WindowsVolume;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class Windows2000IncrementalBackupInfoManager extends IncrementalBackupInfoManager
{

	public Windows2000IncrementalBackupInfoManager(Properties initProperties)
			throws FileNotFoundException, SAXException, IOException {
		super(initProperties);
	}

	@Override
	protected void appendToElement(Document parentDoc, Element appendTo,
			IncrementalBackupInfo info) 
	{
		Volume myVolume = info.getVolume();
		ClientFile myDirectory = info.getDirectory();
		if (myVolume != null)
		{
			Element volumeElem = parentDoc.createElement("volume");
			appendTo.appendChild(volumeElem);
			XMLUtils.appendSingleValElement(parentDoc, volumeElem, "volumeName", myVolume.getVolumeName());
			XMLUtils.appendSingleValElement(parentDoc, volumeElem, "deviceName", myVolume.getDeviceName());
			// Only HFS volumes get a volumeFSID child, and readFromElement matches volumes on
			// volumeName alone.
			if (myVolume instanceof MacOSXHFSVolume)
			{
				XMLUtils.appendSingleValElement(parentDoc, volumeElem, "volumeFSID", Long.toString(((MacOSXHFSVolume)myVolume).getFSID()));
			}
		}
		if (myDirectory != null)
		{
			Element directoryElem = parentDoc.createElement("directory");
			appendTo.appendChild(directoryElem);
			XMLUtils.appendSingleValElement(parentDoc, directoryElem, "directoryPath", myDirectory.getAbsolutePath());
			
		}
		XMLUtils.appendSingleValElement(parentDoc, appendTo, "level", Integer.toString(info.getLevel()));
		// Date.getTime gives milliseconds since the epoch, so a backup at 1000 ms after the epoch
		// is stored as "1000"; getLastBackupTime must not be null here.
		XMLUtils.appendSingleValElement(parentDoc, appendTo, "lastBackupTime", Long.toString(info.getLastBackupTime().getTime()));		
	}

	@Override
	protected IncrementalBackupInfo readFromElement(Element element) 
	{
		Element volumeElement = XMLUtils.getElementByName(element, "volume");
		Element directoryElement = XMLUtils.getElementByName(element, "directory");
		String levelString = XMLUtils.getNodeValue(element, "level");
		String lastBackupString = XMLUtils.getNodeValue(element, "lastBackupTime");

		// If level or lastBackupTime is missing or not numeric, these parses throw
		// NumberFormatException before any lookup runs.
		int level = Integer.parseInt(levelString);
		long lastBackupTime = Long.parseLong(lastBackupString);
		Date lastBackupDate = new Date(lastBackupTime);
		IncrementalBackupInfo returnInfo = null;
		if (volumeElement != null)
		{
			String volumeName = XMLUtils.getNodeValue(volumeElement, "volumeName");
			Volume [] volumes = SystemInfo.getSystemInfo().getVolumeManager().getVolumes();
			
			// The loop does not stop at the first match, so if several volumes share the name the
			// last one wins; every volume the manager returns must be a WindowsVolume, or the cast
			// throws ClassCastException.
			for (int curVolumeNum = 0; curVolumeNum < volumes.length; curVolumeNum++)
			{
				WindowsVolume curVolume = (WindowsVolume)volumes[curVolumeNum];
				if (curVolume.getVolumeName() != null && curVolume.getVolumeName().equals(volumeName))
				{
					returnInfo = new IncrementalBackupInfo(curVolume, level, lastBackupDate);
				}
			}
		}
		// When a directory resolves, it replaces any volume match found above; an IOException is
		// only logged, which leaves the volume result or null.
		if (directoryElement != null)
		{
			String pathName = XMLUtils.getNodeValue(directoryElement, "directoryPath");
			ClientFile curDirectory = null;
			try {
				curDirectory = SystemInfo.getSystemInfo().getClientFileForPath(pathName);
				if (curDirectory != null)
				{
					returnInfo = new IncrementalBackupInfo(curDirectory, level, lastBackupDate);
				}
			} catch (IOException e) {
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception IOException looking up directory "+pathName, e);
				
			}
		}
		// Null when neither the volume name nor the directory path matched anything on this
		// system.
		return returnInfo;
	}
}
