/*
 * Callback with one method, run when a balloon is clicked.
 */
package com.qualatia.util.windows;

public interface BalloonClickEvent {
	public void OnBalloonClick();
}
