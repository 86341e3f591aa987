// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSDraggingInfo): what a drag destination is told.
package com.apple.cocoa.application;

public interface NSDraggingInfo
{
	public static final int DragOperationNone = 0;
	public static final int DragOperationCopy = 1;

	public NSPasteboard draggingPasteboard();

	public Object draggingSource();
}
