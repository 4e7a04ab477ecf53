// Stand-in for the Google Play services connection result, which is not served here: the
// stand-in client reports only failures that carry no resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

	public boolean hasResolution() {
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		// Always throws, where the real one does nothing without a resolution.
		throw new IntentSender.SendIntentException("no resolution");
	}
}
