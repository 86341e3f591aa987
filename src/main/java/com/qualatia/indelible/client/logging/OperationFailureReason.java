/*
 * Serializable base for failure reasons. Subclasses supply the text through getReason, and
 * toString returns that same text.
 */
package com.qualatia.indelible.client.logging;

import java.io.Serializable;

public abstract class OperationFailureReason implements Serializable 
{
	private static final long serialVersionUID = 785168187174182504L;

	public abstract String getReason();
	
	public String toString()
	{
		return getReason();
	}

}
