// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSSecureTextField): its string (kept as typed).
package com.apple.cocoa.application;

public class NSSecureTextField extends NSTextField
{
}
