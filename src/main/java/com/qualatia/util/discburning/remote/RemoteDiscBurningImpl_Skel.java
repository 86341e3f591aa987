/*
 * Server-side dispatch for the main disc-burning remote object, RemoteDiscBurningImpl. The flow
 * matches the burn-device skeleton: check the interface hash, cast the target, pick the operation
 * by number, read its arguments in order and release the input stream. It then calls the server
 * method and writes any result. Its seven operations cover device lookup, volume creation,
 * discarding and burning, event-delivery registration and close.
 */
package com.qualatia.util.discburning.remote;

import com.qualatia.util.discburning.BurnDevice;
import com.qualatia.util.discburning.BurnDeviceID;
import com.qualatia.util.discburning.BurnProgressIndicator;
import com.qualatia.util.discburning.BurnSetupProperties;
import com.qualatia.util.discburning.BurnVolume;

/**
 * Skeleton class for object: RemoteDiscBurningImpl
 *
 */
public final class RemoteDiscBurningImpl_Skel
    implements java.rmi.server.Skeleton
{
    /**
     * Seven signatures in alphabetical order, from 0 for burnVolume to 6 for
     * setBurnDeviceEventDelivery. Each index is the case label in dispatch, so reordering entries
     * renumbers the operations.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("void burnVolume(com.qualatia.util.discburning.BurnDevice, com.qualatia.util.discburning.BurnVolume, com.qualatia.util.discburning.BurnSetupProperties, com.qualatia.util.discburning.BurnProgressIndicator, com.qualatia.util.pauseabort.PauserControlleeIF)"), 
	new java.rmi.server.Operation("void close()"), 
	new java.rmi.server.Operation("com.qualatia.util.discburning.BurnVolume createRecordableVolume(java.lang.String, com.qualatia.util.pauseabort.PauserControlleeIF)"), 
	new java.rmi.server.Operation("void discardRecordableVolume(com.qualatia.util.discburning.BurnVolume)"), 
	new java.rmi.server.Operation("com.qualatia.util.discburning.remote.RemoteBurnDevice getBurnDeviceForID(com.qualatia.util.discburning.BurnDeviceID)"), 
	new java.rmi.server.Operation("com.qualatia.util.discburning.remote.RemoteBurnDevice getBurningDevices()[]"), 
	new java.rmi.server.Operation("void setBurnDeviceEventDelivery(com.qualatia.util.discburning.remote.RemoteDiscBurningEventDelivery)")
    };
    
    /**
     * Must match the hash the client stub for this interface sends; any other value is refused
     * before arguments are read.
     */
    private static final long interfaceHash = -2314618545386665974L;
    
    public java.rmi.server.Operation[] getOperations() {
	return operations.clone();
    }
    
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
	throws java.lang.Exception
    {
	if (hash != interfaceHash)
	    throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	
	RemoteDiscBurningImpl server = (RemoteDiscBurningImpl) obj;
	switch (opnum) {
	case 0:		// burnVolume(BurnDevice, BurnVolume, BurnSetupProperties, BurnProgressIndicator, PauserControlleeIF)
	{
	    BurnDevice $param_BurnDevice_1;
	    BurnVolume $param_BurnVolume_2;
	    BurnSetupProperties $param_BurnSetupProperties_3;
	    BurnProgressIndicator $param_BurnProgressIndicator_4;
	    com.qualatia.util.pauseabort.PauserControlleeIF $param_PauserControlleeIF_5;
	    // The five arguments are read in declaration order, so the client must write them in that
	    // same order. If any read fails, the remaining ones are skipped and burnVolume is not
	    // called.
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_BurnDevice_1 =
		    (BurnDevice) in.readObject();
		$param_BurnVolume_2 =
		    (BurnVolume) in.readObject();
		$param_BurnSetupProperties_3 =
		    (BurnSetupProperties) in.readObject();
		$param_BurnProgressIndicator_4 =
		    (BurnProgressIndicator) in.readObject();
		$param_PauserControlleeIF_5 =
		    (com.qualatia.util.pauseabort.PauserControlleeIF) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		call.releaseInputStream();
	    }
	    // The reply is opened only after burnVolume returns, so the remote caller stays blocked
	    // for the whole burn.
	    server.burnVolume($param_BurnDevice_1, $param_BurnVolume_2, $param_BurnSetupProperties_3, $param_BurnProgressIndicator_4, $param_PauserControlleeIF_5);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 1:		// close()
	{
	    call.releaseInputStream();
	    server.close();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 2:		// createRecordableVolume(String, PauserControlleeIF)
	{
	    java.lang.String $param_String_1;
	    com.qualatia.util.pauseabort.PauserControlleeIF $param_PauserControlleeIF_2;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		// The name string is deserialized as an object, so a null sent by the client arrives as
		// null.
		$param_String_1 =
		    (java.lang.String) in.readObject();
		$param_PauserControlleeIF_2 =
		    (com.qualatia.util.pauseabort.PauserControlleeIF) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		call.releaseInputStream();
	    }
	    BurnVolume $result = server.createRecordableVolume($param_String_1, $param_PauserControlleeIF_2);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		// The new BurnVolume is serialized back to the client, which receives a copy.
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 3:		// discardRecordableVolume(BurnVolume)
	{
	    BurnVolume $param_BurnVolume_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_BurnVolume_1 =
		    (BurnVolume) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		call.releaseInputStream();
	    }
	    server.discardRecordableVolume($param_BurnVolume_1);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 4:		// getBurnDeviceForID(BurnDeviceID)
	{
	    BurnDeviceID $param_BurnDeviceID_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_BurnDeviceID_1 =
		    (BurnDeviceID) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		call.releaseInputStream();
	    }
	    // If the returned device is an exported remote object, the RMI output stream writes its
	    // stub in its place. Otherwise it must be serializable.
	    RemoteBurnDevice $result = server.getBurnDeviceForID($param_BurnDeviceID_1);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 5:		// getBurningDevices()
	{
	    call.releaseInputStream();
	    RemoteBurnDevice[] $result = server.getBurningDevices();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		// The whole array goes out as one object, so a null array or null elements arrive as nulls
		// on the client.
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	case 6:		// setBurnDeviceEventDelivery(RemoteDiscBurningEventDelivery)
	{
	    RemoteDiscBurningEventDelivery $param_RemoteDiscBurningEventDelivery_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		// The event-delivery argument is read like any other object. An exported remote object
		// sent by the client arrives as a stub, which the server can use to call back.
		$param_RemoteDiscBurningEventDelivery_1 =
		    (RemoteDiscBurningEventDelivery) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		call.releaseInputStream();
	    }
	    server.setBurnDeviceEventDelivery($param_RemoteDiscBurningEventDelivery_1);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	default:
	    // Any opnum outside 0 to 6 is rejected.
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
}
