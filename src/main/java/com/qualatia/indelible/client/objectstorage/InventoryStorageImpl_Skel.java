/*
 * Unpacks remote method calls for an InventoryStorageImpl and hands each one to the matching
 * server method. The RMI runtime calls dispatch with the target object, the call, an operation
 * number and an interface hash. After the hash check, the operation number picks a case. Each case
 * reads the arguments from the call's input stream, releases that stream, calls the server, and
 * writes any return value to the result stream. getOperations exposes the same numbered table the
 * cases follow.
 */
package com.qualatia.indelible.client.objectstorage;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/**
 * RMI skeleton that unmarshals incoming calls and dispatches them to an InventoryStorageImpl.
 */

public final class InventoryStorageImpl_Skel implements Skeleton
{
	/**
	 * The array index of each entry is the operation number that dispatch switches on, so this
	 * order has to match the numbering used by the calling side. For example, opnum 4 is
	 * deleteObject and opnum 10 is updateObject. Reordering the entries without renumbering the
	 * cases would run the wrong method for a call.
	 */
	private static final Operation[] operations = { 
		new Operation("com.qualatia.indelible.client.operationqueue.Inventory createPersistentInventory()"),
		new Operation("com.qualatia.indelible.client.operationqueue.Inventory createPersistentInventory(com.qualatia.util.User)"),
		new Operation("com.qualatia.indelible.client.operationqueue.Inventory createTemporaryInventory()"),
		new Operation("com.qualatia.indelible.client.operationqueue.Inventory createTemporaryInventory(com.qualatia.util.User)"),
		new Operation("boolean deleteObject(com.qualatia.indelible.oid.ObjectID)"),
		new Operation("long getLastChangedTime()"),
		new Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject getObjects()[]"),
		new Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject getObjectsForCurrentUser()[]"),
		new Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject retrieveObject(com.qualatia.indelible.oid.ObjectID)"),
		new Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject searchForPropertyMatches(java.lang.String, com.qualatia.indelible.client.objectstorage.PropertyMatcher)[]"),
		new Operation("void updateObject(com.qualatia.indelible.client.objectstorage.IndelibleObject)") };
	
	/**
	 * Compared with the hash sent on every call, so that a caller built against a different method
	 * set is turned away before any argument is read.
	 */
	private static final long interfaceHash = -1223838587652080790L;

	/**
	 * Only IOException and ClassNotFoundException from reading or writing are converted, into
	 * UnmarshalException or MarshalException. Exceptions thrown by the server method itself, and
	 * any ClassCastException from the argument casts, leave dispatch unchanged.
	 */
	public void dispatch(Remote obj, RemoteCall call, int opnum, long hash) throws Exception
	{
		if (hash != interfaceHash)
			throw new SkeletonMismatchException("interface hash mismatch");

		// A ClassCastException here means the object is not an InventoryStorageImpl; it happens
		// before any stream is touched.
		InventoryStorageImpl server = (InventoryStorageImpl) obj;
		switch (opnum) {
		case 0:
		{
			// com.qualatia.indelible.client.operationqueue.Inventory
			// createPersistentInventory()
			call.releaseInputStream();
			// There are no arguments to read, so the input stream is released before the server
			// method runs.
			com.qualatia.indelible.client.operationqueue.Inventory $result = server.createPersistentInventory();
			try {
				// Passing true asks for a stream that reports a normal return. It is requested
				// only after the server method has returned, so if that method throws, no result
				// stream has been started.
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 1:
		{
			// com.qualatia.indelible.client.operationqueue.Inventory
			// createPersistentInventory(com.qualatia.util.User)
			com.qualatia.util.User $param_User_1;
			try {
				ObjectInput in = call.getInputStream();
				// The cast is outside the catch clauses, so an argument of the wrong class escapes
				// as ClassCastException rather than UnmarshalException.
				$param_User_1 = (com.qualatia.util.User) in.readObject();
			} catch (java.io.IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				// Runs whether or not the read succeeded, so the input stream is always released
				// before the server method is called or the exception leaves.
				call.releaseInputStream();
			}
			com.qualatia.indelible.client.operationqueue.Inventory $result = server.createPersistentInventory($param_User_1);
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 2:
		{
			// com.qualatia.indelible.client.operationqueue.Inventory
			// createTemporaryInventory()
			call.releaseInputStream();
			com.qualatia.indelible.client.operationqueue.Inventory $result = server.createTemporaryInventory();
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 3:
		{
			// com.qualatia.indelible.client.operationqueue.Inventory
			// createTemporaryInventory(com.qualatia.util.User)
			com.qualatia.util.User $param_User_1;
			try {
				ObjectInput in = call.getInputStream();
				$param_User_1 = (com.qualatia.util.User) in.readObject();
			} catch (java.io.IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				call.releaseInputStream();
			}
			com.qualatia.indelible.client.operationqueue.Inventory $result = server.createTemporaryInventory($param_User_1);
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 4:
		{
			// boolean
			// deleteObject(com.qualatia.indelible.oid.ObjectID)
			com.qualatia.indelible.oid.ObjectID $param_ObjectID_1;
			try {
				ObjectInput in = call.getInputStream();
				$param_ObjectID_1 = (com.qualatia.indelible.oid.ObjectID) in.readObject();
			} catch (java.io.IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				call.releaseInputStream();
			}
			// The boolean is written with writeBoolean rather than as an object, so the receiving
			// side has to read a primitive boolean in the same position.
			boolean $result = server.deleteObject($param_ObjectID_1);
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeBoolean($result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 5:
		{
			// long getLastChangedTime()
			call.releaseInputStream();
			long $result = server.getLastChangedTime();
			try {
				ObjectOutput out = call.getResultStream(true);
				// Written as a primitive long with writeLong, matching how a long return has to be
				// read back.
				out.writeLong($result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 6:
		{
			// com.qualatia.indelible.client.objectstorage.IndelibleObject[]
			// getObjects()
			call.releaseInputStream();
			// The whole array is written as one object with a single writeObject call.
			com.qualatia.indelible.client.objectstorage.IndelibleObject[] $result = server.getObjects();
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 7:
		{
			// com.qualatia.indelible.client.objectstorage.IndelibleObject[]
			// getObjectsForCurrentUser()
			call.releaseInputStream();
			com.qualatia.indelible.client.objectstorage.IndelibleObject[] $result = server.getObjectsForCurrentUser();
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 8:
		{
			// com.qualatia.indelible.client.objectstorage.IndelibleObject
			// retrieveObject(com.qualatia.indelible.oid.ObjectID)
			com.qualatia.indelible.oid.ObjectID $param_ObjectID_1;
			try {
				ObjectInput in = call.getInputStream();
				$param_ObjectID_1 = (com.qualatia.indelible.oid.ObjectID) in.readObject();
			} catch (java.io.IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				call.releaseInputStream();
			}
			com.qualatia.indelible.client.objectstorage.IndelibleObject $result = server.retrieveObject($param_ObjectID_1);
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 9:
		{
			// com.qualatia.indelible.client.objectstorage.IndelibleObject[]
			// searchForPropertyMatches(java.lang.String,
			// com.qualatia.indelible.client.objectstorage.PropertyMatcher)
			java.lang.String $param_String_1;
			com.qualatia.indelible.client.objectstorage.PropertyMatcher $param_PropertyMatcher_2;
			try {
				ObjectInput in = call.getInputStream();
				// Arguments come off the stream in parameter order, the String first and then the
				// PropertyMatcher, which must match the order in which they were written.
				$param_String_1 = (java.lang.String) in.readObject();
				$param_PropertyMatcher_2 = (com.qualatia.indelible.client.objectstorage.PropertyMatcher) in.readObject();
			} catch (java.io.IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				call.releaseInputStream();
			}
			// Runs only after both arguments have been read and the input stream has been
			// released.
			com.qualatia.indelible.client.objectstorage.IndelibleObject[] $result = server.searchForPropertyMatches($param_String_1, $param_PropertyMatcher_2);
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 10:
		{
			// void
			// updateObject(com.qualatia.indelible.client.objectstorage.IndelibleObject)
			com.qualatia.indelible.client.objectstorage.IndelibleObject $param_IndelibleObject_1;
			try {
				ObjectInput in = call.getInputStream();
				$param_IndelibleObject_1 = (com.qualatia.indelible.client.objectstorage.IndelibleObject) in.readObject();
			} catch (java.io.IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				call.releaseInputStream();
			}
			// The method returns nothing, so its completion is the only outcome to report.
			server.updateObject($param_IndelibleObject_1);
			try {
				// The result stream is opened but nothing is written to it; opening it is what
				// reports the normal, value-less return.
				call.getResultStream(true);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		// Any opnum outside 0 to 10 has no matching entry in the operations table.
		default:
			throw new UnmarshalException("invalid method number");
		}
	}

	public Operation[] getOperations()
	{
		// Returns a copy so that callers cannot reorder or replace entries in the shared static
		// table. The copy is shallow, so the Operation objects themselves are shared.
		return operations.clone();
	}
}
