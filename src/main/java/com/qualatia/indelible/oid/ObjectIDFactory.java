/*
 * Issues typed ObjectIDs for one generator and rebuilds them from strings. getNewOID picks the ID
 * type from the object's class, then setTimeAndUniquifier stamps it under the factory lock.
 * reconstituteFromString reads the type from the first four hex digits and lets setFromString fill
 * in the rest.
 */
package com.qualatia.indelible.oid;

import com.qualatia.indelible.client.ExecutionPlan;
import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.IndelibleRuleSet;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.mediasets.MediaInfo;
import com.qualatia.indelible.client.mediasets.MediaSet;
import com.qualatia.indelible.client.operationqueue.FileOperationQueue;
import com.qualatia.indelible.client.operationqueue.Inventory;
import com.qualatia.indelible.client.operationqueue.Queue;

/**
 * Issues ObjectIDs for one generator.  Each ID gets the current time in milliseconds and a uniquifier
 * that tells apart IDs issued in the same millisecond.
 */
public class ObjectIDFactory
{
	protected GeneratorID generatorID;
	/**
	 * The time last stamped and the uniquifier last used with it; together they keep every ID from
	 * this factory distinct.
	 */
	private long lastTime;
	private int lastUniquifier;

	public ObjectIDFactory(GeneratorID inGeneratorID)
	{
		generatorID = inGeneratorID;
	}

	/**
	 * Returns a new ID of the type that stores objects of objectClass
	 */
	public ObjectID getNewOID(Class objectClass)
	{
		ObjectID returnID = createID(objectClass, generatorID);
		return setTimeAndUniquifier(returnID);
	}

	/**
	 * Tests the classes in a fixed order and returns the first match, so a class that is a subtype
	 * of two listed classes gets the earlier one's ID type.
	 */
	protected static ObjectID createID(Class objectClass, GeneratorID inGeneratorID)
	{
		if (OperationSet.class.isAssignableFrom(objectClass))
			return new OperationSetID(inGeneratorID);
		if (ExecutionPlan.class.isAssignableFrom(objectClass))
			return new ExecutionPlanID(inGeneratorID);
		if (MediaSet.class.isAssignableFrom(objectClass))
			return new MediaSetID(inGeneratorID);
		if (MediaInfo.class.isAssignableFrom(objectClass))
			return new MediaID(inGeneratorID);
		if (IndelibleRuleSet.class.isAssignableFrom(objectClass))
			return new IndelibleRuleSetID(inGeneratorID);
		if (FileOperationQueue.class.isAssignableFrom(objectClass))
			return new FileOperationQueueID(inGeneratorID);
		if (Queue.class.isAssignableFrom(objectClass))
			return new QueueID(inGeneratorID);
		if (Inventory.class.isAssignableFrom(objectClass))
			return new InventoryID(inGeneratorID);
		if (ExecutionPlanStatus.class.isAssignableFrom(objectClass))
			return new ExecutionPlanStatusID(inGeneratorID);
		throw new IllegalArgumentException("No object ID type for "+objectClass.getName());
	}

	/**
	 * Fills in the time and uniquifier of an ID that has its generator and type set
	 */
	public synchronized ObjectID setTimeAndUniquifier(ObjectID setID)
	{
		// A clock that has not moved on, or has gone back, keeps the last time and bumps the
		// uniquifier: calls at 1000, 1000 and 999 ms give (1000,0), (1000,1) and (1000,2).
		long now = System.currentTimeMillis();
		if (now <= lastTime)
		{
			lastUniquifier++;
		}
		else
		{
			lastTime = now;
			lastUniquifier = 0;
		}
		setID.time = lastTime;
		setID.uniquifier = lastUniquifier;
		return setID;
	}

	public GeneratorID getGeneratorID()
	{
		return generatorID;
	}

	/**
	 * Rebuilds an ID, of the type it was issued as, from its string form (ObjectID.toString())
	 */
	public static ObjectID reconstituteFromString(String idString)
	{
		// Length 44 is 4 hex digits of type, 16 of generator, 16 of time and 8 of uniquifier;
		// non-hex digits throw NumberFormatException, which is an IllegalArgumentException.
		if (idString == null || idString.length() != 44)
			throw new IllegalArgumentException("Bad object ID string "+idString);
		ObjectID returnID;
		switch (Integer.parseInt(idString.substring(0, 4), 16))
		{
		case 1:
			returnID = new OperationSetID((GeneratorID)null);
			break;
		case 2:
			// Type 2 is built by ExecutionPlanID's string constructor and returned without the
			// setFromString step below.
			return new ExecutionPlanID(idString);
		case MediaSetID.kType:
			returnID = new MediaSetID(null);
			break;
		case MediaID.kType:
			returnID = new MediaID(null);
			break;
		case IndelibleRuleSetID.kType:
			returnID = new IndelibleRuleSetID(null);
			break;
		case QueueID.kType:
			returnID = new QueueID(null);
			break;
		case InventoryID.kType:
			returnID = new InventoryID(null);
			break;
		case FileOperationQueueID.kType:
			returnID = new FileOperationQueueID(null);
			break;
		case ExecutionPlanStatusID.kType:
			returnID = new ExecutionPlanStatusID(null);
			break;
		default:
			throw new IllegalArgumentException("Unknown object ID type in "+idString);
		}
		// Overwrites the null generator set above with the one parsed from the string, along with
		// type, time and uniquifier.
		returnID.setFromString(idString);
		return returnID;
	}
}
