package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.util.User;

import java.io.Serializable;

/**
 * An object kept by an ObjectStorage: identified by its ObjectID, owned by a user, and carrying named
 * properties.
 */
public interface IndelibleObject
{
	public ObjectID getOID();
	public User getOwner();
	public void setOwner(User newOwner);
	/**
	 * Sets up the transient logger after the object is created or read back
	 */
	public void setLogger();
	public Serializable getProperty(String propertyName);
	public void setProperty(String propertyName, Serializable property);
	public void removeProperty(String propertyName);
	public String[] listPropertyNames();
}
