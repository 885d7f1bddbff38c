package com.dorralix.DriveService;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

import java.util.concurrent.CountDownLatch;

/**
 * Connects its own Drive client on the worker thread and runs runInBackground only when connected.
 * The client is disconnected after the work, even if it throws.
 */
public abstract class DriveApiClientTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
	private GoogleApiClient mClient;

	/**
	 * Constructor.
	 *
	 * @param context The context used to build the Google API client.
	 */
	public DriveApiClientTask(Context context) {
		// Each task builds its own client with file scope only.
		mClient = new GoogleApiClient.Builder(context)
				.addApi(Drive.API)
				.addScope(Drive.SCOPE_FILE).build();
	}

	/**
	 * Getter for the Google API client.
	 *
	 * @return Google API client for use by subclasses.
	 */
	protected GoogleApiClient getClient() {
		return mClient;
	}

	/**
	 * Subclasses should override this to do whatever background work is desired
	 * (with a connected Google API Client). When that work is complete, the
	 * Google API client will be disconnected.
	 */
	protected abstract Result runInBackground(Params... params);

	@Override
	protected final Result doInBackground(Params... params) {
		Log.d("TAG", "in background");
		// Try connecting client.
		final CountDownLatch latch = new CountDownLatch(1);
		mClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle connectionHint) {
				latch.countDown();
			}

			@Override
			public void onConnectionSuspended(int cause) {
			}
		});
		mClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
			@Override
			public void onConnectionFailed(ConnectionResult result) {
				latch.countDown();
			}
		});
		mClient.connect();
		try {
			latch.await();
		} catch (InterruptedException e) {
			// Interruption and a failed connection both return null, so a null from
			// runInBackground cannot be told apart from them.
			return null;
		}

		// Check connected status.
		if (!mClient.isConnected()) {
			return null;
		}

		// Do work and clean up.
		try {
			return runInBackground(params);
		} finally {
			// Runs even when runInBackground throws.
			mClient.disconnect();
		}
	}
}
