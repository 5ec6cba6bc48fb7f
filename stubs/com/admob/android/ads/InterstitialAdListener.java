// Stand-in for the ad SDK's interstitial callbacks, with the members that main implements.
package com.admob.android.ads;

public interface InterstitialAdListener {
	void onReceiveInterstitial(InterstitialAd ad);

	void onFailedToReceiveInterstitial(InterstitialAd ad);
}
