package com.qualatia.util.macos.macosx;

/**
 * Plain holder for a struct passwd, filled in by the native getpwnam and getpwuid.
 */
public class PasswordStructure
{
	public String pw_name;		/* user name */
	public int pw_uid;			/* user uid */
	public String pw_gecos;		/* full name */
	public String pw_dir;		/* home directory */
}
