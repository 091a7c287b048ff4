/*
 * Contract for ad events: each reports one AdsEventType and may carry an AdsModel.
 */
package com.solvevia.playerads.events;

import com.solvevia.playerads.models.AdsModel;

public interface AdsEvent {
	public enum AdsEventType {
		creativeView, start, midpoint,  firstQuartile, thirdQuartile, complete, mute,unmute 
		, pause, resume, loadError, gotAds, alladscompleted, noAdsToShow, playError, clicked, contentpauserequested,contentresumerequested
		, log, adbreakready, skipped, loaded, adprogress, adbuffering,  linkRequestEmpty
	}
	
	public AdsEventType getType();
	
	/**
	 * May return null, as LoadErrorEvent does.
	 */
	public AdsModel getAds();
	
}
