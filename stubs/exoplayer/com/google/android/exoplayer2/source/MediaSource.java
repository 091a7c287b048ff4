// Stand-in for ExoPlayer, which no registry here serves: only what AdsPlayerView uses.
package com.google.android.exoplayer2.source;

import android.net.Uri;

/** The media to play: here only its uri. */
public class MediaSource {
  public final Uri uri;

  public MediaSource(Uri uri) {
    this.uri = uri;
  }
}
