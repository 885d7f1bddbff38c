/*
 * Collects a feedback message, tags it as a proposal or an issue through a radio group, and hands
 * it to an email app addressed to the developer, with device, version, share flag, usage bucket
 * and location appended. init fills the static fields pref, shareState, deviceName, versionName
 * and userLocation, which the static getUserState and sendMessage later read, so those methods
 * depend on init having run first. A proposal is sent and the screen closes at once. An issue goes
 * to a RobotHelper with this activity as its listener, and getRobotAnswer then either sends the
 * email or opens RobotPagerScreen.
 */
package com.dorralix.worksclocks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.Robot.RobotHelper;
import com.dorralix.Robot.RobotPagerScreen;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Utils;
import com.dorralix.widget.SlidingActivity;

public class Activity_ContactUs extends SlidingActivity implements RadioGroup.OnCheckedChangeListener,RobotHelper.OnRobotHelperListener{
	private static MySharedPreferences pref;
    private static final String DEVELOPER_EMAIL="feedback@contact.example";
    /**
     * Stays empty unless init finds the share preference set, then holds "%". Being static, a
     * value set by one instance remains for later instances in the same process.
     */
    private static String shareState="";
    private static String versionName="";
    private static String deviceName="";
    private static String typeOfQuestion="";
    private EditText dialContactEd;
    private RadioGroup radios;
    /**
     * Filled from the edit box on each send click, just before sendMessage or RobotHelper reads
     * it.
     */
    public static String MESSAGE;
    private boolean isProblemMessage=false;
    public static String userLocation="";
    private RobotHelper mRobot;
    private ImageView mBtnSend;
    private TextView mReccommendScreenshotTitle;

	/**********************************************************************/
    /********************************FUNCTIONS****************************/
    /*********************************************************************/
    public static EditText getDialContactEd(Activity_ContactUs con)
    {
        return con.dialContactEd;
    }
    public static boolean isProblemMessage(Activity_ContactUs con)
    {
        return con.isProblemMessage;
    }
    public static void setRobot(Activity_ContactUs con ,RobotHelper robot)
    {
        con.mRobot=robot;
    }

    /**
     * Maps the stored user state to a bucket label, testing thresholds in ascending order so the
     * last one met wins; 15 gives "15", 75 passes 30 and 60 and gives "+60", 500 gives "+400", and
     * zero or a negative value gives "".
     */
    public static String getUserState() {
        int userState = pref.getUserState();
        String userRobotState = "";

        if (userState > 0 && userState < 30)
            userRobotState = "" + userState;

        if (userState >= 30)
            userRobotState = "+30";

        if (userState >= 60)
            userRobotState = "+60";

        if (userState >= 120)
            userRobotState = "+120";

        if (userState >= 240)
            userRobotState = "+240";

        if (userState >= 400)
            userRobotState = "+400";

        return userRobotState;
    }
    public static void sendMessage(Context c)
    {
        // The subject starts with the currently selected question type, which init or
        // onCheckedChanged must already have set.
        String subject = typeOfQuestion+" - "+c.getResources().getString(R.string.user_work_clock);
        String masege =MESSAGE+"\n\n"+c.getResources().getString(R.string.device)+": "+deviceName+" \n" +
                    c.getResources().getString(R.string.version)+": "+versionName+" "+shareState+" "+ getUserState()+"\n" +userLocation;

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { DEVELOPER_EMAIL });

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_TEXT, masege);
        c.startActivity(emailIntent);
    }


	/**********************************************************************/
    /********************************INITS********************************/
    /*********************************************************************/
	@Override
	public void init(Bundle SavedInstanceState)
	{
        MyStyle.setMyStyle(this);
        setTitle(getResources().getString(R.string.contactUs));
        setPrimaryColors(MyStyle.baseColor, MyStyle.setStatusBarColor(this));
		setContent(R.layout.activity_feedback);
        // Defaulting to a proposal matches the hidden screenshot hint and isProblemMessage being
        // false before any radio is checked.
        typeOfQuestion=getResources().getString(R.string.proposal);
        dialContactEd=findViewById(R.id.dial_contact_edit);
        radios=findViewById(R.id.dial_radios);
        mBtnSend = findViewById(R.id.submit);
        mReccommendScreenshotTitle=findViewById(R.id.dial_contact_title_add_screenshot);
        mReccommendScreenshotTitle.setVisibility(View.INVISIBLE);
        radios.setOnCheckedChangeListener(this);

        // pref is assigned only here, and the static getUserState reads it, so sendMessage must
        // not run before init.
        pref=new MySharedPreferences(this);
        Utils.setSelectorEvent(this ,mBtnSend ,R.drawable.icn_send_data);


        if(pref.getShareApp())
            shareState="%";


        if(pref.isIsraeliUser()) {
            userLocation="IL";
        }
        else
            userLocation=pref.getLocal();

        // If reading the build fields throws, the empty catch leaves deviceName at its earlier
        // value, "" on first use.
        try
        {

            deviceName=Build.MANUFACTURER +" "+ Build.MODEL;

        }
        catch(Exception e)
        {

        }

        try
        {
            // On NameNotFoundException the trace is printed and versionName keeps its earlier
            // value.
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }


		mBtnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                MESSAGE=getDialContactEd(Activity_ContactUs.this).getText().toString();
	        	if(MESSAGE==null||MESSAGE.equals(""))
                {
                    Utils.showToast(Activity_ContactUs.this,
                            getResources().getString(R.string.emptyMessage));
                }
	        	else
                {
                    // Issue messages are not emailed here; the email waits for getRobotAnswer, and
                    // the helper is kept through setRobot.
                    if(isProblemMessage(Activity_ContactUs.this))
                    {
                        RobotHelper robot =new RobotHelper(Activity_ContactUs.this , MESSAGE ,Activity_ContactUs.this);
                        setRobot(Activity_ContactUs.this, robot);
                    }
                    else
                    {
                        sendMessage(Activity_ContactUs.this);
                        finish();
                    }
                }
            }
		});
	}

    /**********************************************************************/
    /******************************OVERRIDES********************************/
    /*********************************************************************/

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the two known radio ids change state; any other id leaves the type, flag and hint
        // as they were.
        switch (checkedId)
        {
            case R.id.dial_radio_offer :
                typeOfQuestion=getResources().getString(R.string.proposal);
                isProblemMessage=false;
                mReccommendScreenshotTitle.setVisibility(View.INVISIBLE);
                break;

            case R.id.dial_radio_problem :
                typeOfQuestion=getResources().getString(R.string.issue);
                isProblemMessage=true;
                mReccommendScreenshotTitle.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void getRobotAnswer(RobotHelper.QUESTION_TYPE questionType) {
        // A null type sends the email and leaves this screen open; any other type opens
        // RobotPagerScreen with the type and a flag marking this screen as the source, then closes
        // this one.
        if(questionType==null)
        {
            sendMessage(Activity_ContactUs.this);
        }
        else
        {
            Intent mIntent = new Intent(Activity_ContactUs.this, RobotPagerScreen.class);
            mIntent.putExtra("ROBOT_ENUM" ,questionType);
            mIntent.putExtra("FROM_CONTACT_US" ,true);
            startActivity(mIntent);
            finish();

        }
    }
}
