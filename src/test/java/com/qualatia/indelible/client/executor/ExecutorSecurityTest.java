package com.qualatia.indelible.client.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.qualatia.indelible.client.LocalSecurityServerSASLCBH;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.UserNotFoundException;

import garnono.sasl.ClientFactory;
import garnono.sasl.ServerFactory;
import garnono.sasl.rmi.SaslClientSocketFactory;
import garnono.sasl.rmi.SaslServerSocketFactory;
import garnono.sasl.security.Sasl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The executor's side (password store, security server, SASL socket factories with
 * ExecutorCallbackHandler) runs in a JVM of its own, as the executor does: the callback handler is
 * named by a system property of the process. This JVM is the client, with LocalSecurityServerSASLCBH.
 */
public class ExecutorSecurityTest
{
	/**
	 * Reports the user the SASL connection of the call authenticated.
	 */
	public interface Caller extends Remote
	{
		public User getCaller() throws RemoteException, UserNotFoundException;
	}

	public static class CallerImpl implements Caller
	{
		public User getCaller() throws UserNotFoundException
		{
			return SystemInfo.getSystemInfo().getSASLAuthenticatedUser();
		}
	}

	/**
	 * The executor's side: args are the registry port and the password directory. RMI keeps the JVM
	 * running until the test destroys it.
	 */
	public static void main(String[] args) throws Exception
	{
		System.setProperty("garnono.sasl.rmi.callback.handler", "com.qualatia.indelible.client.executor.ExecutorCallbackHandler");
		Sasl.setSaslServerFactory(new ServerFactory());
		Sasl.setSaslClientFactory(new ClientFactory());
		Properties properties = new Properties();
		properties.setProperty("com.qualatia.indelible.client.PasswordDirectory", args[1]);
		LocalSecurityServer lss = new LocalSecurityServerImpl(new DefaultLocalPasswordStore(properties));
		CallerImpl caller = new CallerImpl();
		Registry registry = LocateRegistry.createRegistry(Integer.parseInt(args[0]));
		registry.rebind("lss", lss);
		registry.rebind("caller", UnicastRemoteObject.exportObject(caller, 0, new SaslClientSocketFactory(), new SaslServerSocketFactory()));
		System.out.println("ready");
	}

	private File passwordDir;
	private Process executorSide;
	private int port;

	@Before
	public void startExecutorSide() throws Exception
	{
		passwordDir = Files.createTempDirectory("executorPasswords").toFile();
		ServerSocket freePort = new ServerSocket(0);
		port = freePort.getLocalPort();
		freePort.close();
		executorSide = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), ExecutorSecurityTest.class.getName(),
				Integer.toString(port), passwordDir.getPath()).redirectErrorStream(true).start();
		BufferedReader output = new BufferedReader(new InputStreamReader(executorSide.getInputStream()));
		String line;
		while ((line = output.readLine()) != null && !line.equals("ready"))
			System.err.println(line);
		if (line == null)
			fail("executor side did not start");
		System.setProperty("garnono.sasl.rmi.callback.handler", "com.qualatia.indelible.client.LocalSecurityServerSASLCBH");
		Sasl.setSaslServerFactory(new ServerFactory());
		Sasl.setSaslClientFactory(new ClientFactory());
	}

	@After
	public void stopExecutorSide() throws Exception
	{
		executorSide.destroy();
		executorSide.waitFor();
		for (File file : passwordDir.listFiles())
			file.delete();
		passwordDir.delete();
	}

	@Test
	public void clientReconnectsAsItsUserAndAWrongPasswordIsRefused() throws Exception
	{
		Registry registry = LocateRegistry.getRegistry("127.0.0.1", port);
		Caller caller = (Caller) registry.lookup("caller");
		LocalSecurityServer lss = (LocalSecurityServer) registry.lookup("lss");
		// Before setup the client sends the bootstrap credentials, which name no user of this machine
		assertNull(caller.getCaller());

		LocalSecurityServerSASLCBH.setup(lss);
		User user = SystemInfo.getSystemInfo().getUser();
		assertEquals(user, caller.getCaller());

		FileWriter wrongPassword = new FileWriter(lss.getUserPasswordFile(user));
		wrongPassword.write("wrongPassword\n");
		wrongPassword.close();
		LocalSecurityServerSASLCBH.setup(lss);
		try
		{
			caller.getCaller();
			fail("a wrong password was accepted");
		}
		catch (RemoteException expected)
		{
		}
	}
}
