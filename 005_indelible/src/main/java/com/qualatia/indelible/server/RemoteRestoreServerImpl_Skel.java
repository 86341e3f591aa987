/*
 * Receives remote calls for a restore server through Java RMI's skeleton protocol and hands each
 * one to the matching RemoteRestoreServerImpl method. dispatch first checks the caller's interface
 * hash, then picks the method by operation number. For each call it reads any arguments and
 * releases the input stream before invoking the server. It then opens the result stream and writes
 * the return value, if there is one. The getRoot arguments are read under an input filter that
 * admits only Date objects.
 */
package com.qualatia.indelible.server;

import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class RemoteRestoreServerImpl_Skel
    implements Skeleton
{
    /**
     * Position i describes the method dispatched for opnum i, so reordering entries would mismatch
     * the case labels in dispatch.
     */
    private static final Operation operations[] = {
        new Operation("void abortInventoryLoad()"),
        new Operation("void close()"),
        new Operation("com.qualatia.indelible.server.RemoteRestoreFileDescriptor getRoot(java.util.Date, int)"),
        new Operation("java.util.Date getRootDates()[]"),
        new Operation("com.qualatia.indelible.oid.InventoryID getTempInventoryID()"),
        new Operation("void loadInventory()")
    };
    
    /**
     * Must equal the hash sent by the caller; dispatch rejects any other value before touching the
     * server.
     */
    private static final long interfaceHash = -7415111305168676218L;

    public Operation[] getOperations()
    {
	    // Returns a copy so callers cannot alter the shared static table.
	    return (Operation[]) operations.clone();
    }

    private static void acceptOnlyDate(java.io.ObjectInput in)
    {
	// Inputs that are not an ObjectInputStream are read with no filter.
	if (in instanceof java.io.ObjectInputStream) {
	    ((java.io.ObjectInputStream) in).setObjectInputFilter(info -> {
		Class<?> cl = info.serialClass();
		// No class is being resolved in this check, so the decision is left to any other filter.
		if (cl == null)
		    return java.io.ObjectInputFilter.Status.UNDECIDED;
		// The comparison is exact, so a subclass of Date is rejected as well.
		return cl == java.util.Date.class
		    ? java.io.ObjectInputFilter.Status.ALLOWED
		    : java.io.ObjectInputFilter.Status.REJECTED;
	    });
	}
    }

    public void dispatch(Remote remote, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	if (hash != interfaceHash)
	    throw new SkeletonMismatchException("interface hash mismatch");

	RemoteRestoreServerImpl server = (RemoteRestoreServerImpl) remote;
	switch (opnum) {
	case 0:			// abortInventoryLoad()
	{
		  // The call takes no arguments, so the stream is freed before the server runs.
		  call.releaseInputStream();
		  server.abortInventoryLoad();
		try {
		    // Passing true marks a normal return; void methods write nothing after it.
		    call.getResultStream(true);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling return", ex);
		}
	    
		break;
	}
	
	case 1:			// close()
	{
		  call.releaseInputStream();
		  server.close();
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling return", ex);
		}
	    
		break;
	}
	
	case 2:			// getRoot(java.util.Date, int)
	{
		java.util.Date $param_Date_1;
		int $param_int_2;
		
		try {
			java.io.ObjectInput in = call.getInputStream();
			acceptOnlyDate(in);
			$param_Date_1 = (java.util.Date) in.readObject();
			// The int is read as a primitive, so the object filter never sees it.
			$param_int_2 = in.readInt();
		}	    
		catch (java.io.IOException ex) {
		    throw new UnmarshalException("error unmarshalling arguments", ex);
		}
		catch (java.lang.ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling arguments", ex);
		}	
	    finally {
		    // Runs in finally so the stream is freed even when unmarshalling fails.
		    call.releaseInputStream();
	    }
		
		// Exceptions thrown by the server method propagate out of dispatch unwrapped.
		com.qualatia.indelible.server.RemoteRestoreFileDescriptor $result = server.getRoot($param_Date_1, $param_int_2);
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling return", ex);
		}
	    
		break;
	}
	
	case 3:			// getRootDates()
	{
		  call.releaseInputStream();
		  java.util.Date $result[] = server.getRootDates();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling return", ex);
		}
	    
		break;
	}
	
	case 4:			// getTempInventoryID()
	{
		  call.releaseInputStream();
		  com.qualatia.indelible.oid.InventoryID $result = server.getTempInventoryID();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling return", ex);
		}
	    
		break;
	}
	
	case 5:			// loadInventory()
	{
		  call.releaseInputStream();
		  server.loadInventory();
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling return", ex);
		}
	    
		break;
	}

	default:
	    // Reached for any opnum outside 0 to 5.
	    throw new UnmarshalException("invalid method number");
	}
    }
}
