/*
 * Activity that runs the resolution of a Google API connection failure. It reads the
 * ConnectionResult passed by AbsGoogleDrive under "parcelString" and starts its resolution. When
 * the resolution returns, it reports RESULT_OK only if the request code matches
 * REQUEST_CODE_RESOLUTION and the result was OK, and then finishes.
 */
package com.dorralix.DriveService;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

public class DriveAccountPickerActivity extends Activity {
	private ConnectionResult result;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
			case AbsGoogleDrive.REQUEST_CODE_RESOLUTION:
				// Any other outcome under the resolution code is reported as RESULT_CANCELED.
				setResult(resultCode == RESULT_OK ? RESULT_OK : RESULT_CANCELED);
				break;
			default:
				setResult(RESULT_CANCELED);
				break;
		}
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		result = getIntent().getExtras().getParcelable("parcelString");
		// Without a ConnectionResult there is nothing to resolve, so the activity closes at once.
		if (result == null) {
			finish();
			return;
		}
		try {
			result.startResolutionForResult(this, AbsGoogleDrive.REQUEST_CODE_RESOLUTION);
		} catch (IntentSender.SendIntentException e) {
			// The error is only logged; finish is not called on this path.
			Log.e(AbsGoogleDrive.TAG, "Exception while starting resolution activity", e);
		}
	}
}
