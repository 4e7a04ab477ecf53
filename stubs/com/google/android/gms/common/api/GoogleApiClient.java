// Stand-in for the Google Play games sign-in client, which is not served here: it never signs
// in; connect() reports a failure without resolution on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private OnConnectionFailedListener failedListener;
	private boolean connecting = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable failure = new Runnable() {
		@Override
		public void run() {
			connecting = false;
			if (failedListener != null) failedListener.onConnectionFailed(new ConnectionResult());
		}
	};

	public void connect() {
		connecting = true;
		handler.post(failure);
	}

	public void disconnect() {
		connecting = false;
		handler.removeCallbacks(failure);
	}

	public boolean isConnected() {
		return false;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public static class Builder {

		private GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) {
		}

		/**
		 * The callbacks are dropped, so onConnected never fires, unlike the real client on a
		 * successful sign-in.
		 */
		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			client.failedListener = listener;
			return this;
		}

		/**
		 * The API and scope are ignored here, while the real Builder requires addApi before
		 * build().
		 */
		public Builder addApi(Object api) {
			return this;
		}

		public Builder addScope(Object scope) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}
}
