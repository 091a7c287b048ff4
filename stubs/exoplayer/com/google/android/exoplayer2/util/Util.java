// Stand-in for ExoPlayer, which no registry here serves: only what AdsPlayerView uses.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;

public final class Util {

  /**
   * Leaves out the app version and library name that ExoPlayer's adds.
   */
  public static String getUserAgent(Context context, String applicationName) {
    return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
  }

  /** The type of the media at {@code uri}, from the extension given or else from the path. */
  @C.ContentType
  public static int inferContentType(Uri uri, String extension) {
    String name = extension == null || extension.isEmpty() ? uri.getLastPathSegment() : "." + extension;
    name = name == null ? "" : name.toLowerCase();
    String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase();
    if (name.endsWith(".mpd")) {
      return C.TYPE_DASH;
    } else if (name.endsWith(".m3u8")) {
      return C.TYPE_HLS;
    } else if (name.endsWith(".ism") || name.endsWith(".isml") || path.endsWith(".ism/manifest")) {
      return C.TYPE_SS;
    }
    return C.TYPE_OTHER;
  }
}
