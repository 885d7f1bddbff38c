/*
 * Builds the rows of a navigation menu from a list of ModelMenu items, inflating a fresh row_menu
 * layout for each position. Each row shows the item's title and an optional status block made of a
 * subtitle and a colored dot. It also shows a circle icon when the item has one. Items flagged as
 * subjects are restyled as small bold header rows on the screen background, with a divider line
 * under non-empty titles. Since no view is reused, each row starts from the layout's defaults and
 * only needs the changes made here.
 */
package com.dorralix.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorralix.model.ModelMenu;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;

import java.util.ArrayList;

public class AdapterNavigationMenu extends BaseAdapter {

    ArrayList<ModelMenu> list;
    Activity context;

    public AdapterNavigationMenu(ArrayList<ModelMenu> list, Activity context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the ModelMenu; callers that need the item must
        // read the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = context.getLayoutInflater().inflate(R.layout.row_menu, parent, false);
        ModelMenu m = list.get(position);

        TextView tx = view.findViewById(R.id.row_txSettingTitle);
        ImageView im = view.findViewById(R.id.row_imageSettingTitle);
        View line = view.findViewById(R.id.row_navigation_menu_divider_line);

        tx.setText(m.getTitle());

        // Live status block (icon + subtitle) — visible only when subtitle is set.
        View statusContainer = view.findViewById(R.id.row_statusContainer);
        TextView subtitleView = view.findViewById(R.id.row_txSettingSubtitle);
        ImageView statusDot = view.findViewById(R.id.row_statusDot);
        String subtitle = m.getSubtitle();
        if (subtitle != null && !subtitle.isEmpty()) {
            statusContainer.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
            // A dot color of 0 means no dot, even when a subtitle is present.
            if (m.getDotColor() != 0) {
                statusDot.setVisibility(View.VISIBLE);
                statusDot.setColorFilter(m.getDotColor());
            } else {
                statusDot.setVisibility(View.GONE);
            }
        } else {
            statusContainer.setVisibility(View.GONE);
        }

        // Circle icon in the theme's icon color; hidden when the item has no icon.
        if (m.getPic() != 0) {
            MyStyle.drawCircleIcon(context, im, m.getPic(), 0, Utils.getColorFromThemeAttr(context, R.attr.icon_color));
        } else
            im.setVisibility(View.GONE);

        if (m.isSubject()) {
            // Subject header row: a small bold label with a divider line.
            tx.setPadding(0, 0, 0, 0);
            tx.setTextSize(12);

            // An empty-titled subject gets no divider, so it acts only as spacing.
            if (!m.getTitle().equals(""))
                line.setVisibility(View.VISIBLE);
            line.setPadding(0, 0, 0, 0);

            // Theme-aware text color on the screen background.
            int subjectTextColor = Utils.getColorFromThemeAttr(context, R.attr.text_light_color);
            view.setBackgroundColor(Utils.getColorFromThemeAttr(context, R.attr.bg_color));
            tx.setTextColor(subjectTextColor);
            tx.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // Assumes the title's parent layout gives it margin-capable params, otherwise this
            // cast throws. The 34 values are raw pixels, not scaled by density.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tx.getLayoutParams();
            params.leftMargin = 34;
            params.rightMargin = 34;
        }

        return view;
    }
}
