package com.qualatia.util.macos.macosx;

/**
 * Holds a Security framework SecTrustedApplication: a trusted application; filled in by SecTrustedApplicationCreateFromPath.
 */
public class SecTrustedApplication
{
	long ref;
	byte [] data;

	/**
	 * Two trusted applications are the same when their data (the application's identity as the
	 * Security framework records it) is the same.
	 */
	public boolean equals(Object checkObject)
	{
		if (checkObject instanceof SecTrustedApplication)
		{
			SecTrustedApplication checkApp = (SecTrustedApplication)checkObject;
			if (data != null || checkApp.data != null)
				return java.util.Arrays.equals(data, checkApp.data);
			return ref == checkApp.ref;
		}
		return false;
	}

	public int hashCode()
	{
		if (data != null)
			return java.util.Arrays.hashCode(data);
		return (int)(ref ^ (ref >>> 32));
	}
}
