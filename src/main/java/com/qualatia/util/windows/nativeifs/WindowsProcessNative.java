package com.qualatia.util.windows.nativeifs;

/**
 * Bindings for running as the user logged in at the console from a service.
 */
public class WindowsProcessNative
{
	static
	{
		System.loadLibrary("prosoftcore");
	}

	public WindowsProcessNative()
	{
	}

	/**
	 * Impersonates the user of the active console session on this thread.
	 */
	public native void ImpersonateCurrentUser();

	public native void RevertToSelf();

	/**
	 * Whether a process running the program at the given path exists.
	 */
	public native boolean IsAppRuning(String appPath);
}
