/*
 * Declares the remote contract for execution plan storage: create scheduled or immediate plans,
 * retrieve or delete one by ID, update one, and list display summaries for the user.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.oid.ExecutionPlanID;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Extending Remote lets clients call this through a Java RMI stub, which is why every method
 * declares RemoteException.
 */
public interface ExecutionPlanStorage extends Remote{
	public ScheduledExecutionPlan createScheduledExecutionPlan() throws RemoteException, IOException;
	public ImmediateExecutionPlan createImmediateExecutionPlan() throws RemoteException, IOException;
	public void updateExecutionPlan (ExecutionPlan newInfo, boolean deleteIfNotInUse) throws RemoteException, IOException;
	public ExecutionPlan retrieveExecutionPlan(ExecutionPlanID id) throws RemoteException, IOException;
	public long getLastChangedTime() throws RemoteException;
    public ExecutionPlanDisplayInfo [] getExecutionPlansForUser() throws RemoteException, IOException;
	public void deleteExecutionPlan(ExecutionPlanID deleteID) throws RemoteException, IOException;
}
