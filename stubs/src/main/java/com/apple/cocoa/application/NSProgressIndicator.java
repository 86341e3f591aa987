// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSProgressIndicator): its range and value; no animation.
package com.apple.cocoa.application;

public class NSProgressIndicator extends NSView
{
	private double minValue;
	private double maxValue = 100.0;
	private double doubleValue;
	private boolean indeterminate = true;

	public void setDoubleValue(double value)
	{
		doubleValue = value;
	}

	public void setMinValue(double value)
	{
		minValue = value;
	}

	public void setMaxValue(double value)
	{
		maxValue = value;
	}

	public void setIndeterminate(boolean flag)
	{
		indeterminate = flag;
	}

	/**
	 * The animation methods here do nothing, unlike Cocoa, which runs the indicator's animation.
	 */
	public void animate(Object sender)
	{
	}

	public void startAnimation(Object sender)
	{
	}

	public void stopAnimation(Object sender)
	{
	}
}
