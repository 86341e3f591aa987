/*
 * Remote interface to the plan status records: callers can poll a change time, list all statuses,
 * test for and mark unreviewed ones, and delete one by its ID; every call can fail with
 * RemoteException.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.oid.ExecutionPlanStatusID;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ExecutionPlanStatusManager extends Remote
{
	public long getLastChangeTime() throws RemoteException;
	public ExecutionPlanStatus[] getStatus() throws RemoteException;
	public boolean hasUnreviewed() throws RemoteException;
	public void markReviewed(ExecutionPlanStatusID executionPlanID) throws RemoteException;	// Mark as reviewed
	public void deleteStatus(ExecutionPlanStatusID executionPlanID) throws RemoteException;	// Delete this status
}
