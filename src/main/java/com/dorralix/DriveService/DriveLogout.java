/*
 * Logs out by connecting the client only to reach onConnected, loading people once, then resetting
 * the connection. Without network, the listener hears onNoInternetConnection and no connection is
 * started.
 */
package com.dorralix.DriveService;

import android.app.Activity;
import android.os.Bundle;

import com.dorralix.ui_helper.Utils;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;

public class DriveLogout extends AbsGoogleDrive {
	public onLogout mListener;
	public DriveLogout(Activity activity, onLogout listener) {
		super(activity);
		mListener = listener;
		if(!Utils.isNetworkAvailable(activity)) {
			listener.onNoInternetConnection();
		}else{
			connect(null);
		}

	}
	@Override
	public void onConnected(Bundle bundle) {
		Plus.PeopleApi.loadVisible(getGoogleApiClient(), null)
				.setResultCallback(mLoadPeopleResult);
	}

	private ResultCallback<People.LoadPeopleResult> mLoadPeopleResult = new ResultCallback<People.LoadPeopleResult>() {
		@Override
		public void onResult(People.LoadPeopleResult loadPeopleResult) {
			// The connection is reset before the listener is told. onPause runs only when a
			// listener is set.
			resetConnection();
			if (mListener != null) {
				mListener.onLogout();
				DriveLogout.this.onPause();
			}
		}
	};

	public interface onLogout {
		void onLogout();

		void onNoInternetConnection();
	}
}
