/*
 * Implements ISHAdsManager by wrapping one AdsPlayerView that is added to the content player's ads
 * container at construction, and nearly every method forwards to or reads fields of that view. If
 * the native library fails to load or the player supplies no container, the view is never created,
 * and most methods then do nothing or return empty values. A request URL must be set before
 * requestAds, which starts a background thread running the view's request task. resumeAds re-posts
 * the progress and check runnables that a request removes. The listener is held here and also
 * pushed into the view, so both report to the same receiver.
 */
package com.solvevia.playerads.manager;

import app.ads.AdsPlayerView;
import app.ads.LoadErrorEvent;
import app.ads.TimeComparator;
import app.ui.aspect.AspectRatioTextureView;
import app.util.AdsLogger;
import app.util.TimeFormat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solvevia.playerads.R;
import com.solvevia.playerads.events.AdsEvent;
import com.solvevia.playerads.events.IPlayer;
import com.solvevia.playerads.events.OnAdsEventListener;
import com.solvevia.playerads.models.AdsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SHAdsManager implements ISHAdsManager {

    /**
     * The constructor sets this to an empty string, so requestAds reports linkRequestEmpty until
     * setUrlRequest supplies a value.
     */
    public String urlRequest;
    /**
     * Created once in the constructor and left null whenever construction returns early; the null
     * checks in the methods below depend on that.
     */
    public AdsPlayerView adsView;
    public FrameLayout adsContainer;
    public IPlayer player;
    public OnAdsEventListener listener;
    public Context context;

    public SHAdsManager(Context context, IPlayer player, OnAdsEventListener listener) {
        try {
            System.loadLibrary("APIRequest");
        } catch (Exception | UnsatisfiedLinkError e) {
            // Native library missing: report it and leave the manager uninitialized
            if (listener != null) {
                listener.onAdsEventListener(new LoadErrorEvent());
            }
            // Returning here leaves context, player and listener unset as well as adsView, so
            // getOnAdsEventListener later returns null.
            return;
        }
        if (player != null) {
            this.adsContainer = player.getAdsContainer();
        }
        this.player = player;
        this.context = context;
        this.urlRequest = "";
        // adsView is still null at this point, so only the field is stored, and the listener is
        // handed to the new view separately below.
        this.setOnAdsEventListener(listener);
        if (this.adsContainer == null) {
            Log.e("PlayerAdManager", "No container view for advert.");
            return;
        }
        if (this.adsView == null) {
            this.adsView = new AdsPlayerView(this.context);
            this.adsView.contentPlayer = this.player;
            // Matching the parent in both directions lets the ad view cover the whole player area.
            this.adsView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            this.adsContainer.addView(adsView);
            if (this.listener != null) {
                this.adsView.setAdsEventListener(this.listener);
            }
        }
    }

    @Override
    public void setUrlRequest(String urlRequest) {
        this.urlRequest = urlRequest;
    }

    @Override
    public void switchTargetView(FrameLayout targetView) {
        if (adsView == null) {
            return;
        }
        // An Android view can have only one parent, so the ad view is detached before it is added
        // to targetView, which must be non-null.
        ViewGroup parent = (ViewGroup) adsView.getParent();
        if (parent != null) {
            parent.removeView(adsView);
        }
        targetView.addView(adsView);
        // bringChildToFront keeps the ad view drawn above any content already in targetView.
        targetView.bringChildToFront(adsView);
        // Recreate the video surface so it renders inside the new parent
        if (adsView.videoSurface != null) {
            // Removal errors are swallowed so that a surface that is already detached does not
            // stop the rebuild.
            try {
                adsView.adsContainer.removeView(adsView.videoSurface);
                adsView.adsContainer.removeAllViews();
            } catch (Exception e) {
            }
            adsView.videoSurface = new AspectRatioTextureView(adsView.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            adsView.adsContainer.addView(adsView.videoSurface, params);
            // The player is pointed at the new texture view; otherwise it would keep rendering to
            // the removed one.
            adsView.player.setVideoTextureView(adsView.videoSurface);
        }
    }

    @Override
    public void requestAds() {
        requestAds(true);
    }

    @Override
    public void requestAds(boolean isRefresh) {
        if (TextUtils.isEmpty(urlRequest)) {
            if (listener != null) {
                AdsEvent event = new AdsEvent() {
                    @Override
                    public AdsEventType getType() {
                        return AdsEventType.linkRequestEmpty;
                    }

                    @Override
                    public AdsModel getAds() {
                        return null;
                    }
                };
                listener.onAdsEventListener(event);
            }
            return;
        }

        if (adsView == null) {
            return;
        }

        // The URL is copied into the view on every call, so a value changed through setUrlRequest
        // is used by the next request.
        adsView.adTagUrl = urlRequest;
        if (isRefresh) {
            adsView.reset();
            adsView.initPlayer();
        }
        // Pending checks and progress updates are cancelled so they do not run while a fresh
        // request is in flight; resumeAds posts them again.
        try {
            adsView.adsContainer.removeCallbacks(adsView.checkAdsRunnable);
            adsView.removeCallbacks(adsView.progressRunnable);
        } catch (Exception e) {
        }
        // Each call starts a new thread and replaces the stored reference; a thread started
        // earlier is not stopped here.
        adsView.requestThread = new Thread(adsView.requestAdsTask, "ThreadRequestAds");
        adsView.requestThread.start();
    }

    @Override
    public void resumeAds() {
        if (adsView != null) {
            // These posts re-arm the runnables that requestAds removed.
            adsView.post(adsView.progressRunnable);
            adsView.adsContainer.post(adsView.checkAdsRunnable);
            // The resume counter is capped at 5
            if (adsView.adCountdown != 5) {
                // For example, starting at 3, two resumes give 5, and later resumes leave it at 5.
                adsView.adCountdown++;
            }
            AdsLogger.log(AdsPlayerView.logTag, "TIME_CHECK_ADS_BEFORE: resumeAds " + adsView.adsBeforeMode + " time : " + adsView.adCountdown);
            // The resume event and playback restart happen only when an ad surface and an ad list
            // exist, so resuming with no ad loaded only restarts the runnables.
            if (adsView.videoSurface != null && adsView.currentAds != null) {
                adsView.sendAdsEvent(AdsEvent.AdsEventType.resume);
                adsView.player.setPlayWhenReady(true);
            }
        }
    }

    @Override
    public void pauseAds() {
        if (adsView != null) {
            adsView.pauseAds();
        }
    }

    @Override
    public void setSkipAllAds(boolean isSkipped) {
        // skipAds reads this flag to jump past the whole ad list instead of only the current ad.
        adsView.skipAllAds = isSkipped;
    }

    @Override
    public void skipAds() {
        if (adsView != null) {
            // Skipping all ads moves the index past the last one
            if (adsView.skipAllAds && adsView.currentAds != null) {
                adsView.adIndex = adsView.currentAds.size();
            }
            adsView.sendAdsEvent(AdsEvent.AdsEventType.skipped);
            adsView.advanceAd();
        }
    }

    @Override
    public void releaseAds() {
        if (adsView != null) {
            // The view object itself is kept, so a later requestAds can use it again.
            adsView.reset();
        }
    }

    @Override
    public List<String> getMarkerShowAds() {
        if (adsView != null) {
            return adsView.getSortedOffsets();
        }
        // Without a view a new empty list is returned rather than null.
        return new CopyOnWriteArrayList<>();
    }

    @Override
    public List<String> getListAdsShowed() {
        if (adsView != null) {
            // Sorts the view's own list in place with TimeComparator and returns that same list,
            // so the caller shares it with the view.
            Collections.sort(adsView.shownOffsets, new TimeComparator());
            return adsView.shownOffsets;
        }
        return new CopyOnWriteArrayList<>();
    }

    @Override
    public void setPlayMultiAds(boolean multiAds) {
        if (adsView != null) {
            adsView.showCounter = multiAds;
        }
    }

    @Override
    public int getTimeOffsetDefault() {
        if (adsView != null) {
            return adsView.getDefaultSkipOffset();
        }
        return 0;
    }

    @Override
    public void setTimeOffsetDefault(int timeOffset) {
        if (adsView != null) {
            adsView.setRequestedOffset(timeOffset);
        }
    }

    @Override
    public String getType() {
        if (adsView != null) {
            if (adsView.currentAds != null && adsView.currentAds.size() > 0) {
                try {
                    // Returns the time offset string of the ad at adIndex; any exception, such as
                    // an index past the end of the list, falls through to an empty string.
                    return adsView.currentAds.get(adsView.adIndex).getTimeOffset();
                } catch (Exception e) {

                }
            }
            return "";
        }
        return "";
    }

    @Override
    public String getDurationAds() {
        if (adsView != null) {
            if (adsView.currentAds != null && adsView.currentAds.size() > 0) {
                try {
                    String duration = adsView.currentAds.get(adsView.adIndex).getDuration();
                    // The duration is read as hours:minutes:seconds and converted to total
                    // seconds, so "00:01:30" gives 0*3600 + 1*60 + 30 = 90.
                    String[] arrays = duration.split(":");
                    return String.valueOf(Integer.parseInt(arrays[0]) * 60 * 60 + Integer.parseInt(arrays[1]) * 60 + Integer.parseInt(arrays[2]));
                } catch (Exception e) {

                }
            }
            // A missing list or an unparsable duration gives "0", while a missing view gives an
            // empty string.
            return "0";
        }
        return "";
    }

    @Override
    public int getCurrentTimeAds() {
        if (adsView != null) {
            if (adsView.currentAds != null && adsView.currentAds.size() > 0) {
                try {
                    // The cast applies to the millisecond position before the integer division, so
                    // 4500 ms gives 4 seconds.
                    return (int) adsView.player.getCurrentPosition() / 1000;
                } catch (Exception e) {

                }
            }
            return 0;
        }
        return 0;
    }

    @Override
    public int getProgressAds() {
        if (adsView != null) {
            return adsView.getAdProgressPercent();
        }
        return 0;
    }

    @Override
    public String getAdsId() {
        if (adsView == null)
            return "";
        if (adsView.currentAds != null && adsView.currentAds.size() > 0) {
            try {
                return adsView.currentAds.get(adsView.adIndex).getIdAds();
            } catch (Exception e) {
            }
        }
        return "";
    }

    @Override
    public float getVolumeAds() {
        if (adsView == null)
            return 0;
        // No view gives 0, while a view without a player reports full volume, 1.
        return adsView.player != null ? adsView.player.getVolume() : 1f;
    }

    @Override
    public void setVolumeAds() {
        if (adsView != null) {
            adsView.syncVolume();
        }
    }

    @Override
    public RelativeLayout getViewAds() {
        return this.adsView;
    }

    @Override
    public AdsModel getCurrentAds() {
        if (adsView == null) {
            return null;
        }

        // A single current ad takes precedence over the entry at adIndex in the ad list.
        if (adsView.currentAd != null) {
            return adsView.currentAd;
        }

        if (adsView.currentAds != null && adsView.currentAds.size() > 0) {
            return adsView.currentAds.get(adsView.adIndex);
        }
        return null;
    }

    @Override
    public void seekVideo(int timeSeek) {
        if (adsView != null) {
            // Clearing or creating the list makes pendingItems start empty for each seek.
            if (adsView.pendingItems != null) {
                adsView.pendingItems.clear();
            } else {
                adsView.pendingItems = new ArrayList<>();
            }
            adsView.seekPosition = timeSeek;
            // seekPosition keeps the target in milliseconds, while the scan works in whole
            // seconds.
            int seekSeconds = (adsView.seekPosition / 1000);
            int time = (adsView.contentPlayer.getCurentTime() / 1000);
            // Collect ad offsets between the current time and the seek target
            for (int i = seekSeconds; i >= time; i--) {
                // The scan runs downward, so with content at 10 s and a seek to 125000 ms the
                // seconds 125 down to 10 are checked and the latest matching offset is added
                // first; a backward seek checks nothing.
                String timeOffset = TimeFormat.formatTime(i);
                for (int adsTimeOffset = 0; adsTimeOffset < adsView.adsByOffset.size(); adsTimeOffset++) {
                    // Each adsByOffset key is compared with the formatted second, and the break
                    // stops at the first match, so each second is added at most once.
                    if (adsView.adsByOffset.keySet().toArray()[adsTimeOffset].equals(timeOffset)) {
                        adsView.pendingItems.add(TimeFormat.formatTime(i));
                        break;
                    }
                }
            }
            if (adsView.pendingItems != null && adsView.pendingItems.size() > 0) {
                // The first pending item, the offset closest to the seek target, becomes
                // lastAdsKey; with no matches lastAdsKey keeps its earlier value.
                adsView.lastAdsKey = adsView.pendingItems.get(0).toString();
            }
        }

    }

    @Override
    public boolean isPlayingAds() {
        return adsView != null && adsView.adPlaying;
    }

    @Override
    public boolean isPrepareAds() {
        return adsView != null && adsView.adsBeforeMode;
    }

    public OnAdsEventListener getOnAdsEventListener() {
        return this.listener;
    }

    @Override
    public void setOnAdsEventListener(OnAdsEventListener onAdsEventListener) {
        // The view gets the listener only if it already exists; during construction this runs
        // before the view is built.
        if (adsView != null) {
            adsView.adsEventListener = onAdsEventListener;
        }
        listener = onAdsEventListener;
    }

    @Override
    public void setMuteAds(boolean isMute) {
        if (adsView != null) {
            // The button icon, player volume and mute event change only while an ad surface exists
            // and content is paused, but the muted flag below is stored in every case.
            if (adsView.videoSurface != null && adsView.contentPaused) {
                if (isMute) {
                    adsView.muteButton
                            .setImageDrawable(adsView.getResources().getDrawable(R.drawable.icon_mute));
                    adsView.player.setVolume(0.0f);
                    adsView.sendAdsEvent(
                            AdsEvent.AdsEventType.mute);
                } else {
                    adsView.muteButton
                            .setImageDrawable(adsView.getResources().getDrawable(R.drawable.icon_unmute));
                    // Unmuting restores the view's stored volume rather than a fixed level.
                    adsView.player.setVolume(adsView.volume);
                    adsView
                            .sendAdsEvent(AdsEvent.AdsEventType.unmute);
                }
            }
            adsView.muted = isMute;
        }
    }
}
