/*
 * Shows a titled list of text rows in a modern dialog and reports which row was tapped. The
 * constructor inflates the layout, tints the header icon, then adds one TextView per item with a
 * thin divider between neighbours. A tap dismisses the dialog and then passes the row's index to
 * the OnItemClick. Two named sub-interfaces let callers supply onSelect or action instead, with
 * onClick forwarding to them.
 */
package com.dorralix.Dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;

public class DialogActionList extends AbsModernDialog {

    public interface OnItemClick { void onClick(int position); }

    /** The listener name FragWorkerSetting uses; it reaches the dialog as an OnItemClick. */
    public interface OnSelectedItem extends OnItemClick {
        void onSelect(int position);

        /**
         * Because onClick has a default, onSelect is the only abstract method, so a lambda can
         * implement it.
         */
        @Override
        default void onClick(int position) { onSelect(position); }
    }

    /** The listener name FragClock uses; it reaches the dialog as an OnItemClick. */
    public interface OnActionDialogClick extends OnItemClick {
        void action(int position);

        @Override
        default void onClick(int position) { action(position); }
    }

    public DialogActionList(Context context, int iconResId, String title, String[] items, OnItemClick listener) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_action_list, null, false);
        setContentView(root);

        FrameLayout iconBox = root.findViewById(R.id.actionList_headerIconBox);
        ImageView icon = root.findViewById(R.id.actionList_headerIcon);
        icon.setImageResource(iconResId);
        applyHeaderAccent(iconBox, icon);

        TextView titleView = root.findViewById(R.id.actionList_title);
        titleView.setText(title);

        LinearLayout container = root.findViewById(R.id.actionList_container);
        // Density converts dp to pixels: at density 2.0, 16 dp of padding becomes 32 px and a 0.5
        // dp divider becomes 1 px after truncation.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        int textColor = Utils.getColorFromThemeAttr(context, R.attr.text_color);
        int dividerColor = Utils.getColorFromThemeAttr(context, R.attr.divider_color_list);

        for (int i = 0; i < items.length; i++) {
            // Copied into a final local so each click lambda keeps its own index; an empty items
            // array adds no rows.
            final int position = i;
            TextView row = new TextView(context);
            row.setText(items[i]);
            row.setTextSize(15);
            row.setTextColor(textColor);
            row.setPadding(padding, padding, padding, padding);
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            row.setBackgroundResource(resolveSelectableItemBackground(context));
            row.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            row.setOnClickListener(v -> {
                // The dialog is dismissed before the listener runs, so a listener that opens
                // another dialog does so after this one is gone.
                dismiss();
                listener.onClick(position);
            });
            container.addView(row);

            // Dividers go only between rows: three items get two dividers.
            if (i < items.length - 1) {
                View divider = new View(context);
                divider.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) (0.5f * density)));
                divider.setBackgroundColor(dividerColor);
                container.addView(divider);
            }
        }
    }

    /**
     * Resolves the platform selectableItemBackground attribute through the current theme,
     * following references, and returns its drawable resource id for the row's pressed feedback.
     */
    private static int resolveSelectableItemBackground(Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        return outValue.resourceId;
    }
}
