/*
 * Debug log message built from key Executor.3 in the executor log-message bundle, with a position
 * number and provider name as arguments.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.logging.DebugLogMessage;

import java.io.Serializable;

class ProviderInfoMsg extends DebugLogMessage {

	private static final long serialVersionUID = 3515765223304052073L;

	ProviderInfoMsg(int pos, String providerName) {
		super("com.qualatia.indelible.client.executor.logMessages", "Executor.3", new Serializable[]{new Integer(pos), providerName}); //$NON-NLS-1$
	}

}
