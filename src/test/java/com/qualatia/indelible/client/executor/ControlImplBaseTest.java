package com.qualatia.indelible.client.executor;

import static org.junit.Assert.assertSame;

import com.qualatia.indelible.client.FrontEndRemote;
import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.ConnectException;

import org.junit.Test;

/**
 * The executor asks its front ends for the discs a restore needs.
 */
public class ControlImplBaseTest
{
	/**
	 * A front end whose program has gone (it refuses every call), or one that answers each
	 * question with answer.
	 */
	private static FrontEndRemote frontEnd(final Object answer)
	{
		return (FrontEndRemote)Proxy.newProxyInstance(FrontEndRemote.class.getClassLoader(), new Class<?>[]{FrontEndRemote.class}, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
			{
				if (method.getName().equals("equals"))
					return proxy == args[0];
				if (method.getName().equals("hashCode"))
					return System.identityHashCode(proxy);
				if (answer == null)
					throw new ConnectException("Connection refused to host: 127.0.0.1");
				return answer;
			}
		});
	}

	@Test
	public void aFrontEndThatHasGoneDoesNotKeepTheNextOneFromBeingAskedForTheDisc() throws Exception
	{
		ClientFile disc = SystemInfo.getSystemInfo().getClientFileForPath(System.getProperty("java.io.tmpdir"));
		ControlImplBase control = new ControlImplBase();
		control.addFrontEndRemote(frontEnd(null));
		control.addFrontEndRemote(frontEnd(disc));
		assertSame(disc, control.selectNextVolumeForRestore(new String[]{"disc 1"}, null));
	}
}
