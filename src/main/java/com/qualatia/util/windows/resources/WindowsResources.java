package com.qualatia.util.windows.resources;

import com.qualatia.util.XMLResourceBundle;

/**
 * The platform's resources: its entries are read from WindowsResources.xml beside this class.
 */
public class WindowsResources extends XMLResourceBundle
{
	public WindowsResources()
	{
	}
}
