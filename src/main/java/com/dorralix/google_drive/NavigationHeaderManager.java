package com.dorralix.google_drive;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.App;
import com.dorralix.Dialog.DialogConfirm;
import com.dorralix.Dialog.DialogDriveFiles;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.Preferences.preferences.BaseSharedPrefSettings;
import com.dorralix.Preferences.preferences.SharedPrefSettings;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Objects;

/**
 * Manages the user profile view shown at the top of the navigation drawer.
 * <p>
 * When the user is logged in, displays the account name, email, and profile photo.
 * When logged out, displays the login container. Clicking the Google Drive button
 * initiates Google sign-in.
 */
public class NavigationHeaderManager {

    private final AppCompatActivity mContext;
    private final View mRootView;

    private final ViewGroup mHeaderContainerAccount;
    private final View mLoginContainer;
    private final TextView mTextName;
    private final TextView mTextEmail;
    private final TextView mTextLogout;
    private final CircleImageView mImageAvatar;
    private final ProgressBar mProgressHeader;

    private final MySharedPreferences mPreferences;

    /**
     * Creates a new NavigationHeaderManager attached to the given root view.
     *
     * @param context the activity
     * @param rootView the root view of the header (typically the nav header layout)
     */
    public NavigationHeaderManager(AppCompatActivity context, View rootView) {
        this.mContext = context;
        this.mRootView = rootView;
        this.mPreferences = new MySharedPreferences(context);

        mTextName = rootView.findViewById(R.id.navigation_displayName);
        mTextEmail = rootView.findViewById(R.id.navigation_email);
        mTextLogout = rootView.findViewById(R.id.navigation_logout);
        mImageAvatar = rootView.findViewById(R.id.navigation_avatar);
        mProgressHeader = rootView.findViewById(R.id.navigation_progress);
        mHeaderContainerAccount = rootView.findViewById(R.id.header_container_account);
        mLoginContainer = rootView.findViewById(R.id.header_login_container);

        // Adjust header top padding so content starts below the status bar.
        rootView.setPadding(0, Utils.getStatusBarHeight(context), 0, 0);

        // Header background uses the base style color.
        rootView.setBackgroundColor(MyStyle.baseColor);

        // Initialize UI state
        if (isAnyProviderLoggedIn()) {
            // The starting view depends only on Drive's login status; setUiHeaderToLogout still
            // falls back to the login view when the stored name or email is missing.
            setUiHeaderToLogout();
        } else {
            setUiHeaderToLogin();
        }

        // Wire logout button
        mTextLogout.setOnClickListener(v -> {
            // Login status is checked again at click time because it can change after the header
            // is built. When logged out, the click does nothing.
            if (isAnyProviderLoggedIn()) {
                new DialogConfirm(context,
                        R.drawable.icn_exit,
                        context.getResources().getString(R.string.logout),
                        context.getResources().getString(R.string.areYouWantToLogut),
                        context.getResources().getString(R.string.logout),
                        context.getResources().getString(R.string.cancel),
                        () -> {
                            // Logout runs before the UI switch, so the login view appears only
                            // after the provider call returns.
                            logoutActiveProvider();
                            setUiHeaderToLogin();
                        },
                        () -> showProgress(false)
                ).show();
            }
        });

        View googleDriveBtn = rootView.findViewById(R.id.navigation_btn_google_drive);
        if (googleDriveBtn != null) {
            googleDriveBtn.setOnClickListener(v -> {
                // The provider preference is written before sign-in starts, whatever the sign-in
                // result turns out to be.
                SharedPrefSettings.CLOUD_PROVIDER.set("google_drive");
                if (Objects.nonNull(context)) {
                    GoogleDriveManager.get().login(context);
                } else {
                    Utils.showToast(context, "Please open from the main screen to connect Google Drive.");
                }
            });
        }
    }

    /**
     * Checks whether Google Drive is logged in.
     *
     * @return true if the user is connected to Google Drive
     */
    private boolean isAnyProviderLoggedIn() {
        return GoogleDriveManager.get().isLoggedIn();
    }

    /**
     * Loads the user's profile photo into the avatar ImageView using Glide.
     */
    private void loadAvatar() {
        // The avatar view is optional in the layout; without it no image is requested.
        if (mImageAvatar == null) return;
        String urlAvatar = SharedPrefSettings.PHOTO_URL.get();
        // A null or empty photo URL hides the avatar instead of loading nothing into it.
        if (urlAvatar != null && !urlAvatar.isEmpty()) {
            mImageAvatar.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(urlAvatar)
                    .dontAnimate()
                    .into(mImageAvatar);
        } else {
            mImageAvatar.setVisibility(View.GONE);
        }
    }

    /**
     * Logs out from Google Drive.
     */
    private void logoutActiveProvider() {
        GoogleDriveManager.get().logout(mContext);
    }

    /**
     * Shows a dialog suggesting the user import data from Google Drive after login.
     */
    private void popupLoadDataSuggestion() {
        // The header switches to the account view and the spinner is hidden before the import
        // question appears.
        setUiHeaderToLogout();
        showProgress(false);
        new DialogConfirm(
                mContext,
                R.drawable.icn_import,
                mContext.getResources().getString(R.string.importData),
                mContext.getResources().getString(R.string.importOldDataFromGoogleDriveMessage),
                mContext.getResources().getString(R.string.yes),
                mContext.getResources().getString(R.string.no),
                () -> {
                    // Without a network, choosing Yes does nothing and shows no message.
                    if (Utils.isNetworkAvailable(mContext)) {
                        App.getInstance().trackEvent(AnnaCategory.GOOGLE_DRIVE_SERVICE, "User login and press import existing files", "");
                        new DialogDriveFiles(mContext).show();
                    }
                },
                () -> Utils.showToast(mContext, mContext.getResources().getString(R.string.autobackupStartMoreHourFromNow), 1))
                .show();

    }

    /**
     * Switches the header UI to show the logged-out state: login container and base
     * background color.
     */
    private void setUiHeaderToLogin() {
        // The account container is required in the layout, while the login container may be
        // absent.
        mHeaderContainerAccount.setVisibility(View.GONE);
        if (mLoginContainer != null) mLoginContainer.setVisibility(View.VISIBLE);
        mRootView.setBackgroundColor(MyStyle.baseColor);
    }

    /**
     * Shows or hides the header progress indicator.
     *
     * @param show true to show, false to hide
     */
    private void showProgress(boolean show) {
        if (mProgressHeader != null) {
            mProgressHeader.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides the header progress indicator.
     */
    public void hideProgress() {
        if (mProgressHeader != null) {
            mProgressHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Called from activity's onResume to update the header state and handle a fresh login.
     */
    public void onResume() {
        // The provider is reset to Google Drive on every resume.
        SharedPrefSettings.CLOUD_PROVIDER.set("google_drive");

        if (GoogleDriveManager.get().isLoggedIn()) {
            setUiHeaderToLogout();
            BaseSharedPrefSettings.BooleanPreference isLogin = SharedPrefSettings.IS_LOGIN;
            // IS_LOGIN makes the toast and import suggestion happen once. The first resume that
            // finds a session sets it, and later resumes skip this block while it stays true.
            if (!isLogin.get()) {
                isLogin.set(true);
                Utils.showToast(mContext, mContext.getString(R.string.app_name) + ": Connected to Google Drive ✓");
                popupLoadDataSuggestion();
            }
        } else {
            setUiHeaderToLogin();
        }
        // The spinner is hidden in both branches, whatever the login result.
        showProgress(false);
    }

    /**
     * Switches the header UI to show the logged-in state: user name, email and avatar,
     * plus a logout button.
     */
    public void setUiHeaderToLogout() {
        String username = SharedPrefSettings.NAME.get();
        String email = SharedPrefSettings.EMAIL.get();
        SharedPrefSettings.CLOUD_PROVIDER.get();

        // Both name and email must be stored. If either is null, the login view is shown even
        // though Drive reports a session. Empty strings still count as present.
        if (username != null && email != null) {
            mHeaderContainerAccount.setVisibility(View.VISIBLE);
            if (mLoginContainer != null) mLoginContainer.setVisibility(View.GONE);
            mTextName.setText(username);
            mTextEmail.setText(email);
            mTextLogout.setText(mContext.getResources().getString(R.string.logout));
            loadAvatar();
        } else {
            setUiHeaderToLogin();
        }
    }

}
