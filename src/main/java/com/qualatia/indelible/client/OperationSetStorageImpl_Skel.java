/*
 * Receives one remote call on the server side, reads its arguments from the call's input stream,
 * runs the matching method on an OperationSetStorageImpl and writes the return value back.
 * dispatch first checks the interface hash, then picks the method by opnum, whose numbering
 * follows the order of the operations array. In every case the input stream is released before the
 * server method runs, and the result stream is opened only after that method returns. Read
 * failures become UnmarshalException and write failures become MarshalException.
 */
package com.qualatia.indelible.client;

import java.io.IOException;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class OperationSetStorageImpl_Skel
    implements Skeleton
{
    /**
     * The position of each entry is the opnum that dispatch switches on, for example 1 for
     * getLastChangedTime. Reordering this array without changing the switch would send calls to
     * the wrong method.
     */
    private static final Operation operations[] = {
        new Operation("void deleteOperationSet(com.qualatia.indelible.oid.OperationSetID)"),
        new Operation("long getLastChangedTime()"),
        new Operation("com.qualatia.indelible.client.OperationSetDisplayInfo getOperationSetsForUser()[]"),
        new Operation("com.qualatia.indelible.client.OperationSet retrieveOperationSet(com.qualatia.indelible.oid.OperationSetID)"),
        new Operation("com.qualatia.indelible.client.OperationSet updateOperationSet(com.qualatia.indelible.client.OperationSet)")
    };
    
    /**
     * The caller's hash must equal this value exactly. Any other value makes dispatch throw
     * SkeletonMismatchException before any stream is read.
     */
    private static final long interfaceHash = 6304108259918795523L;

    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
        throws Exception
    {
        if(hash != interfaceHash)
            throw new SkeletonMismatchException("interface hash mismatch");
        // If obj is not an OperationSetStorageImpl, this cast throws ClassCastException.
        OperationSetStorageImpl server = (OperationSetStorageImpl)obj;
        switch(opnum)
        {

        case 0: // deleteOperationSet(OperationSetID)
        {
            com.qualatia.indelible.oid.OperationSetID $param_OperationSetID_1;
            try
            {
                java.io.ObjectInput istream = call.getInputStream();
                // An argument of the wrong class fails this cast with ClassCastException rather
                // than UnmarshalException, because only IOException and ClassNotFoundException are
                // caught.
                $param_OperationSetID_1 = (com.qualatia.indelible.oid.OperationSetID)istream.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                // Releases the input stream whether reading succeeded or failed, and does so
                // before the server method is invoked.
                call.releaseInputStream();
            }
            // Any exception thrown here propagates out of dispatch, and the result stream is never
            // opened.
            server.deleteOperationSet($param_OperationSetID_1);
            try
            {
                // The method returns void, so the result stream is opened with true to mark a
                // normal return, and nothing is written to it.
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        case 1: // getLastChangedTime()
        {
            // This method takes no arguments, so the input stream is released at once without
            // being read.
            call.releaseInputStream();
            long $result = server.getLastChangedTime();
            try
            {
                java.io.ObjectOutput ostream = call.getResultStream(true);
                // Written as a primitive long rather than as an object.
                ostream.writeLong($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        case 2: // getOperationSetsForUser()
        {
            call.releaseInputStream();
            com.qualatia.indelible.client.OperationSetDisplayInfo $result[] = server.getOperationSetsForUser();
            try
            {
                java.io.ObjectOutput ostream = call.getResultStream(true);
                // The whole array is written as a single object, so a null result is sent as null.
                ostream.writeObject($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        case 3: // retrieveOperationSet(OperationSetID)
        {
            com.qualatia.indelible.oid.OperationSetID $param_OperationSetID_2;
            try
            {
                java.io.ObjectInput istream = call.getInputStream();
                $param_OperationSetID_2 = (com.qualatia.indelible.oid.OperationSetID)istream.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            // As in case 0, an exception from the server method leaves dispatch before any result
            // is written.
            com.qualatia.indelible.client.OperationSet $result = server.retrieveOperationSet($param_OperationSetID_2);
            try
            {
                java.io.ObjectOutput ostream = call.getResultStream(true);
                ostream.writeObject($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        case 4: // updateOperationSet(OperationSet)
        {
            com.qualatia.indelible.client.OperationSet $param_OperationSet_1;
            try
            {
                java.io.ObjectInput istream = call.getInputStream();
                $param_OperationSet_1 = (com.qualatia.indelible.client.OperationSet)istream.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            // The returned OperationSet is sent back to the caller and may differ from the
            // argument that was passed in.
            com.qualatia.indelible.client.OperationSet $result = server.updateOperationSet($param_OperationSet_1);
            try
            {
                java.io.ObjectOutput ostream = call.getResultStream(true);
                ostream.writeObject($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        default:
            // Reached for any opnum outside 0 to 4, such as 5 or -1.
            throw new UnmarshalException("invalid method number");
        }
    }

    public Operation[] getOperations()
    {
        // Returns a copy of the array so callers cannot replace entries in the shared static
        // array, though the Operation objects in it are shared.
        return operations.clone();
    }


}
