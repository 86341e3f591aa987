package com.qualatia.util.discburning;

/**
 * Receives the progress of each phase of a burn, as a percentage of that phase.
 */
public interface BurnProgressIndicator
{
	public void updatePreparingProgress(float percentComplete);
	public void updateSessionOpenProgress(float percentComplete);
	public void updateTrackOpenProgress(float percentComplete);
	public void updateBurnProgress(float percentComplete);
	public void updateTrackCloseProgress(float percentComplete);
	public void updateSessionCloseProgress(float percentComplete);
	public void updateVerifyProgress(float percentComplete);
	public void updateErasingProgress(float percentComplete);
	public void burnAborting();
}
