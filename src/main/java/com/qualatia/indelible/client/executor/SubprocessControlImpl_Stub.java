/*
 * Client-side proxy for SubprocessControl over Java RMI, paired with the skeleton that dispatches
 * on the same operation table. Every method follows one sequence: newCall on the remote reference,
 * write any int argument, invoke, read a result only for getExecutorMonitor, then done. Failures
 * reach the caller as a RemoteException or an unchecked exception, and any other checked exception
 * is wrapped in UnexpectedException.
 */
package com.qualatia.indelible.client.executor;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Client-side proxy. Each method sends its index into operations plus interfaceHash, which must
 * equal the skeleton's.
 */
public final class SubprocessControlImpl_Stub extends RemoteStub implements
		SubprocessControl {

	private static final long interfaceHash = 4696748156213916383L;

	/**
	 * Order fixes the opnums: abortCurrentPlan 0, getExecutorMonitor 1, pauseExecutor 2,
	 * resumeExecutor 3, setLogDestination 4.
	 */
	private static final Operation[] operations = new Operation[] {
		new Operation("void abortCurrentPlan(int)"),
		new Operation("com.qualatia.indelible.client.executor.ExecutorMonitor getExecutorMonitor()"),
		new Operation("void pauseExecutor()"),
		new Operation("void resumeExecutor()"),
		new Operation("void setLogDestination(int)")
	};

	public SubprocessControlImpl_Stub() {
		super();
	}

	/**
	 * Stores ref, the remote reference that every method below uses for newCall, invoke and done.
	 */
	public SubprocessControlImpl_Stub(RemoteRef ref) {
		super(ref);
	}

	public void abortCurrentPlan(int $param_int_1) throws RemoteException {
		try {
			// Opnum 0 and interfaceHash travel with the call, and the skeleton rejects a different
			// hash before it reads any argument.
			RemoteCall theCall = ref.newCall(this, operations,
					0, interfaceHash);
			try {
				ObjectOutput out = theCall.getOutputStream();
				// Written as a single int, matching readInt in the skeleton's case 0.
				out.writeInt($param_int_1);
			} catch (IOException e) {
				// MarshalException is a RemoteException, so the outer catch rethrows it unchanged.
				throw new MarshalException("error marshalling arguments", e);
			}
			ref.invoke(theCall);
			// done releases the call after invoke; with a void result nothing is read back.
			ref.done(theCall);
		} catch (RuntimeException e) {
			// Caught before Exception so that unchecked exceptions are not wrapped.
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			// Reached only by a checked exception that is not a RemoteException or a subclass of
			// one.
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	public ExecutorMonitor getExecutorMonitor() throws RemoteException {
		try {
			RemoteCall theCall = ref.newCall(this, operations,
					1, interfaceHash);
			// There are no arguments, so the call is invoked without writing to its output stream.
			ref.invoke(theCall);
			ExecutorMonitor $result;
			try {
				ObjectInput in = theCall.getInputStream();
				// The monitor is read from the result stream after invoke; if its class cannot be
				// loaded here, the ClassNotFoundException becomes an UnmarshalException.
				$result = (ExecutorMonitor) in.readObject();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} catch (ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				// In finally, so the call is released even when reading the result fails.
				ref.done(theCall);
			}
			return $result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	public void pauseExecutor() throws RemoteException {
		try {
			RemoteCall theCall = ref.newCall(this, operations,
					2, interfaceHash);
			// Same sequence as abortCurrentPlan with nothing written; done runs only if invoke
			// returns normally.
			ref.invoke(theCall);
			ref.done(theCall);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	public void resumeExecutor() throws RemoteException {
		try {
			RemoteCall theCall = ref.newCall(this, operations,
					3, interfaceHash);
			ref.invoke(theCall);
			ref.done(theCall);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	public void setLogDestination(int $param_int_1) throws RemoteException {
		try {
			RemoteCall theCall = ref.newCall(this, operations,
					4, interfaceHash);
			try {
				ObjectOutput out = theCall.getOutputStream();
				// Single int, matching readInt in the skeleton's case 4.
				out.writeInt($param_int_1);
			} catch (IOException e) {
				throw new MarshalException("error marshalling arguments", e);
			}
			ref.invoke(theCall);
			ref.done(theCall);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

}
