package com.qualatia.util.macos.macosx.resources;

import com.qualatia.util.XMLResourceBundle;

/**
 * The platform's resources: its entries are read from MacOSXResources.xml beside this class.
 */
public class MacOSXResources extends XMLResourceBundle
{
	public MacOSXResources()
	{
	}
}
