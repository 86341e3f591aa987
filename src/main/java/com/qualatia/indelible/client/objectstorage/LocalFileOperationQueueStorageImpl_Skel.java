/*
 * Unpacks remote method calls for a LocalFileOperationQueueStorageImpl and runs the matching
 * server method. dispatch first checks the caller's interface hash. It then uses the operation
 * number to pick a case, which reads the arguments in parameter order and releases the input
 * stream. The case then calls the server and returns the result through a result stream opened for
 * a normal return. getOperations hands out a copy of the same numbered table, so the table order
 * and the case numbers must agree.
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
 * RMI skeleton that unmarshals incoming calls and dispatches them to a LocalFileOperationQueueStorageImpl.
 */
public final class LocalFileOperationQueueStorageImpl_Skel implements Skeleton
{
	/**
	 * The entry at each index is the method run for that operation number. For example, opnum 7 is
	 * deleteQueue and opnum 14 is updateQueue. The numbering is specific to this table:
	 * deleteObject is 6 here, while the inventory skeleton uses 4 for it. Inserting or reordering
	 * entries shifts every later number.
	 */
	private static final Operation[] operations = { 
		new Operation("com.qualatia.indelible.client.operationqueue.FileCopyQueue createPersistentFileCopyQueue()"),
		new Operation("com.qualatia.indelible.client.operationqueue.FileSynchronizationQueue createPersistentFileSynchronizationQueue()"),
		new Operation("com.qualatia.indelible.client.operationqueue.FileOperationQueue createPersistentQueue()"),
		new Operation("com.qualatia.indelible.client.operationqueue.FileCopyQueue createTemporaryFileCopyQueue()"),
		new Operation("com.qualatia.indelible.client.operationqueue.FileSynchronizationQueue createTemporaryFileSynchronizationQueue()"),
		new Operation("com.qualatia.indelible.client.operationqueue.FileOperationQueue createTemporaryQueue()"),
		new Operation("boolean deleteObject(com.qualatia.indelible.oid.ObjectID)"),
		new Operation("boolean deleteQueue(com.qualatia.indelible.oid.FileOperationQueueID)"),
		new Operation("long getLastChangedTime()"),
		new Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject getObjects()[]"),
		new Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject getObjectsForCurrentUser()[]"),
		new Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject retrieveObject(com.qualatia.indelible.oid.ObjectID)"),
		new Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject searchForPropertyMatches(java.lang.String, com.qualatia.indelible.client.objectstorage.PropertyMatcher)[]"),
		new Operation("void updateObject(com.qualatia.indelible.client.objectstorage.IndelibleObject)"),
		new Operation("void updateQueue(com.qualatia.indelible.client.operationqueue.FileOperationQueue)") };
	
	/**
	 * Must equal the hash sent with each call; any other value is refused before an argument is
	 * read or a method is chosen.
	 */
	private static final long interfaceHash = -7502454117334349934L;

	/**
	 * Only stream failures while reading arguments or writing results are converted, into
	 * UnmarshalException and MarshalException. Exceptions from the server methods pass through
	 * dispatch unchanged.
	 */
	public void dispatch(Remote obj, RemoteCall call, int opnum, long hash) throws Exception
	{
		if (hash != interfaceHash)
			throw new SkeletonMismatchException("interface hash mismatch");

		// Fails with ClassCastException if the registered object is not a
		// LocalFileOperationQueueStorageImpl.
		LocalFileOperationQueueStorageImpl server = (LocalFileOperationQueueStorageImpl) obj;
		switch (opnum) {
		case 0:
		{
			// com.qualatia.indelible.client.operationqueue.FileCopyQueue
			// createPersistentFileCopyQueue()
			call.releaseInputStream();
			// There are no arguments, so the input stream was released just above. The created
			// queue wrapper is written back as a single object.
			com.qualatia.indelible.client.operationqueue.FileCopyQueue $result = server.createPersistentFileCopyQueue();
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 1:
		{
			// com.qualatia.indelible.client.operationqueue.FileSynchronizationQueue
			// createPersistentFileSynchronizationQueue()
			call.releaseInputStream();
			// Same pattern as opnum 0, for the synchronization wrapper.
			com.qualatia.indelible.client.operationqueue.FileSynchronizationQueue $result = server.createPersistentFileSynchronizationQueue();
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
			// com.qualatia.indelible.client.operationqueue.FileOperationQueue
			// createPersistentQueue()
			call.releaseInputStream();
			// Returns the bare FileOperationQueue rather than a copy or synchronization wrapper.
			com.qualatia.indelible.client.operationqueue.FileOperationQueue $result = server.createPersistentQueue();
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
			// com.qualatia.indelible.client.operationqueue.FileCopyQueue
			// createTemporaryFileCopyQueue()
			call.releaseInputStream();
			// Follows the same no-argument pattern as the persistent variants. The only difference
			// lies in the server method it calls.
			com.qualatia.indelible.client.operationqueue.FileCopyQueue $result = server.createTemporaryFileCopyQueue();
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
			// com.qualatia.indelible.client.operationqueue.FileSynchronizationQueue
			// createTemporaryFileSynchronizationQueue()
			call.releaseInputStream();
			com.qualatia.indelible.client.operationqueue.FileSynchronizationQueue $result = server.createTemporaryFileSynchronizationQueue();
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 5:
		{
			// com.qualatia.indelible.client.operationqueue.FileOperationQueue
			// createTemporaryQueue()
			call.releaseInputStream();
			// The input stream is released before the server runs, because nothing follows the
			// call header.
			com.qualatia.indelible.client.operationqueue.FileOperationQueue $result = server.createTemporaryQueue();
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 6:
		{
			// boolean
			// deleteObject(com.qualatia.indelible.oid.ObjectID)
			com.qualatia.indelible.oid.ObjectID $param_ObjectID_1;
			try {
				ObjectInput in = call.getInputStream();
				// A stream or class-loading failure here becomes UnmarshalException. A value of
				// the wrong type is not caught and leaves as ClassCastException.
				$param_ObjectID_1 = (com.qualatia.indelible.oid.ObjectID) in.readObject();
			} catch (java.io.IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				// Always runs, so the input stream is released on success, on an unmarshalling
				// failure and on a wrong-type argument alike.
				call.releaseInputStream();
			}
			// Runs the server's synchronized deleteObject. It can return false when the core
			// storage refuses the delete, and that false is sent back as an ordinary result.
			boolean $result = server.deleteObject($param_ObjectID_1);
			try {
				ObjectOutput out = call.getResultStream(true);
				// A primitive boolean written with writeBoolean, not a boxed object, so the caller
				// has to read it with readBoolean.
				out.writeBoolean($result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 7:
		{
			// boolean
			// deleteQueue(com.qualatia.indelible.oid.FileOperationQueueID)
			com.qualatia.indelible.oid.FileOperationQueueID $param_FileOperationQueueID_1;
			try {
				ObjectInput in = call.getInputStream();
				// This case takes the narrower FileOperationQueueID type, whereas opnum 6 accepts
				// any ObjectID. Both reach the same server delete logic.
				$param_FileOperationQueueID_1 = (com.qualatia.indelible.oid.FileOperationQueueID) in.readObject();
			} catch (java.io.IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				call.releaseInputStream();
			}
			// deleteQueue forwards to the server's deleteObject, so this case and opnum 6 behave
			// alike apart from the argument type.
			boolean $result = server.deleteQueue($param_FileOperationQueueID_1);
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeBoolean($result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 8:
		{
			// long getLastChangedTime()
			call.releaseInputStream();
			long $result = server.getLastChangedTime();
			try {
				ObjectOutput out = call.getResultStream(true);
				// Written as a primitive long, matching the declared return type.
				out.writeLong($result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 9:
		{
			// com.qualatia.indelible.client.objectstorage.IndelibleObject[]
			// getObjects()
			call.releaseInputStream();
			// The array is written as one object, so the caller receives it whole in a single
			// readObject.
			com.qualatia.indelible.client.objectstorage.IndelibleObject[] $result = server.getObjects();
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
			// com.qualatia.indelible.client.objectstorage.IndelibleObject[]
			// getObjectsForCurrentUser()
			call.releaseInputStream();
			// Which objects are returned is decided by the server; this case only forwards the
			// array it gets.
			com.qualatia.indelible.client.objectstorage.IndelibleObject[] $result = server.getObjectsForCurrentUser();
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 11:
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
			// The single object found for the ID is written back with writeObject.
			com.qualatia.indelible.client.objectstorage.IndelibleObject $result = server.retrieveObject($param_ObjectID_1);
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 12:
		{
			// com.qualatia.indelible.client.objectstorage.IndelibleObject[]
			// searchForPropertyMatches(java.lang.String,
			// com.qualatia.indelible.client.objectstorage.PropertyMatcher)
			java.lang.String $param_String_1;
			com.qualatia.indelible.client.objectstorage.PropertyMatcher $param_PropertyMatcher_2;
			try {
				ObjectInput in = call.getInputStream();
				// The two arguments are read in declared order, String then PropertyMatcher, and
				// must have been written in that order.
				$param_String_1 = (java.lang.String) in.readObject();
				$param_PropertyMatcher_2 = (com.qualatia.indelible.client.objectstorage.PropertyMatcher) in.readObject();
			} catch (java.io.IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				call.releaseInputStream();
			}
			com.qualatia.indelible.client.objectstorage.IndelibleObject[] $result = server.searchForPropertyMatches($param_String_1, $param_PropertyMatcher_2);
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 13:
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
			// The object is deserialized and handed on for storage.
			server.updateObject($param_IndelibleObject_1);
			try {
				// Opening the result stream with true and writing nothing is how a void method
				// reports success.
				call.getResultStream(true);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 14:
		{
			// void
			// updateQueue(com.qualatia.indelible.client.operationqueue.FileOperationQueue)
			com.qualatia.indelible.client.operationqueue.FileOperationQueue $param_FileOperationQueue_1;
			try {
				ObjectInput in = call.getInputStream();
				// The argument arrives as a deserialized FileOperationQueue. The server stores it
				// only if it is an OperationQueueWrapperBase.
				$param_FileOperationQueue_1 = (com.qualatia.indelible.client.operationqueue.FileOperationQueue) in.readObject();
			} catch (java.io.IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				call.releaseInputStream();
			}
			server.updateQueue($param_FileOperationQueue_1);
			try {
				// Reports normal completion even if updateQueue ignored an argument that was not a
				// wrapper.
				call.getResultStream(true);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		default:
			// Reached for any opnum outside 0 to 14.
			throw new UnmarshalException("invalid method number");
		}
	}

	public Operation[] getOperations()
	{
		// A shallow copy, so callers can change their own array without affecting the shared
		// static table.
		return operations.clone();
	}
}
