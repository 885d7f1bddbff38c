/*
 * Fills the about screen with a version label built from the installed package info, a hidden tap
 * counter on the app icon, and a privacy link that opens the configured URL.
 */
package com.dorralix.worksclocks;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.App;
import com.dorralix.ui_helper.Utils;

public class Activity_About extends absActivity {
	/**
	 * Icon tap count for this activity instance; it is never reset, so every tap from the 25th on
	 * reruns the reset block.
	 */
	int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App.getInstance().trackScreenView(AnnaCategory.ABOUT);
		setContentView(R.layout.activity_about);
		Utils.applyBottomSystemBarPadding(findViewById(R.id.aboutContainer));
		String versionName;
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
			TextView txVersion = findViewById(R.id.txAboutVersion);
			txVersion.setText(getResources().getString(R.string.version) + " "
					+ versionName);
			imageIcon = findViewById(R.id.imageIconApplicationAbout);
			// Tapping the icon 25 times enables debug mode and resets first-run flags
			imageIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					count++;
					if (count >= 25) {
						Utils.DEBUG = true;
						Utils.CALENDAR_VIEW = false;
						Utils.showToast(Activity_About.this, "");
						pref.putBoolean("showDeclaimer", true);
						pref.putBoolean("showDialogCurrencyPicker3", true);
						pref.putBoolean("showIntro", true);
						pref.putBoolean("firstEnter", true);						
						// Also clears the premium flag along with the first-run prompts.
						pref.putIsPremium(false);

					}

				}
			});

		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the version label and icon listener are skipped, but the
			// privacy link below is still wired.
			e.printStackTrace();
		}
		findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = getResources().getString(R.string.privacy_url);
				Intent i = new Intent(Intent.ACTION_VIEW);
				// An ACTION_VIEW intent hands the parsed URI to whatever app the system picks to
				// show it.
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
	}

	ImageView imageIcon;

}
