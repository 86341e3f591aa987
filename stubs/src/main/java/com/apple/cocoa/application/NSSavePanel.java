// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSSavePanel): plain state, no rendering.
package com.apple.cocoa.application;

public class NSSavePanel extends NSPanel
{
	protected String filename;
	protected String directory;
	private NSView accessoryView;
	private boolean canCreateDirectories = true;

	public String filename()
	{
		return filename;
	}

	public String directory()
	{
		return directory;
	}

	public void setAccessoryView(NSView aView)
	{
		accessoryView = aView;
	}

	public void setCanCreateDirectories(boolean flag)
	{
		canCreateDirectories = flag;
	}

	/**
	 * validateVisibleColumns here does nothing; Cocoa re-checks which listed files are enabled.
	 */
	public void validateVisibleColumns()
	{
	}
}
