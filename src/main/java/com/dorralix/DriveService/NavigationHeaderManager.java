/*
 * Manages the navigation drawer header that shows the signed-in account and its login/logout
 * control. The constructor binds the header views and picks the signed-in or signed-out layout
 * from the stored login flag. Tapping the login/logout text asks for account and storage
 * permission, then either confirms a logout or starts a login. A successful login fills the
 * header, turns on auto backup and schedules a weekly backup alarm, while a logout or a failed
 * login resets the header and clears the stored login data. Tapping the avatar lets the user
 * choose between the base colour and a blurred copy of the account image as the header background.
 */
package com.dorralix.DriveService;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.ApplicationSetup;
import com.dorralix.Dialog.AbsDialog;
import com.dorralix.Dialog.DialogDriveExplorer;
import com.dorralix.Dialog.PopupYesNoDialog;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.boot_reciver.BackupReceiver;
import com.dorralix.ui_helper.GlideLoader;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Permission;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;

/**
 * Acts as the click listener for the avatar image only; the login/logout text has its own
 * anonymous listener.
 */
public class NavigationHeaderManager implements View.OnClickListener {
    private TextView mTextName;
    private TextView mTextEmail;
    private ImageView mImageAvatar;
    private ViewGroup mHeaderContainerAccount;
    private TextView mTextLogout;
    private ProgressBar mProgressHeader;
    private Context mContext;
    private MySharedPreferences mPreferences;
    /**
     * Kept in a field so the choice callback can dismiss the dialog it belongs to.
     */
    AlertDialog coverImageDialog;
    private View mRootView;
    String[] coverImageOptions;


    /**
     * constractor.. load ui and sync account data with sp and ui
     * automatic.
     */
    public NavigationHeaderManager(final Context context, View rootView) {
        mContext = context;
        mRootView = rootView;
        mPreferences = new MySharedPreferences(context);
        mImageAvatar = (ImageView) rootView.findViewById(R.id.navigation_image_avatar);
        mImageAvatar.setOnClickListener(this);
        mTextName = (TextView) rootView.findViewById(R.id.navigation_displayName);
        mTextEmail = (TextView) rootView.findViewById(R.id.navigation_email);
        mTextLogout = (TextView) rootView.findViewById(R.id.navigation_logout);
        mProgressHeader = (ProgressBar) rootView.findViewById(R.id.navigation_progress);
        mHeaderContainerAccount = (ViewGroup) rootView.findViewById(R.id.header_container_account);
        // Top padding equal to the status bar height makes the header content start below the
        // status bar.
        rootView.setPadding(0, Utils.getStatusBarHeight(mContext), 0, 0);
        rootView.setBackgroundColor(MyStyle.baseColor);

        // setUiHeaderToLogout can itself trigger a click on the login/logout text when no account
        // name, email or image URL is stored.
        if (mPreferences.getIsLogin()) {
            setUiHeaderToLogout();
        } else {
            setUiHeaderToLogin();
        }

        // One text view serves as both the login and the logout button. Its label is set by
        // setUiHeaderToLogin or setUiHeaderToLogout, but the action is chosen by the stored login
        // flag, which is read again at click time.
        mTextLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Permission.get().requestAccountAndWriteStorage(new Permission.OnPermissionListener() {
                    @Override
                    public void onPermission(final boolean granted) {
                        // When permission is denied, nothing happens and the progress bar is left
                        // as it is.
                        if (granted) {
                            if (mPreferences.getIsLogin()) {
                                //Ask before logout from google account.
                                PopupYesNoDialog.build(context,
                                        context.getResources().getString(R.string.areYouWantToLogut),
                                        context.getResources().getString(R.string.logout),
                                        context.getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog, final int which) {
                                                // The progress bar stays visible until a DriveLogout
                                                // callback hides it.
                                                mProgressHeader.setVisibility(View.VISIBLE);
                                                logout();
                                            }
                                        }
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog, final int which) {
                                                if (mProgressHeader != null) {
                                                    mProgressHeader.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                            } else {
                                //login from google account.
                                mProgressHeader.setVisibility(View.VISIBLE);
                                // The progress bar is hidden again by whichever DriveLogin
                                // callback fires.
                                login();
                            }
                        }
                    }


                });
            }
        });
    }


    /**
     * Casts the context to Activity, so the manager must be built with an Activity context or a
     * ClassCastException is thrown here.
     */
    private void login() {
        new DriveLogin((Activity) mContext, new DriveLogin.OnFinishLoadAccountFromGooglePlus() {

            @Override
            public void onLoadedWorkerData() {
                ApplicationSetup.getInstance().trackEvent(AnnaCategory.GOOGLE_DRIVE_SERVICE, "User login from navigation menu", "");
                // setUiHeaderToLogout reads the name, email and image URL from preferences to fill
                // the header.
                setUiHeaderToLogout();
                mProgressHeader.setVisibility(View.GONE);
                // The auto-backup flag is stored before the alarm is scheduled.
                mPreferences.putAutoBackup(true);

                startAutoBackUp();
                // Offers to import earlier Drive backups. "Yes" opens the Drive explorer only when
                // a network is available and otherwise does nothing. "No" shows a toast about the
                // first auto backup, which the alarm fires an hour from now.
                PopupYesNoDialog.build(mContext,
                        mContext.getResources().getString(R.string.importOldDataFromGoogleDriveMessage),
                        mContext.getResources().getString(R.string.yes),
                        mContext.getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {


                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                if (Utils.isNetworkAvailable(mContext)) {
                                    ApplicationSetup.getInstance().trackEvent(AnnaCategory.GOOGLE_DRIVE_SERVICE, "User login and press import existing files", "");
                                    new DialogDriveExplorer(mContext);
                                }
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {

                                Toast.makeText(mContext, mContext.getResources().getString(R.string.autobackupStartMoreHourFromNow), Toast.LENGTH_LONG).show();

                            }
                        }
                );


            }

            @Override
            public void onLoadWorkerFailed() {
                // Returns the header to the signed-out look, which also clears the stored login
                // data.
                setUiHeaderToLogin();
                mProgressHeader.setVisibility(View.GONE);
            }

            @Override
            public void onNoInternetConnection() {
                mProgressHeader.setVisibility(View.GONE);
                // Only the label changes and the stored login flag is left as it was, so the next
                // tap retries the same action.
                mTextLogout.setText(mContext.getResources().getString(R.string.no_internet_try_again));
            }
        });
    }


    /**
     * Mirrors login: it needs an Activity context for the cast, and its callbacks hide the
     * progress bar shown by the confirm button.
     */
    private void logout() {


        new DriveLogout((Activity) mContext, new DriveLogout.onLogout() {


            @Override
            public void onNoInternetConnection() {
                mProgressHeader.setVisibility(View.GONE);
                mTextLogout.setText(mContext.getResources().getString(R.string.no_internet_try_again));
            }

            @Override
            public void onLogout() {
                setUiHeaderToLogin();
                mProgressHeader.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Builds a single-choice dialog from the coverImagePicker string array. The preselected row is
     * 1 when the blurred-image flag is set and 0 otherwise.
     */
    private void openChangeCoverImageAvatar() {
        AlertDialog.Builder builder = AbsDialog.getBuilder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.pickCoverImage));
        coverImageOptions = mContext.getResources().getStringArray(R.array.coverImagePicker);

        int currentLanguagePosition = mPreferences.getShowOriginalImageBlurred() == true ? 1 : 0;
        builder.setSingleChoiceItems(coverImageOptions, currentLanguagePosition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Both rows set the show-avatar flag to true and differ only in the blurred flag.
                // Any other index changes no preference, but the dialog is still dismissed and the
                // avatar reloaded.
                switch (which) {
                    case 0:
                        mPreferences.setShowOriginalImageBlurred(false);
                        mPreferences.setShowGoogleAvatar(true);
                        setImageAvatar();
                        break;
                    case 1:
                        mPreferences.setShowOriginalImageBlurred(true);
                        mPreferences.setShowGoogleAvatar(true);
                        setImageAvatar();
                        break;

                }
                coverImageDialog.dismiss();
                setImageAvatar();
            }
        });
        this.coverImageDialog = builder.create();
        coverImageDialog.setCancelable(true);
        coverImageDialog.show();
    }


    /**
     * Hides the account block, relabels the button as login, restores the base colour and clears
     * the stored login through a fresh preferences instance.
     */
    private void setUiHeaderToLogin() {
        mHeaderContainerAccount.setVisibility(View.GONE);
        mTextLogout.setText(mContext.getResources().getString(R.string.login));
        mRootView.setBackgroundColor(MyStyle.baseColor);
        MySharedPreferences mSp = new MySharedPreferences(mContext);
        mSp.clearLogin();
    }

    public void hideProgress() {
        mProgressHeader.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navigation_image_avatar) {
            openChangeCoverImageAvatar();
        }

    }

    /**
     * Loads the stored image URL asynchronously through GlideLoader; the header is only updated in
     * the callback, and the context must be an Activity.
     */
    public void setImageAvatar() {
        String linkImage = mPreferences.getString("imageUrl");


        if (mImageAvatar != null)
            new GlideLoader(((Activity) mContext), new GlideLoader.OnLoadedImageFinishedListener() {
                @Override
                public void onLoadedImageFinished(Bitmap loadedImage) {
                    // The progress bar is hidden whether or not an image was loaded.
                    mProgressHeader.setVisibility(View.GONE);

                    if (loadedImage != null) {
                        mImageAvatar.setImageBitmap(loadedImage);

                    }

                    // With the blurred flag set, the loaded bitmap is blurred with radius 25 and
                    // used as the header background; if the blur returns null, the background is
                    // left unchanged. Without the flag, the base colour is restored.
                    if (mPreferences.getShowOriginalImageBlurred()) {

                        Bitmap blurredImage = Utils.blurRenderScript(mContext, loadedImage, 25);
                        if (blurredImage != null) {
                            @SuppressWarnings("deprecation")
                            BitmapDrawable background = new BitmapDrawable(mContext.getResources(), blurredImage);

                            mRootView.setBackgroundDrawable(background);


                        }
                    } else {
                        mRootView.setBackgroundColor(MyStyle.baseColor);
                    }


                }
            }).execute(linkImage);
    }

    public void setUiHeaderToLogout() {
        String displayName = mPreferences.getString("displayNameAccount");
        String imageUrl = mPreferences.getString("imageUrl");
        String emailAddress = mPreferences.getString("emailAddress");
        // With all three stored values empty, there is no account to show. The method then
        // simulates a tap on the login/logout text, which runs the constructor's permission and
        // login/logout flow instead of showing an empty header.
        if (displayName.isEmpty() && imageUrl.isEmpty() && emailAddress.isEmpty()) {
            mTextLogout.performClick();
            return;
        }
        mHeaderContainerAccount.setVisibility(View.VISIBLE);
        mTextName.setText(displayName);
        mTextLogout.setText(mContext.getResources().getString(R.string.logout));
        mTextEmail.setText(emailAddress);
        setImageAvatar();

    }

    /**
     * Schedules a repeating RTC_WAKEUP alarm aimed at BackupReceiver. It first fires one hour from
     * now, then every 7 days (INTERVAL_DAY * 7 = 604,800,000 ms).
     */
    public void startAutoBackUp() {
        /*
         * Start Android Alarm service for broadcast receiver to backUp
         * file to googleDriver.
         */
        try {
            if (mContext == null) {//If there is no context - > return.
                return;
            }
            Intent intentAlarm = new Intent(mContext, BackupReceiver.class);
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // Request code 5 with FLAG_UPDATE_CURRENT yields a matching PendingIntent on each
            // call, so scheduling again replaces the earlier alarm instead of adding a second one.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                    AlarmManager.INTERVAL_DAY * 7,
                    PendingIntent.getBroadcast(mContext, 5, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));

        } catch (Exception e) {

        }
    }
}
