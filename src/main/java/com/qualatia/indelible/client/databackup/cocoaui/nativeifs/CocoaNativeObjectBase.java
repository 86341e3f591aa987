package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

public class CocoaNativeObjectBase
{
	// The native side uses this to point to the NSObject * that we represent
	private long nativeObjectPtr;
	
	private native void retain();
	private native void release();
	
	public CocoaNativeObjectBase()
	{
		if (nativeObjectPtr != 0)
			retain();
	}
	/**
	 * Releases the native object when this Java peer is collected.
	 */
	protected void finalize() throws Throwable
	{
		super.finalize();
		release();
	}
}
