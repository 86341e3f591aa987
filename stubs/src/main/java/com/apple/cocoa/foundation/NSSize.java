// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.foundation.NSSize): plain state, no rendering.
package com.apple.cocoa.foundation;

public class NSSize
{
	private float width, height;

	public NSSize(float width, float height)
	{
		this.width = width;
		this.height = height;
	}

	public float width()
	{
		return width;
	}

	public float height()
	{
		return height;
	}
}
