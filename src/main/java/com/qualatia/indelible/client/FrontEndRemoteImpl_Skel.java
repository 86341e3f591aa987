/*
 * Receives incoming remote calls for a FrontEndRemoteImpl object and turns each one into a local
 * method call. The RMI runtime passes dispatch the target object, the call, an operation number
 * and an interface hash. After the hash check, the operation number selects a case that reads the
 * arguments in declared order, releases the input stream, calls the server method, then opens the
 * result stream and writes the return value. The operation table and hash must stay identical to
 * those in FrontEndRemoteImpl_Stub, because the stub sends an index into that table and the
 * skeleton interprets it purely by position.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.ExecutorStatusInfo;
import com.qualatia.indelible.client.mediasets.VolumeInfo;
import com.qualatia.indelible.oid.MediaID;
import com.qualatia.util.ClientFile;
import com.qualatia.util.Volume;
import com.qualatia.util.discburning.BurnFailedException;
import com.qualatia.util.discburning.remote.RemoteDiscBurning;

import java.io.DataInput;
import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.EventObject;

public final class FrontEndRemoteImpl_Skel
    implements Skeleton
{
    /**
     * Signatures indexed by operation number: entry n describes the method handled by case n of
     * dispatch. Reordering or inserting entries here without changing the switch and the stub's
     * table would route calls to the wrong method.
     */
    private static final Operation operations[] = {
        new Operation("int ensureMountability(com.qualatia.util.Volume, java.lang.String[])"), 
        new Operation("int getMaxEvents()"), 
        new Operation("long getMinimumUpdateInterval()"), 
        new Operation("com.qualatia.util.ClientFile loadSpecificVolume(com.qualatia.indelible.client.mediasets.VolumeInfo)"), 
        new Operation("int mountVolume(com.qualatia.util.Volume, long, boolean)"), 
        new Operation("com.qualatia.util.discburning.BurnSetupProperties selectBurnDevice(com.qualatia.util.discburning.remote.RemoteDiscBurning, java.lang.String, java.lang.String, int)"), 
        new Operation("com.qualatia.util.ClientFile selectNextVolumeForRestore(java.lang.String[], com.qualatia.indelible.oid.MediaID[])"), 
        new Operation("void sendEvent(java.util.EventObject)"), 
        new Operation("void sendStatus(com.qualatia.indelible.client.executor.ExecutorStatusInfo)"), 
        new Operation("boolean shouldContinueAfterError(com.qualatia.util.discburning.BurnFailedException)"), 
        new Operation("int useLimitedPrestagingSpaceOK(long, long, long)")
    };
    
    /**
     * Identifies the remote interface as a whole; a caller whose stub carries a different value is
     * rejected before any argument is read.
     */
    private static final long interfaceHash = 6562877872032237932L;

    /**
     * Runs one remote invocation. Exceptions thrown by the server method itself are not caught
     * here and leave dispatch unchanged. Stream failures are wrapped: failures while reading
     * become UnmarshalException and failures while writing become MarshalException.
     */
    public void dispatch(Remote obj, RemoteCall theCall, int opnum, long hash)
        throws Exception
    {
        // A mismatch means the caller was built against a different set of operations, so the
        // operation number cannot be relied on.
        if(hash != interfaceHash)
            throw new SkeletonMismatchException("interface hash mismatch");
        // The cast fails with ClassCastException if the runtime passes any other kind of object.
        FrontEndRemoteImpl server = (FrontEndRemoteImpl)obj;
        switch(opnum)
        {
        case 0: // ensureMountability(Volume, String [])
        {
            Volume $param_Volume_1;
            String $param_arrayOf_String_2[];
            try
            {
                ObjectInput in = theCall.getInputStream();
                // Arguments must be read in exactly the order the stub wrote them: the Volume
                // object first, then the String array.
                $param_Volume_1 = (Volume)in.readObject();
                $param_arrayOf_String_2 = (String[])in.readObject();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling arguments", ioe);
            }
            catch(ClassNotFoundException cnf)
            {
                throw new UnmarshalException("error unmarshalling arguments", cnf);
            }
            finally
            {
                // Running in finally frees the input side before the server method runs, whether
                // or not unmarshalling succeeded.
                theCall.releaseInputStream();
            }
            int i = server.ensureMountability($param_Volume_1, $param_arrayOf_String_2);
            try
            {
                // Passing true asks for a stream that reports a normal return. The int is then
                // written as a raw primitive, which the stub reads back with readInt.
                java.io.ObjectOutput out = theCall.getResultStream(true);
                out.writeInt(i);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling return", ioe);
            }
            break;
        }

        // This case has no braces, so the variable i declared here has switch-wide scope and is
        // reused by cases 4 and 10.
        case 1: // getMaxEvents()
            // No arguments are sent, but the input stream is still released before the server is
            // invoked.
            theCall.releaseInputStream();
            int i = server.getMaxEvents();
            try
            {
                java.io.ObjectOutput out = theCall.getResultStream(true);
                out.writeInt(i);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling return", ioe);
            }
            break;
        case 2: // getMinimumUpdateInterval()
            theCall.releaseInputStream();
            // The long is written with writeLong and must be read by the stub with readLong;
            // mixing primitive widths would misalign the stream.
            long la = server.getMinimumUpdateInterval();
            try
            {
                java.io.ObjectOutput out = theCall.getResultStream(true);
                out.writeLong(la);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling return", ioe);
            }
            break;
        case 3: // loadSpecificVolume(VolumeInfo)
        {
            VolumeInfo $param_VolumeInfo_2;
            try
            {
                ObjectInput in = theCall.getInputStream();
                // A VolumeInfo that cannot be read, or whose class is not available here, ends the
                // call with UnmarshalException before the server is invoked.
                $param_VolumeInfo_2 = (VolumeInfo)in.readObject();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling arguments", ioe);
            }
            catch(ClassNotFoundException cnf)
            {
                throw new UnmarshalException("error unmarshalling arguments", cnf);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            ClientFile clientfile = server.loadSpecificVolume($param_VolumeInfo_2);
            try
            {
                java.io.ObjectOutput out = theCall.getResultStream(true);
                // writeObject sends the ClientFile through object serialization, so a null result
                // travels as null and reaches the stub's cast as null.
                out.writeObject(clientfile);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling return", ioe);
            }
            break;
        }

        case 4: // mountVolume(Volume, long, boolean)
        {
            Volume $param_Volume_1;
            long $param_long_2;
            boolean $param_boolean_3;
            try
            {
                ObjectInput in = theCall.getInputStream();
                // The argument types are mixed. The object goes through readObject, and the long
                // and boolean go through the matching primitive reads, mirroring the stub's
                // writeObject, writeLong and writeBoolean.
                $param_Volume_1 = (Volume)in.readObject();
                $param_long_2 = in.readLong();
                $param_boolean_3 = in.readBoolean();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling arguments", ioe);
            }
            catch(ClassNotFoundException cnf)
            {
                throw new UnmarshalException("error unmarshalling arguments", cnf);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            // Assigns the int declared in case 1, which the switch scope makes visible here.
            i = server.mountVolume($param_Volume_1, $param_long_2, $param_boolean_3);
            try
            {
                java.io.ObjectOutput out = theCall.getResultStream(true);
                out.writeInt(i);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling return", ioe);
            }
            break;
        }

        case 5: // selectBurnDevice(RemoteDiscBurning, String, String, int)
        {
            RemoteDiscBurning $param_RemoteDiscBurning_1;
            String $param_String_2;
            String $param_String_3;
            int $param_int_4;
            try
            {
                ObjectInput in = theCall.getInputStream();
                // The RemoteDiscBurning argument is deserialized like any other object. The two
                // Strings follow, and the int comes last as a raw primitive.
                $param_RemoteDiscBurning_1 = (RemoteDiscBurning)in.readObject();
                $param_String_2 = (String)in.readObject();
                $param_String_3 = (String)in.readObject();
                $param_int_4 = in.readInt();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling arguments", ioe);
            }
            catch(ClassNotFoundException cnf)
            {
                throw new UnmarshalException("error unmarshalling arguments", cnf);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            com.qualatia.util.discburning.BurnSetupProperties burnsetupproperties = server.selectBurnDevice($param_RemoteDiscBurning_1, $param_String_2, $param_String_3, $param_int_4);
            try
            {
                java.io.ObjectOutput out = theCall.getResultStream(true);
                out.writeObject(burnsetupproperties);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling return", ioe);
            }
            break;
        }

        case 6: // selectNextVolumeForRestore(String [], MediaID [])
        {
            String $param_arrayOf_String_1[];
            MediaID $param_arrayOf_MediaID_2[];
            try
            {
                ObjectInput in = theCall.getInputStream();
                // Each array arrives as a single serialized object, so a null array or null
                // elements come through as null.
                $param_arrayOf_String_1 = (String[])in.readObject();
                $param_arrayOf_MediaID_2 = (MediaID[])in.readObject();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling arguments", ioe);
            }
            catch(ClassNotFoundException cnf)
            {
                throw new UnmarshalException("error unmarshalling arguments", cnf);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            ClientFile clientfile = server.selectNextVolumeForRestore($param_arrayOf_String_1, $param_arrayOf_MediaID_2);
            try
            {
                java.io.ObjectOutput out = theCall.getResultStream(true);
                out.writeObject(clientfile);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling return", ioe);
            }
            break;
        }

        case 7: // sendEvent(EventObject)
        {
            EventObject $param_EventObject_1;
            try
            {
                ObjectInput in = theCall.getInputStream();
                // The argument is cast to EventObject, and its concrete class must be loadable on
                // this side or the read fails with ClassNotFoundException.
                $param_EventObject_1 = (EventObject)in.readObject();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling arguments", ioe);
            }
            catch(ClassNotFoundException cnf)
            {
                throw new UnmarshalException("error unmarshalling arguments", cnf);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            server.sendEvent($param_EventObject_1);
            try
            {
                // The void method has no value to send, but the result stream is still opened so
                // that the caller receives a normal-return marker.
                theCall.getResultStream(true);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling return", ioe);
            }
            break;
        }

        case 8: // sendStatus(ExecutorStatusInfo)
        {
            ExecutorStatusInfo $param_ExecutorStatusInfo_1;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_ExecutorStatusInfo_1 = (ExecutorStatusInfo)in.readObject();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling arguments", ioe);
            }
            catch(ClassNotFoundException cnf)
            {
                throw new UnmarshalException("error unmarshalling arguments", cnf);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            server.sendStatus($param_ExecutorStatusInfo_1);
            try
            {
                // No payload follows; opening the stream is what completes the call for the stub.
                theCall.getResultStream(true);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling return", ioe);
            }
            break;
        }

        case 9: // shouldContinueAfterError(BurnFailedException)
        {
            BurnFailedException $param_BurnFailedException_1;
            try
            {
                ObjectInput in = theCall.getInputStream();
                // The exception object arrives as an ordinary argument and is handed to the server
                // as data, not thrown.
                $param_BurnFailedException_1 = (BurnFailedException)in.readObject();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling arguments", ioe);
            }
            catch(ClassNotFoundException cnf)
            {
                throw new UnmarshalException("error unmarshalling arguments", cnf);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            boolean flag = server.shouldContinueAfterError($param_BurnFailedException_1);
            try
            {
                java.io.ObjectOutput out = theCall.getResultStream(true);
                // The answer is written as a single primitive boolean and read by the stub with
                // readBoolean.
                out.writeBoolean(flag);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling return", ioe);
            }
            break;
        }

        case 10: // useLimitedPrestagingSpaceOK(long, long, long)
        {
            long $param_long_1;
            long $param_long_2;
            long $param_long_3;
            try
            {
                // Only primitive longs are read, so the plain DataInput view is enough. No
                // ClassNotFoundException can arise, and Java rejects a catch for a checked
                // exception the try cannot throw, which is why that clause is absent.
                DataInput in = theCall.getInputStream();
                $param_long_1 = in.readLong();
                $param_long_2 = in.readLong();
                $param_long_3 = in.readLong();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling arguments", ioe);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            i = server.useLimitedPrestagingSpaceOK($param_long_1, $param_long_2, $param_long_3);
            try
            {
                java.io.ObjectOutput out = theCall.getResultStream(true);
                out.writeInt(i);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling return", ioe);
            }
            break;
        }

        default:
            // An operation number outside 0 to 10 matches no table entry and is reported as an
            // unmarshalling error.
            throw new UnmarshalException("invalid method number");
        }
    }

    /**
     * Returns a copy of the table, so callers cannot reorder or replace the shared array that the
     * case numbers depend on.
     */
    public Operation[] getOperations()
    {
        try
        {
            return(operations.clone());
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    /**
     * Throws the given throwable as is. At the call site T is inferred as RuntimeException, and
     * because the cast to T is erased at run time, no conversion or wrapping occurs. The
     * RuntimeException return type only lets callers write throw rethrow(...); the method never
     * returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable bullet) throws T
    {
        throw (T)bullet;
    }

    /**
     * The skeleton holds no per-instance state; everything it needs arrives as arguments to
     * dispatch.
     */
    public FrontEndRemoteImpl_Skel()
    {
    }
}
