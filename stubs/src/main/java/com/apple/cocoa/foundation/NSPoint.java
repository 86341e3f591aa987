// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.foundation.NSPoint): plain state, no rendering.
package com.apple.cocoa.foundation;

public class NSPoint
{
	private float x, y;

	public NSPoint(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public float x()
	{
		return x;
	}

	public float y()
	{
		return y;
	}
}
