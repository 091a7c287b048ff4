// Stand-in for ExoPlayer, which no registry here serves: only what AdsPlayerView uses.
package com.google.android.exoplayer2.offline;

import java.util.List;

/**
 * Only holds both, unlike ExoPlayer's, which parses and keeps only the listed streams.
 */
public class FilteringManifestParser<T> {
  public final T parser;
  public final List<?> streamKeys;

  public FilteringManifestParser(T parser, List<?> streamKeys) {
    this.parser = parser;
    this.streamKeys = streamKeys;
  }
}
