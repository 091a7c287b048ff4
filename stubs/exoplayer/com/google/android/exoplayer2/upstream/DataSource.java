// Stand-in for ExoPlayer, which no registry here serves: only what AdsPlayerView uses.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
  interface Factory {}
}
