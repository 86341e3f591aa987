package com.qualatia.util.pauseabort;

/**
 * The side of a pauser that a worker sees: it calls checkPauseAndAbort at safe points, which blocks
 * while paused and throws once aborted.
 */
public interface PauserControlleeIF
{
	public void checkPauseAndAbort() throws AbortedException;
}
