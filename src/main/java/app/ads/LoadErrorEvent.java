package app.ads;

import com.solvevia.playerads.events.AdsEvent;
import com.solvevia.playerads.manager.SHAdsManager;
import com.solvevia.playerads.models.AdsModel;

public class LoadErrorEvent implements AdsEvent {

	@Override
	public com.solvevia.playerads.events.AdsEvent.AdsEventType getType() {
		return AdsEventType.loadError;
	}

	@Override
	public AdsModel getAds() {
		return null;
	}

	public LoadErrorEvent(SHAdsManager aManager) {
	}

}
