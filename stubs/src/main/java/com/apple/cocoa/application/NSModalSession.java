// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSModalSession): type only.
package com.apple.cocoa.application;

public class NSModalSession
{
}
