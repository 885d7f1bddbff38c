/*
 * Calls the subclass's finish once, delay milliseconds after construction, on the looper of the
 * creating thread.
 */
package com.dorralix.ui_helper;

import android.os.Handler;

import java.util.TimerTask;

public abstract class DelayEffect {
    public DelayEffect(int delay) {

        Handler handler = new Handler();
        handler.postDelayed(new TimerTask() {
            @Override
            public void run() {

                finish();

            }
        }, delay);

    }

    public abstract void finish();

}
