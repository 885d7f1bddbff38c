/*
 * Lists starred Drive files, optionally narrowed to titles containing a search string, and
 * restores the chosen one over the app's local database file. Once the client connects,
 * onConnected builds the query and keeps it in the query field. metadataCallback fills the adapter
 * and passes the inflated view and the result to the onFinishLoadFiles listener. Tapping a row
 * stores its metadata in choseData and asks for confirmation. On OK the resource id is resolved to
 * a DriveId, and a background task downloads the file, checks it through a temporary copy on
 * external storage, then writes it over the database.
 */
package com.dorralix.DriveService;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.ApplicationSetup;
import com.dorralix.Dialog.AbsDialog;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.backup.BackUpDb;
import com.dorralix.controllers.TaskList;
import com.dorralix.worksclocks.MainActivity;
import com.dorralix.worksclocks.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveImportFile extends AbsGoogleDrive implements DriveAdapter.onDeleteClicked {
	/**
	 * Built in the constructor; after DriveDeleteFile finishes a delete it reruns the stored query
	 * through metadataCallback, so the list reflects the removal.
	 */
	DriveDeleteFile.OnDeleteFileListener deleteFileListener;
	private onFinishLoadFiles mListener;

	public interface OnItemSelectedInPopupDialog {
		void onAlertDialogCommit();
	}

	private DriveAdapter mResultsAdapter;
	/**
	 * Metadata of the last row tapped or passed to onDeleteSelected; the confirmation callbacks
	 * read it only when the user presses OK, so it must still hold that row at that moment.
	 */
	private Metadata choseData;
	/**
	 * Null means every starred file matches; otherwise onConnected also requires the title to
	 * contain this text.
	 */
	String searchTitle = null;
	private View mRootView;
	private ListView mResultsListView;
	int resultCount;
	/**
	 * Stays null until onConnected builds it; the delete listener reuses it to refresh the list.
	 */
	Query query;
	/**
	 * A failed status is dropped silently. The adapter is cleared before appending, so a requery
	 * after a delete replaces the rows instead of adding to them. The listener is told only when
	 * both it and the inflated root view exist, and any exception is swallowed.
	 */
	private final ResultCallback<DriveApi.MetadataBufferResult> metadataCallback = new ResultCallback<DriveApi.MetadataBufferResult>() {
		@Override
		public void onResult(DriveApi.MetadataBufferResult result) {
			if (!result.getStatus().isSuccess()) {
				return;
			}
			try {
				if (mResultsAdapter != null) {
					mResultsAdapter.clear();
					mResultsAdapter.append(result.getMetadataBuffer());
					resultCount = result.getMetadataBuffer().getCount();
				}
				if (mListener != null && mRootView != null) {
					mListener.onFinishLoadViewsFile(mRootView);
					mListener.onFinishLoadFiles(result);
				}
			} catch (Exception ignored) {
			}

		}
	};

	/**
	 * Runs importDatabase through doInBackground2 off the main thread, shows the progress dialog
	 * in onPreExecute and reports through handleImportResult afterwards.
	 */
	private final class RetrieveDriveFileContentsAsyncTask
			extends DriveApiClientTask {
		public ProgressDialog mProgress = new ProgressDialog(context);

		public RetrieveDriveFileContentsAsyncTask(Context context) {
			super(context);
			mProgress.setMessage(context.getResources().getString(R.string.importingData));
			mProgress.setCancelable(true);
		}

		/**
		 * Only driveId[0] is used. The result is "OK" on success, or null if either open fails,
		 * the content is not a valid database, or copying throws; handleImportResult turns null
		 * into the error toast. The await calls block, so this must not run on the main thread.
		 */
		protected String importDatabase(DriveId... driveId) {
			InputStream inputStream;
			DriveFile file = Drive.DriveApi.getFile(getClient(), driveId[0]);
			DriveApi.DriveContentsResult driveContentsResult = file.open(
					getClient(), DriveFile.MODE_READ_ONLY, null).await();

			if (!driveContentsResult.getStatus().isSuccess()) {
				return null;
			}
			inputStream = driveContentsResult.getDriveContents().getInputStream();
			// The validity check reads the stream to its end, so it cannot be reused for the copy
			// below.
			if (!databaseFileIsValid(inputStream))
				return null;
			// The file is opened a second time to get a fresh stream from the start of the
			// content.
			file = Drive.DriveApi.getFile(getClient(), driveId[0]);
			driveContentsResult = file.open(
					getClient(), DriveFile.MODE_READ_ONLY, null).await();
			if (!driveContentsResult.getStatus().isSuccess()) {
				return null;
			}
			inputStream = driveContentsResult.getDriveContents().getInputStream();
//			import db file from drive
			OutputStream outputStream;
			try {
				// Copies in 1024-byte chunks over the existing database file; the loop ends when
				// read returns 0 or -1.
				outputStream = new FileOutputStream("/data/data/com.dorralix.worksclocks/databases/myShifts.db");
				byte[] buffer = new byte[1024];
				int length;
				while ((length = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, length);
				}
				outputStream.flush();
				outputStream.close();
				inputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			return "OK";
		}

		/**
		 * A non-null result means the file was written. The event is tracked, the task list is
		 * reloaded, the stored spinner position is set to the first entry, and the action bar
		 * spinner is refreshed. onClickedItem and dismissing the dialog run on success and on
		 * failure alike.
		 */
		protected void handleImportResult(String importResult) {
			super.onPostExecute(importResult);
			if (importResult != null) {
				ApplicationSetup.getInstance().trackEvent(AnnaCategory.GOOGLE_DRIVE_SERVICE, "User import db file from Google Drive", "");
				Toast.makeText(context, context.getResources().getString(R.string.importDatabaseSucceed), Toast.LENGTH_LONG).show();
				//	refresh Task list
				new TaskList("import file", context, true, TaskList.mListInterfaceListener).execute();
				new MySharedPreferences(context).putInt("spCurrentPosition", 0);
				MainActivity.refreshActionBarSpinner(context);
			} else {
				Toast.makeText(context, context.getResources().getString(R.string.errorFile), Toast.LENGTH_LONG).show();
			}
			if (mListener != null) {
				mListener.onClickedItem();
			}
			if (this.mProgress != null) {
				this.mProgress.dismiss();
			}
		}

		@Override
		protected Object doInBackground2(Object... params) {
			return importDatabase((DriveId[]) params);
		}

		@Override
		protected void onPostExecute(Object o) {
			handleImportResult((String) o);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.mProgress.show();
		}

	}

	/**
	 * connect(null) starts before the adapter exists, which is why metadataCallback checks
	 * mResultsAdapter for null. If inflating the layout throws, the exception is swallowed and
	 * mRootView stays null, so the listener is never notified of loaded files.
	 */
	public DriveImportFile(final Context context, final onFinishLoadFiles listener, String query) {
		super(context);
		mListener = listener;
		searchTitle = query;
		connect(null);
		deleteFileListener = new DriveDeleteFile.OnDeleteFileListener() {
			@Override
			public void onDeleteFileListener() {
				Drive.DriveApi.query(getGoogleApiClient(), DriveImportFile.this.query)
						.setResultCallback(metadataCallback);
			}
		};
		try {
			LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mRootView = inflate.inflate(R.layout.dialog_drive_explorer, null);
			mResultsListView = (ListView) mRootView.findViewById(R.id.listViewResults);
			mResultsAdapter = new DriveAdapter(context, this);
			mResultsListView.setAdapter(mResultsAdapter);
			mResultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// choseData is set before the dialog opens because popMessageCallback reads it
					// when OK is pressed.
					choseData = (Metadata) mResultsAdapter.getItem(position);
					popupAlertMessage(context.getResources().getString(R.string.importData),
							context.getResources().getString(R.string.importDataAlertMessage) + "  " + choseData.getTitle() + "?",
							popMessageCallback);
				}
			});

		} catch (Exception ignore) {
		}
	}

	/**
	 * Writes the whole stream to temp/tempFile.db under external storage, asks
	 * BackUpDb.checkDbIsValid about that copy, then removes the temp folder whichever way the
	 * check goes. A missing file or an I/O error returns false, and the temp folder is then left
	 * in place.
	 */
	private boolean databaseFileIsValid(InputStream inputStream) {
		try {
			InputStream temporaryInputStream = inputStream;
			OutputStream outputStream;
//			create temp folder
			File temporaryFolder = new File(Environment
					.getExternalStorageDirectory() + "/temp");
			if (!temporaryFolder.exists()) {
				temporaryFolder.mkdir();
			}
			String tempFilePath = Environment
					.getExternalStorageDirectory()
					+ "/temp/tempFile.db";
			outputStream = new FileOutputStream(tempFilePath);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = temporaryInputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}
			outputStream.flush();
			outputStream.close();
			File dbFileToCheck = new File(tempFilePath);

			if (BackUpDb.checkDbIsValid(context, dbFileToCheck)) {
				removeTempFolder("temp");
				return true;
			} else {
				removeTempFolder("temp");
				return false;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	//delete the files in the folder, then the folder itself if it exists
	private void removeTempFolder(String path) {
		// The path is relative to the external storage root; "temp" resolves to <external
		// storage>/temp.
		File tempFolder = new File(Environment.getExternalStorageDirectory() + "/" + path);
		if (tempFolder.isDirectory()) {
			String[] fileList = tempFolder.list();
			for (int i = 0; i < fileList.length; i++) {
				File myFile = new File(tempFolder, fileList[i]);
				myFile.delete();
			}
		}
		if (tempFolder.exists()) {
			tempFolder.delete();
		}
	}

	/**
	 * Every query requires the file to be starred. With a searchTitle of "shift", for example,
	 * only starred files whose title contains "shift" are listed.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		super.onConnected(bundle);
		Query.Builder builder;
		if (searchTitle == null) {
			builder = new Query.Builder()
					.addFilter(Filters.and(Filters.eq(SearchableField.STARRED, true)));
		} else {
			builder = new Query.Builder()
					.addFilter(Filters.and(Filters.eq(SearchableField.STARRED, true)
							, Filters.contains(SearchableField.TITLE, searchTitle)));
		}
		query = builder.build();
		Drive.DriveApi.query(getGoogleApiClient(), query)
				.setResultCallback(metadataCallback);
	}

	/**
	 * Connection failure is reported to the listener as onFailedToOpenPickerActivity, if one was
	 * given.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		super.onConnectionFailed(result);
		if (mListener != null)
			mListener.onFailedToOpenPickerActivity();
	}

	/**
	 * With withAlertDialog false the delete starts at once; otherwise it waits for OK. Each delete
	 * uses a new DriveDeleteFile sharing deleteFileListener, so completion requeries the list.
	 */
	@Override
	public void onDeleteSelected(Metadata data, boolean withAlertDialog) {
		choseData = data;
		if (withAlertDialog) {
			popupAlertMessage(context.getResources().getString(R.string.deleting_title),
					context.getResources().getString(R.string.doYouWantToDeleteThe) + " " + choseData.getTitle() + "?",
					new OnItemSelectedInPopupDialog() {
						@Override
						public void onAlertDialogCommit() {
							new DriveDeleteFile(context, deleteFileListener)
									.deleteFile(choseData);
						}
					});
		} else {
			new DriveDeleteFile(context, deleteFileListener).deleteFile(choseData);
		}
	}

	/**
	 * Fetches a DriveId from the stored resource id before starting the download task. Any
	 * exception while starting that fetch shows errorImportDatabase instead.
	 */
	private OnItemSelectedInPopupDialog popMessageCallback = new OnItemSelectedInPopupDialog() {

		@Override
		public void onAlertDialogCommit() {
			try {
				Drive.DriveApi.fetchDriveId(getGoogleApiClient(), choseData.getDriveId().getResourceId())
						.setResultCallback(new ResultCallback<DriveApi.DriveIdResult>() {
							@Override
							public void onResult(DriveApi.DriveIdResult result) {
								new DriveImportFile.RetrieveDriveFileContentsAsyncTask(context)
										.execute(new DriveId[]{result.getDriveId()});
							}
						});
			} catch (Exception e) {
				showMessage(context.getResources().getString(R.string.errorImportDatabase));
			}
		}
	};

	/**
	 * onFinishLoadViewsFile and onFinishLoadFiles follow each successful query, onClickedItem
	 * follows each import attempt, and onFailedToOpenPickerActivity follows a failed connection.
	 */
	public interface onFinishLoadFiles {
		void onFinishLoadViewsFile(View view);

		void onClickedItem();

		void onFinishLoadFiles(DriveApi.MetadataBufferResult result);

		void onFailedToOpenPickerActivity();

	}

	public void onStop() {
		mResultsAdapter.clear();
	}

	/**
	 * Only the positive button runs the callback; the cancel button just closes the dialog.
	 */
	public void popupAlertMessage(String title, String message, final OnItemSelectedInPopupDialog callback) {
		AlertDialog.Builder builder = AbsDialog.getBuilder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.onAlertDialogCommit();
			}
		});
		builder.setNegativeButton(context.getResources().getString(R.string.cancel), null);
		builder.show();
	}
}
