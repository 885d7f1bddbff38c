/*
 * Shows a numeric keypad lock screen that opens MainActivity once the typed digits match the saved
 * password or a one-time release code. Each key press updates builder, redraws the masked output
 * and silently rechecks the entry, so a correct entry unlocks without pressing OK, while OK
 * rechecks and shows a wrong-password status. The forgot button, shown only when
 * GoogleDriveManager reports a login, runs through GmailPermission and a confirm dialog with a
 * masked address, then saves a four-digit code as the temp password and mails it via GmailSender.
 * onCreate must load MY_PASS and create builder before initView and passwordMode, since click
 * handling reads both.
 */
package com.dorralix.worksclocks;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.App;
import com.dorralix.Dialog.DialogConfirm;
import com.dorralix.Preferences.preferences.SharedPrefSettings;
import com.dorralix.google_drive.GmailPermission;
import com.dorralix.google_drive.GmailSender;
import com.dorralix.google_drive.GoogleDriveManager;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Utils;

import java.security.SecureRandom;
import java.util.Random;

public class Activity_password extends absActivity implements View.OnClickListener
{
	//variables
    private StringBuilder builder; 			
    private Button mBtnDel,mBtnOk,mBtn0,mBtn1,mBtn2,mBtn3,mBtn4,mBtn5,mBtn6,mBtn7,mBtn8,mBtn9,mBtnForgotPassword;
	/**
	 * While true, onClick shows every typed character as a dot.
	 */
	private boolean HIDE_PASSWORD = true;
	/**
	 * Preference key under which onCreate reads the saved password.
	 */
	private static final String MY_PASSWORD = "password";
	private String MY_PASS = "";
	//view
	private TextView mOutput ,mStatus;
	private ViewGroup mViewContainer;
	ImageView mImageLockIcon;
    /****************************************************************************/
    /*****************************************FUCNTIONS***********************************/
    /******************************************************************************/
	public void passwordMode()
	{
		builder.setLength(0);
		HIDE_PASSWORD = true;
		mOutput.setText("");
		mStatus.setText(getResources().getString(R.string.pressApassword));
		mBtnOk.setText(getResources().getString(R.string.ok));
	}

    public void openApplication()
    {
        // Finishing before starting MainActivity removes the lock screen, so going back from
        // MainActivity does not return here.
        finish();
	    Intent i = new Intent(this, MainActivity.class);
	    startActivity(i);
    }
	
	private void checkPassword(String pass , boolean showStatusMsg)
	{
        // After trimming, an empty entry does nothing at all, not even a status message when OK is
        // pressed.
        String str=pass.trim();
        if(str!=null&&!str.equals(""))
        {
            // The saved password is tried first; the temp code is tried only when it does not
            // match, and on a match both stored values are cleared before the app opens.
            if (str.equals(MY_PASS))
            {
                openApplication();
            }
            else if(str.equals(pref.getTempPassword()))
            {
                pref.clearPassword();
                pref.clearTempPassword();
                openApplication();
            }
            else
            {
                // Silent checks after each key skip this, so partial input never shows the
                // wrong-password text.
                if(showStatusMsg)
                 mStatus.setText(getResources().getString(R.string.worngPassword));
            }
        }
	}




    private void doSendPasswordEmail(String toEmail ) {
        App.getInstance().trackEvent(AnnaCategory.APP_PASSWORD ,"Password forgot" ,"");



        // nextInt(9000) returns 0 to 8999, so the code runs from 1000 to 9999 and always has four
        // digits; 0 gives 1000, 8999 gives 9999.
        Random rnd = new SecureRandom();
        int code = 1000 + rnd.nextInt(9000);
        // Stored before the mail goes out, so checkPassword accepts the code whether or not
        // sending succeeds.
        pref.putTempPassword(""+code);
        String subject = getResources().getString(R.string.forgotPassword);
        String body    = getResources().getString(R.string.yourRealasePasswordIs) + ": " + code;

        // The result is moved onto the UI thread with runOnUiThread before the toast, so the
        // callback thread does not matter.
        GmailSender.sendText(getApplicationContext() ,toEmail, subject, body, (ok, err) ->
                runOnUiThread(() ->
                {
                    if(ok)
                        Utils.showToast(getApplicationContext(), getResources().getString(R.string.messageSent), Toast.LENGTH_LONG);
                    else
                        Utils.showToast(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_LONG);
                }));}
private void initView() {

    int bgColor= Utils.getColorFromThemeAttr(this ,R.attr.bg_color);

    mBtnForgotPassword=findViewById(R.id.forgotPassword);
    mBtnForgotPassword.setOnClickListener(this);
    // INVISIBLE rather than GONE keeps the button's space in the layout.
    mBtnForgotPassword.setVisibility(GoogleDriveManager.get().isLoggedIn()?View.VISIBLE:View.INVISIBLE);

    mViewContainer = findViewById(R.id.passwordContainer);
    mViewContainer.setBackgroundColor(bgColor);
    mOutput = findViewById(R.id.outputView);
    mOutput.setText("");
    mStatus = findViewById(R.id.passwordTitleStatus);


		
		  mBtn1 = findViewById(R.id.one);
		  mBtn2 = findViewById(R.id.two);
		  mBtn3 = findViewById(R.id.three);
		  mBtn4 = findViewById(R.id.four);
		  mBtn5 = findViewById(R.id.five);
		  mBtn6 = findViewById(R.id.six);
		  mBtn7 = findViewById(R.id.seven);
		  mBtn8 = findViewById(R.id.eight);
		  mBtn9 = findViewById(R.id.nine);
		  mBtn0 = findViewById(R.id.zero);
		  mBtnOk = findViewById(R.id.passwordOk);
		  mBtnDel = findViewById(R.id.right_arrow);
		  
		    // Only theme style 0 recolors the texts with the base color; other styles keep the
		    // layout's colors.
		    if(pref.getInt("themeStyle") ==0)  
	        {	 
            mBtnForgotPassword.setTextColor(MyStyle.baseColor);
	         mOutput.setTextColor(MyStyle.baseColor); 
	     	 mStatus.setTextColor(MyStyle.baseColor);
			 mBtn1.setTextColor(MyStyle.baseColor);
			 mBtn2.setTextColor(MyStyle.baseColor);
			 mBtn3.setTextColor(MyStyle.baseColor);
			 mBtn4.setTextColor(MyStyle.baseColor);
			 mBtn5.setTextColor(MyStyle.baseColor);
			 mBtn6.setTextColor(MyStyle.baseColor);
			 mBtn7.setTextColor(MyStyle.baseColor);
			 mBtn8.setTextColor(MyStyle.baseColor);
			 mBtn9.setTextColor(MyStyle.baseColor);
			 mBtn0.setTextColor(MyStyle.baseColor);
			 mBtnOk.setTextColor(MyStyle.baseColor);
			 mBtnDel.setTextColor(MyStyle.baseColor);
	        }	    
		  mBtn1.setOnClickListener(this);
		  mBtn2.setOnClickListener(this);
		  mBtn3.setOnClickListener(this);
		  mBtn4.setOnClickListener(this);
		  mBtn5.setOnClickListener(this);
		  mBtn6.setOnClickListener(this);
		  mBtn7.setOnClickListener(this);
		  mBtn8.setOnClickListener(this);
		  mBtn9.setOnClickListener(this);
		  mBtn0.setOnClickListener(this);
		  mBtnOk.setOnClickListener(this);
		  mBtnDel.setOnClickListener(this);

}

    // Masks an address, e.g. abc@mail.com -> a***c@m***.com
    private static String maskEmail(String email) {
        int at = email.indexOf('@');
        // at of -1 means no '@' and 0 means an empty local part; both return the input unchanged.
        if (at <= 0) return email;               // invalid? return as is

        String local  = email.substring(0, at);
        String domain = email.substring(at + 1);

        // mask local part: show first char + *** (+ last char when longer than 2)
        String maskedLocal = (local.length() <= 2)
                ? local.charAt(0) + "***"
                : local.charAt(0) + "***" + local.charAt(local.length() - 1);

        // mask domain name part (not TLD): show first char + ***
        int dot = domain.indexOf('.');
        // Only the text before the first dot is masked, so a domain "host.co.uk" gives
        // "h***.co.uk"; with no dot, or a dot first, the domain stays as is.
        String maskedDomain = (dot > 0)
                ? domain.charAt(0) + "***" + domain.substring(dot)
                : domain;

        return maskedLocal + "@" + maskedDomain;
    }


    private void sendPasswordToEmail(){
        String toEmail = SharedPrefSettings.EMAIL.get();
        // A missing or blank address shows the error and stops before any dialog.
        if(toEmail == null || toEmail.trim().isEmpty()) {
            Utils.showToast(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_LONG);
            return;
        }

        String msg = String.format(getResources().getString(R.string.sendReleaseCodeConfirm),maskEmail(toEmail));
        // The send action mails the unmasked address; cancel has no action.
        DialogConfirm dialogConfirm = new DialogConfirm(this, R.drawable.ic_auto_email_mail,
                getResources().getString(R.string.forgotPassword),
                msg,
                getResources().getString(R.string.send),
                getResources().getString(R.string.cancel),
                () -> doSendPasswordEmail(toEmail),null);
        dialogConfirm.show();

    }
     /****************************************************************************/
    /*****************************************OVERRIDES***********************************/
    /******************************************************************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Finishes the permission flow that onClick starts with the same "passwordCode" tag,
            // resuming sendPasswordToEmail when access is granted; any exception is only printed.
            GmailPermission.handleActivityResult(this, requestCode, resultCode, data,
                    (granted, tag) -> {
                        if (granted && "passwordCode".equals(tag)) {
                            sendPasswordToEmail();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
	public void onBackPressed()
	{
		// Back closes the lock screen without opening MainActivity.
		finish();
	}

	@Override
	public void onClick(View v)
	{
        Utils.playVibrate(this);
		mOutput.setText("");

		// A click counts as a digit unless one of the three control cases below clears the flag.
		boolean isButtonClicked =true;//default
        switch (v.getId())
        {
            case R.id.forgotPassword:
                // sendPasswordToEmail is handed over as the action and tagged "passwordCode", the
                // tag onActivityResult checks.
                GmailPermission.ensure(this,"passwordCode", ()->sendPasswordToEmail());
                isButtonClicked = false;
                break;

            case R.id.passwordOk:
                checkPassword(builder.toString(), true);
                isButtonClicked = false;
                break;

            case R.id.right_arrow:
                if (builder != null && builder.length() > 0)
                    builder.setLength(builder.length() - 1);
                isButtonClicked = false;
                break;
        }

		// The length is checked before appending, so digits are accepted up to length 10 and the
		// entry can reach 11. The digit is taken from the button's label text.
		if(isButtonClicked && builder.length() <= 10)
		{   String selectedNum = ((TextView) v).getText().toString();
			builder.append(selectedNum);
        }

	     final String inputText = builder.toString();
         // The regex "." matches any character, so "1234" is shown as "....".
         mOutput.setText(HIDE_PASSWORD ? inputText.replaceAll(".", ".") : inputText);
     	 // Rechecks silently after every click, deletes included, so the entry unlocks as soon as
     	 // it matches.
     	 checkPassword(builder.toString(), false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
        Utils.applyBottomSystemBarPadding(findViewById(R.id.passwordContainer));
        // The saved password is read once here; a later change is not seen until the activity is
        // created again.
        MY_PASS= pref.getString(MY_PASSWORD);
		App.getInstance().trackScreenView(AnnaCategory.APP_PASSWORD);
		builder =new StringBuilder();
		initView();
		// Runs after initView because it writes to mOutput, mStatus and mBtnOk.
		passwordMode();

	}

}
