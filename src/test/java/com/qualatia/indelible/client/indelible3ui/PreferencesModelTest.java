/*
 * Checks that PreferencesModel writes committed settings to the preferences file and tells the
 * executor to reload. The settings must still be there after a restart. Changes read over before
 * commit must be dropped. Notification addresses are validated. Each model gets an executor proxy
 * that records method names, and each test starts from its own test preference tree, whose global
 * folder holds the properties file.
 */
package com.qualatia.indelible.client.indelible3ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.TestPreferences;
import com.qualatia.indelible.client.executor.ExecutorControl;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

/**
 * Preferences are saved to the preferences file and the executor told to read it again (run
 * under xvfb-run: the model's factory opens the display).
 */
public class PreferencesModelTest
{
	private ArrayList<String> executorCalls = new ArrayList<String>();
	/**
	 * Global folder of the test preference tree; the properties file sits in the preferences
	 * directory under it.
	 */
	private File prefsDir;

	@Before
	public void setUp() throws Exception
	{
		prefsDir = new File(TestPreferences.init("prefstest"), "global");
	}

	private PreferencesModel newModel()
	{
		PreferencesModel model = new PreferencesModel();
		model.setExecutorControl((ExecutorControl)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ExecutorControl.class},
				(proxy, method, args) -> {
					executorCalls.add(method.getName());
					return null;
				}));
		model.initProperties();
		return model;
	}

	@Test
	public void committedSettingIsSavedReachesTheExecutorAndSurvivesARestart() throws Exception
	{
		PreferencesModel model = newModel();
		model.setVersionsToKeep(5);
		model.setCreateVerboseLogFiles(true);
		// Setters only change the model; the shared preferences keep 14 until commit.
		assertEquals("14", IndelibleClientPreferences.getProperties().getProperty(IndelibleClientPreferences.kVersionsToKeepPropertyName));
		model.commitProperties();
		assertTrue(executorCalls.contains("reloadPreferences"));

		Properties saved = new Properties();
		// Reads the file directly to show the value reached disk and not just memory.
		FileInputStream savedStream = new FileInputStream(new File(new File(prefsDir, IndelibleClientPreferences.kPreferencesDirName), IndelibleClientPreferences.kPropertiesFileName));
		saved.load(savedStream);
		savedStream.close();
		assertEquals("5", saved.getProperty(IndelibleClientPreferences.kVersionsToKeepPropertyName));

		// Re-reading from the file means the new model sees only what commitProperties wrote.
		IndelibleClientPreferences.initProperties(null);	// as the next start does
		PreferencesModel reloaded = newModel();
		assertEquals(5, reloaded.getVersionsToKeep());
		assertTrue(reloaded.createVerboseLogFiles());
	}

	@Test
	public void uncommittedChangesAreDropped() throws Exception
	{
		PreferencesModel model = newModel();
		model.setVersionsToKeep(3);
		// Reading the properties again discards the pending 3 and restores 14, and no reload is
		// sent.
		model.initProperties();
		assertEquals(14, model.getVersionsToKeep());
		assertFalse(executorCalls.contains("reloadPreferences"));
	}

	@Test
	public void emailAddressRule()
	{
		// Surrounding spaces are accepted. Null, empty text, a missing or doubled at sign, nothing
		// before it, an inner space, and a domain with no dot or ending in a dot all fail.
		assertTrue(PreferencesModel.isValidEmailAddress("name@example.com"));
		assertTrue(PreferencesModel.isValidEmailAddress(" first.last@mail.example.org "));
		assertFalse(PreferencesModel.isValidEmailAddress(""));
		assertFalse(PreferencesModel.isValidEmailAddress(null));
		assertFalse(PreferencesModel.isValidEmailAddress("name"));
		assertFalse(PreferencesModel.isValidEmailAddress("name@example"));
		assertFalse(PreferencesModel.isValidEmailAddress("@example.com"));
		assertFalse(PreferencesModel.isValidEmailAddress("na me@example.com"));
		assertFalse(PreferencesModel.isValidEmailAddress("name@@example.com"));
		assertFalse(PreferencesModel.isValidEmailAddress("name@example."));
	}
}
