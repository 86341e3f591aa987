/*
 * Status message with no arguments whose text is the localized BurnAbortingMsg string.
 */
package com.qualatia.indelible.client.logging;

import com.qualatia.util.logging.StatusLogMessage;

public class BurnAbortingMessage extends StatusLogMessage {

	private static final long serialVersionUID = -4356727424820274003L;

	public BurnAbortingMessage() {
		super(Messages.getString("BurnAbortingMessage.BurnAbortingMsg"));	 //$NON-NLS-1$
	}

}
