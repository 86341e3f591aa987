/*
 * Server-side dispatch for the event-delivery remote object. After checking the interface hash, it
 * reads one BurnDeviceEvent, releases the input stream and passes the event to
 * RemoteDiscBurningEventDeliveryImpl.burnDeviceEvent. It then opens an empty normal result to
 * acknowledge the call. Operation 0 is the only number it accepts.
 */
package com.qualatia.util.discburning.remote;

import com.qualatia.util.discburning.BurnDeviceEvent;

/**
 * Skeleton class for object: RemoteDiscBurningEventDeliveryImpl
 *
 */
public final class RemoteDiscBurningEventDeliveryImpl_Skel
    implements java.rmi.server.Skeleton
{
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("void burnDeviceEvent(com.qualatia.util.discburning.BurnDeviceEvent)")
    };
    
    /**
     * Must equal the hash in RemoteDiscBurningEventDeliveryImpl_Stub, which sends it with every
     * call.
     */
    private static final long interfaceHash = -7768647444684826844L;
    
    public java.rmi.server.Operation[] getOperations() {
	return operations.clone();
    }
    
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
	throws java.lang.Exception
    {
	if (hash != interfaceHash)
	    throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	
	RemoteDiscBurningEventDeliveryImpl server = (RemoteDiscBurningEventDeliveryImpl) obj;
	switch (opnum) {
	case 0:		// burnDeviceEvent(BurnDeviceEvent)
	{
	    BurnDeviceEvent $param_BurnDeviceEvent_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		// The event is fully deserialized before the handler runs. A read failure becomes an
		// UnmarshalException, and the handler is not called.
		$param_BurnDeviceEvent_1 =
		    (BurnDeviceEvent) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		call.releaseInputStream();
	    }
	    server.burnDeviceEvent($param_BurnDeviceEvent_1);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	default:
	    // Any opnum other than 0 is rejected.
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
}
