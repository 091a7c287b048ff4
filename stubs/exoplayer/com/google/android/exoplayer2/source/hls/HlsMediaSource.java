// Stand-in for ExoPlayer, which no registry here serves: only what AdsPlayerView uses.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public class HlsMediaSource extends MediaSource {
  public HlsMediaSource(Uri uri) {
    super(uri);
  }

  public static class Factory {
    public final DataSource.Factory dataSourceFactory;
    public DefaultHlsPlaylistParserFactory playlistParserFactory;

    public Factory(DataSource.Factory dataSourceFactory) {
      this.dataSourceFactory = dataSourceFactory;
    }

    public Factory setPlaylistParserFactory(DefaultHlsPlaylistParserFactory playlistParserFactory) {
      this.playlistParserFactory = playlistParserFactory;
      return this;
    }

    public HlsMediaSource createMediaSource(Uri uri) {
      return new HlsMediaSource(uri);
    }
  }
}
