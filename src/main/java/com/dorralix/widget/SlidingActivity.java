/*
 * Builds a vertical frame in code (toolbar, a weighted ScrollView holding a content FrameLayout,
 * and a hidden bottom bar), then hands control to the subclass's init. onCreate is final so this
 * order always holds: the frame and the support action bar exist before init runs. Inside init the
 * subclass calls setContent, setPrimaryColors, enableBottomBar and the other setters. Those
 * setters use fields created in onCreate, so they need it to have run.
 */
package com.dorralix.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Base of the sheet-style screens (manual entry, report, contact us, memo): a coloured title bar
 * that is the screen's action bar, the screen's own content in a scroller, and an optional bar
 * pinned under the scroller. Subclasses fill it in {@link #init(Bundle)}.
 */
public abstract class SlidingActivity extends AppCompatActivity {

    private LinearLayout root;
    private Toolbar toolbar;
    private ScrollView scroller;
    private FrameLayout content;
    private FrameLayout bottomBar;

    /** Builds the screen: called once from onCreate, after the frame exists. */
    public abstract void init(Bundle savedInstanceState);

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        toolbar = new Toolbar(this);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        scroller = new ScrollView(this);
        // fillViewport stretches short content to the visible height.
        scroller.setFillViewport(true);
        content = new FrameLayout(this);
        scroller.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the scroller all the space left after the toolbar and
        // bottom bar.
        root.addView(scroller, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        bottomBar = new FrameLayout(this);
        // GONE takes no space until enableBottomBar shows it.
        bottomBar.setVisibility(View.GONE);
        root.addView(bottomBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // super.setContentView is called directly, so the built frame becomes the activity's
        // content view.
        super.setContentView(root);
        setSupportActionBar(toolbar);
        init(savedInstanceState);
    }

    /** Inflates the screen's layout into the scroller; findViewById finds its views afterwards. */
    public void setContent(@LayoutRes int layoutResId) {
        content.removeAllViews();
        getLayoutInflater().inflate(layoutResId, content, true);
    }

    /** Title bar tint and status bar colour. */
    public void setPrimaryColors(int primaryColor, int primaryColorDark) {
        toolbar.setBackgroundColor(primaryColor);
        toolbar.setTitleTextColor(Color.WHITE);
        getWindow().setStatusBarColor(primaryColorDark);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // toolbar is null until onCreate builds it, so a title set earlier reaches only the
        // activity.
        if (toolbar != null) toolbar.setTitle(title);
    }

    /** The sheet fills the whole window: the root draws under the status bar. */
    public void enableFullscreen() {
        root.setFitsSystemWindows(false);
    }

    /** Pins the given bar at the bottom of the screen, outside the scroller. */
    public void enableBottomBar(View bar) {
        // Any previous bar is replaced rather than stacked.
        bottomBar.removeAllViews();
        bottomBar.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        bottomBar.setVisibility(View.VISIBLE);
    }

    /** The view that scrolls the content. */
    public View getScroller() {
        return scroller;
    }
}
