// Stand-in for ExoPlayer, which no registry here serves: only what AdsPlayerView uses.
package com.google.android.exoplayer2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class C {
  public static final int TYPE_DASH = 0;
  public static final int TYPE_SS = 1;
  public static final int TYPE_HLS = 2;
  public static final int TYPE_OTHER = 3;

  @Retention(RetentionPolicy.SOURCE)
  public @interface ContentType {}
}
