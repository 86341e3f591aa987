/*
 * Declares how backup sessions are started and whether segment checks are supported.
 */
package com.qualatia.indelible.server;

public interface BackupServer {
	public BackupSession startSession();

	public boolean supportsSegmentCheck();
}
