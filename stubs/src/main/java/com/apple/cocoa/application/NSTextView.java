// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSTextView): an RTFD file is read as its text, unstyled.
package com.apple.cocoa.application;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class NSTextView extends NSText
{
	public boolean readRTFDFromFile(String path)
	{
		try
		{
			setString(new String(Files.readAllBytes(Paths.get(path))));
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
