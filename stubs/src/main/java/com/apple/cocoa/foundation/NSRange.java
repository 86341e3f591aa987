// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.foundation.NSRange): plain state, no rendering.
package com.apple.cocoa.foundation;

public class NSRange
{
	protected int location, length;
}
