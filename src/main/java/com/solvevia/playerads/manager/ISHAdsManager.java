/*
 * Declares the contract for driving video ads over a content player: requesting ads from a request
 * URL, refreshing, pausing, resuming, skipping and releasing them, moving the ad view to another
 * container, and reading the current ad's id, duration, position, progress, volume and scheduled
 * offsets.
 */
package com.solvevia.playerads.manager;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solvevia.playerads.events.OnAdsEventListener;
import com.solvevia.playerads.models.AdsModel;

import java.util.List;

public interface ISHAdsManager {

    void requestAds();

    /**
     * In SHAdsManager, a true isRefresh resets and reinitializes the ad view before the new
     * request, and requestAds() with no argument passes true.
     */
    void requestAds(boolean isRefresh);

    void resumeAds();

    void pauseAds();

    void setSkipAllAds(boolean isSkipped);

    void setPlayMultiAds(boolean multiAds);

    void setVolumeAds();

    int getTimeOffsetDefault();

    void setTimeOffsetDefault(int timeOffset);

    void setMuteAds(boolean isMute);

    void skipAds();

    void releaseAds();

    void setUrlRequest(String urlRequest);

    void switchTargetView(FrameLayout targetView);

    boolean isPlayingAds();

    boolean isPrepareAds();

    void setOnAdsEventListener(OnAdsEventListener listener);

    List<String> getMarkerShowAds();

    List<String> getListAdsShowed();

    String getType();

    String getDurationAds();

    int getCurrentTimeAds();

    int getProgressAds();

    String getAdsId();

    float getVolumeAds();

    RelativeLayout getViewAds();

    AdsModel getCurrentAds();

    void seekVideo(int timeSeek);
}
