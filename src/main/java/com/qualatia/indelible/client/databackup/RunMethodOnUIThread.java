package com.qualatia.indelible.client.databackup;

import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.DeferredEventProcessor;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyVetoException;
import java.lang.reflect.Method;
import java.util.EventObject;

import org.apache.log4j.Logger;

/**
 * Deferred action that calls a method on a target object with fixed arguments when fired on the
 * UI thread. It carries no events of its own, so the event hooks below are empty.
 */
class RunMethodOnUIThread extends DeferredEventProcessor
{
	Object target;
	Method method;
	Object [] args;

	RunMethodOnUIThread(CheckCorrectDispatchThread inChecker, Object inTarget, Method inMethod, Object [] inArgs)
	{
		super(inChecker);
		target = inTarget;
		method = inMethod;
		args = inArgs;
	}

	@Override
	public void fireDeferredEvent()
	{
		fireDeferredEvents();
	}

	@Override
	public void fireDeferredEvents()
	{
		try
		{
			method.invoke(target, args);
		}
		catch (Exception e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
	}

	@Override
	public void fireEvent(EventObject eventToFire)
	{
	}

	@Override
	public void notifyFiringThread()
	{
	}

	@Override
	public void fireVetoableEvent(EventObject eventToFire)
			throws PropertyVetoException
	{
	}
}
