/*
 * Shows a prompt inviting the user to share the app, and logs an invite screen view as soon as it
 * is built. The share button opens the system chooser for a plain-text message and records in the
 * inherited preferences that the app was shared. The other button turns the prompt off in
 * preferences and logs that choice. Both buttons close the dialog.
 */
package com.dorralix.Dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.App;
import com.dorralix.worksclocks.R;

public class DialogShare extends AbsModernDialog {

    private final Context context;
    private Button share_on_facebook;
    private final Button share_on_facebook_dont_show;
    public static int SHARE_US_LIMIT = 2;

    public DialogShare(Context context, boolean mDownloadSetting) {
        super(context);
        App.getInstance().trackScreenView(AnnaCategory.INVITE);
        setContentView(R.layout.dialog_share);

        this.context = context;
        applyHeaderAccent(findViewById(R.id.share_headerIconBox),
                findViewById(R.id.share_headerIcon));
        share_on_facebook = findViewById(R.id.share_on_facebook);
        tintFilledButton(share_on_facebook);
        share_on_facebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chooser lets the user pick the target app each time, and the text/plain type
                // limits the list to apps that accept plain text.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.shareMessage));
                share.setType("text/plain");
                context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.shareUs)));
                mPreferences.putShareApp(true);
                dismiss();
            }
        });
        share_on_facebook_dont_show = findViewById(R.id.share_on_facebook_dont_show);
        share_on_facebook_dont_show
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        mPreferences.disableShareUsMessage();
                        dismiss();
                        App.getInstance().trackEvent(AnnaCategory.INVITE,
                                "Disable popup", "popup");
                    }
                });

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
