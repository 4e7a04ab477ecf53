// Stand-in for the Google Play games API, which is not served here: the stand-in client never
// signs in, so a score cannot be submitted.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Games {

	/**
	 * These are plain strings here, where the real constants are Api and Scope objects.
	 */
	public static final Object API = "games";
	public static final Object SCOPE_GAMES = "games scope";

	public static class Leaderboards {

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			if (!client.isConnected()) throw new IllegalStateException("not signed in");
		}
	}
}
