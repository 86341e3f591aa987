/*
 * Server-side dispatch for the burn-device remote object under the RMI stub/skeleton protocol: the
 * RMI runtime calls dispatch with the target object, the open call, an operation number and the
 * caller's interface hash. dispatch refuses any call whose hash differs from the one held here,
 * casts the target to RemoteBurnDeviceImpl, and then handles the operation the number selects. For
 * that operation it reads any arguments, releases the input stream, runs the method and writes the
 * result to the result stream. Operation numbers are positions in the operations table, so the
 * client stub and this class must agree on that order. The only state is the two static constants,
 * so one instance can serve any number of calls.
 */
package com.qualatia.util.discburning.remote;

import com.qualatia.util.discburning.BurnDeviceID;
import com.qualatia.util.discburning.BurnState;
import com.qualatia.util.discburning.MediaState;
import com.qualatia.util.discburning.MediaStatus;
import com.qualatia.util.discburning.MediaType;

/**
 * Skeleton class for object: RemoteBurnDeviceImpl
 *
 */
public final class RemoteBurnDeviceImpl_Skel
    implements java.rmi.server.Skeleton
{
    /**
     * Operation signatures indexed by operation number, from 0 for acquireExclusiveAccess to 19
     * for setEventDelivery, matching the case labels in dispatch. The entries are in alphabetical
     * order of method name, so adding or reordering a method shifts every later number and breaks
     * clients that still use the old numbering.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("boolean acquireExclusiveAccess()"), 
	new java.rmi.server.Operation("void askForMediaReservation()"), 
	new java.rmi.server.Operation("boolean canTrayOpen()"), 
	new java.rmi.server.Operation("void closeTray()"), 
	new java.rmi.server.Operation("void ejectMedia()"), 
	new java.rmi.server.Operation("long getAvailableSpace()"), 
	new java.rmi.server.Operation("double getAvailableSpeeds()[]"), 
	new java.rmi.server.Operation("com.qualatia.util.discburning.BurnState getBurnState()"), 
	new java.rmi.server.Operation("com.qualatia.util.discburning.BurnDeviceID getID()"), 
	new java.rmi.server.Operation("com.qualatia.util.discburning.MediaState getMediaState()"), 
	new java.rmi.server.Operation("com.qualatia.util.discburning.MediaStatus getMediaStatus()"), 
	new java.rmi.server.Operation("com.qualatia.util.discburning.MediaType getMediaType()"), 
	new java.rmi.server.Operation("java.lang.String getName()"), 
	new java.rmi.server.Operation("boolean isAccessExclusive()"), 
	new java.rmi.server.Operation("boolean isMediaReserved()"), 
	new java.rmi.server.Operation("boolean isTrayOpen()"), 
	new java.rmi.server.Operation("void openTray()"), 
	new java.rmi.server.Operation("void releaseExclusiveAccess()"), 
	new java.rmi.server.Operation("void releaseMediaReservation()"), 
	new java.rmi.server.Operation("void setEventDelivery(com.qualatia.util.discburning.remote.RemoteDiscBurningEventDelivery)")
    };
    
    /**
     * Identifies the remote interface as a whole. Every call carries the client's copy, and
     * dispatch rejects any other value, so a client built against a changed interface fails at
     * once instead of running whichever method now sits at its number.
     */
    private static final long interfaceHash = -2743214453120514851L;
    
    public java.rmi.server.Operation[] getOperations() {
	// Hands back a copy of the array so a caller that changes it cannot alter the shared table
	// that defines the numbering.
	return operations.clone();
    }
    
    /**
     * obj must be a RemoteBurnDeviceImpl, or the cast below throws ClassCastException. Exceptions
     * thrown by the server method are not caught here and propagate out of dispatch unchanged.
     * Only stream failures are wrapped, as MarshalException or UnmarshalException.
     */
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
	throws java.lang.Exception
    {
	// The hash is checked before any stream is touched, so a mismatched call reads no arguments
	// and runs no server code.
	if (hash != interfaceHash)
	    throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	
	RemoteBurnDeviceImpl server = (RemoteBurnDeviceImpl) obj;
	switch (opnum) {
	// A no-argument operation has nothing to read, so the input stream is released before the
	// server method runs, telling the runtime the arguments are fully consumed.
	case 0:		// acquireExclusiveAccess()
	{
	    call.releaseInputStream();
	    boolean $result = server.acquireExclusiveAccess();
	    try {
		// Passing true to getResultStream marks a normal return. The boolean is written as a
		// primitive, so the client side has to read it with readBoolean rather than readObject.
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 1:		// askForMediaReservation()
	{
	    call.releaseInputStream();
	    server.askForMediaReservation();
	    try {
		// Nothing is written for a void method, but the result stream is still opened with true,
		// because opening it is what reports a normal return to the caller.
		java.io.ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 2:		// canTrayOpen()
	{
	    call.releaseInputStream();
	    boolean $result = server.canTrayOpen();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 3:		// closeTray()
	{
	    call.releaseInputStream();
	    server.closeTray();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 4:		// ejectMedia()
	{
	    call.releaseInputStream();
	    server.ejectMedia();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 5:		// getAvailableSpace()
	{
	    call.releaseInputStream();
	    long $result = server.getAvailableSpace();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		// The long goes out as a primitive, so the client reads it with readLong.
		out.writeLong($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 6:		// getAvailableSpeeds()
	{
	    call.releaseInputStream();
	    double[] $result = server.getAvailableSpeeds();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		// The array is written as one serialized object. A null array is written as a null
		// reference, and the client receives its own copy of the array.
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 7:		// getBurnState()
	{
	    call.releaseInputStream();
	    BurnState $result = server.getBurnState();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		// The returned value must be serializable for writeObject to succeed. If it is not, the
		// resulting IOException is wrapped as a MarshalException.
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 8:		// getID()
	{
	    call.releaseInputStream();
	    BurnDeviceID $result = server.getID();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 9:		// getMediaState()
	{
	    call.releaseInputStream();
	    MediaState $result = server.getMediaState();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 10:		// getMediaStatus()
	{
	    call.releaseInputStream();
	    MediaStatus $result = server.getMediaStatus();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 11:		// getMediaType()
	{
	    call.releaseInputStream();
	    MediaType $result = server.getMediaType();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 12:		// getName()
	{
	    call.releaseInputStream();
	    java.lang.String $result = server.getName();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		// A null name is written as a null reference, not as an error.
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 13:		// isAccessExclusive()
	{
	    call.releaseInputStream();
	    boolean $result = server.isAccessExclusive();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 14:		// isMediaReserved()
	{
	    call.releaseInputStream();
	    boolean $result = server.isMediaReserved();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 15:		// isTrayOpen()
	{
	    call.releaseInputStream();
	    boolean $result = server.isTrayOpen();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 16:		// openTray()
	{
	    call.releaseInputStream();
	    server.openTray();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 17:		// releaseExclusiveAccess()
	{
	    call.releaseInputStream();
	    server.releaseExclusiveAccess();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 18:		// releaseMediaReservation()
	{
	    call.releaseInputStream();
	    server.releaseMediaReservation();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 19:		// setEventDelivery(RemoteDiscBurningEventDelivery)
	{
	    // This is the only operation in this class that takes an argument. The argument is read
	    // before the stream is released, and the finally block releases the stream whether the
	    // read succeeds or fails.
	    RemoteDiscBurningEventDelivery $param_RemoteDiscBurningEventDelivery_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_RemoteDiscBurningEventDelivery_1 =
		    (RemoteDiscBurningEventDelivery) in.readObject();
	    } catch (java.io.IOException ex) {
		// Both the I/O failure and the missing-class failure become an UnmarshalException, so the
		// server method is never called with a half-read argument.
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		call.releaseInputStream();
	    }
	    // The server method runs only after the input stream has been released.
	    server.setEventDelivery($param_RemoteDiscBurningEventDelivery_1);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	default:
	    // An opnum outside 0 to 19 means the caller's table does not match this one.
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
}
