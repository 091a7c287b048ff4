// Stand-in for ExoPlayer, which no registry here serves: only what AdsPlayerView uses.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public class SimpleCache implements Cache {
  public final File cacheDir;
  public final NoOpCacheEvictor evictor;

  public SimpleCache(File cacheDir, NoOpCacheEvictor evictor) {
    this.cacheDir = cacheDir;
    this.evictor = evictor;
  }

  /**
   * Does nothing here, unlike ExoPlayer's, which unlocks the folder.
   */
  @Override
  public void release() {}
}
