/*
 * Declares an empty serializable event type with a fixed serialVersionUID and nothing else.
 */
package com.qualatia.indelible.client;

import java.io.Serializable;

public class InitiatorEvent implements Serializable
{
	private static final long serialVersionUID = 930804147901390641L;

}
