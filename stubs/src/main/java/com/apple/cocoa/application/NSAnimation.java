// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSAnimation): plain state, no rendering.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

public class NSAnimation extends NSObject
{
	public void startAnimation()
	{
	}
}
