/*
 * Server-side RMI skeleton for ExecutorControlImpl: dispatch takes a remote call, an operation
 * number and an interface hash, and turns them into one direct call on the implementation object.
 * The operation number picks a switch case whose position matches the operations table, from
 * abortCurrentPlan at 0 to shutdown at 30. Each case reads its arguments, if any, from the call's
 * input stream in declaration order, releases that stream, invokes the method, then requests the
 * result stream and writes any return value. Stream failures become UnmarshalException while
 * reading arguments and MarshalException while writing the reply.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.FrontEndRemote;
import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.client.objectstorage.IndelibleRuleSetStorage;
import com.qualatia.indelible.client.objectstorage.InventoryStorage;
import com.qualatia.indelible.client.objectstorage.MediaSetStorage;
import com.qualatia.indelible.client.objectstorage.OperationSetStorage;
import com.qualatia.indelible.client.objectstorage.QueueStorage;
import com.qualatia.indelible.client.objectstorage.RemoteFileOperationQueueStorage;
import com.qualatia.indelible.oid.InventoryID;
import com.qualatia.indelible.oid.RemoteOIDSupplier;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.RemoteRestoreServer;
import com.qualatia.util.User;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/**
 * Keeps no per-call state: its only fields are static constants and dispatch works on locals, so
 * one instance can serve calls for any ExecutorControlImpl object.
 */
public final class ExecutorControlImpl_Skel
    implements Skeleton
{
    /**
     * The 31 remote method signatures in name order; an entry's index is the opnum that selects
     * its case in dispatch, so inserting or reordering an entry without renumbering the cases
     * would route calls to the wrong method.
     */
    private static final Operation[] operations = {
        new Operation("void abortCurrentPlan()"), 
        new Operation("void addFrontEndRemote(com.qualatia.indelible.client.FrontEndRemote)"), 
        new Operation("int daysRemainingInTrial()"), 
        new Operation("java.lang.String getExecutingPlanName()"), 
        new Operation("com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage getExecutionPlanStorage()"), 
        new Operation("com.qualatia.indelible.client.executor.ExecutorMonitor getExecutorMonitor()"), 
        new Operation("int getExecutorStatus(long)"), 
        new Operation("com.qualatia.indelible.client.ImmediateExecutionPlan getImmediateQueue()[]"), 
        new Operation("com.qualatia.indelible.client.objectstorage.InventoryStorage getInventoryStorage()"), 
        new Operation("com.qualatia.indelible.client.executor.LocalSecurityServer getLocalSecurityServer()"), 
        new Operation("com.qualatia.indelible.client.objectstorage.MediaSetStorage getMediaSetStorage()"), 
        new Operation("com.qualatia.indelible.client.objectstorage.OperationSetStorage getOperationSetStorage()"), 
        new Operation("com.qualatia.indelible.client.objectstorage.QueueStorage getQueueStorage()"), 
        new Operation("java.lang.String getRegCode()"), 
        new Operation("java.lang.String getRegisteredCompany()"), 
        new Operation("java.lang.String getRegisteredUser()"), 
        new Operation("com.qualatia.indelible.server.RemoteRestoreServer getRemoteBackupServer(com.qualatia.indelible.server.BackupDest, java.util.Date, int, com.qualatia.util.User, com.qualatia.indelible.oid.InventoryID, boolean)"), 
        new Operation("com.qualatia.indelible.client.objectstorage.RemoteFileOperationQueueStorage getRemoteFileOperationQueueStorage()"), 
        new Operation("com.qualatia.indelible.oid.RemoteOIDSupplier getRemoteOIDSupplier()"), 
        new Operation("com.qualatia.indelible.client.objectstorage.IndelibleRuleSetStorage getRuleSetStorage()"), 
        new Operation("boolean isRunningOrQueuedForImmediate(com.qualatia.indelible.client.OperationSet)"), 
        new Operation("void pauseExecutor()"), 
        new Operation("void register(java.lang.String, java.lang.String, java.lang.String)"), 
        new Operation("int registrationStatus()"), 
        new Operation("void reloadPreferences()"), 
        new Operation("void removeFrontEndRemote(com.qualatia.indelible.client.FrontEndRemote)"), 
        new Operation("void requestTrial()"), 
        new Operation("void resumeExecutor()"), 
        new Operation("void setEngineStatus(int, int)"), 
        new Operation("void setSubprocessControl(int, com.qualatia.indelible.client.executor.SubprocessControl)"), 
        new Operation("void shutdown()")
    };
    
    /**
     * Stands for this exact method list; a call carrying any other hash is rejected before its
     * streams are touched.
     */
    private static final long interfaceHash = 7026218835979306323L;
    
    /**
     * obj must be an ExecutorControlImpl, or the cast below fails with ClassCastException.
     * Exceptions thrown by the implementation method are not caught here, so they leave dispatch
     * before any result stream is requested.
     */
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
        throws Exception
    {
        // Checked first, so a caller built against a different interface never has its arguments
        // read or a method run.
        if (hash != interfaceHash)
            throw new SkeletonMismatchException("interface hash mismatch");
        
        // The cast is unchecked, so a wrong object fails here rather than inside a case.
        ExecutorControlImpl server = (ExecutorControlImpl) obj;
        switch (opnum) {
        case 0: // abortCurrentPlan()V
        {
            // There are no arguments, so the input stream is released at once, before
            // abortCurrentPlan runs, and is not held while it works.
            call.releaseInputStream();
            server.abortCurrentPlan();
            try {
                // Passing true marks a normal return. Nothing is written for a void method, but
                // obtaining the stream is still what sends the normal-return header to the caller.
                call.getResultStream(true);
            } catch (java.io.IOException ex) {
                // The server method has already run by now, so a caller that sees this exception
                // cannot assume the call had no effect.
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 1: // addFrontEndRemote(Lcom/qualatia/indelible/client/FrontEndRemote;)V
        {
            FrontEndRemote $param_RemoteFrontEnd_1;
            try {
                ObjectInput in = call.getInputStream();
                // readObject can need a class that the server cannot load; that case reaches the
                // second catch. A value of the wrong type fails the cast with ClassCastException,
                // which neither catch handles.
                $param_RemoteFrontEnd_1 = (FrontEndRemote) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                // The finally block releases the stream whether the read succeeded or threw, so a
                // failed unmarshal does not leave it held.
                call.releaseInputStream();
            }
            // This runs only after the argument was read without error; on an unmarshal failure
            // addFrontEndRemote is never called.
            server.addFrontEndRemote($param_RemoteFrontEnd_1);
            try {
                call.getResultStream(true);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 2: // daysRemainingInTrial()I
        {
            call.releaseInputStream();
            int $result = server.daysRemainingInTrial();
            try {
                ObjectOutput out = call.getResultStream(true);
                // The int goes out as a primitive with writeInt rather than a boxed object, so the
                // caller has to read it back with readInt.
                out.writeInt($result);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 3: // getExecutingPlanName()Ljava/lang/String;
        {
            call.releaseInputStream();
            java.lang.String $result = server.getExecutingPlanName();
            try {
                ObjectOutput out = call.getResultStream(true);
                // A String result is written as an object, unlike the int results in cases 2, 6
                // and 23.
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 4: // getExecutionPlanStorage()Lcom/qualatia/indelible/client/objectstorage/ExecutionPlanStorage;
        {
            call.releaseInputStream();
            // The storage object is passed to writeObject as returned; no copying or wrapping
            // happens here.
            ExecutionPlanStorage $result = server.getExecutionPlanStorage();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 5: // getExecutorMonitor()Lcom/qualatia/indelible/client/executor/ExecutorMonitor;
        {
            call.releaseInputStream();
            ExecutorMonitor $result = server.getExecutorMonitor();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 6: // getExecutorStatus(J)I
        {
            long $param_long_1;
            try {
                ObjectInput in = call.getInputStream();
                // Only IOException is caught, because readLong reads a primitive and cannot raise
                // ClassNotFoundException.
                $param_long_1 = in.readLong();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            // The long read above goes straight to getExecutorStatus; the int it returns is
            // written back with writeInt.
            int $result = server.getExecutorStatus($param_long_1);
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeInt($result);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 7: // getImmediateQueue()[Lcom/qualatia/indelible/client/ImmediateExecutionPlan;
        {
            call.releaseInputStream();
            ImmediateExecutionPlan[] $result = server.getImmediateQueue();
            try {
                ObjectOutput out = call.getResultStream(true);
                // The whole array, elements included, goes out in a single writeObject, so the
                // caller receives it as one object.
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 8: // getInventoryStorage()Lcom/qualatia/indelible/client/objectstorage/InventoryStorage;
        {
            call.releaseInputStream();
            InventoryStorage $result = server.getInventoryStorage();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 9: // getLocalSecurityServer()Lcom/qualatia/indelible/client/executor/LocalSecurityServer;
        {
            call.releaseInputStream();
            // Returned in the same way as the storage getters; the reply depends only on what
            // writeObject does with the object.
            LocalSecurityServer $result = server.getLocalSecurityServer();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 10: // getMediaSetStorage()Lcom/qualatia/indelible/client/objectstorage/MediaSetStorage;
        {
            call.releaseInputStream();
            MediaSetStorage $result = server.getMediaSetStorage();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 11: // getOperationSetStorage()Lcom/qualatia/indelible/client/objectstorage/OperationSetStorage;
        {
            call.releaseInputStream();
            OperationSetStorage $result = server.getOperationSetStorage();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 12: // getQueueStorage()Lcom/qualatia/indelible/client/objectstorage/QueueStorage;
        {
            call.releaseInputStream();
            QueueStorage $result = server.getQueueStorage();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 13: // getRegCode()Ljava/lang/String;
        {
            call.releaseInputStream();
            // Cases 13 to 15 differ only in which String getter they call; each takes no arguments
            // and returns one String.
            java.lang.String $result = server.getRegCode();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 14: // getRegisteredCompany()Ljava/lang/String;
        {
            call.releaseInputStream();
            java.lang.String $result = server.getRegisteredCompany();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 15: // getRegisteredUser()Ljava/lang/String;
        {
            call.releaseInputStream();
            java.lang.String $result = server.getRegisteredUser();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 16: // getRemoteBackupServer(Lcom/qualatia/indelible/server/BackupDest;Ljava/util/Date;ILcom/qualatia/util/User;Lcom/qualatia/indelible/oid/InventoryID;Z)Lcom/qualatia/indelible/server/RemoteRestoreServer;
        {
            BackupDest $param_BackupDest_1;
            java.util.Date $param_Date_2;
            int $param_int_3;
            User $param_User_4;
            InventoryID $param_InventoryID_5;
            boolean $param_boolean_6;
            // The read order has to match the caller's write order exactly: object, object, int,
            // object, object, boolean. A single mismatch would misread every later value.
            try {
                ObjectInput in = call.getInputStream();
                $param_BackupDest_1 = (BackupDest) in.readObject();
                $param_Date_2 = (java.util.Date) in.readObject();
                // The int and the boolean are primitives, so they use readInt and readBoolean, not
                // readObject.
                $param_int_3 = in.readInt();
                $param_User_4 = (User) in.readObject();
                $param_InventoryID_5 = (InventoryID) in.readObject();
                $param_boolean_6 = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                // Even when the fifth read fails, the finally block still releases the stream
                // before UnmarshalException is thrown.
                call.releaseInputStream();
            }
            // The six values are passed in the order they were read, which is the order of the
            // signature in entry 16 of operations.
            RemoteRestoreServer $result = server.getRemoteBackupServer($param_BackupDest_1, $param_Date_2, $param_int_3, $param_User_4, $param_InventoryID_5, $param_boolean_6);
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 17: // getRemoteFileOperationQueueStorage()Lcom/qualatia/indelible/client/objectstorage/RemoteFileOperationQueueStorage;
        {
            call.releaseInputStream();
            // Cases 17 to 19 follow the same no-argument getter pattern as case 4, each with a
            // different return type.
            RemoteFileOperationQueueStorage $result = server.getRemoteFileOperationQueueStorage();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 18: // getRemoteOIDSupplier()Lcom/qualatia/indelible/oid/RemoteOIDSupplier;
        {
            call.releaseInputStream();
            RemoteOIDSupplier $result = server.getRemoteOIDSupplier();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 19: // getRuleSetStorage()Lcom/qualatia/indelible/client/objectstorage/IndelibleRuleSetStorage;
        {
            call.releaseInputStream();
            IndelibleRuleSetStorage $result = server.getRuleSetStorage();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 20: // isRunningOrQueuedForImmediate(Lcom/qualatia/indelible/client/OperationSet;)Z
        {
            OperationSet $param_OperationSet_1;
            try {
                ObjectInput in = call.getInputStream();
                // The OperationSet arrives as an object; a class the server cannot load surfaces
                // as UnmarshalException, not as a false result.
                $param_OperationSet_1 = (OperationSet) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            boolean $result = server.isRunningOrQueuedForImmediate($param_OperationSet_1);
            try {
                ObjectOutput out = call.getResultStream(true);
                // The boolean is written with writeBoolean, the primitive form, to match the
                // boolean return type in the signature.
                out.writeBoolean($result);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 21: // pauseExecutor()V
        {
            call.releaseInputStream();
            // pauseExecutor runs after the stream is released and before any reply; the caller
            // sees completion only once it returns.
            server.pauseExecutor();
            try {
                call.getResultStream(true);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 22: // register(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V
        {
            java.lang.String $param_String_1;
            java.lang.String $param_String_2;
            java.lang.String $param_String_3;
            try {
                ObjectInput in = call.getInputStream();
                // The three Strings are positional: the first value read becomes register's first
                // argument, and so on. Each is cast on its own.
                $param_String_1 = (java.lang.String) in.readObject();
                $param_String_2 = (java.lang.String) in.readObject();
                $param_String_3 = (java.lang.String) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            // register is called only after all three reads have succeeded; a failure on any of
            // them means register never runs.
            server.register($param_String_1, $param_String_2, $param_String_3);
            try {
                call.getResultStream(true);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 23: // registrationStatus()I
        {
            call.releaseInputStream();
            // Same shape as case 2: no arguments, one int reply written with writeInt.
            int $result = server.registrationStatus();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeInt($result);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 24: // reloadPreferences()V
        {
            call.releaseInputStream();
            server.reloadPreferences();
            try {
                call.getResultStream(true);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 25: // removeFrontEndRemote(Lcom/qualatia/indelible/client/FrontEndRemote;)V
        {
            FrontEndRemote $param_RemoteFrontEnd_1;
            try {
                ObjectInput in = call.getInputStream();
                // Reads its argument exactly as case 1 does, but hands it to removeFrontEndRemote.
                $param_RemoteFrontEnd_1 = (FrontEndRemote) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            server.removeFrontEndRemote($param_RemoteFrontEnd_1);
            try {
                call.getResultStream(true);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 26: // requestTrial()V
        {
            call.releaseInputStream();
            // requestTrial takes no arguments and returns nothing; the only reply is the
            // normal-return header.
            server.requestTrial();
            try {
                call.getResultStream(true);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 27: // resumeExecutor()V
        {
            call.releaseInputStream();
            // resumeExecutor runs under the same no-argument, void pattern as pauseExecutor at
            // opnum 21.
            server.resumeExecutor();
            try {
                call.getResultStream(true);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 28: // setEngineStatus(II)V
        {
            int $param_int_1;
            int $param_int_2;
            try {
                ObjectInput in = call.getInputStream();
                // Two ints are read in order, first argument then second. Only IOException can
                // arise, since no object is read.
                $param_int_1 = in.readInt();
                $param_int_2 = in.readInt();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            // The two ints go to setEngineStatus in the order read, so swapping the reads would
            // swap them in the call.
            server.setEngineStatus($param_int_1, $param_int_2);
            try {
                call.getResultStream(true);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 29: // setSubprocessControl(ILcom/qualatia/indelible/client/executor/SubprocessControl;)V
        {
            int $param_int_1;
            SubprocessControl $param_SubprocessControl_2;
            try {
                ObjectInput in = call.getInputStream();
                // The int has to be read before the object, matching the signature order (int,
                // SubprocessControl).
                $param_int_1 = in.readInt();
                $param_SubprocessControl_2 = (SubprocessControl) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            // Reached only after both values were read and the stream released.
            server.setSubprocessControl($param_int_1, $param_SubprocessControl_2);
            try {
                call.getResultStream(true);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 30: // shutdown()V
        {
            call.releaseInputStream();
            // The result stream is requested only after shutdown returns, so the caller's reply
            // waits for shutdown to finish.
            server.shutdown();
            try {
                call.getResultStream(true);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        default:
            // Any opnum outside 0 to 30, for example 31 or -1, ends here after the hash check has
            // already passed.
            throw new UnmarshalException("invalid method number");
        }
    }
    
    public Operation[] getOperations() {
        // Returns a copy, so a caller that changes the returned array does not change the shared
        // static table that fixes opnum order.
        return (Operation[]) operations.clone();
    }
}
