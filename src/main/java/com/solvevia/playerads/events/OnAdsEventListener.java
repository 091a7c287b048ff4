/*
 * Callback that receives each AdsEvent through a single method.
 */
package com.solvevia.playerads.events;

public interface OnAdsEventListener {
    void onAdsEventListener(AdsEvent adsEvent);
}
