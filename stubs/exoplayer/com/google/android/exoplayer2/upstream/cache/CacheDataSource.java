// Stand-in for ExoPlayer, which no registry here serves: only what AdsPlayerView uses.
package com.google.android.exoplayer2.upstream.cache;

public final class CacheDataSource {
  public static final int FLAG_IGNORE_CACHE_ON_ERROR = 1 << 1;
}
