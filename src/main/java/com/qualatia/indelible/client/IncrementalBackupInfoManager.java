/*
 * Keeps, for each backed-up volume or directory, the time of the last completed backup at each
 * level. getManager picks a platform subclass by operating system name and builds it once by
 * reflection; that subclass supplies the XML form of a single entry. The constructor loads the
 * stored file, backupCompleted updates the in-memory table and rewrites the whole file, and
 * backupTimes answers queries from the table. Entries sit in a Hashtable keyed by Volume or
 * ClientFile, and each key holds a TreeSet ordered by IncrementalBackupInfoComparator.
 */
package com.qualatia.indelible.client;

import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.XMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class IncrementalBackupInfoManager 
{
	/**
	 * IncrementalBackupInfoManager maintains information on previous backups in order to support incremental backup
	 */
	static IncrementalBackupInfoManager manager = null;
	/**
	 * Maps a Volume or ClientFile to a TreeSet of its entries, holding one entry for each value
	 * that the comparator tells apart.
	 */
	Hashtable 	info;
	/**
	 * The XML file named incremental-info in the storage directory; it is read by the constructor
	 * and rewritten in full on each backupCompleted.
	 */
	File		infoFile;
    public static final String storageDirPropertyName = "com.qualatia.indelible.client.IncrementalBackupInfoStorageDirName";

	static final String kInfoNodeName = "incrementalInfo";

	/**
	 * Returns the singleton IncrementalBackupInfoManager instance
	 */
	public static IncrementalBackupInfoManager getManager(Properties initProperties)  
	{
		Logger logger = Logger.getLogger(IncrementalBackupInfoManager.class);
		// The first successful call builds the instance; later calls return it and ignore their
		// initProperties.
		if (manager == null)
		{
			Class managerClass = null;
			String className = null;
			String osName = System.getProperty("os.name");
			// Only exact matches on three os.name values choose a subclass; any other value leaves
			// className null and ends in the InternalError below.
			if (osName.equals("Mac OS X"))
				className = "com.qualatia.indelible.client.macos.macosx.MacOSXIncrementalBackupInfoManager";
			if (osName.equals("Windows 2000"))
				className = "com.qualatia.indelible.client.windows.Windows2000IncrementalBackupInfoManager";
			if (osName.equals("Linux"))
				className = "com.qualatia.indelible.client.linux.LinuxIncrementalBackupInfoManager";
			if (className != null)
			{
				try {
					managerClass = Class.forName(className);
					Class [] constructorArgClasses = new Class[1];
					constructorArgClasses[0] = Properties.class;
					Constructor managerConstructor = managerClass.getConstructor(constructorArgClasses);
					Object [] constructorArgs = new Object[1];
					constructorArgs[0] = initProperties;
					// The subclass needs a public constructor taking a single Properties argument,
					// since getConstructor finds only public constructors.
					manager = (IncrementalBackupInfoManager)managerConstructor.newInstance(constructorArgs);
				} catch (Exception e) 
				{
					// Any failure is logged, and manager stays null, so this call throws and a
					// later call tries again.
					logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "IncrementalBackupInfoManager.3"), e);
				}
			}
		}
		if (manager == null)
		{
			throw new InternalError("IncrementalBackupInfoManager not created");
		}
		return manager;
	}

	public IncrementalBackupInfoManager(Properties initProperties) throws FileNotFoundException, SAXException, IOException 
	{
		// The property must be set, because new File(null) throws NullPointerException.
		String infoDirName = initProperties.getProperty(storageDirPropertyName);
        File infoDir = new File(infoDirName);
		infoFile = new File(infoDir, "incremental-info");
		info = new Hashtable();
		
		// A missing file means an empty table rather than an error.
		if (infoFile.exists())
		{
			FileInputStream infoFI = new FileInputStream(infoFile);
			Document infoDoc;
			try {
				infoDoc = XMLUtils.getDocument(infoFI);
			} finally {
				infoFI.close();
			}
			Element root = infoDoc.getDocumentElement();
			NodeList nodes = root.getElementsByTagName("info");
			for (int curInfoNodeNum = 0; curInfoNodeNum < nodes.getLength(); curInfoNodeNum++)
			{
				Element curElement = (Element)nodes.item(curInfoNodeNum);
				// This runs inside the superclass constructor, so the subclass's readFromElement
				// runs before the subclass constructor body has set its fields; a null result
				// skips the element.
				IncrementalBackupInfo info = readFromElement(curElement);
				if (info != null)
					updateInfo(info);
			}
		}
	}
	
	public void backupCompleted(Volume volume, int level, Date timeCompleted) throws IOException
	{
		// The table is updated before writing, so it keeps the new entry even if writing the file
		// throws.
		IncrementalBackupInfo newInfo = new IncrementalBackupInfo(volume, level, timeCompleted);
		updateInfo(newInfo);
		writeInfo();
	}

	public void backupCompleted(ClientFile directory, int level, Date timeCompleted) throws IOException
	{
		IncrementalBackupInfo newInfo = new IncrementalBackupInfo(directory, level, timeCompleted);
		updateInfo(newInfo);
		writeInfo();
	}

	public Date [] backupTimes(Volume volume)
	{
		// Null means no backup has been recorded for this volume.
		TreeSet volumeValues = (TreeSet)info.get(volume);
		if (volumeValues == null)
		{
			return null;
		}
		
		// The array is sized from the level of the last entry in comparator order, and levels with
		// no entry stay null. Example: entries at levels 0 and 2, with level 2 last, give a length
		// of 3 with index 1 null.
		int lastLevel = ((IncrementalBackupInfo)volumeValues.last()).getLevel();
		Date [] returnDates = new Date[lastLevel+1];
		Iterator valuesIterator = volumeValues.iterator();
		while (valuesIterator.hasNext())
		{
			IncrementalBackupInfo curInfo = (IncrementalBackupInfo)valuesIterator.next();
			returnDates[curInfo.getLevel()] = curInfo.getLastBackupTime();
		}
		return returnDates;
	}
	
	public Date [] backupTimes(ClientFile directory)
	{
		TreeSet directoryValues = (TreeSet)info.get(directory);
		if (directoryValues == null)
		{
			return null;
		}
		
		int lastLevel = ((IncrementalBackupInfo)directoryValues.last()).getLevel();
		Date [] returnDates = new Date[lastLevel+1];
		Iterator valuesIterator = directoryValues.iterator();
		while (valuesIterator.hasNext())
		{
			IncrementalBackupInfo curInfo = (IncrementalBackupInfo)valuesIterator.next();
			returnDates[curInfo.getLevel()] = curInfo.getLastBackupTime();
		}
		return returnDates;
	}
	
	/**
	 * Subclass hooks for the XML form of one entry; what appendToElement writes must be readable
	 * by readFromElement, because the constructor reads back writeInfo's output.
	 */
	protected abstract void appendToElement(Document owner, Element element, IncrementalBackupInfo info);
	protected abstract IncrementalBackupInfo readFromElement(Element element);
	
	private void updateInfo(IncrementalBackupInfo newInfo) throws IOException
	{
		TreeSet infoList = null;
		Volume infoVolume = newInfo.getVolume();
		ClientFile infoDirectory = newInfo.getDirectory();
		// If an entry has a directory, that lookup runs second and wins; if neither key has a set,
		// the same new set is stored under every non-null key.
		if (infoVolume != null)
			infoList = (TreeSet)info.get(infoVolume);
		if (infoDirectory != null)
			infoList = (TreeSet)info.get(infoDirectory);
		if (infoList == null)
		{
			infoList = new TreeSet(new IncrementalBackupInfoComparator());
			if (infoVolume != null)
				info.put(infoVolume, infoList);
			if (infoDirectory != null)
				info.put(infoDirectory, infoList);
		}
		// TreeSet contains and remove compare with the comparator, so an existing entry equal
		// under it is replaced by newInfo rather than kept.
		if (infoList.contains(newInfo))
		{
			infoList.remove(newInfo);
		}
		infoList.add(newInfo);
	}
	
	private void writeInfo() throws IOException 
	{
		Document outputDoc = new DocumentImpl();
		Element root = outputDoc.createElement(kInfoNodeName);
		outputDoc.appendChild(root);
		
		// Each entry of each set becomes one info element under a single incrementalInfo root, in
		// Hashtable iteration order.
		for (Iterator infoIterator = info.values().iterator(); infoIterator.hasNext();)
		{
			TreeSet levelSet = (TreeSet)infoIterator.next();
			for (Iterator levelIterator = levelSet.iterator(); levelIterator.hasNext();)
			{
				IncrementalBackupInfo info = (IncrementalBackupInfo)levelIterator.next();
				Element infoElement = outputDoc.createElement("info");
				root.appendChild(infoElement);
				appendToElement(outputDoc, infoElement, info);
			}
		}
		// The file is written with system-admin rights, and finally restores user rights even when
		// serialization throws.
		SystemInfo.getSystemInfo().getSecurityManager().runAsSystemAdmin();
		try {
			XMLUtils.serializeToFile(outputDoc, infoFile);
		} finally {
			SystemInfo.getSystemInfo().getSecurityManager().runAsUser();
		}
	}
	
	private void readInfo() throws FileNotFoundException, SAXException, IOException 
	{
		// Reads infoFile again and passes each info element's entry to updateInfo, adding it to
		// the current table.
		Document doc = XMLUtils.getDocument(new FileInputStream(infoFile));
		
		NodeList nodes = doc.getDocumentElement().getElementsByTagName("info");
		
		for (int curNodeNum = 0; curNodeNum < nodes.getLength(); curNodeNum++)
		{
			Element curElement = (Element)nodes.item(curNodeNum);
			
			IncrementalBackupInfo newInfo = readFromElement(curElement);
		
			updateInfo(newInfo);
		}
	}
}
