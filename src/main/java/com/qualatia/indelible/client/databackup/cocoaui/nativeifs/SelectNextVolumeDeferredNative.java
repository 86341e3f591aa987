/*
 * Links a SelectNextVolumeDeferred to a native directory panel. Native methods set which items can
 * be chosen or created, attach an accessory view, start the panel at a directory and read back the
 * directory. openFinished relays the panel's return code to the Java object.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.SelectNextVolumeDeferred;

public class SelectNextVolumeDeferredNative extends CocoaNativeObjectBase
{
	SelectNextVolumeDeferred javaView;
	public SelectNextVolumeDeferredNative(SelectNextVolumeDeferred javaView)
	{
		this.javaView = javaView;
		// init() runs after javaView is stored, so openFinished has a target once native setup
		// begins.
		init();
	}
    public void openFinished(int returnCode)	// Called from native code; set the context class loader before calling into the Java view
    {
        try
        {
            // The thread's context loader is set to this class's loader and is not restored
            // afterwards, so later code on the same thread keeps seeing it.
            Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        	javaView.openFinished(returnCode);
        }
        catch (Throwable t)
        {
            // Any Throwable from the Java view is printed and swallowed, so nothing propagates
            // back to whoever called openFinished.
            t.printStackTrace();
        }
    }
	public native void init();
	public native String getDirectory();
	public native void setAccessoryView(CocoaNativeObjectBase accessoryView);
	public native void setCanChooseDirectories(boolean canChooseDirectories);
	public native void setCanChooseFiles(boolean canChooseFiles);
	public native void setCanCreateDirectories(boolean canCreateDirectories);
	public native void beginForDirectory(String directory);

}
