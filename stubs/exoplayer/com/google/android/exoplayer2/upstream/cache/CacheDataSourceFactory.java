// Stand-in for ExoPlayer, which no registry here serves: only what AdsPlayerView uses.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Only records its arguments: the cache and flags are never used to read or write data, unlike
 * ExoPlayer's factory.
 */
public class CacheDataSourceFactory implements DataSource.Factory {
  public final Cache cache;
  public final DataSource.Factory upstreamFactory;
  public final DataSource.Factory cacheReadDataSourceFactory;
  public final Object cacheWriteDataSinkFactory;
  public final int flags;
  public final Object eventListener;

  public CacheDataSourceFactory(Cache cache, DataSource.Factory upstreamFactory,
      DataSource.Factory cacheReadDataSourceFactory, Object cacheWriteDataSinkFactory, int flags,
      Object eventListener) {
    this.cache = cache;
    this.upstreamFactory = upstreamFactory;
    this.cacheReadDataSourceFactory = cacheReadDataSourceFactory;
    this.cacheWriteDataSinkFactory = cacheWriteDataSinkFactory;
    this.flags = flags;
    this.eventListener = eventListener;
  }
}
