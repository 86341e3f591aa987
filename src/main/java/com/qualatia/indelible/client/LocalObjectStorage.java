/*
 * Loads the generator ID kept as a serialized object in the preferences directory, or creates and
 * saves one when it is absent or unreadable. Both ID factories are built from that one ID, and the
 * two inherited static storages are then assigned from them.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.oid.ExecutionPlanIDFactory;
import com.qualatia.indelible.oid.GeneratorID;
import com.qualatia.indelible.oid.GeneratorIDFactory;
import com.qualatia.indelible.oid.OperationSetIDFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

public class LocalObjectStorage extends ObjectStorage
{
	public static void initStorage(Properties properties) throws IOException
	{
		GeneratorID genID = null;
		// A missing preferences-directory property gives a null name, which makes new File throw.
		File preferencesDir = new File(properties.getProperty("com.qualatia.indelible.preferencesDir"));
    	File generatorIDFile = new File(preferencesDir, "generatorID");
    	if (generatorIDFile.exists())
    	{
    		try (FileInputStream fis = new FileInputStream(generatorIDFile);
    			ObjectInputStream ois = new ObjectInputStream(fis))
    		{
    			genID = (GeneratorID) ois.readObject(); 
    		} catch (Exception e)
    		{
    			// Any read failure, such as a corrupt file or a missing class, counts as no ID, so
    			// a new one overwrites the file below.
    			genID = null;
    		}
    	}
    	if (genID == null)
    	{
    		GeneratorIDFactory genIDFactory = new GeneratorIDFactory();
    		genID = genIDFactory.createGeneratorID();
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(generatorIDFile));
			oos.writeObject(genID);
			oos.close();
    	}
		OperationSetIDFactory bsIDFactory = new OperationSetIDFactory(genID);
		ExecutionPlanIDFactory epIDFactory = new ExecutionPlanIDFactory(genID);
		operationSetStorage = new OperationSetStorageImpl(bsIDFactory, properties);
		executionPlanStorage = new ExecutionPlanStorageImpl(epIDFactory, properties);
	}
}
