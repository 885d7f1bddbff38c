/*
 * Builds a general confirmation dialog from an icon, a title, a message and button labels; the
 * caller must call show() because the constructor does not. Each button dismisses the dialog
 * before running its optional callback. A null negative label hides the second button and leaves
 * the positive button's margin unchanged.
 */
package com.dorralix.Dialog;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorralix.worksclocks.R;

public class DialogConfirm extends AbsModernDialog {
    public interface OnPositiveClick   { void onClick(); }
    public interface OnNegativeClick   { void onClick(); }

    public DialogConfirm(Context ctx, int icon, String title, String message,
                         String positiveText, String negativeText,
                         OnPositiveClick yes, OnNegativeClick no) {
        super(ctx);
        View v = LayoutInflater.from(ctx).inflate(R.layout.dialog_confirm, null, false);
        setContentView(v);

        FrameLayout iconBox = v.findViewById(R.id.confirm_headerIconBox);
        ImageView icnView = v.findViewById(R.id.confirm_headerIcon);
        icnView.setImageResource(icon);
        applyHeaderAccent(iconBox, icnView);

        TextView tvTitle   = v.findViewById(R.id.confirm_title);
        tvTitle.setText(title);

        TextView tvMessage = v.findViewById(R.id.confirm_message);
        tvMessage.setText(message);
        // The message scrolls inside its own view when it is long. Focus, click and long-click are
        // turned off so the text only scrolls and takes no other input.
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        tvMessage.setFocusable(false);
        tvMessage.setClickable(false);
        tvMessage.setLongClickable(false);

        Button btnPos = v.findViewById(R.id.confirm_btnPositive);
        Button btnNeg = v.findViewById(R.id.confirm_btnNegative);

        tintFilledButton(btnPos);
        btnPos.setText(positiveText);
        btnPos.setOnClickListener(view -> {
            // The dialog is dismissed before the callback runs, so anything the callback opens
            // appears after this dialog has closed. A null callback just closes the dialog.
            dismiss();
            if (yes != null) yes.onClick();
        });

        if (negativeText == null) {
            btnNeg.setVisibility(View.GONE);
        } else {
            btnNeg.setText(negativeText);
            btnNeg.setOnClickListener(view -> {
                dismiss();
                if (no != null) no.onClick();
            });
            // small breathing room between the two side-by-side buttons
            ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams) btnPos.getLayoutParams();
            // Converts 10 dp to pixels for the gap between the buttons, e.g. a density of 2.0
            // gives 20 px; the cast truncates, so a density of 1.5 gives 15.
            int dp10 = (int) (10 * ctx.getResources().getDisplayMetrics().density);
            lp.setMarginStart(dp10);
            btnPos.setLayoutParams(lp);
        }
    }


}
