// Stand-in for the ad SDK's interstitial ad. There is no ad network here: a request answers at
// once that no ad came, and show does nothing.
package com.admob.android.ads;

import android.app.Activity;

public class InterstitialAd {
	public void requestAd(InterstitialAdListener listener) {
		listener.onFailedToReceiveInterstitial(this);
	}

	public void show(Activity activity) {
	}
}
