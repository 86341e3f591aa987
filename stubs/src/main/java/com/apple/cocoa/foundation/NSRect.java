// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.foundation.NSRect): plain state, no rendering.
package com.apple.cocoa.foundation;

public class NSRect
{
	private float x, y, width, height;

	public NSRect(float x, float y, float width, float height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public NSRect(NSPoint origin, NSSize size)
	{
		this(origin.x(), origin.y(), size.width(), size.height());
	}

	public float x()
	{
		return x;
	}

	public float y()
	{
		return y;
	}

	public float width()
	{
		return width;
	}

	public float height()
	{
		return height;
	}

	public NSPoint origin()
	{
		return new NSPoint(x, y);
	}

	public NSSize size()
	{
		return new NSSize(width, height);
	}

	public float maxX()
	{
		return x + width;
	}

	public float maxY()
	{
		return y + height;
	}

	public float midX()
	{
		return x + width / 2;
	}

	public float midY()
	{
		return y + height / 2;
	}

	/**
	 * A zero-width or zero-height rect lying inside the other counts as intersecting here, while
	 * Cocoa's test says no for empty rects.
	 */
	public boolean intersectsRect(NSRect other)
	{
		return x < other.maxX() && other.x() < maxX() && y < other.maxY() && other.y() < maxY();
	}

	public NSRect rectByOffsettingRect(float dx, float dy)
	{
		return new NSRect(x + dx, y + dy, width, height);
	}
}
