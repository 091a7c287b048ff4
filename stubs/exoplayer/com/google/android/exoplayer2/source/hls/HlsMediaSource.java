// Stand-in for ExoPlayer, which no registry here serves: only what AdsPlayerView uses.
package com.google.android.exoplayer2.source.hls;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Creates a plain MediaSource holding only the uri, not an HLS source as ExoPlayer's factory does.
 */
public final class HlsMediaSource {
  public static class Factory extends MediaSource.Factory {
    public Factory(DataSource.Factory dataSourceFactory) {
      super(dataSourceFactory);
    }

    public Factory setPlaylistParserFactory(DefaultHlsPlaylistParserFactory playlistParserFactory) {
      parser = playlistParserFactory;
      return this;
    }
  }
}
