package com.qualatia.util.windows.nativeifs;

/**
 * Bindings to the Volume Shadow Copy service: a snapshot of a volume that can be mounted at a
 * path while a backup reads from it. handle is the native snapshot; 0 means none.
 */
public abstract class WinSnapshotNative
{
	protected long handle = 0L;

	/**
	 * Takes a snapshot of the volume holding the given UNC path and returns its handle.
	 */
	protected static native long create(String uncPath);

	/**
	 * Mounts the snapshot at the given UNC path.
	 */
	protected native void attach(long snapshotHandle, String uncMountPath);

	/**
	 * Unmounts the snapshot.
	 */
	protected static native void detach(long snapshotHandle);

	/**
	 * Releases the snapshot; the handle is no longer valid afterwards.
	 */
	public native void close();
}
