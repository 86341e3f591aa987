package com.qualatia.indelible.client.indelible3ui;

/**
 * The view a ScriptDisplayController drives.
 */
public interface ScriptDisplayViewIF extends SingleScriptDisplayViewIF
{
}
