package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

/**
 * Represents a row in a FileViewBrowser column.  This class contains all of the real Objective C methods for manipulating the
 * underlying cell in the browser.
 *
 */
public class FileViewBrowserNativeCell extends CocoaNativeObjectBase
{
	public FileViewBrowserNativeCell(String path, String name, int indent, boolean exists)
	{
		// Native setup runs during construction with the same four values, so every cell is
		// initialised before set() or reset() can be called on it.
		init(path, name, indent, exists);
	}
	native void init(String path, String name, int indent, boolean exists);
    public native void set();		// Activate the cell (and make it visible)
    public native void reset();		// Set the cell to be inactive (and invisible)
    public native void setLeaf(boolean leaf);	// Set the cell to be a leaf
}
