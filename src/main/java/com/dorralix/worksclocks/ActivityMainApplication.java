/*
 * Routes the launch: an empty stored password opens the main screen, any other value opens the
 * password screen, and the activity then finishes so it stays off the back stack.
 */
package com.dorralix.worksclocks;

import android.content.Intent;
import android.os.Bundle;

public class ActivityMainApplication extends absActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (pref.getString("password").equals("")){
			openApplication();
		}else{
			openPasswordApplication();
		}
		
		finish();
	}
	/**
	 * Reused by both open methods; each call overwrites it.
	 */
	private Intent in;
	public void openApplication() {
		in = new Intent(ActivityMainApplication.this, MainActivity.class);
		try {
			in.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		} catch (Exception e) {
		}
		startActivity(in);

	}

	public void openPasswordApplication() {
		in = new Intent(ActivityMainApplication.this, Activity_password.class);
		try {
			in.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		} catch (Exception e) {
		}
		startActivity(in);
	}
}
