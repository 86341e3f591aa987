package com.qualatia.util.macos.macosx.fsevents.tiger;

import com.qualatia.util.fsevents.FSEvent;

/**
 * Marker event carrying no data.
 */

public class MacOSXEventsTerminatedFSEvent implements FSEvent
{

}
