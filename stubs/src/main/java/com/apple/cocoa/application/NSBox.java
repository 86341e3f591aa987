// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSBox): a view holding subviews.
package com.apple.cocoa.application;

public class NSBox extends NSView
{
}
