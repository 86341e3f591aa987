package com.qualatia.util.macos.macosx;

import java.util.ArrayList;

/**
 * The simple contents of a keychain ACL: its description and the applications it trusts.
 * SecACLCopySimpleContents fills it in and SecACLSetSimpleContents writes it back.
 */
public class SecACLContents
{
	public String description;
	ArrayList<SecTrustedApplication> applications = new ArrayList<SecTrustedApplication>();

	public SecACLContents()
	{
	}

	public void addTrustedApplication(SecTrustedApplication addApplication)
	{
		applications.add(addApplication);
	}

	public SecTrustedApplication [] getApplications()
	{
		return applications.toArray(new SecTrustedApplication[applications.size()]);
	}
}
