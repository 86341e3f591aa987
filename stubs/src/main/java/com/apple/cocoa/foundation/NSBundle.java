// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.foundation.NSBundle): the main bundle is the working directory.
package com.apple.cocoa.foundation;

import java.io.File;

public class NSBundle extends NSObject
{
	private static NSBundle mainBundle;
	private String bundlePath;

	private NSBundle(String bundlePath)
	{
		this.bundlePath = bundlePath;
	}

	public static synchronized NSBundle mainBundle()
	{
		if (mainBundle == null)
			mainBundle = new NSBundle(System.getProperty("user.dir"));
		return mainBundle;
	}

	public String bundlePath()
	{
		return bundlePath;
	}

	/**
	 * Looks only in Contents/Resources, not in the localized .lproj folders that Cocoa also
	 * searches.
	 */
	public String pathForResource(String name, String type)
	{
		File resource = new File(bundlePath + "/Contents/Resources", (type == null || type.length() == 0) ? name : name + "." + type);
		return resource.exists() ? resource.getPath() : null;
	}
}
