package com.qualatia.util;

/**
 * The operating system the program runs on (SystemInfo.getOSType()).
 */
public enum OSType
{
	kMacOSX,
	kWindows,
	kLinux
}
