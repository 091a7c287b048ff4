/*
 * Shows linear video ads over a content player (IPlayer) using a separate ExoPlayer drawn on a
 * TextureView inside adsContainer. requestAdsTask fetches the ad tag XML, and parseAdResponse
 * turns it into lists of AdsModel keyed by time offset in adsByOffset. A one-second polling loop
 * (checkAds) matches the content position against those keys, pauses the content, and plays the
 * ads of a break one by one. PlayerListener and the one-second updateProgress loop drive each ad,
 * and advanceAd moves to the next ad or ends the break and resumes the content. Fields such as
 * adIndex, currentAds, shownOffsets, contentPaused and adPlaying are shared by these paths, and
 * reset() clears them and releases the player and its cache.
 */
package app.ads;

import app.ui.aspect.AspectRatioTextureView;
import app.util.AdsLogger;
import app.util.Defaults;
import app.util.TimeFormat;
import app.util.XmlUtils;
import app.vast.model.MediaFile;
import app.vast.model.XmlHolder;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.solvevia.playerads.R;
import com.solvevia.playerads.customviews.CircularProgressBar;
import com.solvevia.playerads.events.AdsEvent;
import com.solvevia.playerads.events.IPlayer;
import com.solvevia.playerads.events.OnAdsEventListener;
import com.solvevia.playerads.models.AdsModel;
import com.solvevia.playerads.natives.APIRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdsPlayerView extends RelativeLayout implements Player.EventListener {

  public final static String logTag = AdsPlayerView.class.getName();

  public IPlayer contentPlayer;
  public FrameLayout adsContainer;
  private LinearLayout adsBeforeLayout;

  private ProgressBar loadingProgress, progressBar;
  private TextView adsCountText, adsTitleText, learnMoreText, skipText;
  private CircularProgressBar timeBeforeProgress;
  public ImageView muteButton;


  /**
   * Seconds left on the countdown strip shown before a mid-roll break. checkAds shows it each
   * tick, preloads the first ad when it is 5, decrements it, and starts the ad once it is below 0:
   * 5,4,3,2,1,0,-1, so the ad starts on the seventh tick, after which it goes back to 5.
   */
  public int adCountdown = 5;

  public AspectRatioTextureView videoSurface;

  /**
   * Keys are "start", "end" or a time string from TimeFormat.formatTime, and each value lists the
   * ads of that break in play order; checkAds assigns these same list objects to currentAds.
   */
  public Map<String, List<AdsModel>> adsByOffset;
  /**
   * Ads of the break being played, indexed by adIndex; advanceAd clears it and sets it to null
   * when the break ends.
   */
  public List<AdsModel> currentAds;

  private boolean checkingAds = false;
  /**
   * Offsets whose break has been started; checkAds stops polling once this holds at least as many
   * entries as adsByOffset has keys.
   */
  public List<String> shownOffsets;

  public AdsModel currentAd;


  public String adTagUrl;
  public Runnable checkAdsRunnable;
  public Runnable progressRunnable;
  /**
   * True while the countdown strip before a mid-roll break is running; in this mode a READY ad
   * player only marks the ad as loaded, and checkAds shows it later.
   */
  public boolean adsBeforeMode;

  /**
   * Set by the first STATE_READY of each prepared ad, so that the ad UI is set up only once even
   * if READY fires again after rebuffering; it is cleared whenever the ad player is stopped for
   * another ad.
   */
  public boolean contentPaused;
  public int adIndex;
  private String currentTimeOffset;

  /**
   * Seconds until skipping is enabled, recomputed by updateProgress from Defaults.defaultCount
   * minus the ad position.
   */
  private long skipCountdown;

  private String skipLabel;
  public boolean adPlaying;


  /**
   * Offset key given to inline ads: "start" or a formatted time, set by setRequestedOffset.
   */
  private String requestedOffset;

  /**
   * When true, the skip button ends the whole break, not just the current ad.
   */
  public boolean skipAllAds;
  /**
   * Controls the "n of m Ads" label; when false, the end of one ad also ends the rest of its
   * break.
   */
  public boolean showCounter;


  public OnAdsEventListener adsEventListener;
  private PlayerListener playerListener;

  // Quartile event flags for the current ad
  private boolean startSent, midpointSent, firstQuartileSent, thirdQuartileSent;

  // static instance of bandwidth controller
  private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
  public SimpleExoPlayer player;
  /**
   * Built once in initPlayer and passed to every media source, so ad media is read through the
   * on-disk ad cache.
   */
  private DataSource.Factory cacheDataSourceFactory;



  public int seekPosition = 0;


  public boolean muted = false;

  /**
   * When non-empty, and no countdown strip is showing, checkAds falls back to the break stored
   * under lastAdsKey.
   */
  public ArrayList<Object> pendingItems;
  /**
   * Copied from the content player by syncVolume and restored on the ad player when it is unmuted.
   */
  public float volume;
  private File cacheDir;
  private Cache adCache;
  public String lastAdsKey;
  /**
   * True when the response held ads directly; getAdUrl then takes the first media file instead of
   * picking one by size.
   */
  private boolean inlineAds;
  /**
   * reset() interrupts this thread; requestAdsTask and parseAdResponse check the interrupt flag
   * after their network calls and return early if it is set.
   */
  public Thread requestThread;
  /**
   * Prevents overlapping requests; an interrupted run returns without clearing it, and reset()
   * clears it instead.
   */
  private boolean requestingAds;
  /**
   * Fetches the ad tag with a blocking APIRequest call and passes the XML to parseAdResponse. An
   * empty tag URL sends linkRequestEmpty, and an empty response sends noAdsToShow.
   */
  public Runnable requestAdsTask = new Runnable() {
    @Override
    public void run() {
      if (requestingAds) return;
      requestingAds = true;
      String xml = "";
      if (!TextUtils.isEmpty(adTagUrl)) {
        xml = APIRequest.getRequest(adTagUrl);
        // The view may have been reset while the request was running, so the result is dropped
        // without parsing.
        if (Thread.currentThread().isInterrupted()) return;
        if (!TextUtils.isEmpty(xml)) {
          AdsLogger.log(logTag, "runableRequestAds xml " + xml);
          try {
            parseAdResponse(xml);
          } catch (Exception e) {
            // A parse failure only removes the video surface; no event is sent.
            detachVideoSurface();
          }
        } else {
          AdsLogger.log(logTag, "runableRequestAds xml isEmpty");
          sendAdsEvent(AdsEvent.AdsEventType.noAdsToShow);
        }
      } else {
        sendAdsEvent(AdsEvent.AdsEventType.linkRequestEmpty);
        AdsLogger.log(logTag, "runableRequestAds xml isEmpty");
      }
      requestingAds = false;

    }
  };


  public AdsPlayerView(Context context) {
    super(context, null, 0);

    // The child views have to be found before setupViews runs, because setupViews styles them and
    // builds the player.
    inflate(getContext(), R.layout.video_player_vast, this);

    loadingProgress = findViewById(R.id.prgress_loading_ads);
    muteButton = findViewById(R.id.image_mute);
    adsCountText = findViewById(R.id.text_number_of_ads);
    adsTitleText = findViewById(R.id.text_ads_title);
    timeBeforeProgress = findViewById(R.id.progress_time_before);
    learnMoreText = findViewById(R.id.text_learn_more);
    adsContainer = findViewById(R.id.view_container_ads);
    adsBeforeLayout = findViewById(R.id.linear_progress_show_ads_before);
    skipText = findViewById(R.id.text_skip_ads);
    progressBar = findViewById(R.id.progress_current_position);
    adsByOffset = new HashMap<>();
    currentAds = new CopyOnWriteArrayList<>();
    shownOffsets = new ArrayList<>();
    requestedOffset = "start";
    // Defaults.defaultCount is static and shared; playAd overwrites it for each ad from that ad's
    // skip offset.
    skipCountdown = Defaults.defaultCount;
    skipAllAds = true;
    showCounter = true;
    currentTimeOffset = "";
    adIndex = 0;
    adsBeforeMode = false;
    skipLabel = getResources().getString(R.string.string_can_skip_after);
    contentPaused = false;

    setupViews();

    sendAdsEvent(AdsEvent.AdsEventType.creativeView);


  }

  private void setupViews() {
    initPlayer();
    loadingProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_progress_ads), PorterDuff.Mode.SRC_IN);

    progressBar.setMax(100);
    progressBar.setProgress(0);

    // The ring's range of 5 matches the starting value of adCountdown.
    timeBeforeProgress.setMaxProgress(5);
    timeBeforeProgress.setTextColor(Color.WHITE);
    timeBeforeProgress.setProgress(5);


    // Opens the click-through URL of the ad at adIndex. Any exception, such as a null currentAds
    // after a break has ended, is swallowed, so the click then does nothing.
    learnMoreText.setOnClickListener(view -> {
      try {
        AdsModel currentViewAds = currentAds.get(adIndex);
        if (!TextUtils.isEmpty(currentViewAds.getVideoClicks().getClickThrough())) {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentViewAds.getVideoClicks().getClickThrough()));
          getContext().startActivity(intent);
          sendAdsEvent(AdsEvent.AdsEventType.clicked);
        }

      } catch (Exception e) {

      }
    });

    // With skipAllAds, adIndex is set to the list size so that the increment in advanceAd goes
    // past the end: with 3 ads, 0 becomes 3, then 4, which is at least 3, so the break ends.
    skipText.setOnClickListener(view -> {
      if (skipAllAds) {
        if (currentAds != null) {
          adIndex = currentAds.size();
        }
      }
      sendAdsEvent(AdsEvent.AdsEventType.skipped);
      advanceAd();
    });


    // Works only while an ad surface exists and its player has reached READY. It switches the ad
    // player between volume 0 and the volume copied from the content player.
    muteButton.setOnClickListener(view -> {
      if (videoSurface == null || !contentPaused)
        return;
      else {
        if (!muted) {
          muteButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_mute));
          player.setVolume(0);
          sendAdsEvent(AdsEvent.AdsEventType.mute);

        } else {

          muteButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_unmute));
          player.setVolume(volume);
          sendAdsEvent(AdsEvent.AdsEventType.unmute);
        }

      }

      muted = !muted;


    });

    // Kept as fields so the same instances can be passed to removeCallbacks in advanceAd, pauseAds
    // and reset.
    progressRunnable = this::updateProgress;

    checkAdsRunnable = this::checkAds;
  }


  /**
   * Adds a TextureView that fills adsContainer and routes the ad player's video output to it;
   * detachVideoSurface undoes both.
   */
  private void createVideoSurface() {

    videoSurface = new AspectRatioTextureView(getContext());

    FrameLayout.LayoutParams matchParent = new FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
    );
    matchParent.gravity = Gravity.CENTER;
    adsContainer.addView(videoSurface, matchParent);
    player.setVideoTextureView(videoSurface);
    muteButton.setImageResource(R.drawable.icon_unmute);


  }



  public void initPlayer() {
    Context context = getContext();
    // HTTP connect and read timeouts are 8000 ms each, and the final true allows redirects between
    // http and https.
    DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(
            getContext(),
            null,
            new DefaultHttpDataSourceFactory(
                    Util.getUserAgent(getContext(), "VCCPlayer-AdsPlugin"),
                    null,
                    8000,
                    8000,
                    true
            )
    );
    Cache cache = getAdCache();

    // FLAG_IGNORE_CACHE_ON_ERROR makes reads fall back to the network source when the cache fails.
    cacheDataSourceFactory = new CacheDataSourceFactory(cache,
            dataSourceFactory, new FileDataSourceFactory(), null,
            CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
    TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
    RenderersFactory renderersFactory = new DefaultRenderersFactory(context, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    DefaultTrackSelector.Parameters trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
    DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
    trackSelector.setParameters(trackSelectorParameters);
    player = ExoPlayerFactory.newSimpleInstance(context, renderersFactory,
            trackSelector,
            new DefaultLoadControl());

    // One listener receives both state and video size callbacks. Elsewhere it is removed and
    // re-added around stop(true), so that the state changes caused by stopping are not delivered
    // to it.
    playerListener = new PlayerListener();
    player.addListener(playerListener);
    player.addVideoListener(playerListener);
  }



  private class PlayerListener implements Player.EventListener, VideoListener {

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      switch (playbackState) {
        case Player.STATE_IDLE:
          break;
        case Player.STATE_BUFFERING:
          sendAdsEvent(AdsEvent.AdsEventType.adbuffering);

          break;
        case Player.STATE_READY:
          // Copies the content volume first, so the ad plays at the same level.
          syncVolume();

          // READY can repeat after buffering; this flag lets the setup below run once per prepared
          // ad.
          if (!contentPaused) {
            contentPaused = true;

            // In countdown mode the ad is only preloaded; checkAds shows it when adCountdown goes
            // below 0, and it relies on contentPaused having been set here.
            if (!adsBeforeMode) {
              updateAdCounter();
              loadingProgress.setVisibility(View.GONE);
              if (player != null) {

                contentPlayer.pause();
                // The fade-in runs only for the first ad of a break, so consecutive ads do not
                // flash.
                if (adIndex <= 0) {
                  Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_ads);
                  adsContainer.startAnimation(fadeInAnimation);

                }
                sendAdsEvent(AdsEvent.AdsEventType.contentpauserequested);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);
                muteButton.setVisibility(View.GONE);
                learnMoreText.setVisibility(View.VISIBLE);
                adsContainer.setVisibility(View.VISIBLE);
                videoSurface.setVisibility(View.VISIBLE);
                adsTitleText.setVisibility(View.VISIBLE);
                adsTitleText.setText(currentAds.get(adIndex).getAdsTitles());
                player.setPlayWhenReady(true);
              }
              sendAdsEvent(AdsEvent.AdsEventType.loaded);
            }
            // Starts the progress loop, which then posts itself every second until the surface is
            // removed.
            postDelayed(progressRunnable, 1000);
          }
          break;
        case Player.STATE_ENDED:
          sendAdsEvent(AdsEvent.AdsEventType.complete);

          // Without the counter, jumping adIndex to the list size makes advanceAd end the whole
          // break.
          if (!showCounter && currentAds != null)
            adIndex = currentAds.size();
          // Stops the progress loop before advancing, so no stale quartile events are sent for the
          // finished ad.
          removeCallbacks(progressRunnable);
          if (currentAds != null) {
            advanceAd();
          }
          break;
      }

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

      if (videoSurface != null) {
        // Width times pixel ratio over height, or 1 when a dimension is 0, inverted for 90 or 270
        // degree rotation: 1920x1080 at ratio 1 gives 1.778, and rotated by 90 gives 0.5625.
        float aspectRatio = height == 0 || width == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
        if (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270) {
          aspectRatio = 1 / aspectRatio;
        }
        videoSurface.setAspectRatio(aspectRatio);
      }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
      if (error != null) {
        AdsLogger.log(logTag, "onPlayerError: " + error.getLocalizedMessage());
        // A playback error is handled like the end of the ad: advanceAd moves on, and playError is
        // sent.
        handleError(error);
      }
    }
  }

  /**
   * Copies the offset keys of adsByOffset and sorts the copy with TimeComparator; the map itself
   * is not changed.
   */
  public List<String> getSortedOffsets() {
    List<String> keys = new ArrayList<>(adsByOffset.keySet());
    Collections.sort(keys, new TimeComparator());

    if (adsByOffset == null) keys = new CopyOnWriteArrayList<>();

    return keys;
  }

  /**
   * Runs every second on adsContainer. It picks a break in priority order: an unshown "start",
   * then "end" once the content reaches its duration, then a mid-roll whose key equals the
   * position plus 5 seconds, and finally the lastAdsKey break when pendingItems exist. It then
   * either runs the countdown or plays the ad at adIndex.
   */
  private void checkAds() {

    // Any ad playing, a check already in progress, or no content player means this tick only
    // reschedules itself.
    if (adPlaying) {
      adsContainer.postDelayed(checkAdsRunnable, 1000);
      return;
    }

    if (checkingAds || contentPlayer == null) {
      adsContainer.postDelayed(checkAdsRunnable, 1000);
      return;
    }

    checkingAds = true;
    int durationContent = contentPlayer.getDurationPlayer();
    int currentTime = contentPlayer.getCurentTime();

    // Looking 5 seconds ahead lets the countdown start before the break; at a position of 55 000
    // ms this looks up the key formatted for 60 seconds. On later ticks the key no longer matches,
    // so the branches below leave currentAds and adsBeforeMode unchanged and the countdown
    // continues.
    String currentTimeForAds = TimeFormat.formatTime((contentPlayer.getCurentTime() / 1000) + 5);


    // "start" wins until playAd or the countdown records it in shownOffsets.
    if (adsByOffset.get("start") != null && !shownOffsets.contains("start")) {
      adsBeforeMode = false;
      currentAds = adsByOffset.get("start");
    } else if ((currentTime / 1000) >= (durationContent / 1000) && durationContent != -1) {
      adsBeforeMode = false;
      currentAds = adsByOffset.get("end");
    } else if (adsByOffset.containsKey(currentTimeForAds)) {
      adsBeforeMode = true;
      currentAds = adsByOffset.get(currentTimeForAds);
    } else {
      // The visibility check keeps this fallback from replacing a break whose countdown strip is
      // showing.
      if (pendingItems != null && pendingItems.size() > 0 && adsBeforeLayout.getVisibility() != VISIBLE) {
        adsBeforeMode = false;
        currentAds = adsByOffset.get(lastAdsKey);
      }
    }

    if (currentAds != null && !currentAds.isEmpty()) {
      if (adsBeforeMode) {
        if (adsBeforeLayout.getVisibility() != VISIBLE)
          adsBeforeLayout.setVisibility(VISIBLE);

        timeBeforeProgress.setProgress(adCountdown);
        AdsLogger.log(logTag, "checkAdsBefore TIME_CHECK_ADS_BEFORE: " + adCountdown);
        // First tick of the countdown: the strip slides in, the ad player is stopped, and the
        // first ad of the break is prepared so it buffers during the countdown. Its offset is kept
        // for marking the break as shown later.
        if (adCountdown == 5) {
          Animation translateLeftAnim = AnimationUtils.loadAnimation(getContext(), R.anim.translate_left_right);
          adsBeforeLayout.startAnimation(translateLeftAnim);

          if (player == null) {
            createVideoSurface();
          }


          if (player != null) {
            player.setPlayWhenReady(false);
            player.removeListener(playerListener);
            player.stop(true);
            player.addListener(playerListener);
          }

          contentPaused = false;
          adIndex = 0;
          if (currentAds != null && adIndex < currentAds.size()) {

            AdsModel currentViewAds = currentAds.get(adIndex);
            currentAd = currentViewAds;
            currentTimeOffset = currentViewAds.getTimeOffset();
            String videoUrl = getAdUrl(currentViewAds);
            if (!TextUtils.isEmpty(videoUrl)) {
              MediaSource mediaSource = buildMediaSource(videoUrl);
              // Preparing leads to STATE_READY, which in countdown mode only sets contentPaused.
              player.prepare(mediaSource);
              sendAdsEvent(AdsEvent.AdsEventType.adbreakready);
            }
          }


        }
        // Countdown over: hide the strip, mark the break as shown, and start the preloaded ad if
        // it is ready.
        if (adCountdown < 0) {
          Animation translateRightAnim = AnimationUtils.loadAnimation(getContext(), R.anim.translate_right_left);
          adsBeforeLayout.startAnimation(translateRightAnim);


          if (videoSurface == null) {
            createVideoSurface();
          }


          adsBeforeMode = false;

          if (!hasShownOffset(currentTimeOffset)) {
            shownOffsets.add(currentTimeOffset);
          }

          adCountdown = 5;
          adsBeforeLayout.setVisibility(GONE);

          // If the first ad has not reached READY yet, nothing starts here. adsBeforeMode is now
          // false, so the next tick plays adIndex through playAd instead.
          if (contentPaused && videoSurface != null) {

            contentPlayer.pause();

            setAdViewsVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            updateAdCounter();

            // adPlaying makes later ticks skip selection until advanceAd clears it.
            adPlaying = true;
            post(progressRunnable);
            player.setPlayWhenReady(true);

          }
          adsBeforeLayout.setVisibility(GONE);
        } else {
          adCountdown = adCountdown - 1;
        }

      } else {
        // Plays the ad at adIndex when the container is hidden or adIndex is still inside the
        // break. An out-of-range index or any failure in playAd skips to the next ad through
        // advanceAd.
        if ((adsContainer.getVisibility() != View.VISIBLE && currentAds != null) || (adIndex < currentAds.size() && currentAds.size() > 0)) {
          try {
            AdsLogger.log(logTag, "checkAds numberOfAds multi " + adIndex + " of " + currentAds.size());
            AdsModel currentAd = currentAds.get(adIndex);
            if (currentAd != null) {
              playAd(currentAd);
            }
          } catch (Exception e) {
            advanceAd();
          }
        }


      }
    }
    checkingAds = false;
    boolean allShown = false;

    // Polling ends when currentAds is null or adIndex is past its end, and every offset key has an
    // entry in shownOffsets; alladscompleted is then sent.
    if ((currentAds == null || adIndex >= currentAds.size() && shownOffsets != null) && shownOffsets.size() >= adsByOffset.keySet().size()) {
      allShown = true;
      adsContainer.removeCallbacks(checkAdsRunnable);
      if (currentAds != null && !currentAds.isEmpty()) {
        AdsLogger.log(logTag, "checkAdsRealTime alladscompleted 1 ");
        sendAdsEvent(AdsEvent.AdsEventType.alladscompleted);
      } else {
        AdsLogger.log(logTag, "currentListVast nul");
        sendAdsEvent(AdsEvent.AdsEventType.alladscompleted);
      }

    }
    if (allShown)
      return;
    adsContainer.postDelayed(checkAdsRunnable, 1000);
  }

  /**
   * Starts one ad. It records its offset as shown, stops and reattaches the ad player, prepares
   * the chosen media, and sets the skip delay from the ad's skip offset.
   */
  private void playAd(AdsModel adsModel) {


    String videoUrl = getAdUrl(adsModel);
    AdsLogger.log(logTag, "checkScreenForAdsAndShow: " + videoUrl);
    String offsetKey = adsModel.getTimeOffset();

    skipText.setVisibility(GONE);


    // Mark as shown
    if (shownOffsets != null) {
      if (!shownOffsets.contains(offsetKey)) {
        shownOffsets.add(offsetKey);
      }
    } else {
      shownOffsets = new CopyOnWriteArrayList<>();
      shownOffsets.add(offsetKey);
    }

    adsModel.setCurrentUrlVideo(videoUrl);
    currentAd = adsModel;


    if (videoSurface == null) {
      createVideoSurface();
    }

    if (player != null) {
      player.setPlayWhenReady(false);
      player.removeListener(playerListener);
      player.stop(true);
      player.addListener(playerListener);
    }


    // A URL that Uri.parse cannot handle skips straight to the next ad.
    Uri testUri;
    try {
      testUri = Uri.parse(videoUrl);
      if (testUri == null) {
        throw new NullPointerException("Adverts uri is null.");
      }
    } catch (Exception e) {
      advanceAd();
      adPlaying = false;
      return;
    }

    MediaSource mediaSource = buildMediaSource(videoUrl);
    player.prepare(mediaSource);


    try {
      // The skip offset is read as hours:minutes:seconds, so "00:00:05" gives 5 and "00:01:30"
      // gives 90. A null, non-numeric or short value falls back to 6 seconds.
      String[] skipOffsetParts = adsModel.getSkipOffset().split(":");

      int hours = Integer.parseInt(skipOffsetParts[0]);
      int minutes = Integer.parseInt(skipOffsetParts[1]);
      int seconds = Integer.parseInt(skipOffsetParts[2]);

      int skipSeconds = (hours * 3600) + (minutes * 60) + seconds;
      Defaults.defaultCount = skipSeconds;

    } catch (Exception exx) {
      Defaults.defaultCount = 6;
    }

    skipCountdown = Defaults.defaultCount;

    adPlaying = true;

  }

  /**
   * Inline ads use their first media file; the others pick the file that best fits this view's
   * current width and height.
   */
  private String getAdUrl(AdsModel adsModel) {

    if (!inlineAds) {

      return selectBestMediaFile(
              getWidth(), getHeight(),
              adsModel.getMediaFiles()).value;

    } else {

      return adsModel.getMediaFiles().get(0).value;
    }

  }

  /**
   * Resets the quartile flags for the next ad. If the break is exhausted, it resumes the content
   * and tears down the ad view; otherwise it stops the player so the next polling tick plays
   * adIndex.
   */
  public void advanceAd() {
    adIndex++;
    startSent = false;
    thirdQuartileSent = false;
    midpointSent = false;
    firstQuartileSent = false;
    if (currentAds != null && adIndex >= currentAds.size()) {
      // currentAds is the same list object that adsByOffset holds for this offset, so clearing it
      // also empties that break, and the break cannot be selected again.
      currentAds.clear();
      currentAds = null;
      adIndex = 0;
      int startPosition = -1;
      int currentTime = contentPlayer.getCurentTime();
      int durationContent = contentPlayer.getDurationPlayer();

      // The content resumes 2 seconds before where it paused, clamped to 0: 30 500 ms gives 28
      // 500, and 1 500 ms gives 0. There is no seek, and no contentresumerequested event, once the
      // content is at or past its duration in whole seconds.
      if ((currentTime - 2000) <= 0) {
        startPosition = 0;
      } else if ((currentTime / 1000) < (durationContent / 1000)) startPosition = currentTime - 2000;

      if (startPosition != -1) {
        contentPlayer.seekTo(startPosition);
        sendAdsEvent(AdsEvent.AdsEventType.contentresumerequested);
      }
      detachVideoSurface();
      Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_ads);
      adsContainer.startAnimation(fadeOutAnimation);

      setAdViewsVisibility(View.GONE);

      // The ad player is paused and its listener removed here; playAd and the countdown re-add the
      // listener after their own stop.
      player.setPlayWhenReady(false);
      player.removeListener(playerListener);

      adPlaying = false;
      adsBeforeMode = false;
      contentPaused = false;

      return;
    }

    // More ads remain: stopping the player and clearing contentPaused and adPlaying lets the next
    // checkAds tick call playAd for the new adIndex.
    if (player != null) {
      player.setPlayWhenReady(false);
      player.removeListener(playerListener);
      player.stop(true);
      player.addListener(playerListener);
    }

    contentPaused = false;
    adPlaying = false;

    AdsLogger.log(logTag, "checkProgressAds : >= 99 : " + 99 + "%   currentListVast: " + currentAds.get(0).getAdsTitles());

  }

  /**
   * Creates an empty list when shownOffsets is null; the offset is then reported as not shown.
   */
  private boolean hasShownOffset(String offset) {
    if (shownOffsets != null) {
      return shownOffsets.contains(offset);
    } else {
      shownOffsets = new CopyOnWriteArrayList<>();
    }
    return false;
  }

  /**
   * Shown only for breaks with more than one ad and when showCounter is set: adIndex 1 in a break
   * of 3 reads "2 of 3 Ads".
   */
  private void updateAdCounter() {
    if (currentAds == null || currentAds.size() <= 1) {
      adsCountText.setVisibility(GONE);
      adsCountText.setText("");
    } else {
      if (showCounter) {
        adsCountText.setVisibility(VISIBLE);
        adsCountText.setText(String.format("%d of %d Ads", (adIndex + 1), currentAds.size()));
      } else {
        adsCountText.setVisibility(GONE);
      }
    }
  }


  /**
   * Position over duration times 100, truncated to an int: 7 500 ms of 30 000 ms gives 25.
   */
  public int getAdProgressPercent() {
    if(player != null)
      return (int) ((((float) player.getCurrentPosition()) / (player.getDuration())) * 100);
    else
      return 0;
  }

  /**
   * Wraps only the event type (getAds returns null) and passes it to the single listener;
   * exceptions thrown by the listener are swallowed.
   */
  public void sendAdsEvent(AdsEvent.AdsEventType type) {

    try {
      AdsEvent adsEvent = new AdsEvent() {
        @Override
        public AdsEventType getType() {
          return type;
        }

        @Override
        public AdsModel getAds() {
          return null;
        }
      };


      if (adsEventListener != null) {
        adsEventListener.onAdsEventListener(adsEvent);
      }
    } catch (Exception e) {
    }
  }

  public void setAdsEventListener(OnAdsEventListener listener) {
    this.adsEventListener = listener;
  }

  /**
   * The mute button is hidden whatever visibility is passed in.
   */
  private void setAdViewsVisibility(int visibility) {
    loadingProgress.setVisibility(visibility);
    progressBar.setVisibility(visibility);
    adsBeforeLayout.setVisibility(visibility);
    muteButton.setVisibility(GONE);
    learnMoreText.setVisibility(visibility);
    skipText.setVisibility(visibility);
    adsCountText.setVisibility(visibility);
    adsContainer.setVisibility(visibility);
    adsTitleText.setVisibility(visibility);
  }

  /**
   * Unbinds the player's output before removing the view. removeAllViews clears any other children
   * of adsContainer, and failures such as a null player are ignored.
   */
  private void detachVideoSurface() {
    try {
      player.setVideoTextureView(null);
      adsContainer.removeView(videoSurface);
      adsContainer.removeAllViews();
      videoSurface = null;
    } catch (Exception e) {

    }

  }

  /**
   * Picks the source type from the URI and its file extension: ".m3u8" gives HLS, ".mpd" DASH,
   * ".ism" SmoothStreaming, and other extensions such as ".mp4" use the extractor source. An empty
   * URL returns null.
   */
  private MediaSource buildMediaSource(String url) {
    if (TextUtils.isEmpty(url)) {
      return null;
    }

    Uri uri = Uri.parse(url);
    @C.ContentType int type = Util.inferContentType(uri, MimeTypeMap.getFileExtensionFromUrl(url));
    switch (type) {
      case C.TYPE_DASH:
        return createDashMediaSource(cacheDataSourceFactory, uri);
      case C.TYPE_HLS:
        return createHlsMediaSource(cacheDataSourceFactory, uri);
      case C.TYPE_OTHER:
        return createExtractorMediaSource(cacheDataSourceFactory, uri);
      case C.TYPE_SS:
        return createSsMediaSource(cacheDataSourceFactory, uri);
      default:
        throw new IllegalStateException("Unsupported type: " + type);
    }
  }

  private ExtractorMediaSource createExtractorMediaSource(DataSource.Factory cacheDataSourceFactory, Uri uri) {
    return new ExtractorMediaSource.Factory(cacheDataSourceFactory)
            .createMediaSource(uri);
  }

  private MediaSource createSsMediaSource(DataSource.Factory cacheDataSourceFactory, Uri uri) {
    // With an empty stream key list, the filtering parser returns the manifest unfiltered.
    return new SsMediaSource.Factory(cacheDataSourceFactory)
            .setManifestParser(new FilteringManifestParser<>(new SsManifestParser(), Collections.emptyList()))
            .createMediaSource(uri);
  }

  private MediaSource createHlsMediaSource(DataSource.Factory cacheDataSourceFactory, Uri uri) {
    return new HlsMediaSource.Factory(cacheDataSourceFactory)
            .setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory())
            .createMediaSource(uri);
  }

  private MediaSource createDashMediaSource(DataSource.Factory cacheDataSourceFactory, Uri uri) {
    return new DashMediaSource.Factory(cacheDataSourceFactory)
            .setManifestParser(new FilteringManifestParser<>(new DashManifestParser(), Collections.emptyList()))
            .createMediaSource(uri);
  }

  /**
   * Created lazily in the app's external files directory, or in internal storage when external
   * storage is unavailable. NoOpCacheEvictor never evicts entries. reset() releases the cache and
   * clears the field, so a later call can open the same folder again.
   */
  private synchronized Cache getAdCache() {
    if (adCache == null) {
      if (cacheDir == null) {
        cacheDir = getContext().getExternalFilesDir("Downloaded/vccplayer-ads/ads/");
        if (cacheDir == null) {
          cacheDir = getContext().getFilesDir();
        }
      }

      File adCacheDir = new File(cacheDir, "Addownloads");
      adCache = new SimpleCache(adCacheDir, new NoOpCacheEvictor());
    }
    return adCache;
  }

  /**
   * Offsets under 6 seconds count as pre-roll: 4 gives "start", and 90 gives the key TimeFormat
   * produces for 90 seconds.
   */
  public void setRequestedOffset(int offsetSeconds) {
    if (offsetSeconds < 6)
      requestedOffset = "start";
    else
      requestedOffset = TimeFormat.formatTime(offsetSeconds);
  }


  public int getDefaultSkipOffset() {
    return Defaults.defaultSize;
  }

  /**
   * Interrupts any running request, stops both loops, clears all break and ad state and the
   * surface, and releases the ad player and cache; a null requestThread is ignored through the
   * catch.
   */
  public void reset() {
    try {
      requestThread.interrupt();
    } catch (Exception requestE) {

    }
    requestingAds = false;
    adsContainer.removeCallbacks(checkAdsRunnable);
    removeCallbacks(progressRunnable);
    if (pendingItems != null)
      pendingItems.clear();


    shownOffsets.clear();
    adsByOffset.clear();

    if (currentAds != null) {
      currentAds.clear();
    }
    adPlaying = false;
    checkingAds = false;
    adIndex = 0;
    currentTimeOffset = "";
    adCountdown = 5;
    if(videoSurface != null) {
      try{
      adsContainer.removeView(videoSurface);
      adsContainer.removeAllViews();
      videoSurface = null;
      }catch (Exception e){}
    }

    inlineAds = false;
    contentPaused = false;
    adsBeforeMode = false;
    skipCountdown = Defaults.defaultCount;
    adPlaying = false;
    startSent = false;
    thirdQuartileSent = false;
    midpointSent = false;
    firstQuartileSent = false;

    setAdViewsVisibility(View.GONE);

    if (player != null) {
      player.removeListener(playerListener);
      player.removeVideoListener(playerListener);
      player.setPlayWhenReady(false);
      player.stop(true);
      // The cache is released together with the player, because the next getAdCache call creates a
      // new SimpleCache on the same folder.
      player.release();
      try {
        adCache.release();
      }catch (Exception cache){}
      adCache = null;
      player = null;
    }


  }

  /**
   * Advances before sending playError, so the listener sees the state after the skip; it always
   * returns true.
   */
  public boolean handleError(Exception e) {
    try {


      advanceAd();
      sendAdsEvent(AdsEvent.AdsEventType.playError);
      AdsLogger.log(logTag, "onError Exception: " + e.getMessage());
      return true;
    } catch (Exception ex) {
    }
    return true;

  }

  /**
   * Parses either direct ads or a VMAP document. For VMAP, each vmap:AdSource URL is fetched
   * synchronously and stored under its AdBreak timeOffset; direct ads are all stored under
   * requestedOffset. It then reports gotAds or noAdsToShow and starts the polling loop.
   */
  private void parseAdResponse(String xml) {

    Document xmlDocument = XmlUtils.parseXml(xml);
    AdsModel adsModel = new AdsModel(xmlDocument);
    List<AdsModel> vastModels = adsModel.getAllVASTModels();

    if (vastModels == null) {
      sendAdsEvent(AdsEvent.AdsEventType.noAdsToShow);
      return;
    }

    if (vastModels.isEmpty()) {
      inlineAds = false;

      XmlHolder xmlHolder = new XmlHolder(xmlDocument);
      List<AdsModel> models = new CopyOnWriteArrayList<>();


      NodeList adBreakNodes = xmlHolder.document.getElementsByTagName("vmap:AdBreak");

      for (int i = 0, length = adBreakNodes.getLength(); i < length; i++) {
        Node vmapAdBreak = adBreakNodes.item(i);
        String timeOffset = XmlUtils.getAttribute(vmapAdBreak, "timeOffset");
        NodeList childNodes = vmapAdBreak.getChildNodes();
        for (int j = 0; j < childNodes.getLength(); j++) {
          Node adSource = childNodes.item(j);
          if (adSource.getNodeName().equalsIgnoreCase("vmap:AdSource")) {
            String adSourceUrl = adSource.getTextContent().trim();
            String xmlString = "";
            try {
              // Permits all operations for the current thread's StrictMode policy, so the network
              // fetch is not rejected by a stricter policy on this thread. A failed fetch yields
              // an empty string, which is still parsed into a model.
              StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
              StrictMode.setThreadPolicy(policy);

              xmlString = APIRequest.getRequest(adSourceUrl);

            } catch (Exception at) {
              xmlString = "";
            }

            AdsModel adsModelCurrent = new AdsModel(XmlUtils.parseXml(xmlString));
            adsModelCurrent.setTimeOffset(timeOffset);
            models.add(adsModelCurrent);


          }
        }
      }

      // A reset during the fetches leaves adsByOffset untouched and polling unstarted.
      if (Thread.currentThread().isInterrupted()) return;
      if (models.size() > 0) {
        for (AdsModel vmapModel : models) {
          String keyTimeOffset = vmapModel.getTimeOffset();
          // An offset equal to the formatted content duration is stored as "end", which is the key
          // checkAds uses for the post-roll.
          if (keyTimeOffset.equals(TimeFormat.formatTime(contentPlayer.getDurationPlayer() / 1000)))
            keyTimeOffset = "end";
          // Several AdBreaks with the same offset end up in one list, in document order: two
          // breaks at the same offset form a list of two ads.
          if (adsByOffset.containsKey(keyTimeOffset)) {
            List<AdsModel> updatedList = adsByOffset.get(keyTimeOffset);
            if (updatedList == null) {
              updatedList = new CopyOnWriteArrayList<>();
            }
            updatedList.add(vmapModel);
            adsByOffset.remove(keyTimeOffset);
            adsByOffset.put(keyTimeOffset, updatedList);
          } else {
            List<AdsModel> list = new CopyOnWriteArrayList<>();
            list.add(vmapModel);
            adsByOffset.put(keyTimeOffset, list);
          }
        }
      } else {
        sendAdsEvent(AdsEvent.AdsEventType.noAdsToShow);
        return;
      }

    } else {
      inlineAds = true;

      String keyTimeOffset = requestedOffset;
      if (keyTimeOffset.equals(TimeFormat.formatTime(contentPlayer.getDurationPlayer() / 1000)))
        keyTimeOffset = "end";
      for (AdsModel vastModel : vastModels) {
        vastModel.setTimeOffset(keyTimeOffset);
      }
      adsByOffset.put(keyTimeOffset, vastModels);
      AdsLogger.log(logTag, "getMediaFiles keyTimOffset " + requestedOffset);
    }


    if (!adsByOffset.isEmpty()) {
      sendAdsEvent(AdsEvent.AdsEventType.gotAds);

    } else {
      sendAdsEvent(AdsEvent.AdsEventType.noAdsToShow);
    }

    // Posted on adsContainer, the same view whose callbacks reset() and pauseAds remove.
    adsContainer.post(checkAdsRunnable);
  }

  /**
   * Stops both loops and pauses the ad player when a surface and a break exist; nothing in this
   * method restarts the loops.
   */
  public void pauseAds() {


    try {
      adsContainer.removeCallbacks(checkAdsRunnable);
      removeCallbacks(progressRunnable);
    } catch (Exception e) {

    }
    AdsLogger.log(logTag, "TIME_CHECK_ADS_BEFORE: " + "pauseAds " + adsBeforeMode + " time : " + adCountdown);

    if (videoSurface != null && currentAds != null) {
      player.setPlayWhenReady(false);
      sendAdsEvent(AdsEvent.AdsEventType.pause);
    }
  }


  /**
   * Orders files by width times height, smallest first; equal areas also return 1.
   */
  private static int compareByArea(MediaFile first, MediaFile second) {

    if (first.width * first.height >= second.width * second.height) {
      return 1;
    }

    return -1;
  }

  /**
   * Sorts the list in place, smallest area first, and returns the first file that covers the view
   * in both dimensions. Otherwise it returns the largest file, or an empty MediaFile when the list
   * is empty. For a 1280x720 view with files of 640x360, 1280x720 and 1920x1080 it returns
   * 1280x720; for 2000x1200 it returns 1920x1080.
   */
  private MediaFile selectBestMediaFile(int playerWidth, int playerHeight, List<MediaFile>
          mediaFiles) {

    Collections.sort(mediaFiles, AdsPlayerView::compareByArea);
    MediaFile newMediaFile = new MediaFile();

    for (MediaFile mediaFile : mediaFiles) {
      if (mediaFile.width >= playerWidth && mediaFile.height >= playerHeight) {
        return mediaFile;
      }
    }
    if (newMediaFile.value == null && mediaFiles.size() > 0) {
      try {
        newMediaFile = mediaFiles.get(mediaFiles.size() - 1);
      } catch (Exception mediaFileException) {

      }
    }

    return newMediaFile;
  }




  @SuppressLint("SetTextI18n")
  private void updateProgress() {
    // Returning without reposting ends the loop once the surface has been detached.
    if (videoSurface == null) {
      return;
    }

    int adProgress = getAdProgressPercent();

    // A lower percent than the one shown means a new ad started, so the bar restarts from 0.
    if (progressBar.getProgress() > adProgress) {
      progressBar.setProgress(0);
    }
    sendAdsEvent(AdsEvent.AdsEventType.adprogress);

    // Thresholds are checked from high to low, so a jump straight to 80% sends thirdQuartile,
    // midpoint, firstQuartile and start, in that order, all in one tick.
    if (adProgress >= 75 && !thirdQuartileSent) {
      AdsLogger.log(logTag, "checkProgressAds : >= 75 : " + adProgress + "%   numberAdsShow: " + adIndex);
      sendAdsEvent(AdsEvent.AdsEventType.thirdQuartile);
      thirdQuartileSent = true;
    }


    if (adProgress >= 50 && !midpointSent) {
      AdsLogger.log(logTag, "checkProgressAds : >= 50 : " + adProgress + "%   numberAdsShow: " + adIndex);
      sendAdsEvent(AdsEvent.AdsEventType.midpoint);
      midpointSent = true;
    }

    if (adProgress >= 25 && !firstQuartileSent) {
      AdsLogger.log(logTag, "checkProgressAds : >= 25 : " + adProgress + "%   numberAdsShow: " + adIndex);
      sendAdsEvent(AdsEvent.AdsEventType.firstQuartile);
      firstQuartileSent = true;

    }
    if (adProgress >= 0 && !startSent) {
      AdsLogger.log(logTag, "checkProgressAds : >= 0 : " + adProgress + "%   numberAdsShow: " + adIndex);
      sendAdsEvent(AdsEvent.AdsEventType.start);
      startSent = true;
    }

    // Animates the bar to the new percent over the one-second tick, so it moves smoothly between
    // updates.
    ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", adProgress);
    animation.setDuration(1000);
    animation.setInterpolator(new LinearInterpolator());
    animation.start();

    // With a skip delay of 5 and a position of 2 300 ms this gives 5 - 2 = 3. At 0 or less the
    // button becomes enabled and shows the skippable text.
    skipCountdown = Defaults.defaultCount - (player.getCurrentPosition() / 1000);
    if (skipCountdown > 0) {
      boolean adCanSkip = false;
      if (player == null) {
        adCanSkip = false;
      } else if (!player.getPlayWhenReady() || player.getPlaybackState() == Player.STATE_ENDED || player.getPlaybackState() == Player.STATE_IDLE) {
        adCanSkip = false;
      } else {
        adCanSkip = true;
      }

      if (adCanSkip) {
        skipText.setVisibility(View.VISIBLE);
      } else {
        skipText.setVisibility(View.GONE);
      }
      skipText.setText(skipLabel + " " + skipCountdown);
      skipText.setEnabled(false);

    } else {
      skipText.setText(getContext().getString(R.string.string_skipable));
      skipText.setEnabled(true);

    }
    this.postDelayed(progressRunnable, 1000);
  }

  /**
   * Copies the content player's volume to the ad player; when the content player does not provide
   * a volume, the previous value is kept.
   */
  public void syncVolume() {
    if (contentPlayer == null)
      return;
    try {
      volume = contentPlayer.getCurrentVolumePlayer();
    } catch (AbstractMethodError am) {
      // ContentPlayer do not support player.getCurrentVolumePlayer();
    }
    if (player != null) {
      player.setVolume(volume);
    }
  }

}
