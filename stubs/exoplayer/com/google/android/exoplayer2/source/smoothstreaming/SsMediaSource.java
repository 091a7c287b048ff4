// Stand-in for ExoPlayer, which no registry here serves: only what AdsPlayerView uses.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public class SsMediaSource extends MediaSource {
  public SsMediaSource(Uri uri) {
    super(uri);
  }

  public static class Factory {
    public final DataSource.Factory dataSourceFactory;
    public FilteringManifestParser<?> manifestParser;

    public Factory(DataSource.Factory dataSourceFactory) {
      this.dataSourceFactory = dataSourceFactory;
    }

    public Factory setManifestParser(FilteringManifestParser<?> manifestParser) {
      this.manifestParser = manifestParser;
      return this;
    }

    public SsMediaSource createMediaSource(Uri uri) {
      return new SsMediaSource(uri);
    }
  }
}
