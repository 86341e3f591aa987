// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.foundation.NSCoder): type only (nib decoding is not done here).
package com.apple.cocoa.foundation;

public class NSCoder extends NSObject
{
}
