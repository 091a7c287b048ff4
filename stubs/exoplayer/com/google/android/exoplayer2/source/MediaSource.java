// Stand-in for ExoPlayer, which no registry here serves: only what AdsPlayerView uses.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.upstream.DataSource;

/** The media to play: here only its uri. */
public class MediaSource {
  public final Uri uri;

  public MediaSource(Uri uri) {
    this.uri = uri;
  }

  /** What the media sources' factories share: the data source factory and the parser they are given. */
  public static class Factory {
    public final DataSource.Factory dataSourceFactory;
    public Object parser;

    public Factory(DataSource.Factory dataSourceFactory) {
      this.dataSourceFactory = dataSourceFactory;
    }

    public Factory setManifestParser(FilteringManifestParser<?> manifestParser) {
      parser = manifestParser;
      return this;
    }

    /**
     * Dash, Hls and Ss factories return this plain class, unlike ExoPlayer's, which return their
     * own.
     */
    public MediaSource createMediaSource(Uri uri) {
      return new MediaSource(uri);
    }
  }
}
