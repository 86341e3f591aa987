/*
 * Unpacks incoming remote calls and passes them to a RemoteOIDSupplierImpl, chosen by operation
 * number after checking the interface hash. Operation 0 takes no arguments and returns the
 * server's GeneratorID. Operation 1 reads one ObjectID, passes it to setTimeAndUniquifier and
 * writes back the ObjectID it returns.
 */
package com.qualatia.indelible.oid;

public final class RemoteOIDSupplierImpl_Skel
    implements java.rmi.server.Skeleton
{
    /**
     * The array index is the opnum that dispatch switches on: 0 is getGeneratorID, 1 is
     * setTimeAndUniquifier.
     */
    private static final java.rmi.server.Operation operations[] = {
        new java.rmi.server.Operation("com.qualatia.indelible.oid.GeneratorID getGeneratorID()"),
        new java.rmi.server.Operation("com.qualatia.indelible.oid.ObjectID setTimeAndUniquifier(com.qualatia.indelible.oid.ObjectID)")
    };
    
    private static final long interfaceHash = -8290246169820277968L;
    
    public java.rmi.server.Operation[] getOperations() {
	// Returns a copy so callers cannot change the shared static array.
	return operations.clone();
    }
    
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
	throws java.lang.Exception
    {
	// The check runs before the cast or any stream read, so a call from a stub built for another
	// interface fails at once.
	if (hash != interfaceHash)
	    throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	
	RemoteOIDSupplierImpl server = (RemoteOIDSupplierImpl) obj;
	switch (opnum) {
	case 0:
	    {
		// begin marshalParams fragment
		call.releaseInputStream();
		
		// Operation 0 has no arguments, so the input stream is released before the server method
		// runs.
		com.qualatia.indelible.oid.GeneratorID result = server.getGeneratorID();
		try {
		    // Passing true to getResultStream marks a normal return, not a thrown exception.
		    @SuppressWarnings("resource")
			java.io.ObjectOutput out =
		        call.getResultStream(true);
		    out.writeObject(result);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		// end marshalParams fragment
		break;
	    }
	    
	case 1:
	    {
		// begin unmarshalParams fragment
		com.qualatia.indelible.oid.ObjectID $param_ObjectID_1;
		try {
		    @SuppressWarnings("resource")
			java.io.ObjectInput in =
		        call.getInputStream();
		    $param_ObjectID_1 = (com.qualatia.indelible.oid.ObjectID) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    // The input is released even when reading the argument fails.
		    call.releaseInputStream();
		}
		// end unmarshalParams fragment
		com.qualatia.indelible.oid.ObjectID result = server.setTimeAndUniquifier($param_ObjectID_1);
		try {
		    // begin marshalParams fragment
		    @SuppressWarnings("resource")
				java.io.ObjectOutput out =
		        call.getResultStream(true);
		    out.writeObject(result);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		// end marshalParams fragment
		break;
	    }
	    
	default:
	    // Reached for any opnum other than 0 or 1.
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
}
