/*
 * Receives remote method calls aimed at an ExecutorControlImpl object and turns each one into an
 * ordinary Java call on that object. The RMI runtime passes dispatch an operation number and an
 * interface hash. Once the hash matches, the number selects one of thirty-six cases. Each case
 * reads its arguments from the call's input stream in a fixed order, releases that stream, invokes
 * the matching server method, and writes the return value (or nothing, for void methods) to the
 * result stream. The operations table lists the same methods in the same order as the case
 * numbers, so entry i describes case i.
 */
package com.qualatia.indelible.client.executor;

import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/**
 * Server-side dispatcher for ExecutorControlImpl; it holds no per-call state, so one instance can
 * serve every call. Its static table and its switch in dispatch must list the methods in the same
 * order.
 */
public final class ExecutorControlImpl_Skel
    implements Skeleton
{
    /**
     * Method descriptions indexed by operation number: element 0 is abortCurrentPlan, matching
     * case 0 in dispatch, up to element 35, useLimitedPrestagingSpaceOK, matching case 35.
     * Inserting, removing or reordering an entry without renumbering the switch, and without the
     * caller using the same numbering, would send calls to the wrong method. The entries are
     * sorted alphabetically by method name, which is how the numbers were assigned.
     */
    private static final Operation[] operations =
    {
        new Operation("void abortCurrentPlan()"),
        new Operation("void addFrontEndRemote(com.qualatia.indelible.client.FrontEndRemote)"),
        new Operation("int daysRemainingInTrial()"),
        new Operation("int ensureMountability(com.qualatia.util.Volume, java.lang.String[])"),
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
        new Operation("int mountVolume(com.qualatia.util.Volume, long, boolean)"),
        new Operation("void pauseExecutor()"),
        new Operation("void register(java.lang.String, java.lang.String, java.lang.String)"),
        new Operation("int registrationStatus()"),
        new Operation("void reloadPreferences()"),
        new Operation("void removeFrontEndRemote(com.qualatia.indelible.client.FrontEndRemote)"),
        new Operation("void requestTrial()"),
        new Operation("void resumeExecutor()"),
        new Operation("com.qualatia.util.discburning.BurnSetupProperties selectBurnDevice(com.qualatia.util.discburning.remote.RemoteDiscBurning, java.lang.String, java.lang.String, int, com.qualatia.util.User)"),
        new Operation("void setEngineStatus(int, int)"),
        new Operation("void setSubprocessControl(int, com.qualatia.indelible.client.executor.SubprocessControl)"),
        new Operation("boolean shouldContinueAfterError(com.qualatia.util.discburning.BurnFailedException)"),
        new Operation("void shutdown()"),
        new Operation("int useLimitedPrestagingSpaceOK(long, long, long, com.qualatia.util.User)")
    };
    /**
     * Value that every incoming call's hash must equal before any case runs; the caller supplies
     * its own hash with each call, so both sides must agree on this exact constant or every call
     * fails with SkeletonMismatchException.
     */
    private static final long interfaceHash = -8333976471566483499L;
    /**
     * Runs one remote call end to end: check the hash, cast the target, pick the case by opnum,
     * unmarshal arguments, invoke, marshal the result. Errors while reading arguments are wrapped
     * in UnmarshalException and errors while writing results in MarshalException. Anything thrown
     * by the server method itself is not caught here and leaves dispatch as is, so the runtime
     * reports it. In that case no result stream is opened by this code.
     */
    @SuppressWarnings("unchecked")
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
        throws Exception
    {
        // The hash check comes first so that a caller built against a different method list is
        // rejected before its operation number is trusted; otherwise opnum 5 from such a caller
        // could invoke an unrelated method here.
        if (hash != interfaceHash)
            throw new SkeletonMismatchException("interface hash mismatch");

        // The cast assumes the runtime only passes the exported ExecutorControlImpl; any other
        // object type raises ClassCastException before a case is chosen.
        com.qualatia.indelible.client.executor.ExecutorControlImpl server = (com.qualatia.indelible.client.executor.ExecutorControlImpl) obj;
        // Each case follows the same order: read every argument, release the input stream, call
        // the server, then open the result stream. The input stream must be released before the
        // result stream is requested, which is why release sits in a finally block or, for methods
        // with no arguments, directly before the call.
        switch (opnum) {
        // No arguments are sent, so the input stream is released at once. A void method still
        // calls getResultStream(true), with nothing written, so the caller receives a
        // normal-return reply.
        case 0: // abortCurrentPlan()V
        {
            call.releaseInputStream();
            server.abortCurrentPlan();
            try {
                call.getResultStream(true);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Reads one serialized FrontEndRemote object. Both IOException and ClassNotFoundException
        // can arise from readObject, and both become UnmarshalException. The finally block
        // releases the input stream on success and on failure alike.
        case 1: // addFrontEndRemote(Lcom/qualatia/indelible/client/FrontEndRemote;)V
        {
            com.qualatia.indelible.client.FrontEndRemote $param_FrontEndRemote_1;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $param_FrontEndRemote_1 = (com.qualatia.indelible.client.FrontEndRemote) in.readObject();
            }
            catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally {
                call.releaseInputStream();
            }
            // The server call happens only after the input stream is released, so a slow or
            // blocking server method does not hold the request stream open.
            server.addFrontEndRemote($param_FrontEndRemote_1);
            try {
                call.getResultStream(true);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // The int result is written with writeInt on a DataOutput view of the result stream, so it
        // travels as four raw bytes rather than a serialized Integer.
        case 2: // daysRemainingInTrial()I
        {
            call.releaseInputStream();
            int $result = server.daysRemainingInTrial();
            try {
                java.io.DataOutput out = call.getResultStream(true);
                out.writeInt($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Arguments arrive as two serialized objects in declaration order: first the Volume, then
        // the String array. The caller must write them in that same order, because reading them
        // swapped would fail the casts or yield wrong values.
        case 3: // ensureMountability(Lcom/qualatia/util/Volume;[Ljava/lang/String;)I
        {
            com.qualatia.util.Volume $param_Volume_1;
            java.lang.String[] $param_arrayOf_String_2;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $param_Volume_1 = (com.qualatia.util.Volume) in.readObject();
                $param_arrayOf_String_2 = (java.lang.String[]) in.readObject();
            }
            catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally {
                call.releaseInputStream();
            }
            // The int returned by ensureMountability is passed back unchanged; any meaning of its
            // values is defined by the server method, not here.
            int $result = server.ensureMountability($param_Volume_1,
                                                    $param_arrayOf_String_2);
            try {
                java.io.DataOutput out = call.getResultStream(true);
                out.writeInt($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // A String result is sent with writeObject, so a null return is serialized as a null
        // reference and reaches the caller as null.
        case 4: // getExecutingPlanName()Ljava/lang/String;
        {
            call.releaseInputStream();
            java.lang.String $result = server.getExecutingPlanName();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // The storage object returned is written with writeObject like any other object result;
        // how it travels depends on the runtime type the server returns.
        case 5: // getExecutionPlanStorage()Lcom/qualatia/indelible/client/objectstorage/ExecutionPlanStorage;
        {
            call.releaseInputStream();
            com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage $result = server.getExecutionPlanStorage();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Same pattern as the other no-argument getters: release input, call, serialize the single
        // result.
        case 6: // getExecutorMonitor()Lcom/qualatia/indelible/client/executor/ExecutorMonitor;
        {
            call.releaseInputStream();
            com.qualatia.indelible.client.executor.ExecutorMonitor $result = server.getExecutorMonitor();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // The only argument is a primitive long, so a DataInput view and readLong suffice. Because
        // readObject is never called, ClassNotFoundException cannot occur and only IOException is
        // caught.
        case 7: // getExecutorStatus(J)I
        {
            long $param_long_1;
            try {
                java.io.DataInput in = call.getInputStream();
                $param_long_1 = in.readLong();
            }
            catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally {
                call.releaseInputStream();
            }
            // The int status is returned as a raw int; for example, a server result of 3 is
            // written as the four bytes 00 00 00 03.
            int $result = server.getExecutorStatus($param_long_1);
            try {
                java.io.DataOutput out = call.getResultStream(true);
                out.writeInt($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // The array return is serialized as a single object with writeObject; an empty array and a
        // null array are both carried through unchanged.
        case 8: // getImmediateQueue()[Lcom/qualatia/indelible/client/ImmediateExecutionPlan;
        {
            call.releaseInputStream();
            com.qualatia.indelible.client.ImmediateExecutionPlan[] $result = server.getImmediateQueue();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // No-argument getter; the result object is serialized after the input stream is released.
        case 9: // getInventoryStorage()Lcom/qualatia/indelible/client/objectstorage/InventoryStorage;
        {
            call.releaseInputStream();
            com.qualatia.indelible.client.objectstorage.InventoryStorage $result = server.getInventoryStorage();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // No-argument getter returning a LocalSecurityServer, serialized the same way as the
        // storage getters.
        case 10: // getLocalSecurityServer()Lcom/qualatia/indelible/client/executor/LocalSecurityServer;
        {
            call.releaseInputStream();
            com.qualatia.indelible.client.executor.LocalSecurityServer $result = server.getLocalSecurityServer();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // No-argument getter for the media set storage object.
        case 11: // getMediaSetStorage()Lcom/qualatia/indelible/client/objectstorage/MediaSetStorage;
        {
            call.releaseInputStream();
            com.qualatia.indelible.client.objectstorage.MediaSetStorage $result = server.getMediaSetStorage();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // No-argument getter for the operation set storage object.
        case 12: // getOperationSetStorage()Lcom/qualatia/indelible/client/objectstorage/OperationSetStorage;
        {
            call.releaseInputStream();
            com.qualatia.indelible.client.objectstorage.OperationSetStorage $result = server.getOperationSetStorage();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // No-argument getter for the queue storage object.
        case 13: // getQueueStorage()Lcom/qualatia/indelible/client/objectstorage/QueueStorage;
        {
            call.releaseInputStream();
            com.qualatia.indelible.client.objectstorage.QueueStorage $result = server.getQueueStorage();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // The three registration getters (cases 14 to 16) each return a String via writeObject, so
        // null values survive the round trip.
        case 14: // getRegCode()Ljava/lang/String;
        {
            call.releaseInputStream();
            java.lang.String $result = server.getRegCode();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Same marshalling as getRegCode: release input, call, write one String object.
        case 15: // getRegisteredCompany()Ljava/lang/String;
        {
            call.releaseInputStream();
            java.lang.String $result = server.getRegisteredCompany();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Same marshalling as the other registration getters.
        case 16: // getRegisteredUser()Ljava/lang/String;
        {
            call.releaseInputStream();
            java.lang.String $result = server.getRegisteredUser();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Six arguments mixing objects and primitives, read in declaration order: BackupDest
        // object, Date object, raw int, User object, InventoryID object, raw boolean. The caller's
        // writes must use the same methods in the same sequence. For example, writing the int with
        // writeObject instead of writeInt would shift every later read.
        case 17: // getRemoteBackupServer(Lcom/qualatia/indelible/server/BackupDest;Ljava/util/Date;ILcom/qualatia/util/User;Lcom/qualatia/indelible/oid/InventoryID;Z)Lcom/qualatia/indelible/server/RemoteRestoreServer;
        {
            com.qualatia.indelible.server.BackupDest $param_BackupDest_1;
            java.util.Date $param_Date_2;
            int $param_int_3;
            com.qualatia.util.User $param_User_4;
            com.qualatia.indelible.oid.InventoryID $param_InventoryID_5;
            boolean $param_boolean_6;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $param_BackupDest_1 = (com.qualatia.indelible.server.BackupDest) in.readObject();
                $param_Date_2 = (java.util.Date) in.readObject();
                $param_int_3 = in.readInt();
                $param_User_4 = (com.qualatia.util.User) in.readObject();
                $param_InventoryID_5 = (com.qualatia.indelible.oid.InventoryID) in.readObject();
                $param_boolean_6 = in.readBoolean();
            }
            catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally {
                call.releaseInputStream();
            }
            // The server method is getRemoteBackupServer even though the returned type is
            // RemoteRestoreServer; the returned object is serialized with writeObject like any
            // other object result.
            com.qualatia.indelible.server.RemoteRestoreServer $result = server.getRemoteBackupServer($param_BackupDest_1,
                                                                                                    $param_Date_2,
                                                                                                    $param_int_3,
                                                                                                    $param_User_4,
                                                                                                    $param_InventoryID_5,
                                                                                                    $param_boolean_6);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // No-argument getter for the remote file operation queue storage.
        case 18: // getRemoteFileOperationQueueStorage()Lcom/qualatia/indelible/client/objectstorage/RemoteFileOperationQueueStorage;
        {
            call.releaseInputStream();
            com.qualatia.indelible.client.objectstorage.RemoteFileOperationQueueStorage $result = server.getRemoteFileOperationQueueStorage();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // No-argument getter for the OID supplier object.
        case 19: // getRemoteOIDSupplier()Lcom/qualatia/indelible/oid/RemoteOIDSupplier;
        {
            call.releaseInputStream();
            com.qualatia.indelible.oid.RemoteOIDSupplier $result = server.getRemoteOIDSupplier();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // The method name here is getRuleSetStorage while its declared type is
        // IndelibleRuleSetStorage; the table entry at index 20 uses the same name, keeping the
        // numbering aligned.
        case 20: // getRuleSetStorage()Lcom/qualatia/indelible/client/objectstorage/IndelibleRuleSetStorage;
        {
            call.releaseInputStream();
            com.qualatia.indelible.client.objectstorage.IndelibleRuleSetStorage $result = server.getRuleSetStorage();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Reads one serialized OperationSet and returns a boolean written as a single raw byte
        // with writeBoolean.
        case 21: // isRunningOrQueuedForImmediate(Lcom/qualatia/indelible/client/OperationSet;)Z
        {
            com.qualatia.indelible.client.OperationSet $param_OperationSet_1;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $param_OperationSet_1 = (com.qualatia.indelible.client.OperationSet) in.readObject();
            }
            catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally {
                call.releaseInputStream();
            }
            boolean $result = server.isRunningOrQueuedForImmediate($param_OperationSet_1);
            try {
                java.io.DataOutput out = call.getResultStream(true);
                out.writeBoolean($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Arguments are read as Volume object, then raw long, then raw boolean. Because an
        // ObjectInput is needed for the Volume, the whole argument sequence is read through that
        // one stream in order.
        case 22: // mountVolume(Lcom/qualatia/util/Volume;JZ)I
        {
            com.qualatia.util.Volume $param_Volume_1;
            long $param_long_2;
            boolean $param_boolean_3;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $param_Volume_1 = (com.qualatia.util.Volume) in.readObject();
                $param_long_2 = in.readLong();
                $param_boolean_3 = in.readBoolean();
            }
            catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally {
                call.releaseInputStream();
            }
            // The int result of mountVolume is sent back raw with writeInt.
            int $result = server.mountVolume($param_Volume_1,
                                             $param_long_2,
                                             $param_boolean_3);
            try {
                java.io.DataOutput out = call.getResultStream(true);
                out.writeInt($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Void, no-argument control call; the reply carries only the normal-return header.
        case 23: // pauseExecutor()V
        {
            call.releaseInputStream();
            server.pauseExecutor();
            try {
                call.getResultStream(true);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Three String arguments, each read with readObject and cast; their meaning is only known
        // by position, so the caller's first, second and third writes map directly to the first,
        // second and third parameters.
        case 24: // register(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V
        {
            java.lang.String $param_String_1;
            java.lang.String $param_String_2;
            java.lang.String $param_String_3;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $param_String_1 = (java.lang.String) in.readObject();
                $param_String_2 = (java.lang.String) in.readObject();
                $param_String_3 = (java.lang.String) in.readObject();
            }
            catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally {
                call.releaseInputStream();
            }
            // The server call runs only if all three strings were read; a failure on the second
            // string, for example, throws UnmarshalException and register is never invoked.
            server.register($param_String_1,
                            $param_String_2,
                            $param_String_3);
            try {
                call.getResultStream(true);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // No arguments; the int result is written raw.
        case 25: // registrationStatus()I
        {
            call.releaseInputStream();
            int $result = server.registrationStatus();
            try {
                java.io.DataOutput out = call.getResultStream(true);
                out.writeInt($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Void, no-argument call; the empty result stream still signals success to the caller.
        case 26: // reloadPreferences()V
        {
            call.releaseInputStream();
            server.reloadPreferences();
            try {
                call.getResultStream(true);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Mirror of case 1: one FrontEndRemote is read and passed to the removal method.
        case 27: // removeFrontEndRemote(Lcom/qualatia/indelible/client/FrontEndRemote;)V
        {
            com.qualatia.indelible.client.FrontEndRemote $param_FrontEndRemote_1;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $param_FrontEndRemote_1 = (com.qualatia.indelible.client.FrontEndRemote) in.readObject();
            }
            catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally {
                call.releaseInputStream();
            }
            server.removeFrontEndRemote($param_FrontEndRemote_1);
            try {
                call.getResultStream(true);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Void, no-argument call handled the same way as the other control methods.
        case 28: // requestTrial()V
        {
            call.releaseInputStream();
            server.requestTrial();
            try {
                call.getResultStream(true);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Void, no-argument call; counterpart of case 23 in the operation table.
        case 29: // resumeExecutor()V
        {
            call.releaseInputStream();
            server.resumeExecutor();
            try {
                call.getResultStream(true);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Five arguments read in order: RemoteDiscBurning object, two String objects, a raw int,
        // and a User object. The int is read with readInt in the middle of the object reads, so
        // the caller must write it at the same position with writeInt.
        case 30: // selectBurnDevice(Lcom/qualatia/util/discburning/remote/RemoteDiscBurning;Ljava/lang/String;Ljava/lang/String;ILcom/qualatia/util/User;)Lcom/qualatia/util/discburning/BurnSetupProperties;
        {
            com.qualatia.util.discburning.remote.RemoteDiscBurning $param_RemoteDiscBurning_1;
            java.lang.String $param_String_2;
            java.lang.String $param_String_3;
            int $param_int_4;
            com.qualatia.util.User $param_User_5;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $param_RemoteDiscBurning_1 = (com.qualatia.util.discburning.remote.RemoteDiscBurning) in.readObject();
                $param_String_2 = (java.lang.String) in.readObject();
                $param_String_3 = (java.lang.String) in.readObject();
                $param_int_4 = in.readInt();
                $param_User_5 = (com.qualatia.util.User) in.readObject();
            }
            catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally {
                call.releaseInputStream();
            }
            // The BurnSetupProperties result is serialized with writeObject; a null result reaches
            // the caller as null.
            com.qualatia.util.discburning.BurnSetupProperties $result = server.selectBurnDevice($param_RemoteDiscBurning_1,
                                                                                                $param_String_2,
                                                                                                $param_String_3,
                                                                                                $param_int_4,
                                                                                                $param_User_5);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Both arguments are primitive ints, so as in case 7 only a DataInput is used and
        // ClassNotFoundException cannot arise. The first readInt supplies the first parameter, the
        // second readInt the second.
        case 31: // setEngineStatus(II)V
        {
            int $param_int_1;
            int $param_int_2;
            try {
                java.io.DataInput in = call.getInputStream();
                $param_int_1 = in.readInt();
                $param_int_2 = in.readInt();
            }
            catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally {
                call.releaseInputStream();
            }
            server.setEngineStatus($param_int_1,
                                   $param_int_2);
            try {
                call.getResultStream(true);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Unlike most object-taking cases, the primitive comes first: a raw int is read before the
        // serialized SubprocessControl object, matching the method's parameter order.
        case 32: // setSubprocessControl(ILcom/qualatia/indelible/client/executor/SubprocessControl;)V
        {
            int $param_int_1;
            com.qualatia.indelible.client.executor.SubprocessControl $param_SubprocessControl_2;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $param_int_1 = in.readInt();
                $param_SubprocessControl_2 = (com.qualatia.indelible.client.executor.SubprocessControl) in.readObject();
            }
            catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally {
                call.releaseInputStream();
            }
            server.setSubprocessControl($param_int_1,
                                        $param_SubprocessControl_2);
            try {
                call.getResultStream(true);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // The argument is an exception object sent as data, not thrown: it is read with readObject
        // and cast, then handed to the server, whose boolean answer is written raw.
        case 33: // shouldContinueAfterError(Lcom/qualatia/util/discburning/BurnFailedException;)Z
        {
            com.qualatia.util.discburning.BurnFailedException $param_BurnFailedException_1;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $param_BurnFailedException_1 = (com.qualatia.util.discburning.BurnFailedException) in.readObject();
            }
            catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally {
                call.releaseInputStream();
            }
            boolean $result = server.shouldContinueAfterError($param_BurnFailedException_1);
            try {
                java.io.DataOutput out = call.getResultStream(true);
                out.writeBoolean($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Void, no-argument call. The result header is written only after server.shutdown returns.
        // If the server stops the process during that call, the reply may never be sent.
        case 34: // shutdown()V
        {
            call.releaseInputStream();
            server.shutdown();
            try {
                call.getResultStream(true);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Three raw longs are read with readLong before the serialized User, so the caller writes
        // 24 bytes of longs first and then the object.
        case 35: // useLimitedPrestagingSpaceOK(JJJLcom/qualatia/util/User;)I
        {
            long $param_long_1;
            long $param_long_2;
            long $param_long_3;
            com.qualatia.util.User $param_User_4;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $param_long_1 = in.readLong();
                $param_long_2 = in.readLong();
                $param_long_3 = in.readLong();
                $param_User_4 = (com.qualatia.util.User) in.readObject();
            }
            catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally {
                call.releaseInputStream();
            }
            // The longs are passed in the order read, so the first value written by the caller
            // becomes the first long parameter of useLimitedPrestagingSpaceOK.
            int $result = server.useLimitedPrestagingSpaceOK($param_long_1,
                                                             $param_long_2,
                                                             $param_long_3,
                                                             $param_User_4);
            try {
                java.io.DataOutput out = call.getResultStream(true);
                out.writeInt($result);
            }
            catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Any opnum outside 0 to 35 reaches here, for example 36 or -1, and the call is rejected
        // without touching the input stream or the server.
        default:
            throw new UnmarshalException("invalid method number");
        }

    }

    /**
     * Returns a copy of the array so a caller cannot replace or reorder entries in the shared
     * static table that defines the operation numbering. The copy is shallow, so the Operation
     * objects themselves are shared.
     */
    public Operation[] getOperations() {
        return (Operation[]) operations.clone();
    }
}
