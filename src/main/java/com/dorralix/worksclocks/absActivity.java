/*
 * Base activity that prepares style, preferences, app locale and shift keywords in onCreate, and
 * offers enableToolbar for the custom toolbar. Subclasses call super.onCreate first so pref and
 * the style are ready, then call enableToolbar after their layout is set, because it looks up the
 * toolbar views by id.
 */
package com.dorralix.worksclocks;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.model.ShiftTypeKeyWord;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Utils;

public abstract class absActivity extends AppCompatActivity {

	protected ViewGroup mToolbarCustomizeContainer;
	protected MySharedPreferences pref;
	protected Button mToolbarCustomizeBackButton;


	/**
	 * The button field first holds the save button, which is hidden when isBackButton is false and
	 * otherwise gets saveListener if given. It is then reassigned to the back button, which gets
	 * backListener or, when that is null, a listener that finishes the activity.
	 */
	public void enableToolbar(String contentDescription, boolean isBackButton, View.OnClickListener backListener, View.OnClickListener saveListener) {
		mToolbarCustomizeContainer = findViewById(R.id.toolbar_customize_container);
		mToolbarCustomizeBackButton = findViewById(R.id.toolbar_customize_save_button);
		if (!isBackButton)
			mToolbarCustomizeBackButton.setVisibility(View.GONE);
		else {
			if( saveListener != null )
				mToolbarCustomizeBackButton.setOnClickListener(saveListener);
		}
		// The container takes the base color from MyStyle and padding below the status bar.
		mToolbarCustomizeContainer.setBackgroundColor(MyStyle.baseColor);
		Utils.applyStatusBarToolbarPadding(this, mToolbarCustomizeContainer);

		mToolbarCustomizeBackButton = findViewById(R.id.toolbar_customize_back_button);
		mToolbarCustomizeBackButton.setContentDescription(contentDescription);
		if( backListener != null )
			mToolbarCustomizeBackButton.setOnClickListener(backListener);
		else
			mToolbarCustomizeBackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	}

	@Override
	public void onBackPressed() {
		// Any exception from the default back handling is swallowed, so a back press cannot crash
		// the activity.
		try {
			super.onBackPressed();
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// These steps run before any subclass onCreate code that follows super.onCreate, so
		// subclasses can use pref and MyStyle right away.
		MyStyle.init();
		MyStyle.setMyStyle(this);
		pref = new MySharedPreferences(this);
		Utils.applyAppLocale(this);
		new ShiftTypeKeyWord(this);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Returns the activity itself as the Context.
	 */
	public Context getContext() {
		return this;
	}
}
