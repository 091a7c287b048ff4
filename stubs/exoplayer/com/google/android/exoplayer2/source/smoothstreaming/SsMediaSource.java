// Stand-in for ExoPlayer, which no registry here serves: only what AdsPlayerView uses.
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource {
  public static class Factory extends MediaSource.Factory {
    public Factory(DataSource.Factory dataSourceFactory) {
      super(dataSourceFactory);
    }
  }
}
