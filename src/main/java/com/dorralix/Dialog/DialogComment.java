/*
 * A dialog for entering a comment, with two modes chosen by whether a callback is passed. With a
 * callback, the add button hands the typed text to it and the dialog closes without touching the
 * database or preferences. Without a callback, a non-empty comment is saved as the last shift's
 * comment through DbHandler and the task list is refreshed. In that mode the dialog also stores
 * the "don't show again" choice and may open the list. The constructor opens the keyboard and
 * shows the dialog itself, so callers must not call show() again.
 */
package com.dorralix.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorralix.controllers.TaskList;
import com.dorralix.database.DbHandler;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;

public class DialogComment extends AbsModernDialog implements View.OnClickListener{
    private final EditText edComment;
    private final Button btnAdd, btnBack;
    private final CheckBox cbDoNotShowItAgain;
    private final DbHandler hand;

    public interface OnCommentEntered {
        void onComment(String comment);
    }

    private final OnCommentEntered callback;

    public DialogComment(Context context) {
        this(context, null, null);
    }

    public DialogComment(Context context, String initial, OnCommentEntered callback) {
        super(context);
        setContentView(R.layout.dialog_comment);
        this.callback = callback;
        applyHeaderAccent(
                findViewById(R.id.comment_headerIconBox),
                findViewById(R.id.comment_headerIcon));
        hand = new DbHandler(context);
        cbDoNotShowItAgain = findViewById(R.id.cbDontShowCommentDialogAgain);
        MyStyle.colorMaterialCheckBox(context, cbDoNotShowItAgain, MyStyle.baseColor);
        btnAdd = findViewById(R.id.dial_cBtnAddComment);
        btnBack = findViewById(R.id.dial_cBtnbackComment);
        tintFilledButton(btnAdd);
        btnAdd.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        edComment = findViewById(R.id.dial_cEdComment);
        // The one-argument constructor passes a null callback, so it always takes the
        // database-saving mode and keeps the checkbox visible.
        if (callback != null) {
            cbDoNotShowItAgain.setVisibility(View.GONE);
            if (initial != null) edComment.setText(initial);
        }
        Utils.openKeyboard(edComment);
        show();
    }

    @Override
    public void onClick(View v) {
        // Callback mode returns early so the shift-exit preferences below are never written. In
        // this mode the back button closes the dialog without calling the callback.
        if (callback != null) {
            if (v.getId() == R.id.dial_cBtnAddComment)
                callback.onComment(edComment.getText().toString());
            dismiss();
            return;
        }
        switch (v.getId()) {
            case R.id.dial_cBtnAddComment:
                String comment = edComment.getText().toString();
                // Empty text skips the save and the refresh, but still falls through to the
                // preference write and the dismiss.
                if ( !comment.equals("")) {
                    hand.addLastShiftComment(comment);
                    showMessage(getContext().getResources().getString(R.string.commentSaved));
                    new TaskList("Adding comment", getContext(), true, TaskList.mListInterfaceListener).execute();
                }
                break;

            case R.id.dial_cBtnbackComment:
                dismiss();
                break;
        }

        // A checked box means stop asking, so the flag is stored inverted, and it is written even
        // when nothing was saved.
        mPreferences.putWriteCommentAfterShiftExit(!cbDoNotShowItAgain.isChecked());
        if (mPreferences.getOpenListAfterShiftExit())
            Utils.openListAfterSmallDelay();
        dismiss();
    }

}
