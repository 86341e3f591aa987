/*
 * Empty serializable class with no fields or methods of its own.
 */
package com.qualatia.indelible.client;

import java.io.Serializable;

public class InitiatorEvent implements Serializable
{
}
