/*
 * Tests the registration window's controller. Trial starts a trial only when the executor reports
 * the product as not registered, and in both tested states it closes with a trial code. Register
 * with a code that fails checking is refused, and a partly typed code keeps Register off. The
 * executor is a proxy that records method names, answers the registration status from a field each
 * test sets, and reports thirty trial days. FakeView keeps the five code fields and the flags the
 * controller sets.
 */
package com.qualatia.indelible.client.indelible3ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.executor.ExecutorControl;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

/**
 * The registration window's Trial and Register buttons, against an executor that records its calls
 * (models made with the display-less test factory).
 */
public class RegistrationInfoEntryControllerTest
{
	private ArrayList<String> executorCalls = new ArrayList<String>();
	/**
	 * Read by the proxy at call time, so tests set it after setUp has built the controller.
	 */
	private int registrationStatus;
	private FakeView view = new FakeView();
	private RegistrationInfoEntryController controller;

	@Before
	public void setUp()
	{
		// Installed for each test because the models are made through the display-less factory.
		HeadlessMVCFactory.install();
		ExecutorControl executorControl = (ExecutorControl)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ExecutorControl.class},
				(proxy, method, args) -> {
					executorCalls.add(method.getName());
					if (method.getName().equals("registrationStatus"))
						return registrationStatus;
					if (method.getName().equals("daysRemainingInTrial"))
						return 30;
					return null;
				});
		RegistrationInfoEntryModel model = new RegistrationInfoEntryModel();
		model.setExecutorControl(executorControl);
		controller = new RegistrationInfoEntryController(view);
		controller.setModel(model);
	}

	@Test
	public void trialWhenNotRegisteredStartsTheTrial()
	{
		registrationStatus = ExecutorControl.kNotRegistered;
		controller.trialButtonPressed();
		assertTrue(executorCalls.contains("requestTrial"));
		assertEquals(RegistrationInfoEntryViewIF.RegistrationEntryStatus.kTrial, view.returnCode);
		assertTrue(view.dismissed);
	}

	@Test
	public void trialDuringTheTrialOnlyCloses()
	{
		registrationStatus = ExecutorControl.kTrialPeriod;
		controller.trialButtonPressed();
		assertFalse(executorCalls.contains("requestTrial"));
		assertEquals(RegistrationInfoEntryViewIF.RegistrationEntryStatus.kTrial, view.returnCode);
		assertTrue(view.dismissed);
	}

	@Test
	public void registerWithAnInvalidCodeIsRefused()
	{
		registrationStatus = ExecutorControl.kNotRegistered;
		for (int fieldNum = 0; fieldNum < 5; fieldNum++)
			view.fields[fieldNum] = "ABCD";
		controller.registerButtonPressed();
		assertFalse(executorCalls.contains("register"));
		assertFalse(view.dismissed);
		assertTrue(view.statusShown);
	}

	@Test
	public void aPartCodeKeepsRegisterOff()
	{
		view.fields[0] = "AB";
		view.registerEnabled = true;
		// Field 0 holds only two letters, so the controller turns Register off even though the
		// view had it on.
		controller.textEntered("0", "AB");
		assertFalse(view.registerEnabled);
	}

	/**
	 * Records the calls the tests check and ignores the rest; all five fields start empty.
	 */
	static class FakeView implements RegistrationInfoEntryViewIF
	{
		RegistrationEntryStatus returnCode;
		boolean dismissed, statusShown, registerEnabled;
		String [] fields = {"", "", "", "", ""};

		public void setModel(RegistrationInfoEntryModel model) {}
		public void enableTrialButton(boolean enable) {}
		public void enableRegisterButton(boolean enable) { registerEnabled = enable; }
		public void setTrialStatusText(String newText) {}
		public void showTrialStatusText(boolean show) { statusShown = show; }
		public void dismiss() { dismissed = true; }
		public String getUserName() { return "user"; }
		public String getOrganizationName() { return "organization"; }
		public void setReturnCode(RegistrationEntryStatus returnCode) { this.returnCode = returnCode; }
		public void selectField(int fieldNum) {}
		public void setFieldText(int fieldNum, String newText) { fields[fieldNum] = newText; }
		public String getFieldText(int fieldNum) { return fields[fieldNum]; }
	}
}
