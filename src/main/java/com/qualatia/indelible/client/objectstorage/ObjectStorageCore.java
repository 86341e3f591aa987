package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.indelible.oid.ObjectIDFactory;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;

import garnono.sasl.rmi.SaslClientSocketFactory;
import garnono.sasl.rmi.SaslServerSocketFactory;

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
 * Stores each object as a serialized file named "<oid>.obj" in objectStorageDir. Recently used
 * objects are cached by ObjectID through weak references. Reads, updates and deletes are limited
 * to the owner, meaning the SASL-authenticated user.
 */
public abstract class ObjectStorageCore extends UnicastRemoteObject implements ObjectStorageIF
{
	protected ObjectIDFactory oidFactory;
	protected File objectStorageDir;
	protected HashMap cache;
	protected Logger logger;

	public ObjectStorageCore(ObjectIDFactory inOIDFactory,
            File inObjectStorageDir) throws RemoteException
    {
        super(0, new SaslClientSocketFactory(), new SaslServerSocketFactory());
        logger = Logger.getLogger(getClass());
        oidFactory = inOIDFactory;
        objectStorageDir = inObjectStorageDir;
        logger.debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.1", 
        		new Serializable [] { objectStorageDir.getAbsolutePath() }));
        if (!objectStorageDir.exists())
        {
            objectStorageDir.mkdir();
            logger.debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.2"));
        }
        // Values are WeakReferences, so cached objects can be collected at any time. A cleared
        // reference falls back to reading the file.
        cache = new HashMap();
    }

    /**
     * Assigns a new ObjectID to the specified object
     * @param setObject
     */
    protected void setObjectID(SimpleIndelibleObject setObject)
    {
        setObject.setOID(getNewOID(setObject.getClass()));
    }
    
    protected void setObjectID(SimpleIndelibleObject setObject, ObjectID id)
    {
        setObject.setOID(id);
    }

    /**
     * Generates a new ObjectID for the specified class
     * @param objectClass
     */
    protected ObjectID getNewOID(Class objectClass)
    {
        return oidFactory.getNewOID(objectClass);
    }


    /**
     * Writes a serialized version of the object to a specified output file
     * @param outputFile - the file to write to
     * @param serializeObject - the object to store
     * @throws IOException
     */
    protected void serializeToFile(File outputFile, IndelibleObject serializeObject)
    throws IOException
    {
        FileOutputStream objectOS = new FileOutputStream(outputFile);
        try
        {
            ObjectOutputStream serializer = new ObjectOutputStream(objectOS);
            serializer.writeObject(serializeObject);
            serializer.close();
        }
        finally
        {
            objectOS.close();
        }
    }
    
    /**
     * Reads a serialized version of the object from a file and performs the appropriate initialization for
     * an indelible object.  Returns the object.
     * @param objectFile
     * @return a deserialized object
     * @throws RemoteException
     * @throws IOException
     */
    protected IndelibleObject deserializeFromFile(File objectFile)
    throws RemoteException, IOException
    {
        FileInputStream objectIS = new FileInputStream(objectFile);
        try
        {
            ObjectInputStream deserializer = new ObjectInputStream(objectIS);
            IndelibleObject returnObject;
            try
            {
                // Both failure paths below keep the file and return null. Callers treat null as a
                // corrupted object.
                returnObject = (IndelibleObject)deserializer.readObject();
                returnObject.setLogger();
            }
            catch (ClassNotFoundException e)
            {
                returnObject = null;
                logger.error(new ErrorLogMessage("deserialized object class not found - message = "+e.getLocalizedMessage()));
            }
            catch (IOException e)
            {
                logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlanStorageImpl.12",
                		new Serializable[] { objectFile.getName() }), e);            
                returnObject = null;

            }
            deserializer.close();
            return returnObject;
        }
        finally
        {
            objectIS.close();
        }
    }
    
    /**
     * Returns the File associated with an ObjectID.  Note that this call does NOT check
     * to see if the file exists
     * @param objectID
     * @return
     */
    protected File getObjectFile(ObjectID objectID)
    {
        if (objectID == null)
            throw new IllegalArgumentException("Can't get an object file for a null ID");
        // For example, an ID whose toString() is "abc" maps to "<objectStorageDir>/abc.obj".
        return new File(getObjectStorageDir(), objectID.toString()+".obj");
    }
    
    /**
     * Returns the ObjectID associated with the file name (assumed to be just the filename, not the full path)
     * @param fileName
     * @return
     */
    
    protected ObjectID getIDFromFileName(String fileName)
    {
        if (fileName.endsWith(".obj"))
        {
            // Strips the four characters of ".obj", so "abc.obj" gives "abc". Any other name
            // yields null.
            String objectIDStr = fileName.substring(0, fileName.length() - 4);
            return ObjectIDFactory.reconstituteFromString(objectIDStr);
        }
        return null;
    }
    
    /**
     * @return the object storage directory
     */
    protected File getObjectStorageDir()
    {
        return objectStorageDir;
    }

    /**
     * Time of the last change to storage, in milliseconds
     */
    protected long lastTimeChanged = (new Date()).getTime();
    public long getLastChangedTime() {
        return lastTimeChanged;
    }
    /**
     * Adds an object to storage
     * @param newInfo
     * @throws RemoteException
     * @throws IOException
     */
    protected synchronized void createObject(IndelibleObject newInfo)
    throws RemoteException, IOException
    {
        logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlanStorageImpl.4", new Serializable[] { newInfo.getOID()}));        
        File objectFile = getObjectFile(newInfo.getOID());
        // Creation never overwrites. An existing file for this ID is an error.
        if (objectFile.exists())
            throw new IOException(newInfo.getOID()+" already exists");
        newInfo.setLogger();
        serializeToFile(objectFile, newInfo);
        // The cache is only filled after the file is written, so a failed write leaves the cache
        // unchanged.
        cache.put(newInfo.getOID(), new WeakReference(newInfo));
        lastTimeChanged = System.currentTimeMillis();
    }

    /**
     * Updates an object in storage.  Updates from anyone other than the owner are ignored
     * @param newInfo
     * @throws RemoteException
     * @throws IOException
     */
    public synchronized void updateObject(IndelibleObject newInfo)
    throws RemoteException, IOException
    {
        logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlanStorageImpl.4", new Serializable[] { newInfo.getOID()}));
        File objectFile = getObjectFile(newInfo.getOID());
        if (!objectFile.exists())
            throw new FileNotFoundException("No backing file for "+newInfo.getOID());
        // Get original object
        IndelibleObject originalObject = retrieveObject(newInfo.getOID());
        try
        {
            // Ownership is taken from the stored object, not from newInfo. A failed check returns
            // without touching the file or cache.
            if (originalObject.getOwner() == null || !originalObject.getOwner().equals(SystemInfo.getSystemInfo().getSASLAuthenticatedUser()))
                return;	// Ignore updates from people who aren't the owner
        } catch (UserNotFoundException e)
        {
            return;
        }
        newInfo.setLogger();
        serializeToFile(objectFile, newInfo);
        cache.put(newInfo.getOID(), new WeakReference(newInfo));
        lastTimeChanged = System.currentTimeMillis();
    }

    /**
     * Retrieves an object from storage.  Only the owner may retrieve an object
     * @param id
     * @return
     * @throws RemoteException
     * @throws IOException
     */
    public synchronized IndelibleObject retrieveObject(ObjectID id)
    throws RemoteException, IOException
    {
        // Cache hits skip the owner check in retrieveObjectNoUserCheck. The cache is shared by all
        // callers, so the owner must be checked again here.
        IndelibleObject returnObject =  retrieveObjectNoUserCheck(id);
        if (returnObject != null)
        {
            try
            {
                if (!returnObject.getOwner().equals(SystemInfo.getSystemInfo().getSASLAuthenticatedUser()))
                    throw new FileNotFoundException("No file for "+id);	// Only the owner can retrieve
            } catch (UserNotFoundException e)
            {
                throw new FileNotFoundException("No file for "+id);	// Only the owner can retrieve
            }
        }
        return returnObject;
    }
    
    private synchronized IndelibleObject retrieveObjectNoUserCheck(ObjectID id)
    throws RemoteException, IOException
    {
        WeakReference objectRef = (WeakReference)cache.get(id);
        IndelibleObject returnObject = null;
        if (objectRef!=null)
            returnObject = (IndelibleObject)objectRef.get();
        // A cache hit is returned without any owner check. Only objects loaded from disk are
        // checked here.
        if (returnObject == null)
        {
            File objectFile = getObjectFile(id);
            if (!objectFile.exists())
                throw new FileNotFoundException("No object file for "+id);
            returnObject = deserializeFromFile(objectFile);
            if (returnObject == null)
                throw new IOException("Object file for "+id+" is corrupted");
            try
            {
                // Only objects owned by the current user are cached. Null owners and unknown users
                // are reported as missing.
                if (returnObject.getOwner() != null && returnObject.getOwner().equals(SystemInfo.getSystemInfo().getSASLAuthenticatedUser()))
                {
                    objectRef = new WeakReference(returnObject);
                    cache.put(id, objectRef);
                }
                else
                {
                    throw new FileNotFoundException("No execution plan file for "+id);	// Only the owner can retrieve
                }
            } catch (UserNotFoundException e)
            {
                throw new FileNotFoundException("No object file for "+id);
            }
        }
        return returnObject;
    }

    /**
     * Deletes an object from storage.  Only the owner may delete
     * @param deleteID
     * @return
     * @throws RemoteException
     * @throws IOException
     */
    public synchronized boolean deleteObject(ObjectID deleteID)
    throws RemoteException, IOException
    {
        if (deleteID == null)
            throw new IllegalArgumentException("Can't delete a null ID");
        try
        {
            // Throws FileNotFoundException both for a missing file and for an object the caller
            // does not own. The catch below turns either into false.
            IndelibleObject removeObject = retrieveObject(deleteID);
            if (removeObject == null)
                return false;
            // Reads the stored object a second time to compare owners.
            if (!isOwner(removeObject))
                return false;
            File removeObjectFile = getObjectFile(deleteID);
            boolean success = removeObjectFile.delete();
            logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlanStorageImpl.14", new Serializable[] { deleteID}));            

            // The cache entry is dropped even when the file delete failed.
            cache.remove(deleteID);
            lastTimeChanged = System.currentTimeMillis();
            return success;
        }
        catch (FileNotFoundException e)
        {
            return false;
        }
        catch (Throwable e)
        {
            logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlanStorageImpl.15"), e);            
            throw new RemoteException("caught exception/error in deleteExecutionPlan");
        }
    }
    
    
    /**
     * Checks that the stored object has the same owner as the given object and that
     * the owner is the currently authenticated user
     */
    protected boolean isOwner(IndelibleObject checkOwnerObject)
    throws RemoteException, IOException
    {
        ObjectID checkID = checkOwnerObject.getOID();
        // Throws FileNotFoundException, rather than returning false, when the file is missing or
        // the caller is not the stored owner.
        IndelibleObject storedObject = retrieveObject(checkID);
        if (!storedObject.getOwner().equals(checkOwnerObject.getOwner()))
            return false;
        try
        {
            if (!checkOwnerObject.getOwner().equals(SystemInfo.getSystemInfo().getSASLAuthenticatedUser()))
                return false;
            return true;
        } catch (UserNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Returns a list of all objects.  Only an administrative user may call this method.  Normal clients
     * will not get any data when invoking the method
     * @return
     * @throws RemoteException
     * @throws IOException
     */
    public IndelibleObject[] getObjects()
    throws RemoteException, IOException
    {
        User retrieveUser;
        try
        {
            retrieveUser = SystemInfo.getSystemInfo().getSASLAuthenticatedUser();
        } catch (UserNotFoundException e)
        {
            return new IndelibleObject[0];
        }
        // A caller who is not the admin user gets an empty array, not an exception.
        if (!retrieveUser.equals(SystemInfo.getSystemInfo().getAdminUser()))
            return new IndelibleObject[0];
        return getObjectsInternal(null);
    }
    
    /**
     * Returns a list of all IndelibleObjects owned by the currently logged in user.
     * @return
     * @throws RemoteException
     * @throws IOException
     */
    public IndelibleObject[] getObjectsForCurrentUser()
    throws RemoteException, IOException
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
     * Internal method that retrieves all the object files and stores the objects in an array
     * @param retrieveUser - the user who's objects should be returned, can be null, in which case all objects are
     * returned
     * @return
     * @throws RemoteException
     * @throws IOException
     */
    private synchronized IndelibleObject[] getObjectsInternal(User retrieveUser)
    throws RemoteException, IOException
    {
        ObjectFileFilter filter = new ObjectFileFilter();
        Vector returnInfoVec = new Vector();
        IndelibleObject[] returnInfo = null;
        // With a null retrieveUser each listed file is read directly. Otherwise it goes through
        // retrieveObject, which enforces ownership, and files owned by someone other than the
        // authenticated user raise FileNotFoundException and are logged and skipped, as are
        // corrupted files.
        File[] objectFiles = objectStorageDir.listFiles(filter);
        if (objectFiles == null)
            objectFiles = new File[0];
        
        for (int curObjectNum = 0; curObjectNum < objectFiles.length; curObjectNum++)
        {
            ObjectID curID = getIDFromFileName(objectFiles[curObjectNum].getName());
            IndelibleObject curObject;
            try
			{
				curObject = (retrieveUser == null) ? deserializeFromFile(objectFiles[curObjectNum]) : retrieveObject(curID);
			} catch (RemoteException e)
			{
	            Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
	            continue;
			} catch (IOException e)
			{
	            Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);				
	            continue;
			}
            if (curObject != null)
            {
            	// A null retrieveUser keeps every object that could be read.
            	if (retrieveUser == null)
            		returnInfoVec.add(curObject);
            	else if (curObject.getOwner().equals(retrieveUser))
            		returnInfoVec.add(curObject);
            }
        }
        returnInfo = new IndelibleObject[returnInfoVec.size()];
        returnInfoVec.toArray(returnInfo);
        return returnInfo;
    }
    
    public synchronized IndelibleObject[] searchForPropertyMatches(String propertyName, PropertyMatcher matcher)
    throws RemoteException, IOException
    {
        ArrayList<IndelibleObject> matchedObjectList = new ArrayList<IndelibleObject>();
        // Only the current user's objects are searched.
        IndelibleObject [] searchObjects = getObjectsForCurrentUser();
        for (int curObjectNum = 0; curObjectNum < searchObjects.length; curObjectNum++)
        {
            IndelibleObject curObject = searchObjects[curObjectNum];
            
            Object checkObject = curObject.getProperty(propertyName);
            // Objects without the property are skipped, so the matcher never sees null.
            if (checkObject != null)
            {
                if (matcher.propertyObjectMatches(checkObject))
                    matchedObjectList.add(curObject);
            }
        }
        IndelibleObject returnObjects[] = new IndelibleObject[matchedObjectList.size()];
        returnObjects = matchedObjectList.toArray(returnObjects);
        return returnObjects;
    }
}
