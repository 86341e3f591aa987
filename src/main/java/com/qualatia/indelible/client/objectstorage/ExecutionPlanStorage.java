/*
 * Declares the storage contract for execution plans: creating scheduled or immediate plans,
 * updating, fetching by ID, deleting, and listing display summaries for the current user. It
 * extends ObjectStorageIF, and every method may throw RemoteException as well as IOException.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.client.ExecutionPlan;
import com.qualatia.indelible.client.ExecutionPlanDisplayInfo;
import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.ScheduledExecutionPlan;
import com.qualatia.indelible.oid.ExecutionPlanID;

import java.io.IOException;
import java.rmi.RemoteException;

public interface ExecutionPlanStorage extends ObjectStorageIF
{
	public ScheduledExecutionPlan createScheduledExecutionPlan() throws RemoteException, IOException;

	public ImmediateExecutionPlan createImmediateExecutionPlan() throws RemoteException, IOException;

	/**
	 * The flag asks the store to delete the plan instead of saving it when it is no longer in use.
	 */
	public void updateExecutionPlan(ExecutionPlan newInfo, boolean deleteIfNotInUse)
			throws RemoteException, IOException;

	public ExecutionPlan retrieveExecutionPlan(ExecutionPlanID id)
			throws RemoteException, IOException;

	public ExecutionPlanDisplayInfo[] getExecutionPlansForUser() throws RemoteException,
			IOException;

	public void deleteExecutionPlan(ExecutionPlanID id) throws RemoteException, IOException;
}
