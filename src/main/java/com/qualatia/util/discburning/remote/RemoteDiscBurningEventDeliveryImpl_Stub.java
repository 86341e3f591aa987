/*
 * Client-side proxy for RemoteDiscBurningEventDelivery. burnDeviceEvent serializes the event,
 * sends it as operation 0 together with the interface hash, and blocks until the server
 * acknowledges. Its operation table and hash match RemoteDiscBurningEventDeliveryImpl_Skel, which
 * decodes the call.
 */
package com.qualatia.util.discburning.remote;

import com.qualatia.util.discburning.BurnDeviceEvent;

/**
 * Stub class for remote object: RemoteDiscBurningEventDelivery
 *
 */
public final class RemoteDiscBurningEventDeliveryImpl_Stub
    extends java.rmi.server.RemoteStub
    implements RemoteDiscBurningEventDelivery, java.rmi.Remote
{
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("void burnDeviceEvent(com.qualatia.util.discburning.BurnDeviceEvent)")
    };
    
    private static final long interfaceHash = -7768647444684826844L;
    
    // constructors
    public RemoteDiscBurningEventDeliveryImpl_Stub() {
	super();
    }
    /**
     * The RemoteRef passed in here is the ref field that every remote call below goes through.
     */
    public RemoteDiscBurningEventDeliveryImpl_Stub(java.rmi.server.RemoteRef ref) {
	super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of burnDeviceEvent(BurnDeviceEvent)
    public void burnDeviceEvent(BurnDeviceEvent $param_BurnDeviceEvent_1)
	throws java.rmi.RemoteException
    {
	try {
	    // Operation 0 selects burnDeviceEvent in the skeleton's dispatch.
	    java.rmi.server.RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
	    try {
		java.io.ObjectOutput out = call.getOutputStream();
		out.writeObject($param_BurnDeviceEvent_1);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling arguments", ex);
	    }
	    // invoke sends the call and waits for the reply. done then releases the call, and it is
	    // skipped if invoke throws.
	    ref.invoke(call);
	    ref.done(call);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
}
