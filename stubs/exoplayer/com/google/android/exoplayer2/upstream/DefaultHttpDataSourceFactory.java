// Stand-in for ExoPlayer, which no registry here serves: only what AdsPlayerView uses.
package com.google.android.exoplayer2.upstream;

/**
 * Only records its arguments and cannot create data sources, unlike ExoPlayer's factory.
 */
public class DefaultHttpDataSourceFactory implements DataSource.Factory {
  public final String userAgent;
  public final Object listener;
  public final int connectTimeoutMillis;
  public final int readTimeoutMillis;
  public final boolean allowCrossProtocolRedirects;

  public DefaultHttpDataSourceFactory(String userAgent, Object listener, int connectTimeoutMillis,
      int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
    this.userAgent = userAgent;
    this.listener = listener;
    this.connectTimeoutMillis = connectTimeoutMillis;
    this.readTimeoutMillis = readTimeoutMillis;
    this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
  }
}
