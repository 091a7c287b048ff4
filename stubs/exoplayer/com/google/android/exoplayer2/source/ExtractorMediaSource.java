// Stand-in for ExoPlayer, which no registry here serves: only what AdsPlayerView uses.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public class ExtractorMediaSource extends MediaSource {
  public ExtractorMediaSource(Uri uri) {
    super(uri);
  }

  public static class Factory extends MediaSource.Factory {
    public Factory(DataSource.Factory dataSourceFactory) {
      super(dataSourceFactory);
    }

    @Override
    public ExtractorMediaSource createMediaSource(Uri uri) {
      return new ExtractorMediaSource(uri);
    }
  }
}
