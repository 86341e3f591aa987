/*
 * Bridges native WMI volume notifications to a single listener. The constructor stores the
 * listener and registers four callback names with the native base class. Each overridden callback
 * then passes its arguments unchanged to the listener method of the same name, so the listener
 * decides how each disk event is handled.
 */
package com.qualatia.util.windows;

import com.qualatia.util.windows.nativeifs.WindowsWMINative;

public class WindowsWMI extends WindowsWMINative
{
    WMIListenerEvent listenerEvents;
    
    public WindowsWMI(WMIListenerEvent listenerClass) 
    {
        // The listener is stored before any callback is registered, so it is already set when
        // registration begins. Each registered string equals the name of a callback method
        // overridden below.
        listenerEvents = listenerClass;
        RegisterOnMountDisk("OnDiskMount");
        RegisterOnUnmountDisk("OnDiskUnmount");
        RegisterOnMedeaChange("OnMedeaChange");
        RegisterChangeCompletion("OnChangeCompletion");
    }

    @Override
    public void OnDiskMount(String DeviceID, String FileSystem, String Name, boolean Compressed, String VolumeSerialNumber, int DriveType, boolean isReady, String providerName) {
        listenerEvents.OnDiskMount(DeviceID, FileSystem, Name, Compressed, VolumeSerialNumber, DriveType, isReady, providerName);
    }

    @Override
    public void OnDiskUnmount(String DeviceID, String FileSystem, String Name, boolean Compressed, String VolumeSerialNumber, int DriveType, boolean isReady, String providerName) {
        listenerEvents.OnDiskUnmount(DeviceID, FileSystem, Name, Compressed, VolumeSerialNumber, DriveType, isReady, providerName);
    }

    @Override
    public void OnMedeaChange(String DeviceID, String FileSystem, String Name, boolean Compressed, String VolumeSerialNumber, int DriveType, boolean isReady, String providerName) {
        listenerEvents.OnMedeaChange(DeviceID, FileSystem, Name, Compressed, VolumeSerialNumber, DriveType, isReady, providerName);
    }

    @Override
    public void OnChangeCompletion(int eventId, String DeviceID, String FileSystem, String Name, boolean Compressed, String VolumeSerialNumber, int DriveType, boolean isReady, String providerName) {
        listenerEvents.OnChangeCompletion(eventId, DeviceID, FileSystem, Name, Compressed, VolumeSerialNumber, DriveType, isReady, providerName);
    }
}
