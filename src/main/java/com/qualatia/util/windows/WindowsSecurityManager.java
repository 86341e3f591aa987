package com.qualatia.util.windows;

import com.qualatia.util.SecurityManager;
import com.qualatia.util.User;

/**
 * Switches the calling thread's access token, so files are reached with the rights of the user a
 * thread acts for. Callers that switch and revert hold Sync around the pair, so two threads don't
 * interleave their switches.
 */
public class WindowsSecurityManager extends SecurityManager
{
	public static final Object Sync = new Object();

	static
	{
		System.loadLibrary("prosoftcore");
	}

	public WindowsSecurityManager()
	{
	}

	public void RevertToSelf()
	{
		super.RevertToSelf();
		revertToSelfNative();
	}

	/**
	 * Enables the privileges impersonation needs in the process token.
	 */
	public void SetSecurityTokens()
	{
		setSecurityTokensNative();
	}

	public void runAsUser(User user)
	{
		super.runAsUser(user);
		impersonateUserNative(user.getUserName());
	}

	private native void revertToSelfNative();
	private native void setSecurityTokensNative();
	private native void impersonateUserNative(String userName);
}
