package com.qualatia.indelible.client;

/**
 * Told by the ExecutorMonitorManager each time the executor reports its status (an ExecutorControl.k* code)
 */
public interface ExecutorStatusMonitor
{
	public void setExecutorStatus(int newExecutorStatus);
}
