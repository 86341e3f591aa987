/*
 * RMI skeleton that receives calls for a SubprocessControlImpl. dispatch checks the caller's
 * interface hash, reads any int argument from the call, invokes the matching method on the server
 * object and writes the reply. Operation numbers are indexes into the operations array, which
 * lists the five methods in the same order as the switch cases.
 */
package com.qualatia.indelible.client.executor;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class SubprocessControlImpl_Skel implements Skeleton {

	/**
	 * Must equal the hash sent by the caller's stub. Any other value raises
	 * SkeletonMismatchException before the server object is touched.
	 */
	private static final long interfaceHash = 4696748156213916383L;
	private static final Operation[] operations = new Operation[] {
		new Operation("void abortCurrentPlan(int)"),
		new Operation("com.qualatia.indelible.client.executor.ExecutorMonitor getExecutorMonitor()"),
		new Operation("void pauseExecutor()"),
		new Operation("void resumeExecutor()"),
		new Operation("void setLogDestination(int)")
	};

	public void dispatch(Remote obj, RemoteCall theCall, int opnum, long hash)
			throws Exception {

		if (hash != interfaceHash) {
			throw new SkeletonMismatchException("interface hash mismatch");
		}

		// obj must be a SubprocessControlImpl, or the cast throws ClassCastException.
		SubprocessControlImpl server = (SubprocessControlImpl) obj;
		switch (opnum) {
		case 0: { // abortCurrentPlan(int)
			int $param_int_1;
			try {
				ObjectInput in = theCall.getInputStream();
				// Only an IOException here is wrapped as UnmarshalException. The input stream is
				// released in every case before the server method runs.
				$param_int_1 = in.readInt();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}

			// Exceptions thrown by the server method pass out of dispatch unchanged.
			server.abortCurrentPlan($param_int_1);
			try {
				// getResultStream(true) marks a normal return. Void methods write nothing further
				// to it.
				theCall.getResultStream(true);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 1: { // getExecutorMonitor()
			theCall.releaseInputStream();
			ExecutorMonitor $result = server.getExecutorMonitor();
			try {
				ObjectOutput out = theCall.getResultStream(true);
				// The monitor is written with writeObject, so RMI sends it serialized, or as a
				// stub if it is an exported remote object.
				out.writeObject($result);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 2: { // pauseExecutor()
			theCall.releaseInputStream();
			server.pauseExecutor();

			try {
				theCall.getResultStream(true);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 3: { // resumeExecutor()
			theCall.releaseInputStream();
			server.resumeExecutor();

			try {
				theCall.getResultStream(true);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		case 4: { // setLogDestination(int)
			int $param_int_1;
			try {
				ObjectInput in = theCall.getInputStream();
				$param_int_1 = in.readInt();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}

			server.setLogDestination($param_int_1);
			try {
				theCall.getResultStream(true);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}

		// Any opnum outside 0 to 4.
		default:
			throw new UnmarshalException("invalid method number");
		}
	}

	public Operation[] getOperations() {
		// Returns a clone so callers cannot alter the shared array.
		return operations.clone();
	}

}
