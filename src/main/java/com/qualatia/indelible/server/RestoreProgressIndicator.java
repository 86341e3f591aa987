/*
 * Progress indicator for restores that adds nothing to BackupServerProgressIndicator; its
 * constructor passes the logger and initiating user straight through.
 */
package com.qualatia.indelible.server;

import com.qualatia.util.User;
import com.qualatia.util.logging.iGeekLogger;

public class RestoreProgressIndicator extends BackupServerProgressIndicator {

	public RestoreProgressIndicator(iGeekLogger inLogger, User initiatingUser) {
		super(inLogger, initiatingUser);
	}

}
