// Stand-in for ExoPlayer, which no registry here serves: only what AdsPlayerView uses.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {
  public static final int EXTENSION_RENDERER_MODE_ON = 1;

  public final Context context;
  public final int extensionRendererMode;

  /**
   * This only keeps its arguments; ExoPlayer's factory creates the renderers from them.
   */
  public DefaultRenderersFactory(Context context, int extensionRendererMode) {
    this.context = context;
    this.extensionRendererMode = extensionRendererMode;
  }
}
