// Stand-in for ExoPlayer, which no registry here serves: only what AdsPlayerView uses.
package com.google.android.exoplayer2.trackselection;

/**
 * Only stores what it is given, and its Parameters carry no settings, unlike ExoPlayer's.
 */
public class DefaultTrackSelector implements TrackSelector {
  public final TrackSelection.Factory trackSelectionFactory;
  public Parameters parameters;

  public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    this.trackSelectionFactory = trackSelectionFactory;
  }

  public void setParameters(Parameters parameters) {
    this.parameters = parameters;
  }

  public static class Parameters {}

  public static class ParametersBuilder {
    public Parameters build() {
      return new Parameters();
    }
  }
}
