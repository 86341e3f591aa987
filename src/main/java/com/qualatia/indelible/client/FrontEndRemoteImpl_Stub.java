/*
 * Acts as the client-side proxy for FrontEndRemote: each method turns a local call into a remote
 * invocation through the RemoteRef kept by RemoteStub. Every method follows the same order: open a
 * call with its operation number and the interface hash, write the arguments, invoke, read the
 * return value, and finish the call with done. The operation table, hash and argument order must
 * match FrontEndRemoteImpl_Skel exactly, because the skeleton decodes each call by position.
 * Runtime and remote exceptions pass through, stream failures become MarshalException or
 * UnmarshalException, and any other checked exception is wrapped in UnexpectedException.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.ExecutorStatusInfo;
import com.qualatia.indelible.client.mediasets.VolumeInfo;
import com.qualatia.indelible.oid.MediaID;
import com.qualatia.util.ClientFile;
import com.qualatia.util.Volume;
import com.qualatia.util.discburning.BurnFailedException;
import com.qualatia.util.discburning.BurnSetupProperties;
import com.qualatia.util.discburning.remote.RemoteDiscBurning;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.EventObject;

public final class FrontEndRemoteImpl_Stub extends RemoteStub implements FrontEndRemote, Remote
{
    /**
     * Passed whole to newCall together with an index. The index each method uses must equal that
     * method's position here and its case number in the skeleton; for example, mountVolume uses 4
     * in all three places.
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
     * Sent with every call so the skeleton can reject callers built against a different operation
     * set, so it must equal the skeleton's value.
     */
    private static final long interfaceHash = 6562877872032237932L;

    public FrontEndRemoteImpl_Stub()
    {
    }

    /**
     * Stores the reference that every method below uses to open, invoke and finish its call.
     */
    public FrontEndRemoteImpl_Stub(RemoteRef ref)
    {
        super(ref);
    }

    /**
     * Sends the Volume and the String array as two serialized objects and returns the int the
     * server wrote.
     */
    public int ensureMountability(Volume $param_Volume_1, String $param_arrayOf_String_2[])
        throws RemoteException
    {
        try
        {
            // Operation 0 selects the ensureMountability case in the skeleton's switch.
            RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
            try
            {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject($param_Volume_1);
                out.writeObject($param_arrayOf_String_2);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling arguments", ioe);
            }
            // Sends the call and waits for the reply; an exception raised by the server method
            // surfaces from this call.
            ref.invoke(call);
            int i;
            try
            {
                ObjectInput in = call.getInputStream();
                i =in.readInt();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling return", ioe);
            }
            finally
            {
                // Running in finally means the call is completed even when reading the return
                // value fails.
                ref.done(call);
            }
            return i;
        }
        catch(RuntimeException _x)
        {
            // Unchecked exceptions and RemoteExceptions are part of the method's contract and pass
            // through unchanged.
            throw _x;
        }
        catch(RemoteException _x)
        {
            throw _x;
        }
        catch(Exception exception)
        {
            // Any other checked exception cannot be declared by this method, so it is wrapped
            // rather than propagated directly.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public int getMaxEvents()
        throws RemoteException
    {
        try
        {
            // There are no arguments, so the call is invoked straight after being opened, without
            // requesting an output stream.
            RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
            ref.invoke(call);
            int i;
            try
            {
                ObjectInput in = call.getInputStream();
                i =in.readInt();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling return", ioe);
            }
            finally
            {
                ref.done(call);
            }
            return i;
        }
        catch(RuntimeException _x)
        {
            throw _x;
        }
        catch(RemoteException _x)
        {
            throw _x;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public long getMinimumUpdateInterval()
        throws RemoteException
    {
        try
        {
            RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
            ref.invoke(call);
            long l;
            try
            {
                ObjectInput in = call.getInputStream();
                // Read with readLong to match the skeleton's writeLong; reading another width
                // would misinterpret the reply.
                l =in.readLong();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling return", ioe);
            }
            finally
            {
                ref.done(call);
            }
            return l;
        }
        catch(RuntimeException _x)
        {
            throw _x;
        }
        catch(RemoteException _x)
        {
            throw _x;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Returns the ClientFile that the server produced for the given VolumeInfo, deserialized on
     * this side.
     */
    public ClientFile loadSpecificVolume(VolumeInfo $param_VolumeInfo_1)
        throws IOException, RemoteException
    {
        try
        {
            RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
            try
            {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject($param_VolumeInfo_1);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling arguments", ioe);
            }
            ref.invoke(call);
            ClientFile clientfile;
            try
            {
                ObjectInput in = call.getInputStream();
                // The cast receives whatever object the skeleton wrote, including null. A class
                // that is not available on this side raises ClassNotFoundException, which is
                // reported as UnmarshalException.
                clientfile =(ClientFile)in.readObject();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling return", ioe);
            }
            catch(ClassNotFoundException cnf)
            {
                throw new UnmarshalException("error unmarshalling return", cnf);
            }
            finally
            {
                ref.done(call);
            }
            return clientfile;
        }
        catch(RuntimeException _x)
        {
            throw _x;
        }
        catch(IOException _x)
        {
            // A single IOException clause replaces the separate RemoteException clause used
            // elsewhere, because RemoteException extends IOException and this method declares
            // IOException.
            throw _x;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public int mountVolume(Volume $param_Volume_1, long $param_long_2, boolean $param_boolean_3)
        throws RemoteException
    {
        try
        {
            RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
            try
            {
                // Written in the exact order the skeleton's case 4 reads them: object, long,
                // boolean. For example, mountVolume(v, 5000L, true) sends v, then eight bytes for
                // 5000, then one byte for true.
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject($param_Volume_1);
                out.writeLong($param_long_2);
                out.writeBoolean($param_boolean_3);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling arguments", ioe);
            }
            ref.invoke(call);
            int i;
            try
            {
                ObjectInput in = call.getInputStream();
                i =in.readInt();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling return", ioe);
            }
            finally
            {
                ref.done(call);
            }
            return i;
        }
        catch(RuntimeException _x)
        {
            throw _x;
        }
        catch(RemoteException _x)
        {
            throw _x;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends the burning interface object, two strings and an int, and returns the
     * BurnSetupProperties object the server chose.
     */
    public BurnSetupProperties selectBurnDevice(RemoteDiscBurning $param_RemoteDiscBurning_1, String $param_String_2, String $param_String_3, int $param_int_4)
        throws RemoteException
    {
        try
        {
            RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
            try
            {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject($param_RemoteDiscBurning_1);
                out.writeObject($param_String_2);
                out.writeObject($param_String_3);
                out.writeInt($param_int_4);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling arguments", ioe);
            }
            ref.invoke(call);
            BurnSetupProperties burnsetupproperties;
            try
            {
                ObjectInput in = call.getInputStream();
                // A null reply comes back as null; a class that cannot be loaded here is reported
                // as UnmarshalException.
                burnsetupproperties =(BurnSetupProperties)in.readObject();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling return", ioe);
            }
            catch(ClassNotFoundException cnf)
            {
                throw new UnmarshalException("error unmarshalling return", cnf);
            }
            finally
            {
                ref.done(call);
            }
            return burnsetupproperties;
        }
        catch(RuntimeException _x)
        {
            throw _x;
        }
        catch(RemoteException _x)
        {
            throw _x;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends the two arrays as two objects. The reply is a ClientFile or null, read the same way as
     * in loadSpecificVolume.
     */
    public ClientFile selectNextVolumeForRestore(String $param_arrayOf_String_1[], MediaID $param_arrayOf_MediaID_2[])
        throws IOException, RemoteException
    {
        try
        {
            RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
            try
            {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject($param_arrayOf_String_1);
                out.writeObject($param_arrayOf_MediaID_2);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling arguments", ioe);
            }
            ref.invoke(call);
            ClientFile clientfile;
            try
            {
                ObjectInput in = call.getInputStream();
                clientfile =(ClientFile)in.readObject();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling return", ioe);
            }
            catch(ClassNotFoundException cnf)
            {
                throw new UnmarshalException("error unmarshalling return", cnf);
            }
            finally
            {
                ref.done(call);
            }
            return clientfile;
        }
        catch(RuntimeException _x)
        {
            throw _x;
        }
        catch(IOException _x)
        {
            throw _x;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * This is a void call with nothing to read back, so done follows invoke directly instead of
     * wrapping a read in finally.
     */
    public void sendEvent(EventObject $param_EventObject_1)
        throws RemoteException
    {
        try
        {
            RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
            try
            {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject($param_EventObject_1);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling arguments", ioe);
            }
            ref.invoke(call);
            ref.done(call);
        }
        catch(RuntimeException _x)
        {
            throw _x;
        }
        catch(RemoteException _x)
        {
            throw _x;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Has the same shape as sendEvent, with operation 8 and an ExecutorStatusInfo argument.
     */
    public void sendStatus(ExecutorStatusInfo $param_ExecutorStatusInfo_1)
        throws RemoteException
    {
        try
        {
            RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
            try
            {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject($param_ExecutorStatusInfo_1);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling arguments", ioe);
            }
            ref.invoke(call);
            ref.done(call);
        }
        catch(RuntimeException _x)
        {
            throw _x;
        }
        catch(RemoteException _x)
        {
            throw _x;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The BurnFailedException is sent as a serialized argument, not thrown, and the reply is a
     * single boolean.
     */
    public boolean shouldContinueAfterError(BurnFailedException $param_BurnFailedException_1)
        throws RemoteException
    {
        try
        {
            RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
            try
            {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject($param_BurnFailedException_1);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling arguments", ioe);
            }
            ref.invoke(call);
            boolean flag;
            try
            {
                ObjectInput in = call.getInputStream();
                // Matches the skeleton's writeBoolean for operation 9.
                flag =in.readBoolean();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling return", ioe);
            }
            finally
            {
                ref.done(call);
            }
            return flag;
        }
        catch(RuntimeException _x)
        {
            throw _x;
        }
        catch(RemoteException _x)
        {
            throw _x;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends three longs and returns the int the server computed from them.
     */
    public int useLimitedPrestagingSpaceOK(long $param_long_1, long $param_long_2, long $param_long_3)
        throws RemoteException
    {
        try
        {
            RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
            try
            {
                // Declared as DataOutput because only primitive writes are used. The order of the
                // three longs is the only thing that distinguishes them on the server side, where
                // the skeleton reads them back with three readLong calls.
                java.io.DataOutput out = call.getOutputStream();
                out.writeLong($param_long_1);
                out.writeLong($param_long_2);
                out.writeLong($param_long_3);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling arguments", ioe);
            }
            ref.invoke(call);
            int i;
            try
            {
                ObjectInput in = call.getInputStream();
                i =in.readInt();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling return", ioe);
            }
            finally
            {
                ref.done(call);
            }
            return i;
        }
        catch(RuntimeException _x)
        {
            throw _x;
        }
        catch(RemoteException _x)
        {
            throw _x;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
}
