/*
 * Saves and restores Mac OS X incremental backup records as XML elements, filling in the two hooks
 * of IncrementalBackupInfoManager. appendToElement writes the record's volume identity (name,
 * device name, and the file system ID for HFS volumes), its directory path, its level and its last
 * backup time in milliseconds. readFromElement parses these back and maps them onto a volume that
 * is mounted now or a directory that can be resolved now. The two methods must use the same
 * element names, since the values written by one are what the other matches against.
 */
package com.qualatia.indelible.client.macos.macosx;

import com.qualatia.indelible.client.IncrementalBackupInfo;
import com.qualatia.indelible.client.IncrementalBackupInfoManager;
import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.XMLUtils;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.macos.macosx.MacOSXClientFile;
import com.qualatia.util.macos.macosx.MacOSXHFSVolume;
import com.qualatia.util.macos.macosx.MacOSXVolume;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class MacOSXIncrementalBackupInfoManager extends IncrementalBackupInfoManager {
	public MacOSXIncrementalBackupInfoManager(Properties initProperties)
			throws FileNotFoundException, SAXException, IOException {
		super(initProperties);
	}


	@Override
	protected void appendToElement(Document parentDoc,
			Element appendTo, IncrementalBackupInfo info) {
		MacOSXVolume myVolume = (MacOSXVolume)info.getVolume();
		MacOSXClientFile myDirectory = (MacOSXClientFile)info.getDirectory();
		
		if (myVolume != null)
		{
			Element volumeElem = parentDoc.createElement("volume");
			appendTo.appendChild(volumeElem);
			
			XMLUtils.appendSingleValElement(parentDoc, volumeElem, "volumeName", myVolume.getVolumeName());
			XMLUtils.appendSingleValElement(parentDoc, volumeElem, "deviceName", myVolume.getDeviceName());
			// Only HFS volumes get a volumeFSID entry; its presence is what later switches
			// readFromElement to matching by file system ID.
			if (myVolume instanceof MacOSXHFSVolume)
				XMLUtils.appendSingleValElement(parentDoc, volumeElem, "volumeFSID", Long.toString(((MacOSXHFSVolume)myVolume).getFSID()));
		}
		if (myDirectory != null)
		{
			Element directoryElem = parentDoc.createElement("directory");
			appendTo.appendChild(directoryElem);

			XMLUtils.appendSingleValElement(parentDoc, directoryElem, "directoryPath", myDirectory.getAbsolutePath());
		}
		XMLUtils.appendSingleValElement(parentDoc, appendTo, "level", Integer.toString(info.getLevel()));
		// The time is stored as milliseconds since the epoch and read back with new Date(long).
		XMLUtils.appendSingleValElement(parentDoc, appendTo, "lastBackupTime", Long.toString(info.getLastBackupTime().getTime()));
	}

	/**
	 * Rebuilds a record, or returns null when neither the volume nor the directory can be matched.
	 * The level and time are parsed first, so non-numeric text in either makes parseInt or
	 * parseLong throw NumberFormatException before any matching is done.
	 */
	@Override
	protected IncrementalBackupInfo readFromElement(Element element) {
		Element volumeElement = XMLUtils.getElementByName(element, "volume");
		Element directoryElement = XMLUtils.getElementByName(element, "directory");
		String levelString = XMLUtils.getNodeValue(element, "level");
		String lastBackupString = XMLUtils.getNodeValue(element, "lastBackupTime");
		int	level = Integer.parseInt(levelString);
		long lastBackupTime = Long.parseLong(lastBackupString);
		Date lastBackupDate = new Date(lastBackupTime);
		
		IncrementalBackupInfo returnInfo = null;
		if (volumeElement != null)
		{
			String volumeName = XMLUtils.getNodeValue(volumeElement, "volumeName");
			String deviceName = XMLUtils.getNodeValue(volumeElement, "deviceName");
			String volumeFSIDString = XMLUtils.getNodeValue(volumeElement, "volumeFSID");
			long volumeFSID = 0;
			boolean isHFS = false;
			// With an FSID present, matching uses the FSID alone: names are ignored and the first
			// HFS volume with that ID is taken.
			if (volumeFSIDString != null)
			{
				volumeFSID = Long.parseLong(volumeFSIDString);
				isHFS = true;
			}
			
			Volume volumes[] = SystemInfo.getSystemInfo().getVolumeManager().getVolumes();
			boolean deviceMatched = false;
			for (int curVolumeNum = 0; curVolumeNum < volumes.length; curVolumeNum++)
			{
				// This cast requires every mounted volume to be a MacOSXVolume.
				MacOSXVolume curVolume = (MacOSXVolume) volumes[curVolumeNum];
				if (isHFS)
				{
					if (curVolume instanceof MacOSXHFSVolume && ((MacOSXHFSVolume) curVolume).getFSID() == volumeFSID)
					{
						returnInfo = new IncrementalBackupInfo(curVolume, level, lastBackupDate);
						break;
					}
				} else
				{
					// The loop keeps the last volume whose device name matched, else the last whose
					// name matched, and stops early only when one volume matches both.
					if (curVolume.getVolumeName() != null && curVolume.getVolumeName().equals(volumeName)
							&& (!deviceMatched || deviceName.equals(curVolume.getDeviceName())))
					{
						// Example: the saved name is X and the saved device is d2, and the mounted
						// volumes are A (X, d1) followed by B (Y, d2). A sets the result by name,
						// then B matches the device and replaces it, so B is returned.
						returnInfo = new IncrementalBackupInfo(curVolume, level, lastBackupDate);  // Default case
						if (curVolume.getDeviceName() != null && curVolume.getDeviceName().equals(deviceName))
							break;	// We have both the volume name and the device name, this must be it
					}
					if (curVolume.getDeviceName() != null && curVolume.getDeviceName().equals(deviceName))	// A matching device name wins over a matching volume name
					{
						deviceMatched = true;
						returnInfo = new IncrementalBackupInfo(curVolume, level, lastBackupDate);
					}
				}
			}
		}
		// A resolvable directory overrides any volume match. If the lookup returns null or throws
		// IOException, the volume result, possibly null, is kept, and the exception case is
		// logged.
		if (directoryElement != null)
		{
			String pathName = XMLUtils.getNodeValue(directoryElement, "directoryPath");
			ClientFile curDirectory = null;
			try {
				curDirectory = SystemInfo.getSystemInfo().getClientFileForPath(pathName);
				if (curDirectory != null)
					returnInfo = new IncrementalBackupInfo(curDirectory, level, lastBackupDate);
			} catch (IOException e) {
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error(new ErrorLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXIncrementalBackupInfoManager.16", new Serializable[]{pathName}), e);
			}
		}
		return returnInfo;
	}
}
