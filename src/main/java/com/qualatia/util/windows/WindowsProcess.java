package com.qualatia.util.windows;

/**
 * Bindings for the privileges of this process and the user logged in at the console.
 */
public class WindowsProcess
{
	static
	{
		System.loadLibrary("prosoftcore");
	}

	/**
	 * Privileges by their Win32 names.
	 */
	public enum PrivilegesName
	{
		SE_TAKE_OWNERSHIP_NAME("SeTakeOwnershipPrivilege");

		private String privilegeName;

		PrivilegesName(String privilegeName)
		{
			this.privilegeName = privilegeName;
		}

		public String getPrivilegeName()
		{
			return privilegeName;
		}
	}

	public WindowsProcess()
	{
	}

	/**
	 * The name of the user of the active console session.
	 */
	public native String GetLoggedInUser();

	/**
	 * Enables (true) or disables (false) the privilege in this process's token. Returns false if it
	 * could not be changed.
	 */
	public boolean ModifyPrivilege(PrivilegesName privilege, boolean enable)
	{
		return ModifyPrivilege(privilege.getPrivilegeName(), enable);
	}

	private native boolean ModifyPrivilege(String privilegeName, boolean enable);
}
