/*
 * Receives remote calls for ExecutionPlanStorageImpl through the java.rmi.server.Skeleton
 * interface and dispatches them by operation number. Each call is first checked against the
 * expected interface hash. Its arguments are then read from the call's input stream in declared
 * order and the input stream is released. The server method runs, and the result stream is opened
 * to send the return value. Failures reading arguments become UnmarshalException, failures writing
 * results become MarshalException, and exceptions from the server method propagate out of dispatch
 * unchanged. Only the thirteen operations in the table can be reached this way.
 */
package com.qualatia.indelible.client.objectstorage;

public final class ExecutionPlanStorageImpl_Skel
    implements java.rmi.server.Skeleton
{
    /**
     * The index of each entry is the opnum that its switch case handles, so this order and the
     * case numbers must change together. Entries run in alphabetical order of method name: for
     * example, deleteExecutionPlan is 2 and deleteObject is 3.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("com.qualatia.indelible.client.ImmediateExecutionPlan createImmediateExecutionPlan()"),
	new java.rmi.server.Operation("com.qualatia.indelible.client.ScheduledExecutionPlan createScheduledExecutionPlan()"),
	new java.rmi.server.Operation("void deleteExecutionPlan(com.qualatia.indelible.oid.ExecutionPlanID)"),
	new java.rmi.server.Operation("boolean deleteObject(com.qualatia.indelible.oid.ObjectID)"),
	new java.rmi.server.Operation("com.qualatia.indelible.client.ExecutionPlanDisplayInfo getExecutionPlansForUser()[]"),
	new java.rmi.server.Operation("long getLastChangedTime()"),
	new java.rmi.server.Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject getObjects()[]"),
	new java.rmi.server.Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject getObjectsForCurrentUser()[]"),
	new java.rmi.server.Operation("com.qualatia.indelible.client.ExecutionPlan retrieveExecutionPlan(com.qualatia.indelible.oid.ExecutionPlanID)"),
	new java.rmi.server.Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject retrieveObject(com.qualatia.indelible.oid.ObjectID)"),
	new java.rmi.server.Operation("com.qualatia.indelible.client.objectstorage.IndelibleObject searchForPropertyMatches(java.lang.String, com.qualatia.indelible.client.objectstorage.PropertyMatcher)[]"),
	new java.rmi.server.Operation("void updateExecutionPlan(com.qualatia.indelible.client.ExecutionPlan, boolean)"),
	new java.rmi.server.Operation("void updateObject(com.qualatia.indelible.client.objectstorage.IndelibleObject)")
    };
    
    /**
     * A call whose hash differs from this value is refused with SkeletonMismatchException before
     * any argument is read.
     */
    private static final long interfaceHash = -2763954035495345591L;
    
    /**
     * obj is the server object the call targets, opnum selects the operation, and hash identifies
     * the remote interface the caller expects.
     */
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall theCall, int opnum, long hash)
	throws java.lang.Exception
    {
	if (hash != interfaceHash)
	    throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	
	// The cast expects an ExecutionPlanStorageImpl; any other object raises ClassCastException
	// before an operation is chosen.
	ExecutionPlanStorageImpl server = (ExecutionPlanStorageImpl)obj;
	switch (opnum) {
	case 0:
	    {
		// Operations without arguments release the input stream at once, since nothing is read
		// from it.
		theCall.releaseInputStream();
		com.qualatia.indelible.client.ImmediateExecutionPlan $result = server.createImmediateExecutionPlan();
		try {
		    // Passing true to getResultStream marks a normal return, after which the result is
		    // written as an object.
		    java.io.ObjectOutput out = theCall.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		break;
	    }
	case 1:
	    {
		theCall.releaseInputStream();
		com.qualatia.indelible.client.ScheduledExecutionPlan $result = server.createScheduledExecutionPlan();
		try {
		    java.io.ObjectOutput out = theCall.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		break;
	    }
	case 2:
	    {
		// The finally block releases the input stream whether the read succeeds or fails, so the
		// stream is freed before the server method runs or before the UnmarshalException leaves.
		com.qualatia.indelible.oid.ExecutionPlanID $param_ExecutionPlanID_1;
		try {
		    java.io.ObjectInput in = theCall.getInputStream();
		    $param_ExecutionPlanID_1 = (com.qualatia.indelible.oid.ExecutionPlanID) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    theCall.releaseInputStream();
		}
		// An exception thrown by deleteExecutionPlan leaves dispatch before any result stream is
		// opened.
		server.deleteExecutionPlan($param_ExecutionPlanID_1);
		try {
		    // Void methods still open the result stream to signal a normal return, with nothing
		    // written to it.
		    theCall.getResultStream(true);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		break;
	    }
	case 3:
	    {
		com.qualatia.indelible.oid.ObjectID $param_ObjectID_1;
		try {
		    java.io.ObjectInput in = theCall.getInputStream();
		    $param_ObjectID_1 = (com.qualatia.indelible.oid.ObjectID) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    theCall.releaseInputStream();
		}
		boolean $result = server.deleteObject($param_ObjectID_1);
		try {
		    java.io.ObjectOutput out = theCall.getResultStream(true);
		    // Primitive results are written with the matching primitive method rather than
		    // writeObject; the long from getLastChangedTime below goes through writeLong the same
		    // way.
		    out.writeBoolean($result);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		break;
	    }
	case 4:
	    {
		theCall.releaseInputStream();
		com.qualatia.indelible.client.ExecutionPlanDisplayInfo[] $result = server.getExecutionPlansForUser();
		try {
		    java.io.ObjectOutput out = theCall.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		break;
	    }
	case 5:
	    {
		theCall.releaseInputStream();
		long $result = server.getLastChangedTime();
		try {
		    java.io.ObjectOutput out = theCall.getResultStream(true);
		    out.writeLong($result);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		break;
	    }
	case 6:
	    {
		theCall.releaseInputStream();
		com.qualatia.indelible.client.objectstorage.IndelibleObject[] $result = server.getObjects();
		try {
		    java.io.ObjectOutput out = theCall.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		break;
	    }
	case 7:
	    {
		theCall.releaseInputStream();
		com.qualatia.indelible.client.objectstorage.IndelibleObject[] $result = server.getObjectsForCurrentUser();
		try {
		    java.io.ObjectOutput out = theCall.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		break;
	    }
	case 8:
	    {
		com.qualatia.indelible.oid.ExecutionPlanID $param_ExecutionPlanID_1;
		try {
		    java.io.ObjectInput in = theCall.getInputStream();
		    $param_ExecutionPlanID_1 = (com.qualatia.indelible.oid.ExecutionPlanID) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    theCall.releaseInputStream();
		}
		// The retrieved plan travels back through writeObject, so anything it holds that is not
		// serializable makes writeObject throw an IOException, reported as MarshalException.
		com.qualatia.indelible.client.ExecutionPlan $result = server.retrieveExecutionPlan($param_ExecutionPlanID_1);
		try {
		    java.io.ObjectOutput out = theCall.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		break;
	    }
	case 9:
	    {
		com.qualatia.indelible.oid.ObjectID $param_ObjectID_1;
		try {
		    java.io.ObjectInput in = theCall.getInputStream();
		    $param_ObjectID_1 = (com.qualatia.indelible.oid.ObjectID) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    theCall.releaseInputStream();
		}
		com.qualatia.indelible.client.objectstorage.IndelibleObject $result = server.retrieveObject($param_ObjectID_1);
		try {
		    java.io.ObjectOutput out = theCall.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		break;
	    }
	case 10:
	    {
		java.lang.String $param_String_1;
		com.qualatia.indelible.client.objectstorage.PropertyMatcher $param_PropertyMatcher_2;
		try {
		    java.io.ObjectInput in = theCall.getInputStream();
		    // The two arguments must be read in the order the client wrote them: the String first,
		    // then the PropertyMatcher.
		    $param_String_1 = (java.lang.String) in.readObject();
		    $param_PropertyMatcher_2 = (com.qualatia.indelible.client.objectstorage.PropertyMatcher) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    theCall.releaseInputStream();
		}
		com.qualatia.indelible.client.objectstorage.IndelibleObject[] $result = server.searchForPropertyMatches($param_String_1, $param_PropertyMatcher_2);
		try {
		    java.io.ObjectOutput out = theCall.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		break;
	    }
	case 11:
	    {
		com.qualatia.indelible.client.ExecutionPlan $param_ExecutionPlan_1;
		boolean $param_boolean_2;
		try {
		    java.io.ObjectInput in = theCall.getInputStream();
		    // The plan object is read before the boolean, matching the parameter order of
		    // updateExecutionPlan.
		    $param_ExecutionPlan_1 = (com.qualatia.indelible.client.ExecutionPlan) in.readObject();
		    $param_boolean_2 = in.readBoolean();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    theCall.releaseInputStream();
		}
		// The plan passed here is a freshly deserialized object, which is why updateExecutionPlan
		// sets up its transient logger again.
		server.updateExecutionPlan($param_ExecutionPlan_1, $param_boolean_2);
		try {
		    theCall.getResultStream(true);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		break;
	    }
	case 12:
	    {
		com.qualatia.indelible.client.objectstorage.IndelibleObject $param_IndelibleObject_1;
		try {
		    java.io.ObjectInput in = theCall.getInputStream();
		    $param_IndelibleObject_1 = (com.qualatia.indelible.client.objectstorage.IndelibleObject) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    theCall.releaseInputStream();
		}
		// The object reaches updateObject directly, bypassing the owner check and initiator
		// notification that updateExecutionPlan performs.
		server.updateObject($param_IndelibleObject_1);
		try {
		    theCall.getResultStream(true);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		break;
	    }
	default:
	    // Any opnum outside 0 to 12 is reported as an unmarshalling error.
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
    
    public java.rmi.server.Operation[] getOperations()
    {
	// A clone is returned so that callers cannot replace entries in the shared static table.
	return operations.clone();
    }
    
}
