/*
 * Serializes one Mac OS X incremental backup record into XML children and rebuilds it from them.
 * appendToElement writes an optional volume element (name, device, and FSID only for HFS volumes),
 * an optional directory element with the absolute path, then level and last backup time in epoch
 * milliseconds. readFromElement parses the same element names and resolves them against the
 * volumes the system volume manager reports now, or against a client file for the stored path.
 * When both resolve, the directory result replaces the volume one, because it is assigned later.
 */
package com.qualatia.indelible.client.macos.macosx;

import com.qualatia.indelible.client.IncrementalBackupInfo;
import com.qualatia.indelible.client.IncrementalBackupInfoManager;
import com.qualatia.indelible.client.logging.ErrorLogMessage;
import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.XMLUtils;
import com.qualatia.util.macos.macosx.MacOSXClientFile;
import com.qualatia.util.macos.macosx.MacOSXHFSVolume;
import com.qualatia.util.macos.macosx.MacOSXVolume;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class MacOSXIncrementalBackupInfoManager extends IncrementalBackupInfoManager
{
    public MacOSXIncrementalBackupInfoManager(Properties initProperties) throws
            FileNotFoundException, SAXException, IOException
    {
        super(initProperties);
    }

 
    protected void appendToElement(Document parentDoc, Element appendTo,
            IncrementalBackupInfo info)
    {
        // Both casts throw ClassCastException if the record holds a volume or directory that is
        // not the Mac OS X subclass.
        MacOSXVolume myVolume = (MacOSXVolume)info.getVolume();
        MacOSXClientFile myDirectory = (MacOSXClientFile)info.getDirectory();

        if (myVolume != null)
        {
            Element volumeElem = parentDoc.createElement("volume");
            appendTo.appendChild(volumeElem);
            XMLUtils.appendSingleValElement(parentDoc, volumeElem,
                    "volumeName", myVolume.getVolumeName());
            XMLUtils.appendSingleValElement(parentDoc, volumeElem,
                    "deviceName", myVolume.getDeviceName());
            // volumeFSID is written only for HFS volumes, and on reading its presence alone
            // switches matching to FSID.
            if (myVolume instanceof MacOSXHFSVolume)
                XMLUtils.appendSingleValElement(parentDoc, volumeElem,
                        "volumeFSID", Long.toString(((MacOSXHFSVolume)myVolume).getFSID()));
        }
        if (myDirectory != null)
        {
            Element directoryElem = parentDoc.createElement("directory");
            appendTo.appendChild(directoryElem);
            XMLUtils.appendSingleValElement(parentDoc, directoryElem,
                    "directoryPath", myDirectory.getAbsolutePath());
        }
        XMLUtils.appendSingleValElement(parentDoc, appendTo, "level",
                Integer.toString(info.getLevel()));
        // getTime() gives milliseconds since the epoch, so a null last backup time throws
        // NullPointerException here.
        XMLUtils.appendSingleValElement(parentDoc, appendTo, "lastBackupTime",
                Long.toString(info.getLastBackupTime().getTime()));
    }

    
    protected IncrementalBackupInfo readFromElement(Element element)
    {
        Element volumeElement = XMLUtils.getElementByName(element, "volume");
        Element directoryElement = XMLUtils.getElementByName(element, "directory");
        String levelString = XMLUtils.getNodeValue(element, "level");
        String lastBackupString = XMLUtils.getNodeValue(element, "lastBackupTime");
        // A level or time that is not a decimal number makes parseInt or parseLong throw
        // NumberFormatException, and nothing is returned.
        int level = Integer.parseInt(levelString);
        long lastBackupTime = Long.parseLong(lastBackupString);
        Date lastBackupDate = new Date(lastBackupTime);
        // Stays null when neither a volume nor a directory resolves, and that null is returned.
        IncrementalBackupInfo returnInfo = null;
        if (volumeElement != null)
        {
            String volumeName = XMLUtils.getNodeValue(volumeElement, "volumeName");
            String deviceName = XMLUtils.getNodeValue(volumeElement, "deviceName");
            String volumeFSIDString = XMLUtils.getNodeValue(volumeElement, "volumeFSID");
            long volumeFSID = 0L;
            boolean isHFS = false;
            // An HFS record is matched only by FSID. Name and device are read but ignored, so a
            // renamed HFS volume is still found.
            if (volumeFSIDString != null)
            {
            	volumeFSID = Long.parseLong(volumeFSIDString);
            	isHFS = true;
            }


            // Only volumes present at read time are searched. Each is cast to MacOSXVolume, so the
            // manager must return Mac OS X volumes.
            Volume [] volumes = SystemInfo.getSystemInfo().getVolumeManager().getVolumes();
            boolean deviceMatched = false;
            for (int curVolumeNum = 0; curVolumeNum < volumes.length; curVolumeNum++)
            {

            	MacOSXVolume curVolume = (MacOSXVolume)(volumes[curVolumeNum]);

            	if (isHFS)
            	{
            		if (curVolume instanceof MacOSXHFSVolume)
            		{
            			// The first volume whose FSID is equal wins. If none is equal, returnInfo
            			// stays null even when a name would match.
            			if (((MacOSXHFSVolume)curVolume).getFSID() == volumeFSID)
            			{
            				returnInfo = new IncrementalBackupInfo(curVolume, level, lastBackupDate);
            				break;
            			}
            		}
            	}
            	else
            	{
            		// A name-only or device-only match is kept, but the search continues; a later
            		// device match overwrites it, a later name-only match only a name-only one. Only
            		// a volume matching both name and device stops the loop. Example: A matches the
            		// name, B the device, so B wins.
            		if ((curVolume.getVolumeName() != null) && (curVolume.getVolumeName().equals(volumeName))
            				&& (!deviceMatched || deviceName.equals(curVolume.getDeviceName())))
            		{
            			returnInfo = new IncrementalBackupInfo(curVolume, level, lastBackupDate);
            			if ((curVolume.getDeviceName() != null) && (curVolume.getDeviceName().equals(deviceName)))
            				break;
            		}
            		if ((curVolume.getDeviceName() != null) && (curVolume.getDeviceName().equals(deviceName)))
            		{
            			// deviceMatched is set only after deviceName equalled a non-null device
            			// name, so the deviceName.equals call in the name test cannot meet a null
            			// deviceName.
            			deviceMatched = true;
            			returnInfo = new IncrementalBackupInfo(curVolume, level, lastBackupDate);
            		}
            	}
            }
        }
        if (directoryElement != null)
        {
            String pathName = XMLUtils.getNodeValue(directoryElement, "directoryPath");
            ClientFile curDirectory = null;
            try
            {
                // If no client file is found, returnInfo keeps any volume match. If one is found,
                // it replaces that match.
                curDirectory = SystemInfo.getSystemInfo().getClientFileForPath(pathName);
                if (curDirectory != null)
                    returnInfo = new IncrementalBackupInfo(curDirectory, level, lastBackupDate);
            } catch (IOException e)
            {
                Logger exceptionLogger = Logger.getLogger(getClass());
                // The failure is logged with the path, and any volume result found above is still
                // returned.
                exceptionLogger.error(new ErrorLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXIncrementalBackupInfoManager.16", new Object []{pathName}), e);
            }
        }
        return returnInfo;
    }
}
