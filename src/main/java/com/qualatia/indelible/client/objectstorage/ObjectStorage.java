/*
 * Static registry of the remote storage services, one for each object kind, plus the shared OID
 * factory. The fields are protected and this class has no setters, so a subclass must assign them
 * before the getters return anything but null. getStorageForID picks a storage for an ID by
 * testing the ID's type.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.oid.ExecutionPlanID;
import com.qualatia.indelible.oid.FileOperationQueueID;
import com.qualatia.indelible.oid.IndelibleRuleSetID;
import com.qualatia.indelible.oid.InventoryID;
import com.qualatia.indelible.oid.MediaSetID;
import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.indelible.oid.ObjectIDFactory;
import com.qualatia.indelible.oid.OperationSetID;
import com.qualatia.indelible.oid.QueueID;

public abstract class ObjectStorage
{
	protected static OperationSetStorage operationSetStorage;
	protected static ExecutionPlanStorage executionPlanStorage;
	protected static MediaSetStorage mediaSetStorage;
	protected static IndelibleRuleSetStorage ruleSetStorage;
	protected static QueueStorage queueStorage;
	protected static InventoryStorage inventoryStorage;
	protected static FileOperationQueueStorage fileOperationQueueStorage;
	
	protected static ObjectIDFactory oidFactory;
	
	public static OperationSetStorage getOperationSetStorage()
	{
		return operationSetStorage;
	}
	
	public static ExecutionPlanStorage getExecutionPlanStorage()
	{
		return executionPlanStorage;
	}
	
	public static MediaSetStorage getMediaSetStorage()
	{
		return mediaSetStorage;
	}
	
	public static IndelibleRuleSetStorage getRuleSetStorage()
	{
		return ruleSetStorage;
	}
	
	public static QueueStorage getQueueStorage()
	{
		return queueStorage;
	}
	
	public static InventoryStorage getInventoryStorage()
	{
		return inventoryStorage;
	}
	
	public static FileOperationQueueStorage getFileOperationQueueStorage()
	{
		return fileOperationQueueStorage;
	}
	
	public static ObjectIDFactory getOIDFactory()
	{
		return oidFactory;
	}
	
	/**
	 * The type tests run in a fixed order and the first match wins, which matters if one ID class
	 * extends another. A null ID or an unlisted ID type yields null. A matched kind whose storage
	 * was never assigned also yields null.
	 */
	public static ObjectStorageIF getStorageForID(ObjectID id)
	{
		if (id instanceof ExecutionPlanID)
			return getExecutionPlanStorage();
		else
			if (id instanceof MediaSetID)
				return getMediaSetStorage();
			else
				if (id instanceof OperationSetID)
					return getOperationSetStorage();
				else
					if (id instanceof IndelibleRuleSetID)
						return getRuleSetStorage();
					else
						if (id instanceof QueueID)
							return getQueueStorage();
						else
							if (id instanceof InventoryID)
								return getInventoryStorage();
							else
								if (id instanceof FileOperationQueueID)
									return getFileOperationQueueStorage();
		return null;
	}
	
}
