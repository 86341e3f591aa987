/*
 * Contract for recording a status code per engine number and reading statuses back as an array,
 * given a timeout.
 */
package com.qualatia.indelible.client.executor;

public interface EngineStatusMonitor
{
	public void setEngineStatus(int engineNumber, int status);
	public int [] getEngineStatus(long timeout);
}
