package com.dorralix.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Static helpers that show an AlertDialog at once; each call shows a new dialog.
 */
public class PopupYesNoDialog {
    /**
     * Pop-Up dialog with yes No Button;
     * @param context - an Activity
     * @param myMessage - string message
     * @param yesButton - positive String Button
     * @param noButton  - Negative string Button
     * @param oclYes - OnClickListener positive Button listener
     * @param oclno - OnClickListener Negative Button listener
     */
    public static void build(Context context, String myMessage, final String yesButton, final String noButton, DialogInterface.OnClickListener oclYes, DialogInterface.OnClickListener oclno){

        // Cancelable by default: back or an outside tap dismisses without calling either listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(myMessage)
                .setPositiveButton(yesButton, oclYes)
                .setNegativeButton(noButton, oclno).show();
    }
    /**
     * Non-cancelable Pop-Up dialog with a title and yes No Button;
     * @param context - an Activity
     * @param myTitle - string title
     * @param myMessage - string message
     * @param yesButton - positive String Button
     * @param noButton  - Negative string Button
     * @param oclYes - OnClickListener positive Button listener
     * @param oclno - OnClickListener Negative Button listener
     */
    public static void buildWithMessage(Context context,String myTitle, String myMessage, final String yesButton, final String noButton, DialogInterface.OnClickListener oclYes, DialogInterface.OnClickListener oclno){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The user must pick one of the two buttons; back and outside taps are ignored.
        builder.setCancelable(false);
        builder.setTitle(myTitle);
        builder.setMessage(myMessage)
                .setPositiveButton(yesButton, oclYes)
                .setNegativeButton(noButton, oclno).show();
    }
}
