/*
 * Persists OperationSet objects through the core file store, adding naming, ownership and
 * fast-start handling. updateOperationSet chooses between create and update based on whether the
 * set has an ID and a backing file. storeAsID overwrites an existing ID, and duplicateOperationSet
 * clones a set, clears its ID and saves the clone as new. Before each save the name is made unique
 * among the current user's sets by appending "#n". Saves and deletes ask FastStartManager to
 * disable fast start for the set, ignoring platforms where the feature is unsupported, and most
 * public operations log any failure and rethrow it as a RemoteException.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.OperationSetDisplayInfo;
import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.indelible.oid.ObjectIDFactory;
import com.qualatia.indelible.oid.OperationSetID;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.exceptions.FeatureNotSupportedException;
import com.qualatia.util.jdk14keycompat.PublicKeyWorkaroundInputStream;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * OperationSetStorageImpl handles storage of OperationSet information
 *
 */
public class OperationSetStorageImpl extends ObjectStorageCore implements OperationSetStorage
{
    private static final long serialVersionUID = -7163344548339965951L;

    /**
     * Creates a new OperationSetStorageImpl
     * @param initProperties - properties holding the storage directory name
     * @throws IOException 
     */
    public OperationSetStorageImpl(ObjectIDFactory inOidFactory, Properties initProperties) throws IOException
    {
        // If the property is missing, getProperty yields null and the File constructor throws
        // NullPointerException before the store is built.
        super(inOidFactory, new File(initProperties.getProperty("com.qualatia.indelible.client.OperationSetStorageDirName")));
        // Pins the logger to this class name, replacing the one the superclass chose from the
        // runtime class.
        logger = Logger.getLogger(OperationSetStorageImpl.class);
    }

    public synchronized OperationSet storeAsID(OperationSetID id,
            OperationSet updateSet) throws RemoteException, IOException
    {
        try
        {
            // The target ID must already have a file. Otherwise retrieveObject throws
            // FileNotFoundException, which the outer catch logs and rethrows as a RemoteException.
            IndelibleObject origOperationSet = retrieveObject(id);
            if (origOperationSet == null)
                    throw new FileNotFoundException("No operation set file for "+updateSet.getOID());
            setObjectID(updateSet, id);
            // The stored set is recorded as owned by the caller, but updateObject still checks the
            // original owner and skips the write for anyone else, while this method returns the
            // set as if saved.
            updateSet.setOwner(SystemInfo.getSystemInfo().getSASLAuthenticatedUser());
            logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages",
            "OperationSetStorageImpl.4", new Serializable[]{updateSet.getOID()}));
            // The name is resolved before saving so that the file holds the deduplicated name.
            testAndFixConflictedName(updateSet);
            try
            {
                FastStartManager.getFastStartManager().disableFastStart(updateSet);
            } catch (FeatureNotSupportedException e)
            {
                // Fast start isn't supported everywhere - move on
            }   
            updateObject(updateSet);
            logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages",
                    "OperationSetStorageImpl.7", new Serializable[]{updateSet.getOID()}));
            return updateSet;
        }catch (Throwable t)
        {
            logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages",
            "OperationSetStorageImpl.8"), t);
            throw new RemoteException("Caught error/exception in updateOperationSet", t);
        }
    }
    
    /**
     * Repeats full passes until one finds no clash. With sets "A" and "A#1" present and "A" being
     * saved, the first pass moves the name to "A#1" and then, within the same pass, to "A#2"; the
     * second pass finds nothing, giving "A#2". Suffixes are always built from the original name,
     * so saving "A#1" into a clash yields "A#1#1".
     */
    private void testAndFixConflictedName(OperationSet updateSet) throws RemoteException, IOException
    {
        // Only the current user's sets are compared, so different users can hold sets with the
        // same name.
        OperationSetDisplayInfo curSets[] = getOperationSetsForUser();
        boolean conflict = false;
        int tagNum = 1;
        String origName = updateSet.getName();
        String curName = origName;
        do
        {
            conflict = false;
            for (int curSetNum = 0; curSetNum < curSets.length; curSetNum++)
            {
                // The set being saved is skipped so that it never clashes with its own stored
                // copy.
                if (!curSets[curSetNum].getID().equals(updateSet.getOID()))
                {
                    if (curSets[curSetNum].getName().equals(curName))
                    {
                        conflict = true;
                        String newName = origName+"#"+tagNum;
                        logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages",
                                "OperationSetStorageImpl.6", new Serializable[]{updateSet.getName(), newName}));
                        curName = newName;
                        tagNum++;
                    }
                }
            }
        }while(conflict);
        if (!origName.equals(curName))
        {
            updateSet.setName(curName);
        }
    }

    public synchronized OperationSet updateOperationSet(OperationSet updateSet) throws RemoteException, IOException
    {
        // Create the object if its ID doesn't exist yet
        boolean create = false;
        try
        {
            // A set that has an ID but no file is created under that ID and keeps whatever owner
            // it already carries. A corrupted file throws IOException instead, which ends in a
            // RemoteException rather than a create.
            if (updateSet.getOID() != null)
            {
                try
                {
                    IndelibleObject origOperationSet = retrieveObject(updateSet.getOID());
                    if (origOperationSet == null)
                    {
                        create = true;
                    }
                }catch (FileNotFoundException e)
                {
                    create = true;
                }
            }
            else
            {
                // A new set gets a fresh ID and the caller as its owner.
                setObjectID(updateSet);
                updateSet.setOwner(SystemInfo.getSystemInfo().getSASLAuthenticatedUser());
                logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages",
                        "OperationSetStorageImpl.4", new Serializable[]{updateSet.getOID()}));
                create = true;
            }
            testAndFixConflictedName(updateSet);
            if (create)
            {
                createObject(updateSet);
            }
            else
            {
                updateObject(updateSet);
            }
            // Fast start is disabled after the save here, whereas storeAsID disables it before
            // saving.
            try
            {
                FastStartManager.getFastStartManager().disableFastStart(updateSet);
            } catch (FeatureNotSupportedException e)
            {
                // Fast start isn't supported everywhere - move on
            }
            logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages",
                    "OperationSetStorageImpl.7", new Serializable[]{updateSet.getOID()}));
            return updateSet;
        }catch (Throwable t)
        {
            logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages",
            "OperationSetStorageImpl.8"), t);
            throw new RemoteException("Caught error/exception in updateOperationSet", t);
        }
    }
    
    public OperationSet retrieveOperationSet(OperationSetID id) throws RemoteException, IOException
    {
        try
        {
            // An ID stored with some other object type fails the cast; that ClassCastException is
            // logged and rethrown as a RemoteException.
            return (OperationSet) retrieveObject(id);
        }catch (Throwable t)
        {
            logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages",
            "OperationSetStorageImpl.12"), t);
            throw new RemoteException("Caught error/exception in updateOperationSet", t);
        }
    }
    
    public synchronized OperationSetDisplayInfo[] getOperationSetsForUser() throws RemoteException, IOException
    {
        try
        {
            OperationSetDisplayInfo [] returnInfo = null;
            IndelibleObject[] operationSetObjects = getObjectsForCurrentUser();
            Vector userSets = new Vector();
            // One display entry per owned set, in directory listing order, each holding the set's
            // ID and name.
            returnInfo = new OperationSetDisplayInfo[operationSetObjects.length];
            for (int curOperationSetNum = 0; curOperationSetNum < operationSetObjects.length; curOperationSetNum++)
            {
                OperationSet curOperationSet = (OperationSet) operationSetObjects[curOperationSetNum];
                userSets.add(curOperationSet);
                returnInfo[curOperationSetNum] = new OperationSetDisplayInfo((OperationSetID)curOperationSet.getOID(), curOperationSet.getName());
            }
            return returnInfo;
        }catch (Throwable t)
        {
            logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages",
            "OperationSetStorageImpl.16"), t);
            throw new RemoteException("Caught error/exception in updateOperationSet", t);
        }
    }
    
    public synchronized void deleteOperationSet(OperationSetID deleteID) throws RemoteException, IOException
    {
        try
        {
            // The boolean from deleteObject is dropped, so a refused or missing delete looks the
            // same to callers as a successful one.
            deleteObject(deleteID);
        }catch (Throwable t)
        {
            logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages",
            "OperationSetStorageImpl.18"), t);
            throw new RemoteException("Caught error/exception in deleteOperationSet", t);
        }
    }

    @Override
    public synchronized boolean deleteObject(ObjectID deleteID) throws RemoteException, IOException
    {
        // Fast start is disabled for the ID whenever the superclass returns, including when it
        // returns false. A RemoteException from the superclass skips this step.
        boolean returnVal = super.deleteObject(deleteID);
        try
        {
            FastStartManager.getFastStartManager().disableFastStart(deleteID);
        } catch (FeatureNotSupportedException e)
        {
            // Fast start isn't supported everywhere - move on
        }
        return returnVal;
    }

    public synchronized OperationSet duplicateOperationSet(OperationSetID setToDuplicateID)
            throws RemoteException, IOException
    {
        // Clearing the clone's ID sends it down updateOperationSet's new-ID path: fresh ID, caller
        // as owner, and a "#n" suffix if the caller already owns a set with that name.
        OperationSet setToDuplicate = (OperationSet) retrieveOperationSet(setToDuplicateID).clone();
        setObjectID(setToDuplicate, null);
        return updateOperationSet(setToDuplicate);
    }
    
    // On JDK 1.4 plain object I/O is used; other versions read through PublicKeyWorkaroundInputStream
    
    protected IndelibleObject deserializeFromFile(File objectFile) throws RemoteException, IOException
    {
        FileInputStream executionPlanIS = new FileInputStream(objectFile);
        try
        {
        ObjectInputStream deserializer;
        // Matches version strings such as "1.4.2"; any other version reads through
        // PublicKeyWorkaroundInputStream.
        if (System.getProperty("java.version").startsWith("1.4"))
            deserializer = new ObjectInputStream(executionPlanIS);
        else
            deserializer = new PublicKeyWorkaroundInputStream(executionPlanIS);
        IndelibleObject returnObject;
        try
        {
            // Read or class errors are logged and return null, leaving the file in place;
            // retrieveObject turns that null into a "corrupted" IOException.
            returnObject = (IndelibleObject)deserializer.readObject();
            returnObject.setLogger();
        } catch (ClassNotFoundException e)
        {
            returnObject = null;
            logger.error(new ErrorLogMessage("deserialized object class not found - message = "+e.getLocalizedMessage()));
        } catch (IOException e)
        {
            logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages",
                    "ExecutionPlanStorageImpl.12", new Serializable[] {objectFile.getName()}), e);
            returnObject = null;
        }
        deserializer.close();
        return returnObject;
        } finally
        {
            executionPlanIS.close();
        }
    }
    
}
