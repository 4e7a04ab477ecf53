// Stand-in for the ad network's interstitial, which is not part of this project: it shows
// nothing and reports itself closed at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public interface AdListener {
		void onAdClosed();
	}

	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void show() {
		// Runs even with no ad loaded, where the real show() does nothing.
		listener.onAdClosed();
	}
}
