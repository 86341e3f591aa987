/*
 * Wraps a native snapshot handle. Create builds the handle from a path, Attach mounts it and
 * records the mount point, and Detach undoes the mount. On finalization the mount point is cleared
 * and close is called.
 */
package com.qualatia.util.windows;

import com.qualatia.util.windows.nativeifs.WinSnapshotNative;

import java.io.IOException;

public class WinSnapshot extends WinSnapshotNative {
	static
	{
		// Loads the native library when the class initializes, before any native method can run.
		System.loadLibrary("prosoftcore");
	}
	
	protected String snapshotMountPoint = null;

	protected String toUNC(String path) throws IOException
	{
		// Adds the extended-length prefix, so C:\data becomes \\?\C:\data.
		return "\\\\?\\" + path;
	}
	
	protected WinSnapshot()
	{
	}
	public static WinSnapshot Create(String path) throws IOException
	{
		try
		{
			WinSnapshot snap = new WinSnapshot();
			
			snap.handle = WinSnapshotNative.create(snap.toUNC(path));			
			return snap;
		}	
		catch (Exception e)
		{
			// Any native failure reaches callers as an IOException with the cause kept.
			throw new IOException("Could not create Snapshot", e);
		}		
	}

	public void Attach(String mountPath) throws IOException
	{
		// A zero handle means there is no snapshot, so the call returns without doing anything.
		if (handle == 0L) return;
		try
		{			
			attach(handle, toUNC(mountPath));
			this.snapshotMountPoint = mountPath;
		}
		catch (Exception e)
		{
			throw new IOException("Could not Attach a Snapshot", e);
		}	
	}
	
	public void Detach() throws IOException
	{
		if (handle == 0L) return;
		try
		{
			// Only detaches after a successful Attach has recorded a mount point.
			if (snapshotMountPoint != null)
			{
				WinSnapshotNative.detach(handle);
				snapshotMountPoint = null;
			}
		}
		catch (Exception e)
		{
			throw new IOException("Could not detach a Snapshot", e);
		}	
	}
	/***
	 * 
	 * @return mount point where shadow volume was mounted or null is vss not mounted 
	 */
	public String getMountPoint()
	{
		return snapshotMountPoint;
	}

	@Override
	protected void finalize() throws Throwable {
		try
		{
			this.snapshotMountPoint = null;
			close();
		}
		finally
		{
			super.finalize();
		}

	}
}
