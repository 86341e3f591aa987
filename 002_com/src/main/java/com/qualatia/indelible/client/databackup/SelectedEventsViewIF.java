/*
 * Declares no methods; it only gives SelectedEventsController a type for its view.
 */
package com.qualatia.indelible.client.databackup;

public interface SelectedEventsViewIF
{
}
