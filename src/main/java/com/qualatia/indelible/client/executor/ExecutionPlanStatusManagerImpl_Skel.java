/*
 * Receives remote method calls and dispatches them to an ExecutionPlanStatusManagerImpl, then
 * sends any result back. dispatch first checks the interface hash, then casts the target and
 * switches on the operation number, which indexes the operations table. Each case reads its
 * arguments from the call's input stream, releases that stream, invokes the server method, and
 * opens the result stream with success set to true before writing any return value. Argument read
 * failures become UnmarshalException and result write failures become MarshalException.
 */
package com.qualatia.indelible.client.executor;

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

public final class ExecutionPlanStatusManagerImpl_Skel implements Skeleton
{
    /**
     * An entry's position in this array is the operation number passed to dispatch. The order must
     * therefore match the case labels: index 6 is getStatus and is handled by case 6. Reordering
     * or inserting entries would route calls to the wrong method.
     */
    private static final Operation[] operations = {
	new Operation("boolean deleteObject(com.qualatia.indelible.oid.ObjectID)"),
	new Operation("void deleteStatus(com.qualatia.indelible.oid.ExecutionPlanStatusID)"),
	new Operation("long getLastChangeTime()"),
	new Operation("long getLastChangedTime()"),
	new Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject getObjects()[]"),
	new Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject getObjectsForCurrentUser()[]"),
	new Operation("com.qualatia.indelible.client.ExecutionPlanStatus getStatus()[]"),
	new Operation("boolean hasUnreviewed()"),
	new Operation("void markReviewed(com.qualatia.indelible.oid.ExecutionPlanStatusID)"),
	new Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject retrieveObject(com.qualatia.indelible.oid.ObjectID)"),
	new Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject searchForPropertyMatches(java.lang.String, com.qualatia.indelible.client.objectstorage.PropertyMatcher)[]"),
	new Operation("void updateObject(com.qualatia.indelible.client.objectstorage.IndelibleObject)")
    };
    
    /**
     * Must equal the hash the calling stub sends. Any other value makes dispatch fail with
     * SkeletonMismatchException before the target is touched.
     */
    private static final long interfaceHash = 301884358773596178L;
    
    /**
     * Exceptions thrown by the server methods themselves are not caught here and propagate out of
     * dispatch to the RMI runtime.
     */
    public void dispatch(Remote obj, RemoteCall theCall, int opnum, long hash)
	throws Exception
    {
	if (hash != interfaceHash)
	    throw new SkeletonMismatchException("interface hash mismatch");
	
	// Throws ClassCastException if the runtime passes a remote object of another class.
	ExecutionPlanStatusManagerImpl server = (ExecutionPlanStatusManagerImpl) obj;
	switch (opnum) {
	// deleteObject takes a single ObjectID. A different incoming type fails the cast with
	// ClassCastException, which these handlers do not wrap.
	case 0:
	{
	    com.qualatia.indelible.oid.ObjectID $param_ObjectID_1;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_ObjectID_1 = (com.qualatia.indelible.oid.ObjectID)
		    in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		// The release sits in finally, so the input stream is freed even when reading fails. It
		// also comes before the result stream is requested.
		theCall.releaseInputStream();
	    }
	    boolean $result = server.deleteObject($param_ObjectID_1);
		
		try {
		    // Passing true marks a normal return. The boolean is written as a primitive, matching
		    // the operation's signature.
		    ObjectOutput out = theCall.getResultStream(true);
		    out.writeBoolean($result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
	}
	    break;
	// deleteStatus reads its argument as an ExecutionPlanStatusID rather than a plain ObjectID.
	case 1:
	{
	    com.qualatia.indelible.oid.ExecutionPlanStatusID $param_ExecutionPlanStatusID_1;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_ExecutionPlanStatusID_1 =
		    (com.qualatia.indelible.oid.ExecutionPlanStatusID)
		    in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	        server.deleteStatus($param_ExecutionPlanStatusID_1);
	        try {
		    // The method is void, but the result stream is still opened so the caller receives a
		    // normal-return marker with no value.
		    theCall.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
	}
	    break;
	case 2:
	{
	    // There are no arguments, so the input stream is released at once, before the server is
	    // called.
	    theCall.releaseInputStream();
	    long $result = server.getLastChangeTime();
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeLong($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	}
	    break;
	// Both getLastChangeTime and getLastChangedTime are exported. Case 2 calls the former, which
	// in the implementation just delegates to the latter, so both return the same value.
	case 3:
	{
	    theCall.releaseInputStream();
	    long $result = server.getLastChangedTime();
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeLong($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	}
	    break;
	case 4:
	{
	    theCall.releaseInputStream();
	    com.qualatia.indelible.client.objectstorage.IndelibleObject[] $result = server.getObjects();
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		// writeObject serializes the whole array together with its elements.
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	}
	    break;
	case 5:
	{
	    theCall.releaseInputStream();
	    com.qualatia.indelible.client.objectstorage.IndelibleObject[] $result = server.getObjectsForCurrentUser();
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	}
	    break;
	case 6:
	{
	    theCall.releaseInputStream();
	    com.qualatia.indelible.client.ExecutionPlanStatus[] $result = server.getStatus();
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		// The array produced by getStatus is sent as ExecutionPlanStatus[], not as the storage
		// object type.
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	}
	    break;
	case 7:
	{
	    theCall.releaseInputStream();
	    boolean $result = server.hasUnreviewed();
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	}
	    break;
	case 8:
	{
	    com.qualatia.indelible.oid.ExecutionPlanStatusID $param_ExecutionPlanStatusID_1;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_ExecutionPlanStatusID_1 =
		    (com.qualatia.indelible.oid.ExecutionPlanStatusID)
		    in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	        // The call's return type is void, so after it completes only the normal-return marker
	        // is sent.
	        server.markReviewed($param_ExecutionPlanStatusID_1);
	        try {
		    theCall.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
	}
	    break;
	case 9:
	{
	    com.qualatia.indelible.oid.ObjectID $param_ObjectID_1;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_ObjectID_1 = (com.qualatia.indelible.oid.ObjectID)
		    in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // A single stored object is returned and serialized in full to the caller.
	    com.qualatia.indelible.client.objectstorage.IndelibleObject $result = server.retrieveObject($param_ObjectID_1);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	}
	    break;
	case 10:
	{
	    java.lang.String $param_String_1;
	    com.qualatia.indelible.client.objectstorage.PropertyMatcher $param_PropertyMatcher_2;
	    try {
		// Arguments are read in declaration order, String then PropertyMatcher, and must arrive in
		// that same order.
		ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_PropertyMatcher_2 =
		    (com.qualatia.indelible.client.objectstorage.PropertyMatcher)
		    in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    com.qualatia.indelible.client.objectstorage.IndelibleObject[] $result = server.searchForPropertyMatches($param_String_1, $param_PropertyMatcher_2);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	}
	    break;
	case 11:
	{
	    com.qualatia.indelible.client.objectstorage.IndelibleObject $param_IndelibleObject_1;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_IndelibleObject_1 =
		    (com.qualatia.indelible.client.objectstorage.IndelibleObject)
		    in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	        // The IndelibleObject is deserialized from the caller in full before being passed to
	        // the server.
	        server.updateObject($param_IndelibleObject_1);
	        try {
		    theCall.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
	}
	    break;
	default:
	    // Any opnum outside 0 to 11 has no entry in the operations table and is rejected here.
	    throw new UnmarshalException("invalid method number");
	}
    }
    
    public java.rmi.server.Operation[] getOperations() {
	// Returns a copy, so callers cannot alter the static table that fixes the operation numbering.
	return operations.clone();
    }
}
