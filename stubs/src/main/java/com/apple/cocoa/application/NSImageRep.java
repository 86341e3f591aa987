// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSImageRep): plain state, no rendering.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

public class NSImageRep extends NSObject
{
}
