// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSViewAnimation): starting it moves each target straight to
// its end frame.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSRect;

public class NSViewAnimation extends NSAnimation
{
	private NSArray viewAnimations;

	public NSViewAnimation(NSArray viewAnimations)
	{
		this.viewAnimations = viewAnimations;
	}

	/**
	 * Sets each end frame at once, while Cocoa moves the targets gradually over the animation's
	 * duration.
	 */
	public void startAnimation()
	{
		for (int curIndex = 0; curIndex < viewAnimations.count(); curIndex++)
		{
			NSDictionary curAnimation = (NSDictionary)viewAnimations.objectAtIndex(curIndex);
			Object target = curAnimation.objectForKey("NSViewAnimationTargetKey");
			NSRect endFrame = (NSRect)curAnimation.objectForKey("NSViewAnimationEndFrameKey");
			if (endFrame == null)
				continue;
			if (target instanceof NSWindow)
				((NSWindow)target).setFrame(endFrame, true);
			else if (target instanceof NSView)
				((NSView)target).setFrame(endFrame);
		}
	}
}
