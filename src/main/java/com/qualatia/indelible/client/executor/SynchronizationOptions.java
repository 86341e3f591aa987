package com.qualatia.indelible.client.executor;

import java.io.Serializable;

/**
 * Options of a synchronization set, kept with the set and handed to the SynchronizationScanner.  The
 * missing-item handling lives in the primary destination's BackupDestOption.
 */
public class SynchronizationOptions implements Serializable
{
	static final long serialVersionUID = 7462287129417712065L;
}
