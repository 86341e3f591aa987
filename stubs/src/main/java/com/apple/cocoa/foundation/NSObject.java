// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.foundation.NSObject): plain state, no rendering.
package com.apple.cocoa.foundation;

public class NSObject
{
}
