/*
 * Hosts one settings screen in fragment_container, chosen by the "openFragment" intent extra: work
 * settings, app settings or report structure. Each opener copies intent extras into the fragment's
 * arguments and replaces the container under a fixed tag. After recreation, onCreate uses those
 * tags to point the fields at the restored fragments instead of adding new ones. The fields then
 * decide back handling, and Gmail consent results are routed to the report fragment.
 */
package com.dorralix.worksclocks;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorralix.Preferences.preferences.SharedPrefSettings;
import com.dorralix.google_drive.GmailPermission;
import com.dorralix.google_drive.GoogleDriveManager;
import com.dorralix.ui_helper.AppHelper;
import com.dorralix.ui_helper.Utils;

public class FragmentBaseContainer extends absActivity {

	private FragWorkerSetting fragmentSettingWork;
	private FragAppSetting fragmentSettingApp;
	private FragReportStructure reportStructureFragment;
	/**
	 * Set in onCreate; the tag lookup in onActivityResult depends on it.
	 */
	FragmentManager manager;


	private void openAppSettingFrag() {
		fragmentSettingApp = new FragAppSetting();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, fragmentSettingApp, "fragmentSettingApp")
				.commit();
	}

	private void openExcelSettingFrag() {
		// Missing extras fall back to the structure mode and the Excel format.
		int excelScreenMode = getIntent().getIntExtra("excelScreenMode", AppHelper.EXCEL_MODE_STRUCTURE);
		int exportFormat = getIntent().getIntExtra("exportFormat", SharedPrefSettings.FORMAT_EXCEL);
		reportStructureFragment = new FragReportStructure();
		Bundle args = new Bundle();
		args.putInt("excelScreenMode", excelScreenMode);
		args.putInt("exportFormat", exportFormat);
		int[] selectedDayIds = getIntent().getIntArrayExtra("selectedDayIds");
		// The key is added only for a non-empty array, so the fragment sees no key for null or
		// empty input.
		if( selectedDayIds != null && selectedDayIds.length > 0 ) {
			args.putIntArray("selectedDayIds", selectedDayIds);
		}
		reportStructureFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, reportStructureFragment, "reportStructureFragment")
				.commit();
	}

	private void openWorkSettingFrag() {
		boolean onlyOne = getIntent().getBooleanExtra("onlyOne", false);
		boolean focusDeductions = getIntent().getBooleanExtra("focusDeductions", false);
		fragmentSettingWork = new FragWorkerSetting();
		Bundle args = new Bundle();
		args.putBoolean("onlyOne", onlyOne);
		args.putBoolean("focusDeductions", focusDeductions);
		fragmentSettingWork.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, fragmentSettingWork, "settingFragment")
				.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result used by the Drive recovery flow stops here; any other result goes to the Gmail
		// permission handler.
		if (GoogleDriveManager.handleRecoveryResult(requestCode, resultCode))
			return;

		try {
			GmailPermission.handleActivityResult(this, requestCode, resultCode, data, (consented, message) -> {
				FragReportStructure f = reportStructureFragment;
				// The field is null when this activity did not open or restore the report screen,
				// so the fragment manager is searched by tag, and a match is cached in the field.
				if (f == null) {
					Fragment fr = manager.findFragmentByTag("reportStructureFragment");
					if (fr instanceof FragReportStructure) {
						f = (FragReportStructure) fr;
						reportStructureFragment = f;
					}
				}
				// The result is forwarded only while the fragment is attached, so a removed
				// fragment never receives it.
				if (f != null && f.isAdded()) {
					f.onGmailConsentResult(consented, message);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// The first non-null fragment field takes the press, in the order work, report, app.
			// The work screen goes back only when toggleSpinnerAndEditText returns true.
			if (fragmentSettingWork != null) {

				if (fragmentSettingWork.toggleSpinnerAndEditText())
					super.onBackPressed();

				return;
			}

			// Back on the report screen goes to its dismiss method; the activity's own back
			// handling is not called here.
			if (reportStructureFragment != null) {
				reportStructureFragment.dismiss();
				return;
			}

			if (fragmentSettingApp != null) {
				fragmentSettingApp.handleBackPressed();
				return;
			}

			// Reached only when all three fragment fields are null.
			super.onBackPressed();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		manager = getSupportFragmentManager();
		String openFragment;
		try {

			openFragment = getIntent().getStringExtra("openFragment");

			// A restored fragment counts only when there is saved state and the container already
			// holds a fragment; a tag with no fragment leaves its field null.
			if( savedInstanceState != null && manager.findFragmentById(R.id.fragment_container) != null ) {
				// The restored fragment is kept and the fields are pointed at it.
				fragmentSettingWork = (FragWorkerSetting) manager.findFragmentByTag("settingFragment");
				fragmentSettingApp = (FragAppSetting) manager.findFragmentByTag("fragmentSettingApp");
				reportStructureFragment = (FragReportStructure) manager.findFragmentByTag("reportStructureFragment");
			} else if( openFragment.equals("settingWorkFragment")) {
				openWorkSettingFrag();
			} else if( openFragment.equals("settingAppFragment")) {
				openAppSettingFrag();
			} else if( openFragment.equals("exelSettingFragment")) {
				openExcelSettingFrag();
			} else {
				finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

		// Runs even when finish was called above, since finish does not end onCreate.
		Utils.applyBottomSystemBarPadding(findViewById(R.id.fragment_container));
	}

}
