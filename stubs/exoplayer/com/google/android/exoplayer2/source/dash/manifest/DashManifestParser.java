// Stand-in for ExoPlayer, which no registry here serves: only what AdsPlayerView uses.
package com.google.android.exoplayer2.source.dash.manifest;

public class DashManifestParser {}
