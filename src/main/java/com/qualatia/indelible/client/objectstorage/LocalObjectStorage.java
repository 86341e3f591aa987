/*
 * Sets up the local object storages from a property set. It loads or creates a persistent
 * generator ID, builds one ObjectIDFactory from it, and constructs every storage around that
 * shared factory, so all of them draw object IDs from the same generator.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.oid.GeneratorID;
import com.qualatia.indelible.oid.GeneratorIDFactory;
import com.qualatia.indelible.oid.ObjectIDFactory;
import com.qualatia.util.MonitoredProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LocalObjectStorage extends ObjectStorage
{
	public static void initStorage(MonitoredProperties properties) throws IOException
	{
		GeneratorID genID = null;
		// A missing preferencesDir property gives new File(null), which throws
		// NullPointerException.
		File preferencesDir = new File(properties.getProperty("com.qualatia.indelible.preferencesDir"));
        File generatorIDFile = new File(preferencesDir, "generatorID");
        
        if (generatorIDFile.exists())
        {
        	try
        	{
        		FileInputStream fis = new FileInputStream(generatorIDFile);
        		try
        		{
        			ObjectInputStream ois = new ObjectInputStream(fis);
        			genID = (GeneratorID) ois.readObject();
        		}
        		finally
        		{
        			fis.close();
        		}
        	}
        	catch (Exception e)
        	{
        		// Any read failure, such as a corrupt file or an unknown class, is treated like a
        		// missing file: a fresh ID is created and written over the old one.
        		genID = null;
        	}
        }
        
        if (genID == null)
        {
	        GeneratorIDFactory genIDFactory = new GeneratorIDFactory();
	        genID = genIDFactory.createGeneratorID();
	    	// Saving the new ID lets later runs reload the same generator instead of creating
	    	// another.
	    	ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(generatorIDFile));
	    	oos.writeObject(genID);
	    	oos.close();
        }
        oidFactory = new ObjectIDFactory(genID);
        operationSetStorage = new OperationSetStorageImpl(oidFactory, properties);
        executionPlanStorage = new ExecutionPlanStorageImpl(oidFactory, properties);
        mediaSetStorage = new MediaSetStorageImpl(oidFactory, properties);
        ruleSetStorage = new IndelibleRuleSetStorageImpl(oidFactory, properties);
        queueStorage = new QueueStorageImpl(oidFactory, properties);
        inventoryStorage = new InventoryStorageImpl(oidFactory, properties);
        // The inventory and queue storages must already exist, since this constructor receives
        // them, cast to their implementation classes.
        fileOperationQueueStorage = new LocalFileOperationQueueStorageImpl(oidFactory, properties, (InventoryStorageImpl) inventoryStorage, (QueueStorageImpl)queueStorage);
	}
}
