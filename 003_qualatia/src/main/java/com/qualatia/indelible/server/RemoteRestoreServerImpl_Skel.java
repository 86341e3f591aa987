/*
 * Server-side RMI skeleton that turns an incoming call on a RemoteRestoreServerImpl into a direct
 * method call. dispatch first checks that the caller's interface hash matches, then selects a
 * branch by operation number. Each branch reads any arguments, releases the input stream, invokes
 * the server, and opens the result stream to write the return value. Argument and result errors
 * are wrapped in UnmarshalException and MarshalException respectively.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.oid.InventoryID;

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
import java.util.Date;

public final class RemoteRestoreServerImpl_Skel implements Skeleton {
    /**
     * The index of each entry is the opnum that dispatch switches on, from 0 for
     * abortInventoryLoad to 5 for loadInventory, so reordering this table changes which method a
     * call reaches.
     */
    private static final Operation[] operations = {
	new Operation("void abortInventoryLoad()"),
	new Operation("void close()"),
	new Operation("com.qualatia.indelible.server.RemoteRestoreFileDescriptor getRoot(java.util.Date, int)"),
	new Operation("java.util.Date getRootDates()[]"),
	new Operation("com.qualatia.indelible.oid.InventoryID getTempInventoryID()"),
	new Operation("void loadInventory()")
    };
    
    /**
     * The caller sends this hash with every call; any other value means its stub was built for a
     * different interface, and dispatch rejects the call before doing anything else.
     */
    private static final long interfaceHash = -7415111305168676218L;
    
    public Operation[] getOperations() {
	// The static table is shared, so callers get a copy and changes to it cannot alter the
	// dispatch table.
	return (Operation[]) operations.clone();
    }
    
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	if (hash != interfaceHash)
	    throw new SkeletonMismatchException("interface hash mismatch");
	
	// Throws ClassCastException if the exported object is not a RemoteRestoreServerImpl.
	RemoteRestoreServerImpl server = (RemoteRestoreServerImpl) obj;
	switch (opnum) {
	case 0:	// abortInventoryLoad()V
	{
	    // Methods with no arguments have nothing to read, so the input stream is released before
	    // the server is invoked.
	    call.releaseInputStream();
	    server.abortInventoryLoad();
	    try {
		// Even a void method must open the result stream with true to signal a normal return;
		// nothing is written after that.
		ObjectOutput out = call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 1:	// close()V
	{
	    call.releaseInputStream();
	    server.close();
	    try {
		ObjectOutput out = call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 2:	// getRoot(Ljava/util/Date;I)Lcom/qualatia/indelible/server/RemoteRestoreFileDescriptor;
	{
	    Date $param_Date_1;
	    int $param_int_2;
	    try {
		ObjectInput in = call.getInputStream();
		// Arguments must be read in the order the caller wrote them: the Date as an object first,
		// then the int as a primitive.
		$param_Date_1 = (Date) in.readObject();
		$param_int_2 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		// Runs whether reading succeeded or failed, so the input stream is released before the
		// server method runs or the error propagates.
		call.releaseInputStream();
	    }
	    // Exceptions thrown by the server method are not caught here, so they leave dispatch
	    // unchanged.
	    RemoteRestoreFileDescriptor $result = server.getRoot($param_Date_1, $param_int_2);
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 3:	// getRootDates()[Ljava/util/Date;
	{
	    call.releaseInputStream();
	    Date[] $result = server.getRootDates();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 4:	// getTempInventoryID()Lcom/qualatia/indelible/oid/InventoryID;
	{
	    call.releaseInputStream();
	    InventoryID $result = server.getTempInventoryID();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 5:	// loadInventory()V
	{
	    call.releaseInputStream();
	    server.loadInventory();
	    try {
		ObjectOutput out = call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	default:
	    // Reached for any opnum outside 0 to 5.
	    throw new UnmarshalException("invalid method number");
	}
    }
}
