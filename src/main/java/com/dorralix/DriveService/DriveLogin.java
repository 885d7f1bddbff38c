/*
 * Signs the user in through the Google Plus people API and stores their name, email and profile
 * photo in preferences. If preferences already mark the user as logged in, no connection is made
 * and the listener is told at once. After connecting, loading the visible people triggers a
 * callback that reads the current person. With a photo, the image URL is rewritten, loaded by
 * GlideLoader and saved as a JPEG file before the data is stored and the listener notified.
 */
package com.dorralix.DriveService;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.ApplicationSetup;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.ui_helper.GlideLoader;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DriveLogin extends AbsGoogleDrive {
	Activity activity;
	private MySharedPreferences mPreference;
	private OnFinishLoadAccountFromGooglePlus mListener;

	public interface OnFinishLoadAccountFromGooglePlus {
		void onLoadedWorkerData();

		void onLoadWorkerFailed();

		void onNoInternetConnection();
	}

	public DriveLogin(final Activity activity, final OnFinishLoadAccountFromGooglePlus listener) {
		super(activity);
		this.activity = activity;
		mListener = listener;
		mPreference = new MySharedPreferences(activity);

		// The callback passed to connect reports onNoInternetConnection when there is no network.
		if (!mPreference.getIsLogin()) {
			connect(new onInternetStatusConnection() {
				@Override
				public void onNoIntentConnection() {
					if (listener != null)
						listener.onNoInternetConnection();
				}
			});
		} else {
			if (listener != null)
				listener.onLoadedWorkerData();
		}
	}

	public OnFinishLoadAccountFromGooglePlus getListener() {
		return mListener;
	}

	@Override
	public void onConnected(Bundle bundle) {
		super.onConnected(bundle);
		Plus.PeopleApi.loadVisible(this.getGoogleApiClient(), null)
				.setResultCallback(mLoadPeopleResult);
	}

	private ResultCallback<People.LoadPeopleResult> mLoadPeopleResult = new ResultCallback<People.LoadPeopleResult>() {
		@Override
		public void onResult(People.LoadPeopleResult loadPeopleResult) {
			// The result argument is not read; the current person is read from the client. With no
			// profile image, the name and email are saved without a photo.
			try {
				final Person currentUser = Plus.PeopleApi.getCurrentPerson(getGoogleApiClient());
				final String accountEmail = Plus.AccountApi.getAccountName(getGoogleApiClient());
				final String displayName = currentUser.getDisplayName();
				if (currentUser.hasImage()) {
					String photoUrl = currentUser.getImage().getUrl();
					// Drops the last two characters of the URL and appends "400"; a URL ending in
					// "ab" ends in "400" instead.
					photoUrl = photoUrl.substring(0, photoUrl.length() - 2)
							+ "400";
					final String finalPhotoUrl = photoUrl;
					ApplicationSetup.getInstance().trackEvent(AnnaCategory.GOOGLE_DRIVE_SERVICE,
							"User login to his account. email:" + accountEmail + ", avatar:" + photoUrl, "");
					new GlideLoader(activity, new GlideLoader.OnLoadedImageFinishedListener() {
						@Override
						public void onLoadedImageFinished(Bitmap bitmap) {
							// On an I/O failure this is null, and null is then stored as the photo
							// path.
							String photoPath = createTempFileFromBitmap(bitmap);
							if (mListener != null) {
								// Data is saved only while a listener is set; with no listener
								// nothing is stored.
								mPreference.putGoogleWorkerData(true, displayName, accountEmail, photoPath, finalPhotoUrl);
								mListener.onLoadedWorkerData();
							}
						}
					}).execute(new String[]{photoUrl});
				} else if (mListener != null) {
					mPreference.putGoogleWorkerData(true, displayName, accountEmail, null, null);
					mListener.onLoadedWorkerData();
				}

			} catch (Exception e) {
				if (mListener != null)
					mListener.onLoadWorkerFailed();
			}
		}
	};

	/**
	 * Compresses the bitmap as JPEG at quality 40 out of 100 into memory, then writes it to a file
	 * named "profile" at the external storage root, replacing it on each call. The result is that
	 * file's file URI as a string, or null on IOException.
	 */
	public static String createTempFileFromBitmap(Bitmap bitmap) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
			File newFile = new File(Environment.getExternalStorageDirectory() + File.separator + "profile");
			newFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(newFile);
			fos.write(bytes.toByteArray());
			fos.close();
			return Uri.fromFile(newFile).toString();
		} catch (IOException e) {
			return null;
		}
	}


}
