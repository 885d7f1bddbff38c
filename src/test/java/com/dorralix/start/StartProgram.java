package com.dorralix.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * Starts the program as Android does: the Application (App, from the manifest), then the launcher
 * activity, then every screen it opens in turn. Prints each screen's visible texts and writes a PNG
 * of it to target/start/. On a fresh install the first screen is the intro; pressing its Start
 * button leads to the main screen, which is shown too.
 * Run: mvn -q test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = follow(launch);
        show(top, "first-screen");
        View start = top.findViewById(com.dorralix.worksclocks.R.id.intro_start);
        if (start != null) {
            System.out.println("== pressing Start on the intro");
            start.performClick();
            idle();
            show(follow(null), "main-screen");
        }
    }

    /** The task's activities, top first, as Android keeps them. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /**
     * Starts the given activity, then each activity it opens in turn; screens that finished leave
     * the stack and the one under them comes back. Returns the activity on top.
     */
    private Activity follow(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (intent == null) intent = shadowOf(app).getNextStartedActivity();
        while (intent != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("== start " + cls.getName());
            ActivityController<? extends Activity> below = stack.peek();
            if (below != null && !below.get().isFinishing()) below.pause().stop();
            ActivityController<? extends Activity> started = Robolectric.buildActivity(cls, intent);
            stack.push(started);
            started.setup();
            settle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        boolean topFinished = false;
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (c.get().isFinishing()) {
                topFinished |= c == stack.peek();
                c.pause().stop().destroy();
                it.remove();
            }
        }
        if (topFinished) {
            stack.peek().restart().resume();
            idle();
        }
        return stack.peek().get();
    }

    /** Lets background work (loading lists) finish and deliver its result, as a user would wait. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + activity.getClass().getSimpleName() + " (" + name + ".png), visible texts:");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== wrote " + new File(dir, name + ".png").getAbsolutePath());
    }

    private static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("   " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i));
    }
}
