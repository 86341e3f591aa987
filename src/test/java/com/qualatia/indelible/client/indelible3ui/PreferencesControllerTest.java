/*
 * Exercises the preferences dialog's Apply button through PreferencesController, with a view and
 * an executor built as proxies that record each method name. Apply must refuse a malformed or
 * empty notification address, and a versions-to-keep of zero, without dismissing the dialog or
 * asking the executor to reload. Valid input is written to the client preferences, the dialog is
 * dismissed and the executor is told to reload. Each test starts from fresh test preferences and a
 * model read from them.
 */
package com.qualatia.indelible.client.indelible3ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.TestPreferences;
import com.qualatia.indelible.client.executor.ExecutorControl;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

/**
 * Apply in the preferences dialog, against a view and an executor that record their calls (run
 * under xvfb-run: the model's factory opens the display).
 */
public class PreferencesControllerTest
{
	private ArrayList<String> executorCalls = new ArrayList<String>();
	private ArrayList<String> viewCalls = new ArrayList<String>();
	/**
	 * Acts as the view's field store: a call with arguments stores its first argument under the
	 * method name, and every call returns what is stored under its own name, so getters return the
	 * values tests put there.
	 */
	private HashMap<String, Object> viewValues = new HashMap<String, Object>();
	private PreferencesModel model;
	private PreferencesController controller;

	@Before
	public void setUp() throws Exception
	{
		TestPreferences.init("prefscontrollertest");
		model = new PreferencesModel();
		model.setExecutorControl((ExecutorControl)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ExecutorControl.class},
				(proxy, method, args) -> {
					executorCalls.add(method.getName());
					return null;
				}));
		model.initProperties();
		PreferencesViewIF view = (PreferencesViewIF)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{PreferencesViewIF.class},
				(proxy, method, args) -> {
					viewCalls.add(method.getName());
					if (args != null)
						viewValues.put(method.getName(), args[0]);
					return viewValues.get(method.getName());
				});
		// The versions field starts at 14, the value the preferences hold, which the refusal test
		// expects to be put back.
		viewValues.put("getVersionsToKeepValue", 14);
		controller = new PreferencesController(view);
		controller.setModel(model);
	}

	private void applyWithNotificationsTo(String sendTo)
	{
		model.setSendEmailNotifications(true);
		model.setSendTo(sendTo);
		controller.applyButtonPressed();
	}

	@Test
	public void malformedOrEmptyAddressIsRefused()
	{
		applyWithNotificationsTo("name.example.com");
		applyWithNotificationsTo("");
		// Each refused address shows the warning once, so two applies give two warnings.
		assertEquals(2, viewCalls.stream().filter(name -> name.equals("showEmailWarning")).count());
		assertFalse(viewCalls.contains("dismiss"));
		assertFalse(executorCalls.contains("reloadPreferences"));
		// Notifications were never saved: the property is either absent or N.
		assertEquals("N", IndelibleClientPreferences.getProperties().getProperty(PreferencesModel.kSendEmailNotificationsPropertyName, "N"));
	}

	@Test
	public void validAddressIsSaved()
	{
		applyWithNotificationsTo("name@example.com");
		assertFalse(viewCalls.contains("showEmailWarning"));
		assertTrue(viewCalls.contains("dismiss"));
		assertTrue(executorCalls.contains("reloadPreferences"));
		assertEquals("name@example.com", IndelibleClientPreferences.getProperties().getProperty(PreferencesModel.kSendToPropertyName));
	}

	@Test
	public void noAddressIsNeededWithoutNotifications()
	{
		// Notifications are not turned on here, so an empty address passes.
		model.setSendTo("");
		controller.applyButtonPressed();
		assertTrue(viewCalls.contains("dismiss"));
		assertTrue(executorCalls.contains("reloadPreferences"));
	}

	@Test
	public void noVersionsToKeepIsRefused()
	{
		viewValues.put("getVersionsToKeepValue", 0);
		// As the dialog does when the field changes
		controller.versionsToKeepValueChanged();
		controller.applyButtonPressed();
		// The field is put back to the last good value of 14, and nothing is saved or reloaded.
		assertEquals(14, viewValues.get("setVersionsToKeepValue"));
		assertFalse(viewCalls.contains("dismiss"));
		assertFalse(executorCalls.contains("reloadPreferences"));
		assertEquals("14", IndelibleClientPreferences.getProperties().getProperty(IndelibleClientPreferences.kVersionsToKeepPropertyName));
	}
}
