/*
 * Dialog without a title that shows a non-cancelable progress dialog while a DriveImportFile loads
 * the Drive file list, then uses the view that the loader returns as its content and shows itself.
 * Clicking an item closes the dialog, a picker failure only closes the progress dialog, and onStop
 * forwards to the loader.
 */
package com.dorralix.Dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.dorralix.DriveService.DriveImportFile;
import com.dorralix.worksclocks.R;
import com.google.android.gms.drive.DriveApi;

public class DialogDriveExplorer extends Dialog {

    public DialogDriveExplorer(Context context) {
        super(context);
        dismiss();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog = new ProgressDialog(context);
        // Not cancelable, so it stays up until a loader callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getResources().getString(R.string.loading));
        progressDialog.show();
        mExport = new DriveImportFile(getContext(), new DriveImportFile.onFinishLoadFiles() {
            @Override
            public void onClickedItem() {
                dismiss();
            }

            @Override
            public void onFinishLoadFiles(DriveApi.MetadataBufferResult files) {

            }

            @Override
            public void onFinishLoadViewsFile(View v) {
                // The progress dialog is closed and the content set before show, so the dialog
                // never appears empty.
                progressDialog.dismiss();
                setContentView(v);
                show();
            }

            @Override
            public void onFailedToOpenPickerActivity() {
                // The dialog itself was never shown, so closing the progress dialog is all that is
                // needed.
                progressDialog.dismiss();
            }
        },null);
    }

    private DriveImportFile mExport;
    ProgressDialog progressDialog;
    @Override
    protected void onStop() {
        super.onStop();
        // mExport is assigned in the constructor, so it is non-null by the time the dialog stops.
        mExport.onStop();
    }
}
