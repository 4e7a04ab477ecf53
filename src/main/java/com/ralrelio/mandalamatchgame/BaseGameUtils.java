/*
 * Handles a failed Google Play services connection: it starts the result's own resolution when one
 * exists, and otherwise, or when starting it throws, shows a dialog with a fallback message.
 */
package com.ralrelio.mandalamatchgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {

	/**
	 * Starts the result's resolution and returns true when it has one; else shows the message
	 * and returns false.
	 */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
			ConnectionResult result, int requestCode, String fallbackErrorMessage) {
		if (result.hasResolution()) {
			try {
				// The activity receives the outcome in onActivityResult under requestCode.
				result.startResolutionForResult(activity, requestCode);
				return true;
			} catch (IntentSender.SendIntentException e) {
				// The resolution could not start: the message below tells the player.
			}
		}
		new AlertDialog.Builder(activity).setMessage(fallbackErrorMessage)
		.setNeutralButton(android.R.string.ok, null).show();
		return false;
	}
}
