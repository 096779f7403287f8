/*
 * Nothing here ever calls onConnectionSuspended, because no service connection exists that could
 * drop. Play services calls it when the connection to its service is lost.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleApiClient (a sign-in service, not rebuilt). connect
 * answers on the main looper: connected when the device's user has granted this app the asked
 * scopes on the stand-in's sign-in screen (SignInActivity), otherwise SIGN_IN_REQUIRED with that
 * screen as the resolution. No network.
 */
public class GoogleApiClient {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final int DISCONNECTED = 0;
	private static final int CONNECTING = 1;
	private static final int CONNECTED = 2;

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final String scopes;
	private final List<ConnectionCallbacks> connectionCallbacks;
	private final List<OnConnectionFailedListener> connectionFailedListeners;
	private int state = DISCONNECTED;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		StringBuilder joined = new StringBuilder();
		for (Scope scope : builder.scopes) {
			joined.append(joined.length() > 0 ? " " : "").append(scope.uri);
		}
		scopes = joined.toString();
		connectionCallbacks = builder.connectionCallbacks;
		connectionFailedListeners = builder.connectionFailedListeners;
	}

	public Context getContext() {
		return context;
	}

	public void connect() {
		if (state != DISCONNECTED) {
			return;
		}
		state = CONNECTING;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (state != CONNECTING) {
					return;
				}
				if (scopes.equals(SignInActivity.getGrantedScopes(context))) {
					state = CONNECTED;
					for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(connectionCallbacks)) {
						callbacks.onConnected(null);
					}
				} else {
					state = DISCONNECTED;
					Intent signIn = new Intent(context, SignInActivity.class).putExtra(SignInActivity.EXTRA_SCOPES, scopes)
							.putExtra(SignInActivity.EXTRA_SERVICE, "Google");
					ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn);
					for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(
							connectionFailedListeners)) {
						listener.onConnectionFailed(result);
					}
				}
			}
		});
	}

	public void disconnect() {
		state = DISCONNECTED;
	}

	public boolean isConnected() {
		return state == CONNECTED;
	}

	public boolean isConnecting() {
		return state == CONNECTING;
	}

	public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
		connectionCallbacks.remove(callbacks);
	}

	public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
		connectionFailedListeners.remove(listener);
	}

	/**
	 * The stand-in serves every API alike, so only the scopes are kept.
	 */
	public static final class Builder {
		private final Context context;
		private final List<Scope> scopes = new ArrayList<Scope>();
		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> connectionFailedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			scopes.add(scope);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			connectionFailedListeners.add(listener);
			return this;
		}

		/**
		 * This build accepts a builder that never had addApi called. In Play services, build
		 * throws IllegalArgumentException when no API was added.
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
