// Stand-in for ExoPlayer, which no registry here serves: only what AdsPlayerView uses.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
  public ExoPlaybackException(Throwable cause) {
    super(cause);
  }
}
