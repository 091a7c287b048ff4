/*
 * Ad event reporting a load failure; its type is loadError and it carries no AdsModel.
 */
package app.ads;

import com.solvevia.playerads.events.AdsEvent;
import com.solvevia.playerads.models.AdsModel;

public class LoadErrorEvent implements AdsEvent {

	@Override
	public AdsEventType getType() {
		return AdsEventType.loadError;
	}

	@Override
	public AdsModel getAds() {
		return null;
	}

}
