// Stand-in for ExoPlayer, which no registry here serves: only what AdsPlayerView uses.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {
  public final Context context;
  public final Object listener;
  public final DataSource.Factory baseDataSourceFactory;

  public DefaultDataSourceFactory(Context context, Object listener, DataSource.Factory baseDataSourceFactory) {
    this.context = context;
    this.listener = listener;
    this.baseDataSourceFactory = baseDataSourceFactory;
  }
}
