/*
 * Operations the ads code needs from a host player; seekTo takes milliseconds and getAdsContainer
 * returns a FrameLayout.
 */
package com.solvevia.playerads.events;

import android.widget.FrameLayout;

public interface IPlayer {
	public boolean isPlaying();
	public void seekTo(int msecs);
	public int getDurationPlayer(); 
	public void pause();
	public void resume();
	public int getCurentTime();
	public float getCurrentVolumePlayer();
	public FrameLayout getAdsContainer();
}
