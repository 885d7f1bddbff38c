/*
 * Plain value holder for one activity result: the constructor copies the request code, result code
 * and intent into public fields that receivers read directly.
 */
package com.dorralix.Billing.events;

import android.content.Intent;

/**
 * Carries an activity result of the in-app billing request code from the screen that received it
 * to the billing code.
 */
public class InAppOnActivityResultEvent {

    public int requestCode;
    public int resultCode;
    public Intent data;

    public InAppOnActivityResultEvent(final int requestCode, final int resultCode, final Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
