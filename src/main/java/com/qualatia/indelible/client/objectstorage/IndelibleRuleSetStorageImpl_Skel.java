/*
 * Receives remote calls for the rule-set storage server and routes each one to the matching method
 * of the server object. dispatch first checks the caller's interface hash, then treats the
 * operation number as an index in the same order as the operations table. For each operation it
 * reads any arguments from the call's input stream, releases that stream, invokes the server
 * method, and writes the return value to the result stream. Failures while reading arguments
 * become UnmarshalException and failures while writing results become MarshalException; exceptions
 * thrown by the server methods themselves leave dispatch unchanged.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.client.IndelibleRuleSet;
import com.qualatia.indelible.oid.IndelibleRuleSetID;
import com.qualatia.indelible.oid.ObjectID;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class IndelibleRuleSetStorageImpl_Skel implements Skeleton {

	/**
	 * Operation signatures indexed by operation number: entry n describes the method that case n
	 * of dispatch calls, so inserting, removing or reordering an entry without changing the switch
	 * to match sends callers to the wrong method.
	 */
	private static final Operation[] operations = {

		new Operation("com.qualatia.indelible.client.IndelibleRuleSet createRuleSet()"),

		new Operation("boolean deleteObject(com.qualatia.indelible.oid.ObjectID)"),

		new Operation("void deleteRuleSet(com.qualatia.indelible.oid.IndelibleRuleSetID)"),

		new Operation("long getLastChangedTime()"),

		new Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject getObjects()[]"),

		new Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject getObjectsForCurrentUser()[]"),

		new Operation("com.qualatia.indelible.client.IndelibleRuleSet getRuleSetsForCurrentUser()[]"),

		new Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject retrieveObject(com.qualatia.indelible.oid.ObjectID)"),

		new Operation("com.qualatia.indelible.client.IndelibleRuleSet retrieveRuleSet(com.qualatia.indelible.oid.IndelibleRuleSetID)"),

		new Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject searchForPropertyMatches(java.lang.String, com.qualatia.indelible.client.objectstorage.PropertyMatcher)[]"),

		new Operation("void updateObject(com.qualatia.indelible.client.objectstorage.IndelibleObject)"),

		new Operation("void updateRuleSet(com.qualatia.indelible.client.IndelibleRuleSet)")
	};
	
	/**
	 * Compared against the hash sent with each call; a call carrying any other value is refused
	 * before any argument is read or the server is touched.
	 */
	private static final long interfaceHash = 8076071703364530545L;

	public void dispatch(Remote obj, RemoteCall call, int op, long hash) throws Exception {

		if (hash != interfaceHash)
			throw new SkeletonMismatchException("interface hash mismatch");
		
		// The remote object must be an IndelibleRuleSetStorageImpl; any other type fails here with
		// ClassCastException.
		IndelibleRuleSetStorageImpl server = (IndelibleRuleSetStorageImpl) obj;

		switch (op) {
		case 0:
		{
			// With no arguments to read, the input stream is released at once, before the server
			// method runs.
			call.releaseInputStream();
			IndelibleRuleSet $result = server.createRuleSet();
			try {
				// Passing true marks the reply as a normal return rather than an exception; the
				// rule set is then serialized as the return value.
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
		case 1:
		{
			ObjectID $param_ObjectID_1;
			try {
				// The argument is read and cast; a stream holding another type raises
				// ClassCastException, which is not wrapped in UnmarshalException.
				$param_ObjectID_1 = (ObjectID) call.getInputStream().readObject();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				// Released in finally so the input stream is let go even when reading the argument
				// fails.
				call.releaseInputStream();
			}
			boolean $result = server.deleteObject($param_ObjectID_1);
			try {
				ObjectOutput out = call.getResultStream(true);
				// A boolean result is written as a primitive, not as a serialized object.
				out.writeBoolean($result);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
		case 2:
		{
			IndelibleRuleSetID $param_IndelibleRuleSetID_1;
			try {
				$param_IndelibleRuleSetID_1 = (IndelibleRuleSetID) call.getInputStream().readObject();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				call.releaseInputStream();
			}
			server.deleteRuleSet($param_IndelibleRuleSetID_1);
			try {
				// A void method still opens the result stream so the reply is sent as a normal
				// return; nothing is written to it.
				ObjectOutput out = call.getResultStream(true);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
		case 3:
		{
			call.releaseInputStream();
			long $result = server.getLastChangedTime();
			try {
				ObjectOutput out = call.getResultStream(true);
				// The long result is also written as a primitive.
				out.writeLong($result);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
		case 4:
		{
			call.releaseInputStream();
			IndelibleObject[] $result = server.getObjects();
			try {
				ObjectOutput out = call.getResultStream(true);
				// Arrays are written whole with writeObject; a null result is serialized as null.
				out.writeObject($result);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
		case 5:
		{
			call.releaseInputStream();
			IndelibleObject[] $result = server.getObjectsForCurrentUser();
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
		case 6:
		{
			call.releaseInputStream();
			IndelibleRuleSet[] $result = server.getRuleSetsForCurrentUser();
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
		case 7:
		{
			ObjectID $param_ObjectID_1;
			try {
				$param_ObjectID_1 = (ObjectID) call.getInputStream().readObject();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				call.releaseInputStream();
			}
			IndelibleObject $result = server.retrieveObject($param_ObjectID_1);
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
		case 8:
		{
			IndelibleRuleSetID $param_IndelibleRuleSetID_1;
			try {
				$param_IndelibleRuleSetID_1 = (IndelibleRuleSetID) call.getInputStream().readObject();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				call.releaseInputStream();
			}
			IndelibleRuleSet $result = server.retrieveRuleSet($param_IndelibleRuleSetID_1);
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
		case 9:
		{
			String $param_String_1;
			PropertyMatcher $param_PropertyMatcher_2;
			try {
				ObjectInput in = call.getInputStream();
				// Arguments are read in declaration order, the String first and then the
				// PropertyMatcher, so they must arrive in that same order.
				$param_String_1 = (String) in.readObject();
				$param_PropertyMatcher_2 = (PropertyMatcher) in.readObject();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				call.releaseInputStream();
			}
			IndelibleObject[] $result = server.searchForPropertyMatches($param_String_1, $param_PropertyMatcher_2);
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
		case 10:
		{
			IndelibleObject $param_IndelibleObject_1;
			try {
				$param_IndelibleObject_1 = (IndelibleObject) call.getInputStream().readObject();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				call.releaseInputStream();
			}
			server.updateObject($param_IndelibleObject_1);
			try {
				ObjectOutput out = call.getResultStream(true);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
		case 11:
		{
			IndelibleRuleSet $param_IndelibleRuleSet_1;
			try {
				$param_IndelibleRuleSet_1 = (IndelibleRuleSet) call.getInputStream().readObject();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				call.releaseInputStream();
			}
			server.updateRuleSet($param_IndelibleRuleSet_1);
			try {
				ObjectOutput out = call.getResultStream(true);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
		default:
			// Any operation number outside 0 to 11 has no matching method and is rejected as an
			// unmarshalling failure.
			throw new UnmarshalException("invalid method number");
		}
	}

	public Operation[] getOperations() {
		// Returns a copy so callers cannot replace or reorder entries of the shared table that
		// dispatch's numbering depends on.
		return operations.clone();
	}
}
