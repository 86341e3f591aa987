/*
 * Server-side RMI skeleton that decodes a remote call on a MediaSetStorageImpl, runs the matching
 * method and encodes its result. dispatch first checks the caller's interface hash, then picks a
 * case by operation number, which indexes the operations table. Each case reads its arguments from
 * the call's input stream, releases that stream, invokes the server method, then opens the result
 * stream and writes the return value. Stream errors while reading become UnmarshalException and
 * while writing become MarshalException. Exceptions from the server method itself pass out of
 * dispatch without wrapping.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.client.mediasets.MediaSet;
import com.qualatia.indelible.oid.MediaSetID;
import com.qualatia.indelible.oid.ObjectID;

import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/**
 * RMI skeleton that dispatches remote calls to a {@link MediaSetStorageImpl}.
 **/
public final class MediaSetStorageImpl_Skel
    implements Skeleton
{
    /**
     * Indices 0 to 10 are the operation numbers that the switch in dispatch uses, in this order.
     * Reordering entries without renumbering the cases would send calls to the wrong method.
     */
    private static final Operation[] operations = {
	new Operation("void deleteMediaSet(com.qualatia.indelible.oid.MediaSetID)"),
	new Operation("boolean deleteObject(com.qualatia.indelible.oid.ObjectID)"),
	new Operation("long getLastChangedTime()"),
	new Operation("com.qualatia.indelible.client.mediasets.MediaSet getMediaSetsForUser()[]"),
	new Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject getObjects()[]"),
	new Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject getObjectsForCurrentUser()[]"),
	new Operation("com.qualatia.indelible.client.mediasets.MediaSet retrieveMediaSet(com.qualatia.indelible.oid.MediaSetID)"),
	new Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject retrieveObject(com.qualatia.indelible.oid.ObjectID)"),
	new Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject searchForPropertyMatches(java.lang.String, com.qualatia.indelible.client.objectstorage.PropertyMatcher)[]"),
	new Operation("com.qualatia.indelible.client.mediasets.MediaSet updateMediaSet(com.qualatia.indelible.client.mediasets.MediaSet)"),
	new Operation("void updateObject(com.qualatia.indelible.client.objectstorage.IndelibleObject)")
    };

    /**
     * Must equal the hash the client stub sends; a mismatch means the stub and the skeleton were
     * built from different interfaces, so the call is refused.
     */
    private static final long interfaceHash = 8647427369754229011L;

    /**
     * Creates a new <code>Skeleton</code> for remote objects of
     * class <code>com.qualatia.indelible.client.objectstorage.MediaSetStorageImpl</code>.
     **/
    public MediaSetStorageImpl_Skel()
    {
    }

    /**
     * Return the operations array of <code>Operation</code>s for
     * this skeleton.
     *
     **/
    public Operation[] getOperations()
    {
	// Returns a copy so callers cannot alter the shared static table.
	return operations.clone();
    }

    /**
     * Process a remote invocation on the associated remote object
     * as specified by the given parameters.
     **/
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	if (hash != interfaceHash)
	    throw new SkeletonMismatchException("interface hash mismatch");

	// The cast throws ClassCastException if the registered object is not a MediaSetStorageImpl.
	MediaSetStorageImpl server = (MediaSetStorageImpl) obj;
	switch (opnum) {
	case 0: // deleteMediaSet(MediaSetID)
	{
	    // Get input parameters
	    MediaSetID $param_MediaSetID_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_MediaSetID_1 =
		    (com.qualatia.indelible.oid.MediaSetID) in.readObject();
	    } catch (java.io.IOException e) {
		// A truncated stream and an argument class that cannot be loaded on this side both surface
		// as UnmarshalException, which carries the cause.
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    } finally {
		// Releasing the stream in finally frees it whether or not the argument decodes.
		call.releaseInputStream();
	    }
	    // The Impl forwards this to the core's deleteObject, but unlike operation 1 the boolean is
	    // dropped, because deleteMediaSet is void.
	    server.deleteMediaSet($param_MediaSetID_1);
	    try {
		// A void method writes nothing, but the result stream must still be opened; true marks the
		// outcome as a normal return.
		call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 1: // deleteObject(ObjectID)
	{
	    // Get input parameters
	    ObjectID $param_ObjectID_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_ObjectID_1 =
		    (com.qualatia.indelible.oid.ObjectID) in.readObject();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    } finally {
		call.releaseInputStream();
	    }
	    boolean $result = server.deleteObject($param_ObjectID_1);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		// The boolean goes out as a primitive, not an object, so the stub has to read it with
		// readBoolean.
		out.writeBoolean($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 2: // getLastChangedTime()
	{
	    // There are no arguments to read, so the input stream is released at once.
	    call.releaseInputStream();
	    long $result = server.getLastChangedTime();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		// Written as a primitive long, matching the declared return type.
		out.writeLong($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 3: // getMediaSetsForUser()
	{
	    call.releaseInputStream();
	    // In the Impl this forwards to getObjectsForCurrentUser, so operations 3 and 5 reach the
	    // same core listing.
	    MediaSet [] $result = server.getMediaSetsForUser();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		// The whole array is serialized as one object, and a null array is written as null.
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 4: // getObjects()
	{
	    call.releaseInputStream();
	    IndelibleObject [] $result = server.getObjects();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 5: // getObjectsForCurrentUser()
	{
	    call.releaseInputStream();
	    IndelibleObject [] $result = server.getObjectsForCurrentUser();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 6: // retrieveMediaSet(MediaSetID)
	{
	    // Get input parameters
	    MediaSetID $param_MediaSetID_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_MediaSetID_1 =
		    (com.qualatia.indelible.oid.MediaSetID) in.readObject();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    } finally {
		call.releaseInputStream();
	    }
	    // The Impl casts the core's retrieveObject result, so this returns whatever object the
	    // core stores under that ID.
	    MediaSet $result = server.retrieveMediaSet($param_MediaSetID_1);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 7: // retrieveObject(ObjectID)
	{
	    // Get input parameters
	    ObjectID $param_ObjectID_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_ObjectID_1 =
		    (com.qualatia.indelible.oid.ObjectID) in.readObject();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    } finally {
		call.releaseInputStream();
	    }
	    IndelibleObject $result = server.retrieveObject($param_ObjectID_1);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 8: // searchForPropertyMatches(String, PropertyMatcher)
	{
	    // Get input parameters
	    String $param_String_1;
	    PropertyMatcher $param_PropertyMatcher_2;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		// Arguments are read in declaration order, the String and then the PropertyMatcher, which
		// must match the order in which the stub writes them.
		$param_String_1 =
		    (java.lang.String) in.readObject();
		$param_PropertyMatcher_2 =
		    (com.qualatia.indelible.client.objectstorage.PropertyMatcher) in.readObject();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    } finally {
		call.releaseInputStream();
	    }
	    IndelibleObject [] $result = server.searchForPropertyMatches($param_String_1, $param_PropertyMatcher_2);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 9: // updateMediaSet(MediaSet)
	{
	    // Get input parameters
	    MediaSet $param_MediaSet_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_MediaSet_1 =
		    (com.qualatia.indelible.client.mediasets.MediaSet) in.readObject();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    } finally {
		call.releaseInputStream();
	    }
	    // The returned set is the same object updated on the server, so writing it back carries
	    // any OID and owner assigned there to the caller.
	    MediaSet $result = server.updateMediaSet($param_MediaSet_1);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 10: // updateObject(IndelibleObject)
	{
	    // Get input parameters
	    IndelibleObject $param_IndelibleObject_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_IndelibleObject_1 =
		    (com.qualatia.indelible.client.objectstorage.IndelibleObject) in.readObject();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",
					     e);
	    } finally {
		call.releaseInputStream();
	    }
	    server.updateObject($param_IndelibleObject_1);
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	default:
	    // Operation numbers outside 0 to 10 are rejected as unmarshalling errors.
	    throw new UnmarshalException("invalid method number");
	}
    }
}
