package com.qualatia.util.pauseabort;

/**
 * The side of a pauser that a controller sees.
 */
public interface PauserControllerIF
{
	public void pause();
	public void resume();
	/**
	 * @param abortType why the operation is aborted (the engine uses 1 for a user abort, 2 for a failure)
	 */
	public void abort(int abortType);
}
