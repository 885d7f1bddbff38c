/*
 * List adapter over a Drive metadata buffer that draws each file as a row with its title, a
 * created-date label, a download icon and a delete icon. A tap on the delete icon is logged to
 * analytics, and the row's Metadata is then passed to the onDeleteClicked listener with clicked
 * set to true. With no listener set, taps on the icon do nothing.
 */
package com.dorralix.DriveService;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.ApplicationSetup;
import com.dorralix.math.ClockMath;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.widget.DataBufferAdapter;

import java.util.Date;

public class DriveAdapter extends DataBufferAdapter<Metadata> {


    public DriveAdapter(Context context, onDeleteClicked deleteClicked) {
        super(context, R.layout.row_drive_explorer);
        this.deleteListener =  deleteClicked;
    }
    public interface onDeleteClicked {
        void onDeleteSelected(Metadata m, boolean clicked);
    }
    onDeleteClicked deleteListener;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and only a missing row is inflated.
        if( convertView == null )
            convertView = View.inflate( getContext(), R.layout.row_drive_explorer, null );

        Metadata m = getItem( position );
        Date date = m.getCreatedDate();
        ViewGroup rootView = (ViewGroup)convertView.findViewById( R.id.row_drive_explorer_container );
        TextView fileName = ( TextView )convertView.findViewById( R.id.row_drive_file_name );
        TextView fileDate = ( TextView )convertView.findViewById( R.id.row_drive_file_date );
        ImageView deleteIcon = ( ImageView)convertView.findViewById( R.id.row_drive_import_delete );
        // Date.getYear counts from 1900 and getMonth from zero, so a file created at 9:05 on 3
        // March 2017 gives the clock text from ClockMath followed by "3/3/17": the year is 117 and
        // substring(1) leaves "17".
        fileDate.setText(getContext().getResources().getString(R.string.created) + ": "+ ClockMath.makeFormatToClock(date.getHours(),date.getMinutes())+ " "  + date.getDate() + "/" + (date.getMonth()+1) + "/" + String.valueOf(date.getYear()).substring(1));
        fileName.setText( m.getTitle() );
        ImageView download = (ImageView)convertView.findViewById(R.id.row_drive_download);
        // The download icon uses the base colour and the trash icon uses the theme's icon_color
        // attribute.
        MyStyle.drawIcon(getContext(), download, R.drawable.ic_download_file, MyStyle.baseColor);
        MyStyle.drawIcon(getContext(), deleteIcon, R.drawable.icn_trash,Utils.getColorFromThemeAttr(getContext(),R.attr.icon_color));
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteListener!=null) {
                    ApplicationSetup.getInstance().trackEvent(AnnaCategory.GOOGLE_DRIVE_SERVICE, "User deleted db file from drive","");
                    // position is captured per bind, so the item is fetched again at click time
                    // from the buffer the adapter holds then.
                    deleteListener.onDeleteSelected(getItem(position),true);
                }
            }
        });
        return convertView;
    }




}
