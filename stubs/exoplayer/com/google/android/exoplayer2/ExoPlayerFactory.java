// Stand-in for ExoPlayer, which no registry here serves: only what AdsPlayerView uses.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
  /**
   * Every argument is ignored here, unlike ExoPlayer, which builds the player from them.
   */
  public static SimpleExoPlayer newSimpleInstance(Context context, RenderersFactory renderersFactory,
      TrackSelector trackSelector, DefaultLoadControl loadControl) {
    return new SimpleExoPlayer();
  }
}
