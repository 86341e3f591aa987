/*
 * Stores serialized objects on disk, one ".obj" file per object ID inside a storage directory, and
 * serves them to remote callers over RMI. Creates write a new file and updates overwrite an
 * existing one. Retrieves look first in a cache of weak references keyed by ID, so an instance
 * still held elsewhere is reused rather than read again, and deletes remove both the file and the
 * cache entry. Listing turns file names back into IDs to walk the store. Each write or delete
 * stamps lastTimeChanged, and owner or admin checks against the SASL-authenticated user gate
 * updates, deletes and listings.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.indelible.oid.ObjectIDFactory;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Being a UnicastRemoteObject, an instance is exported for RMI when constructed, which is why the
 * constructor declares RemoteException.
 */
public abstract class ObjectStorageCore extends UnicastRemoteObject implements ObjectStorageIF
{
    protected ObjectIDFactory oidFactory;
    protected File objectStorageDir;
    /**
     * Maps ObjectID to a WeakReference holding the IndelibleObject. An entry whose referent has
     * been collected stays in the map until the next retrieve of that ID replaces it.
     */
    protected HashMap cache;               // Implements a cache to speed up retrieves
    protected Logger logger;

    
    public ObjectStorageCore(ObjectIDFactory inOIDFactory, File inObjectStorageDir) throws RemoteException
    {
        logger = Logger.getLogger(getClass());
        oidFactory = inOIDFactory;
        objectStorageDir = inObjectStorageDir;
        logger.debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages",
                "OperationSetStorageImpl.1", new Serializable[]{objectStorageDir.getAbsolutePath()}));
        // mkdir creates only the last path component, so the parent of the storage directory must
        // already exist.
        if (!objectStorageDir.exists())
        {
            objectStorageDir.mkdir();
            logger.debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages",
            "OperationSetStorageImpl.2"));
        }

        cache = new HashMap();
    }
    
    /**
     * Asks the factory for a fresh ID tied to the object's concrete class and stamps it on the
     * object.
     */
    protected void setObjectID(SimpleIndelibleObject setObject)
    {
        setObject.setOID(getNewOID(setObject.getClass()));
    }
    
    /**
     * The id may be null: duplicateOperationSet clears a clone's ID this way so that its later
     * save is treated as a new object.
     */
    protected void setObjectID(SimpleIndelibleObject setObject, ObjectID id)
    {
        setObject.setOID(id);
    }
    
    protected ObjectID getNewOID(Class objectClass)
    {
        return oidFactory.getNewOID(objectClass);
    }
    
    protected void serializeToFile(File outputFile, IndelibleObject serializeObject) throws IOException
    {
        // A single object is written per file. Closing the ObjectOutputStream flushes its buffered
        // bytes, and the finally block closes the file stream even when writeObject throws, which
        // can leave a partly written file behind.
        FileOutputStream operationSetOS = new FileOutputStream(outputFile);
        try
        {
            ObjectOutputStream serializer = new ObjectOutputStream(operationSetOS);
            serializer.writeObject(serializeObject);
            serializer.close();
        } finally
        {
            operationSetOS.close();
        }
    }
    
    // Unreadable or unknown object files are kept and null is returned
    protected IndelibleObject deserializeFromFile(File objectFile) throws RemoteException, IOException
    {
        FileInputStream executionPlanIS = new FileInputStream(objectFile);
        IndelibleObject returnObject;
        try
        {
            ObjectInputStream deserializer = new ObjectInputStream(executionPlanIS);
            returnObject = (IndelibleObject)deserializer.readObject();
            // setLogger is run on every object read back, before it reaches any caller or the
            // cache.
            returnObject.setLogger();
        } catch (ClassNotFoundException e)
        {
            returnObject = null;
            logger.error(new ErrorLogMessage("deserialized object class not found - message = "+e.getLocalizedMessage()));
        } catch (IOException e)
        {
            logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages",
                    "ExecutionPlanStorageImpl.12", new Serializable[] {objectFile.getName()}), e);
            executionPlanIS.close();
            returnObject = null;
        } finally
        {
            executionPlanIS.close();
        }
        return returnObject;
    }
    
    protected File getObjectFile(ObjectID objectID)
    {
        // A null ID is rejected here, so every caller that builds a path through this method fails
        // fast on null.
        if (objectID == null)
            throw new IllegalArgumentException("Can't get an object file for a null ID");
        // An ID whose string form is S maps to <storage dir>/S.obj; getIDFromFileName reverses
        // this.
        return new File(getObjectStorageDir(), objectID.toString()+".obj");
    }
    
    protected ObjectID getIDFromFileName(String fileName)
    {
        // For example "S.obj" drops its last four characters to give "S", which is rebuilt into an
        // ID. Names without the suffix yield null.
        if (fileName.endsWith(".obj"))
        {
            String objectIDStr = fileName.substring(0, fileName.length() - 4);
            ObjectID returnID = ObjectIDFactory.reconstituteFromString(objectIDStr);
            return returnID;
        }
        return null;
    }
    
    protected File getObjectStorageDir()
    {
        return objectStorageDir;
    }

    /**
     * Set at construction, so a new instance reports its start time as the last change until the
     * first write.
     */
    protected long lastTimeChanged = new Date().getTime();

    public long getLastChangedTime()
    {
        return lastTimeChanged;
    }
    
    /**
     * Refuses to overwrite an existing file and performs no owner check. The new object is cached
     * so that a following retrieve returns this same instance.
     */
    protected synchronized void createObject(IndelibleObject newInfo) throws RemoteException, IOException
    {
        logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages",
                "ExecutionPlanStorageImpl.4", new Serializable[]{newInfo.getOID()}));
        File objectFile = getObjectFile(newInfo.getOID());
        if (objectFile.exists())
            throw new IOException(newInfo.getOID()+" already exists");
        newInfo.setLogger();
        serializeToFile(objectFile, newInfo);
        cache.put(newInfo.getOID(), new WeakReference(newInfo));
        lastTimeChanged = System.currentTimeMillis();
    }
    
    /**
     * Only overwrites an object whose file already exists. The stored original is loaded (from
     * cache or disk) to find its owner before anything is written.
     */
    public synchronized void updateObject(IndelibleObject newInfo) throws RemoteException, IOException
    {
        logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages",
                "ExecutionPlanStorageImpl.4", new Serializable[]{newInfo.getOID()}));
        File objectFile = getObjectFile(newInfo.getOID());
        if (!objectFile.exists())
            throw new FileNotFoundException("No backing file for "+newInfo.getOID());
        // retrieveObject gives ownerless objects the admin user as owner, so owner is non-null
        // here unless the admin lookup itself returns null.
        IndelibleObject originalObject = retrieveObject(newInfo.getOID());
        try
        {
            User owner = originalObject.getOwner();
            User authenticatedUser;
                authenticatedUser = SystemInfo.getSystemInfo().getSASLAuthenticatedUser();
            // Only the owner or the admin user may overwrite an object
            if (owner != null && (owner.equals(authenticatedUser) || 
                    SystemInfo.getSystemInfo().getAdminUser().equals(authenticatedUser)))
                ;
            else
                return;
        } catch (UserNotFoundException e)
        {
            // With no authenticated user the update is dropped without writing and without
            // reporting anything to the caller.
            return;
        }
        // Same save steps as createObject: write the file, cache the instance, then stamp the
        // change time.
        newInfo.setLogger();
        serializeToFile(objectFile, newInfo);
        cache.put(newInfo.getOID(), new WeakReference(newInfo));
        lastTimeChanged = System.currentTimeMillis();
    }
    
    public synchronized IndelibleObject retrieveObject(ObjectID id) throws RemoteException, IOException
    {       
        IndelibleObject returnObject = retrieveObjectNoUserCheck(id);
        
        return returnObject;
    }
    
    /**
     * A cache miss and a collected referent both lead to a disk read. A missing file raises
     * FileNotFoundException, which deleteObject and updateOperationSet rely on to detect absence.
     */
    private synchronized IndelibleObject retrieveObjectNoUserCheck(ObjectID id) throws RemoteException, IOException
    {       
        WeakReference objectRef = (WeakReference) cache.get(id);
        IndelibleObject returnObject = null;
        if (objectRef != null)
            returnObject = (IndelibleObject)objectRef.get();
        if (returnObject == null)
        {
            File executionPlanFile = getObjectFile(id);
            if (!executionPlanFile.exists())
                throw new FileNotFoundException("No object file for "+id);
            
            returnObject = deserializeFromFile(executionPlanFile);
            // deserializeFromFile returns null on bad content, and that null is turned into an
            // IOException here so callers never receive null.
            if (returnObject == null)
                throw new IOException("Object file for "+id+" is corrupted");
            objectRef = new WeakReference(returnObject);
            cache.put(id, objectRef);
        }
        // The admin owner is set only on the in-memory instance; the file keeps no owner until
        // that object is saved again.
        if (returnObject.getOwner() == null)
        { 
            // Objects without an owner are assigned to the admin user
            returnObject.setOwner(SystemInfo.getSystemInfo().getAdminUser());
        } 
        return returnObject;
    }

    public synchronized boolean deleteObject(ObjectID deleteID) throws RemoteException, IOException
    {
        if (deleteID == null)
            throw new IllegalArgumentException("Can't delete a null ID");
        // The null check sits outside the try, so a null ID reaches the caller as
        // IllegalArgumentException. Any other failure is logged and rethrown as a RemoteException.
        try
        {
            IndelibleObject removeObject;
            try
            {
                removeObject = retrieveObject(deleteID);
                if (removeObject == null)
                    return false;
                if (!isOwner(removeObject))
                    return false;
                File removeObjectFile = getObjectFile(deleteID);
                // File.delete reports false when the file could not be removed, yet the cache
                // entry is dropped and the change time stamped either way.
                boolean success = removeObjectFile.delete();
                logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages",
                        "ExecutionPlanStorageImpl.14", new Serializable[] {deleteID}));
                cache.remove(deleteID);
                lastTimeChanged = System.currentTimeMillis();
                return success;
            } catch (FileNotFoundException e)
            {
                // Don't report an error if there was no object file to find
                return false;
            }
        }catch (Throwable t)
        {
            logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages",
                    "ExecutionPlanStorageImpl.15"), t);
            throw new RemoteException("caught exception/error in deleteExecutionPlan");
        }
    }
    
    /**
     * Returns true only when the stored owner equals the given object's owner and that owner is
     * the authenticated user. Unlike updateObject, the admin user gets no exception here.
     */
    protected boolean isOwner(IndelibleObject checkOwnerObject) throws RemoteException, IOException
    {
        ObjectID checkID = checkOwnerObject.getOID();
        IndelibleObject storedObject = retrieveObject(checkID);
        // Safe to dereference because retrieveObject supplies the admin user for ownerless
        // objects.
        if (!storedObject.getOwner().equals(checkOwnerObject.getOwner()))
            return false;
        User authenticatedUser;
        try
        {
            authenticatedUser = SystemInfo.getSystemInfo().getSASLAuthenticatedUser();
            if (checkOwnerObject.getOwner().equals(authenticatedUser))
            {
                return true;
            }
        } catch (UserNotFoundException e)
        {
            // No authenticated user, so nobody can be the owner
            return false;
        }
        return false;
    }
    
    /**
     * Returns all stored objects.  Only an administrator gets any objects; for anyone else
     * an empty array is returned
     * @throws RemoteException
     * @throws IOException
     */
    public IndelibleObject[] getObjects() throws RemoteException, IOException
    {
        // A missing authenticated user and a non-admin user both get an empty array rather than an
        // exception.
        User retrieveUser;
        try
        {
            retrieveUser = SystemInfo.getSystemInfo().getSASLAuthenticatedUser();
        } catch (UserNotFoundException e)
        {
            return new IndelibleObject[0];
        }
        
        if (!retrieveUser.equals(SystemInfo.getSystemInfo().getAdminUser()))
            return new IndelibleObject[0];
        
        return getObjectsInternal(null);
    }
    
    /**
     * Same lookup as getObjects, but the internal listing is restricted to objects owned by the
     * authenticated user.
     */
    public IndelibleObject[] getObjectsForCurrentUser() throws RemoteException, IOException
    {
        User retrieveUser;
        try
        {
            retrieveUser = SystemInfo.getSystemInfo().getSASLAuthenticatedUser();
        } catch (UserNotFoundException e)
        {
            return new IndelibleObject[0];
        }
        return getObjectsInternal(retrieveUser);
    }
    
    /**
     * A null user means no owner filter, so every object with an owner is returned.
     */
    private synchronized IndelibleObject[] getObjectsInternal(User retrieveUser) throws RemoteException, IOException
    {
        ObjectFileFilter filter = new ObjectFileFilter();
        Vector returnInfoVec = new Vector();
        IndelibleObject[] returnInfo = null;
        File objectFiles[] = objectStorageDir.listFiles(filter);
        // listFiles returns null when the directory is absent or cannot be read; an empty array
        // makes that an empty result.
        if (objectFiles == null)
            objectFiles = new File[0];
        for (int curObjectNum = 0; curObjectNum < objectFiles.length; curObjectNum++)
        {
            ObjectID curID = getIDFromFileName(objectFiles[curObjectNum].getName());
            IndelibleObject curObject;
            
            // A file that fails to load is logged and skipped, so one bad file does not abort the
            // whole listing.
            try
            {
                curObject = retrieveObject(curID);
            }catch (RemoteException e)
            {
                Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
                continue;
            } catch (IOException e)
            {
                Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
                continue;
            }
            if (curObject != null && curObject.getOwner() != null)
            {
                if (retrieveUser == null || curObject.getOwner().equals(retrieveUser))
                    returnInfoVec.add(curObject);
            }
        }
        returnInfo = new IndelibleObject[returnInfoVec.size()];
        returnInfoVec.toArray(returnInfo);
        return returnInfo;
    }
    
    /**
     * Built on getObjects, so only the admin user can get matches. Objects whose property is null
     * are skipped without consulting the matcher.
     */
    public synchronized IndelibleObject[] searchForPropertyMatches(String propertyName, PropertyMatcher matcher) 
    throws RemoteException, IOException
    {
        ArrayList matchedObjectList = new ArrayList();
        IndelibleObject searchObjects[] = getObjects();
        for (int curObjectNum = 0; curObjectNum < searchObjects.length; curObjectNum++)
        {
            IndelibleObject curObject = searchObjects[curObjectNum];
            Object checkObject = curObject.getProperty(propertyName);
            if (checkObject != null)
            {
                if (matcher.propertyObjectMatches(checkObject))
                {
                    matchedObjectList.add(curObject);
                }
            }
        }
        IndelibleObject returnObjects[] = new IndelibleObject[matchedObjectList.size()];
        // toArray fills the presized array and returns it.
        returnObjects = (IndelibleObject[]) matchedObjectList.toArray(returnObjects);
        return returnObjects;
    }
}
