// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSStepper): its value.
package com.apple.cocoa.application;

public class NSStepper extends NSControl
{
}
