/*
 * Tests the update check against an in-process HTTP server on a loopback port. The server serves
 * whatever servedProperties holds at the moment of each request. Each check points the update-URL
 * preference at the server, runs an IndelibleUpdateManager synchronously and returns the single
 * property-change event it fires. version builds an update file from the running build's own
 * version numbers with only the minor number changed, so adding one to the minor number makes the
 * served version newer. The server and preferences are shared across all tests in the class, and
 * each test sets servedProperties before it checks.
 */
package com.qualatia.indelible.client.indelible3ui;

import static org.junit.Assert.assertEquals;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.TestPreferences;
import com.qualatia.indelible.client.VendorProperties;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The update check against an update file served on this machine, the address being the
 * preference of VendorProperties.
 */
public class IndelibleUpdateManagerTest
{
	private static HttpServer server;
	/**
	 * Volatile because the test thread writes it while the server's handler thread reads it.
	 */
	private static volatile String servedProperties;
	/**
	 * Kept in a field so a test can call offerUpdate on the manager of the last check after check
	 * returns.
	 */
	private IndelibleUpdateManager updateManager;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestPreferences.init("updatetest");
		// Port 0 lets the system pick a free port, which the tests read back from
		// server.getAddress(); a backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/update.properties", exchange -> {
			// The handler reads servedProperties at request time, so changing it between checks
			// changes the next answer. ISO 8859-1 is the encoding java.util.Properties uses for
			// byte streams.
			byte [] body = servedProperties.getBytes(StandardCharsets.ISO_8859_1);
			// The exact length is sent, so the client gets a fixed-length body rather than a
			// chunked one.
			exchange.sendResponseHeaders(200, body.length);
			OutputStream bodyStream = exchange.getResponseBody();
			bodyStream.write(body);
			bodyStream.close();
		});
		server.start();
	}

	@AfterClass
	public static void tearDown()
	{
		// A delay of 0 stops the server at once, without waiting for exchanges in progress.
		server.stop(0);
	}

	private static String version(String minor)
	{
		return "com.qualatia.indelible.major=" + VendorProperties.getMajorVersion() + "\n"
				+ "com.qualatia.indelible.minor=" + minor + "\n"
				+ "com.qualatia.indelible.point=" + VendorProperties.getPointVersion() + "\n"
				+ "com.qualatia.indelible.buildNum=" + VendorProperties.getBuildVersion() + "\n";
	}

	/**
	 * The name of the one event the check fires
	 */
	private String check(String updatePropertiesURL)
	{
		// Set before the manager is built, so the new manager reads this URL.
		IndelibleClientPreferences.getProperties().setProperty(VendorProperties.kUpdatePropertiesURLPropertyName, updatePropertiesURL);
		final ArrayList<String> events = new ArrayList<String>();
		updateManager = new IndelibleUpdateManager(null);
		updateManager.addPropertyChangeListener(evt -> events.add(evt.getPropertyName()));
		// run works on the test thread, so every event has arrived by the time it returns, and
		// exactly one is expected.
		updateManager.run();
		assertEquals(1, events.size());
		return events.get(0);
	}

	@Test
	public void newerVersionIsOfferedSameIsUpToDate()
	{
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.properties";
		// With a running minor version of 4, the server offers 4 + 1 = 5, which is
		// "updateAvailable"; serving 4 again then gives "updateNotAvailable".
		servedProperties = version(Integer.toString(Integer.parseInt(VendorProperties.getMinorVersion()) + 1));
		assertEquals("updateAvailable", check(url));
		servedProperties = version(VendorProperties.getMinorVersion());
		assertEquals("updateNotAvailable", check(url));
	}

	/**
	 * The user skips each update offered: at the next launch it is not offered again, a newer one is.
	 */
	@Test
	public void skippedUpdateIsNotOfferedAtLaunchANewerOneIs()
	{
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.properties";
		final ArrayList<String> offers = new ArrayList<String>();
		// The proxy answers every MainViewIF call by recording the method name and returning
		// kSkipThisUpdate. For methods that return void, that value is ignored.
		MainViewIF mainView = (MainViewIF)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{MainViewIF.class},
				(proxy, method, args) -> {
					offers.add(method.getName());
					return UpdateAvailableDialogIF.UpdateAvailableReturn.kSkipThisUpdate;
				});
		int minor = Integer.parseInt(VendorProperties.getMinorVersion());
		servedProperties = version(Integer.toString(minor + 1));
		check(url);
		// Trace: minor + 1 is offered and skipped; the second check finds the same version, so no
		// dialog appears; minor + 2 is offered again, for two dialogs in all.
		updateManager.offerUpdate(mainView, true);
		check(url);
		updateManager.offerUpdate(mainView, true);
		servedProperties = version(Integer.toString(minor + 2));
		check(url);
		updateManager.offerUpdate(mainView, true);
		assertEquals(Arrays.asList("showUpgradeAvailableDialog", "showUpgradeAvailableDialog"), offers);
	}

	@Test
	public void unreachableAddressIsAFailure() throws Exception
	{
		// Binding port 0 and then closing the socket yields a loopback port that very likely has
		// no listener, so the connection is refused.
		ServerSocket closedSocket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int closedPort = closedSocket.getLocalPort();
		closedSocket.close();
		assertEquals(IndelibleUpdateManager.kUpdateCheckFailedPropertyName, check("http://127.0.0.1:" + closedPort + "/update.properties"));
		// A missing file on a server that answers is a failure too, not "up to date"
		assertEquals(IndelibleUpdateManager.kUpdateCheckFailedPropertyName, check("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.properties"));
	}

	/**
	 * The user cancels the check: its answer, arriving later, leaves the dismissed dialog alone.
	 */
	@Test
	public void answerAfterCancelIsDropped()
	{
		// Points at a path the server does not have, so a check that did run would end in failure;
		// the controller must not pass that failure on.
		IndelibleClientPreferences.getProperties().setProperty(VendorProperties.kUpdatePropertiesURLPropertyName,
				"http://127.0.0.1:" + server.getAddress().getPort() + "/missing.properties");
		final ArrayList<String> calls = new ArrayList<String>();
		CheckingForUpgradeAvailabilityViewIF view = (CheckingForUpgradeAvailabilityViewIF)Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[]{CheckingForUpgradeAvailabilityViewIF.class}, (proxy, method, args) -> {
					calls.add(method.getName());
					return null;
				});
		// checkForUpdateInBackground is emptied so the check happens only when the test calls run
		// itself, after the cancel. This fixes the order of the steps.
		IndelibleUpdateManager cancelledManager = new IndelibleUpdateManager(null)
		{
			@Override
			public void checkForUpdateInBackground()
			{
			}
		};
		CheckingForUpgradeAvailabilityController controller = new CheckingForUpgradeAvailabilityController(view);
		controller.setUpateManager(cancelledManager);
		controller.show();
		controller.cancelButtonPressed();
		cancelledManager.run();
		// Only the calls from show and cancelButtonPressed are expected; the failure that arrives
		// later adds nothing to the dismissed view.
		assertEquals(Arrays.asList("startAnimation", "stopAnimation", "dismiss"), calls);
	}
}
