/*
 * Base object that carries an object ID, an owner and a table mapping property names to values,
 * with equality and hashing based only on the ID. Property access is synchronized on the instance,
 * and the transient logger is rebuilt when an instance is deserialized.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.util.User;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * SimpleIndelibleObject is a base for the IndelibleObjects returned by the client ObjectStorage implementation.
 */
public class SimpleIndelibleObject implements Serializable, IndelibleObject, Cloneable
{
    static final long serialVersionUID = -5427994996940448192L;
    protected ObjectID oid;
    protected User owner;
    protected transient Logger logger;
    protected Hashtable properties = new Hashtable();
    public SimpleIndelibleObject()
    {
        
    }
    
    
    /**
     * @return Returns the oID.
     */
    public ObjectID getOID()
    {
        return oid;
    }
    /**
     * @param iD The oID to set.
     */
    void setOID(ObjectID iD)
    {
        oid = iD;
    }
    
    public boolean equals(Object checkObject)
    {
        // If either side lacks an OID, the objects compare unequal.
        if (!(checkObject instanceof SimpleIndelibleObject) || oid == null ||
                ((SimpleIndelibleObject)checkObject).oid == null)
            return false;
        return oid.equals(((SimpleIndelibleObject)checkObject).oid);
    }

    public int hashCode()
    {
        return oid == null ? 0 : oid.hashCode();
    }


	public void setOwner(User newOwner) {
		owner = newOwner;
	}


	public User getOwner() {
		return owner;
	}

    public void setLogger()
    {
        logger = Logger.getLogger(getClass());
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // The logger field is transient, so it would be null after default deserialization unless
        // it is recreated here.
        setLogger();
        in.defaultReadObject();
    }


	@Override
	public Object clone()
    {
		try {
			// Object.clone makes a shallow copy: the clone shares the same oid, owner and
			// properties Hashtable as the original, so property changes on one show on the other.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}


	@Override
	public synchronized Serializable getProperty(String propertyName)
	{
		if (properties == null)
			return null;
		return (Serializable) properties.get(propertyName);
	}


	@Override
	public synchronized void setProperty(String propertyName,
			Serializable property)
	{
		if (properties == null)
			properties = new Hashtable();
		// Hashtable rejects null names and values with NullPointerException, so a property cannot
		// be set to null; use removeProperty instead.
		properties.put(propertyName, property);
		
	}


	@Override
	public synchronized void removeProperty(String propertyName) 
	{
		if (properties != null)
			properties.remove(propertyName);
	}


	@Override
	public synchronized String[] listPropertyNames() {
		if (properties == null)
			return new String[0];
		// Returns a snapshot array of the names in no particular order; later changes to the table
		// do not alter it.
		return (String[])properties.keySet().toArray(new String[0]);
	}

	
}
