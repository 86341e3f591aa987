/*
 * Server-side RMI skeleton for ExecutorMonitorImpl: it checks the interface hash, uses opnum to
 * choose one of three methods, unmarshals their arguments, invokes the method and marshals the
 * reply. Argument read failures become UnmarshalException and reply write failures become
 * MarshalException.
 */
package com.qualatia.indelible.client.executor;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class ExecutorMonitorImpl_Skel
    implements Skeleton
{
    /**
     * The three signatures in name order; the index of each is the opnum its case in dispatch
     * handles.
     */
    private static final Operation[] operations = {
        new Operation("com.qualatia.indelible.client.executor.ExecutorStatusInfo getStatus(long)"), 
        new Operation("void release()"), 
        new Operation("void setMessageSendThreshold(int)")
    };
    
    /**
     * A call with any other hash is rejected before any stream is read.
     */
    private static final long interfaceHash = -2367880114680044963L;
    
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
        throws Exception
    {
        if (hash != interfaceHash)
            throw new SkeletonMismatchException("interface hash mismatch");
        
        // The cast fails with ClassCastException if obj is not an ExecutorMonitorImpl.
        ExecutorMonitorImpl server = (ExecutorMonitorImpl) obj;
        switch (opnum) {
        case 0: // getStatus(J)Lcom/qualatia/indelible/client/executor/ExecutorStatusInfo;
        {
            long $param_long_1;
            try {
                ObjectInput in = call.getInputStream();
                // The timeout is a primitive long, so only IOException can arise while reading it.
                $param_long_1 = in.readLong();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            // getStatus can wait for up to the requested timeout, so this reply may be delayed by
            // that long.
            ExecutorStatusInfo $result = server.getStatus($param_long_1);
            try {
                ObjectOutput out = call.getResultStream(true);
                // The ExecutorStatusInfo, holding the status code and the drained messages, goes
                // out as a single object.
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 1: // release()V
        {
            call.releaseInputStream();
            // release asks the parent to drop this monitor; the normal-return reply is requested
            // only after that returns.
            server.release();
            try {
                call.getResultStream(true);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 2: // setMessageSendThreshold(I)V
        {
            int $param_int_1;
            try {
                ObjectInput in = call.getInputStream();
                // The threshold arrives as a primitive int and is stored unchecked by
                // setMessageSendThreshold.
                $param_int_1 = in.readInt();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            server.setMessageSendThreshold($param_int_1);
            try {
                call.getResultStream(true);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        default:
            // Any opnum other than 0, 1 or 2 ends here.
            throw new UnmarshalException("invalid method number");
        }
    }
    
    public Operation[] getOperations() {
        // Returns a copy, so callers cannot reorder the static table that fixes the opnum
        // numbering.
        return operations.clone();
    }
}
