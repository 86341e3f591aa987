/*
 * Checks that RestoreModel.runRestore passes on the RemoteException from an unreachable plan
 * storage instead of returning normally. A dynamic proxy stands in for ExecutionPlanStorage and
 * fails every call.
 */
package com.qualatia.indelible.client.databackup;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;

import org.junit.BeforeClass;
import org.junit.Test;

public class RestoreModelTest
{
	@BeforeClass
	public static void installUIFactory()
	{
		RulesSelectorControllerTest.installUIFactory();
	}

	@Test
	public void aRestoreThatCannotBeQueuedIsReportedToTheCaller()
	{
		// The executor holding the plans cannot be reached.
		ExecutionPlanStorage unreachable = (ExecutionPlanStorage)Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[]{ExecutionPlanStorage.class}, new InvocationHandler()
				{
					// Every method of the proxy throws, equals, hashCode and toString included, so
					// any use of the storage fails.
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
					{
						throw new RemoteException("Connection refused");
					}
				});
		// The model is built with null and then given the failing storage before the restore is
		// started.
		RestoreModel model = new RestoreModel(null);
		model.setExecutionPlanStorage(unreachable);
		try
		{
			model.runRestore();
			fail("runRestore returned as if the restore had been queued");
		}
		catch (Exception e)
		{
			// A normal return reaches fail. Any exception other than RemoteException fails the
			// assertion.
			assertTrue(e instanceof RemoteException);
		}
	}
}
