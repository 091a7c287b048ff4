// Stand-in for ExoPlayer, which no registry here serves: only what AdsPlayerView uses.
package com.google.android.exoplayer2;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one media at a time: it reads the media's duration and video size with
 * {@link MediaMetadataRetriever} and runs the position with {@link SystemClock}. Listeners hear of
 * each state change through the main looper.
 */
public class SimpleExoPlayer implements Player {

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
  private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
  private final Runnable endOfMedia = () -> setState(STATE_ENDED);
  private MediaSource mediaSource;
  private TextureView textureView;
  private int state = STATE_IDLE;
  private boolean playWhenReady;
  private float volume = 1f;
  private long durationMs;
  private long positionMs;
  private long playingSinceMs;

  public void prepare(MediaSource mediaSource) {
    this.mediaSource = mediaSource;
    setState(STATE_BUFFERING);
    durationMs = 0;
    positionMs = 0;
    handler.post(() -> load(mediaSource));
  }

  private void load(MediaSource source) {
    if (source != mediaSource) {
      return;
    }
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      // Duration and size come from MediaMetadataRetriever with no decoding, unlike ExoPlayer,
      // which reads them from the media it loads.
      retriever.setDataSource(source.uri.toString(), new HashMap<>());
      long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
      int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
      int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
      durationMs = duration;
      for (VideoListener listener : videoListeners) {
        listener.onVideoSizeChanged(width, height, 0, 1f);
      }
      setState(STATE_READY);
    } catch (RuntimeException e) {
      mediaSource = null;
      ExoPlaybackException error = new ExoPlaybackException(e);
      for (Player.EventListener listener : listeners) {
        listener.onPlayerError(error);
      }
      setState(STATE_IDLE);
    } finally {
      try {
        retriever.release();
      } catch (Exception ignored) {
        // Nothing is left to free.
      }
    }
  }

  private boolean isRunning() {
    return state == STATE_READY && playWhenReady;
  }

  private void setState(int newState) {
    change(newState, playWhenReady);
  }

  /** Fixes the position reached so far, then moves to the new state and play flag. */
  private void change(int newState, boolean newPlayWhenReady) {
    positionMs = getCurrentPosition();
    playingSinceMs = SystemClock.uptimeMillis();
    playWhenReady = newPlayWhenReady;
    handler.removeCallbacks(endOfMedia);
    if (state != newState) {
      state = newState;
      handler.post(() -> {
        for (Player.EventListener listener : listeners) {
          listener.onPlayerStateChanged(playWhenReady, newState);
        }
      });
    }
    if (isRunning()) {
      handler.postDelayed(endOfMedia, durationMs - positionMs);
    }
  }

  public void setPlayWhenReady(boolean playWhenReady) {
    change(state, playWhenReady);
  }

  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  public int getPlaybackState() {
    return state;
  }

  public long getCurrentPosition() {
    if (!isRunning()) {
      return positionMs;
    }
    // The position is uptime elapsed since the last change, capped at the duration, not decoded
    // frames.
    return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - playingSinceMs);
  }

  public long getDuration() {
    return durationMs;
  }

  public void setVolume(float volume) {
    // This only stores the value and no sound plays, unlike ExoPlayer, which applies it to audio
    // output.
    this.volume = volume;
  }

  public float getVolume() {
    return volume;
  }

  public void setVideoTextureView(TextureView textureView) {
    // This only keeps the view and draws nothing, unlike ExoPlayer, which renders video frames
    // onto it.
    this.textureView = textureView;
  }

  public void stop(boolean reset) {
    mediaSource = null;
    setState(STATE_IDLE);
    if (reset) {
      positionMs = 0;
      durationMs = 0;
    }
  }

  public void release() {
    stop(true);
    listeners.clear();
    videoListeners.clear();
  }

  public void addListener(Player.EventListener listener) {
    listeners.add(listener);
  }

  public void removeListener(Player.EventListener listener) {
    listeners.remove(listener);
  }

  public void addVideoListener(VideoListener listener) {
    videoListeners.add(listener);
  }

  public void removeVideoListener(VideoListener listener) {
    videoListeners.remove(listener);
  }
}
