/*
 * Shows a topic's help pages as plain TextViews in a ViewPager, one string-array entry per page.
 * onCreate reads the topic and the source flag from the intent and builds the adapter over mPages.
 * A page-change listener calls showPosition, which keeps the counter and the next button's label
 * in step with the current page. The next button and the page listener share mPages and mPager,
 * and the optional send button hands off to Activity_ContactUs.sendMessage.
 */
package com.dorralix.Robot;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.App;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.Activity_ContactUs;
import com.dorralix.worksclocks.R;
import com.dorralix.worksclocks.absActivity;

/**
 * Help pages of one topic (extra "ROBOT_ENUM"). Opened from the contact screen
 * ("FROM_CONTACT_US" true), it also offers to send the held message when the pages did not help.
 */
public class RobotPagerScreen extends absActivity {

    private ViewPager mPager;
    private String[] mPages;
    private TextView mCounter;
    private Button mBtnNext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_pager);
        // The extra must hold a RobotHelper.QUESTION_TYPE, since its name, title and pages are all
        // read below.
        RobotHelper.QUESTION_TYPE type = (RobotHelper.QUESTION_TYPE) getIntent().getSerializableExtra("ROBOT_ENUM");
        boolean fromContactUs = getIntent().getBooleanExtra("FROM_CONTACT_US", false);
        App.getInstance().trackEvent(AnnaCategory.ROBOT_HELP, type.name(), fromContactUs ? "contact us" : "");

        ((TextView) findViewById(R.id.robot_title)).setText(type.getTitle());
        // The number of entries fixes getCount, the counter's total and which page counts as the
        // last.
        mPages = getResources().getStringArray(type.getPages());
        mCounter = findViewById(R.id.robot_counter);
        mBtnNext = findViewById(R.id.robot_next);
        mBtnNext.setBackgroundColor(MyStyle.baseColor);
        mPager = findViewById(R.id.robot_pager);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page is its own view, so instantiateItem returns the TextView it added and
                // destroyItem removes that same object.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // A new TextView is made per call, because the pager destroys pages outside its
                // offscreen range and asks for them again when they return.
                TextView page = new TextView(RobotPagerScreen.this);
                page.setText(mPages[position]);
                page.setTextSize(18);
                page.setGravity(Gravity.CENTER);
                // The text colour comes from a theme attribute, so pages follow the current theme.
                page.setTextColor(Utils.getColorFromThemeAttr(RobotPagerScreen.this, R.attr.text_color));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Handles swipes as well as the next button, since setCurrentItem also fires this
                // listener when the page changes.
                showPosition(position);
            }
        });
        // The last page's button closes the screen; the others move one page on.
        mBtnNext.setOnClickListener(v -> {
            if (mPager.getCurrentItem() < mPages.length - 1)
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            else
                finish();
        });

        Button send = findViewById(R.id.robot_send);
        // Only this path gives the send button a listener.
        if (fromContactUs) {
            send.setVisibility(View.VISIBLE);
            send.setOnClickListener(v -> {
                Activity_ContactUs.sendMessage(this);
                finish();
            });
        }
        // The listener only reports changes, so the first page is set up here by hand; with three
        // pages this shows 1/3 and the next label.
        showPosition(0);
    }

    private void showPosition(int position) {
        mCounter.setText((position + 1) + "/" + mPages.length);
        // With a single page, position 0 is already the last, so the button reads close from the
        // start and closes at the first tap.
        mBtnNext.setText(position < mPages.length - 1 ? R.string.robot_next : R.string.robot_close);
    }
}
