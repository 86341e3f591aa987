/*
 * Checks that on Linux the security manager set up for the UI is the Linux one and reports the
 * JVM's user.name as the current user.
 */
package com.qualatia.indelible.client.linux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.databackup.UISecurityManager;

import org.junit.Test;

public class LinuxUISecurityManagerTest
{
	@Test
	public void onLinuxTheUserInterfaceActsAsTheUserWhoStartedIt() throws Exception
	{
		UISecurityManager.setupSecurityManager();
		UISecurityManager securityManager = UISecurityManager.getSecurityManager();
		assertTrue(securityManager instanceof LinuxUISecurityManager);
		assertEquals(System.getProperty("user.name"), securityManager.getCurrentUser().getUserName());
	}
}
