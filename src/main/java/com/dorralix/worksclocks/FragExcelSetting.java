/*
 * Screen for choosing which columns the generated spreadsheet report holds, then viewing the file
 * or mailing it. onViewCreated asks for write permission and runs init. init binds the views,
 * paints them in the style color, loads the saved column choices for the current work and titles
 * the file from the stored month and year or from the list's sort mode. Column choices go to
 * preferences through saveExcelAttributes before viewing, on save and on destroy. When opened from
 * app settings the fragment becomes a column picker: the file, mail and view controls are hidden,
 * and save only stores the choices and closes.
 */
package com.dorralix.worksclocks;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorralix.Billing.BillingManager;
import com.dorralix.CustomViews.SwitchToggle;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.admob.AdmobManager2;
import com.dorralix.backup.BackUpExcel;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Permission;

public class FragExcelSetting extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Each toggle maps to a fixed slot in the stored column array, except cB_ShowLocations, which
	 * is kept under its own key.
	 */
	private SwitchToggle  cB_ShowDate, cB_ShowDay, cB_ShowShift,
			cB_ShowEnterHour, cB_ShowTotalHour, cB_ShowExitHour,
			cB_withTotalReport, cB_ShowExtra, cB_ShowBreak, cB_showPaid,
			cB_ShowMyVal, cB_ShowRides, cB_ShowBounus, cB_ShowDownload, cB_ShowLocations,
			cB_ShowTotalPrice, cB_ShowNotes;
	private CheckBox cB_showThisWindow;
	private View rootView;
	private Button mBtnViewExcelFile;
	EditText mailField;
	MySharedPreferences prefs;
	/**
	 * The report period is read in init, and month is used as an index into the months string
	 * array.
	 */
	int month, year;
	TextView pickColumnsTitle;
	ImageView excelIcon;
	BillingManager billingManager;
	TextView dateTitle;
	Button saveButton,backButton;
	ViewGroup headerLayout, toolbarContainer;


	private void viewExcelFile() {
		// Choices are stored first so that preferences match the screen before BackUpExcel is
		// created.
		saveExcelAttributes();
		BackUpExcel excel = new BackUpExcel(getActivity(), month, year);
		excel.CreateExcelFile();
		excel.viewExcelFile();
		AdmobManager2.INSTANCE.popupAdForExcelScreen(billingManager);
	}

    @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
	/***close the hosting screen***/
	public void dismiss(){
		getActivity().finish();
	}
	/**
	 * Default header color, replaced by the style color at the start of init.
	 */
	int headerColor=Color.parseColor("#217346");
	boolean openFromSetting;
	/** init **/
	public void init() {
		// It is set before setView, which paints the header and the view button with this color.
		headerColor=MyStyle.baseColor;
		// The fragment must be created with an arguments bundle; a missing key reads as false,
		// which gives the send mode.
		openFromSetting=getArguments().getBoolean("openExelSettingFromAppSetting");
		setView();
		refreshStyleColors();

		// prefs is created after the views are bound and before rememberLastSetting, which reads
		// it.
		prefs = new MySharedPreferences(getActivity());
		rememberLastSetting();
		month = prefs.getInt(prefs.getCurrentWorkName() + "month");
		year = prefs.getInt(prefs.getCurrentWorkName() + "year");
		// month must lie within the array bounds. Example: with month 2 the title is the array's
		// third entry, a dash and the year, followed by .xls.
		String myMonth = getActivity().getResources().getStringArray(R.array.monthsArray)[month];
		String name = myMonth + " - " + year;
		// A comment search title replaces the date title.
		if (FragList.IS_SORTED_BY_COMMENT()) {
			name = getActivity().getResources().getString(R.string.reportSerachResult);
		}

		// This runs after the search check, so a PAID or UNPAID sort wins over it.
		switch (FragList.sortBy) {

		case PAID:
			name = getActivity().getResources().getString(R.string.reportPaidResult);
			break;
		case UNPAID:
			name = getActivity().getResources().getString(R.string.reportUnpaidResult);
			break;
		default:
			break;

		}
		name += ".xls";
		dateTitle.setText(name);
		mailField.setText(prefs.getString("mail"));
		// It runs last, after setView gave the save button its send label, so it can relabel it.
		if (openFromSetting)
			openFromSettingMode();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The icon and the text button do the same thing; in setting mode both lose their
		// listeners.
		case R.id.view_excel_file_icon:
		case R.id.view_excel_file:
			viewExcelFile();

			break;
		case R.id.toolbar_customize_save_button:
			saveExcelAttributes();
			// The don't-show flag is stored only here, unlike the column choices, which are also
			// saved on view and on destroy.
			prefs.putDontShowExelWindow(prefs.getCurrentWorkName(), cB_showThisWindow.isChecked());
			if (openFromSetting) {
				dismiss();
				Toast.makeText(getActivity(),
						getActivity().getResources().getString(R.string.updateSucsess),
						Toast.LENGTH_SHORT).show();
			}else {
				// Send mode mails the file to whatever address is in the field, which init filled
				// from the stored mail value.
				sendExelFileIntent();
			}
			break;
			case R.id.toolbar_customize_back_button:
				dismiss();
				break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_exel_setting, container,
				false);

	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saving again here keeps any choices made just before the screen closes.
		saveExcelAttributes();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// rootView must be set before init, because setView looks up every view from it.
		rootView = view;
		billingManager = new BillingManager(getContext());
		// init below runs whatever the answer is; a denial only finishes the hosting activity.
		Permission.get().writeExternal(new Permission.OnPermissionListener() {
			@Override
			public void onPermission(boolean granted) {
				if(!granted){
					dismiss();
				}
			}
		});
		init();
	}

	public void openFromSettingMode() {
		dateTitle.setVisibility(View.GONE);
		mailField.setVisibility(View.GONE);
		saveButton.setText(getActivity().getResources().getString(R.string.save));
		// Clearing the listeners stops the hidden controls from building a file.
		excelIcon.setOnClickListener(null);
		mBtnViewExcelFile.setVisibility(View.GONE);
		mBtnViewExcelFile.setOnClickListener(null);
		pickColumnsTitle.setVisibility(View.VISIBLE);
	}

	public void refreshStyleColors() {
		MyStyle.setMyStyle(getActivity());
		toolbarContainer.setBackgroundColor(headerColor);
		MyStyle.setStatusBarColorExcel(getActivity(), headerColor);
		MyStyle.colorMaterialCheckBox(getActivity(),cB_showThisWindow,headerColor);
	}

	/** Remember last excel file settings **/
	public void rememberLastSetting() {
		// The indexes here must follow the argument order of putExcelColumns in
		// saveExcelAttributes. The array needs at least 16 entries.
		boolean[] settings = prefs.getExelColumns(prefs.getCurrentWorkName());
									
		cB_ShowDate.setChecked(settings[0]);
		cB_ShowDay.setChecked(settings[1]);
		cB_ShowShift.setChecked(settings[2]);
		cB_ShowEnterHour.setChecked(settings[3]);
		cB_ShowExitHour.setChecked(settings[4]);
		cB_ShowTotalHour.setChecked(settings[5]);
		cB_ShowExtra.setChecked(settings[6]);
		cB_ShowBreak.setChecked(settings[7]);
		cB_ShowMyVal.setChecked(settings[8]);
		cB_ShowRides.setChecked(settings[9]);
		cB_ShowBounus.setChecked(settings[10]);
		cB_ShowDownload.setChecked(settings[11]);
		cB_ShowTotalPrice.setChecked(settings[12]);
		cB_ShowNotes.setChecked(settings[13]);
		cB_withTotalReport.setChecked(settings[14]);
		cB_showPaid.setChecked(settings[15]);
		String workName=prefs.getCurrentWorkName();
		// The don't-show flag and the locations toggle are stored outside the column array.
		cB_showThisWindow.setChecked(prefs.getDontShowExelWindow(workName));
		cB_ShowLocations.setChecked(prefs.getBoolean(workName + "showLocations"));


	}

	/** save excel file attributes **/

	public void saveExcelAttributes() {
		// prefs is null until init runs, so a call before that stores nothing.
		if (prefs !=null){
			prefs.putExcelColumns(prefs.getCurrentWorkName(),
					cB_ShowDate.isChecked(), cB_ShowDay.isChecked(),
					cB_ShowShift.isChecked(), cB_ShowEnterHour.isChecked(),
					cB_ShowExitHour.isChecked(), cB_ShowTotalHour.isChecked(),
					cB_ShowExtra.isChecked(), cB_ShowBreak.isChecked(),
					cB_ShowMyVal.isChecked(), cB_ShowRides.isChecked(),
					cB_ShowBounus.isChecked(), cB_ShowDownload.isChecked(),
					cB_ShowTotalPrice.isChecked(), cB_ShowNotes.isChecked(),
					cB_withTotalReport.isChecked(),
					cB_showPaid.isChecked());
			prefs.putBoolean(prefs.getCurrentWorkName() + "showLocations", cB_ShowLocations.isChecked());
		}

	}

	/** send email of this exel file **/
	public void sendExelFileIntent() {

		// The file is built from the month and year read in init, then sent to the address typed
		// in the mail field.
		BackUpExcel excel = new BackUpExcel(getActivity(), month, year);
		excel.CreateExcelFile();
		String to = mailField.getText().toString();
		excel.sendExcel(to, false);
		AdmobManager2.INSTANCE.popupAdForExcelScreen(billingManager);


		}

	/** init views **/
	public void setView() {
		// The pick-columns title starts hidden and is shown only in setting mode.
		pickColumnsTitle=rootView.findViewById(R.id.excel_title_pick_columns);
		pickColumnsTitle.setVisibility(View.GONE);
		headerLayout=rootView.findViewById(R.id.excel_header_layout);
		headerLayout.setBackgroundColor(headerColor);
		mBtnViewExcelFile = rootView.findViewById(R.id.view_excel_file);
		mBtnViewExcelFile.setTextColor(headerColor);
		mBtnViewExcelFile.setOnClickListener(this);
		excelIcon= rootView.findViewById(R.id.view_excel_file_icon);
		excelIcon.setOnClickListener(this);
		toolbarContainer=rootView.findViewById(R.id.toolbar_customize_container);
		saveButton = rootView.findViewById(R.id.toolbar_customize_save_button);
		// The button is labelled for sending by default; openFromSettingMode relabels it later.
		saveButton.setText(getActivity().getResources().getString(
				R.string.send));
		saveButton.setOnClickListener(this);
		backButton = rootView.findViewById(R.id.toolbar_customize_back_button);
		backButton.setText(getResources().getString(R.string.exelFile));
		backButton.setOnClickListener(this);
		mailField = rootView.findViewById(R.id.edExelSettingMail);
		dateTitle=rootView.findViewById(R.id.exelSettingDateTitle);
		cB_ShowDate = rootView.findViewById(R.id.cbExel_Date);
		cB_ShowDate.setOnCheckedChangeListener(this);
		cB_ShowDay = rootView.findViewById(R.id.cbExel_Day);
		cB_ShowDay.setOnCheckedChangeListener(this);
		cB_ShowShift = rootView.findViewById(R.id.cbExel_shift);
		cB_ShowShift.setOnCheckedChangeListener(this);
		cB_ShowEnterHour = rootView.findViewById(R.id.cbExel_EnterHour);
		cB_ShowEnterHour.setOnCheckedChangeListener(this);
		cB_ShowExitHour = rootView.findViewById(R.id.cbExel_ExitHour);
		cB_ShowExitHour.setOnCheckedChangeListener(this);
		cB_ShowTotalHour = rootView.findViewById(R.id.cbExel_TotalHour);
		cB_ShowTotalHour.setOnCheckedChangeListener(this);
		cB_ShowExtra = rootView.findViewById(R.id.cbExel_ExtraHours);
		cB_ShowExtra.setOnCheckedChangeListener(this);
		cB_ShowBreak = rootView.findViewById(R.id.cbExel_Break);
		cB_ShowBreak.setOnCheckedChangeListener(this);
		cB_ShowMyVal =  rootView.findViewById(R.id.cbExel_MyVal);
		cB_ShowMyVal.setOnCheckedChangeListener(this);
		cB_ShowRides = rootView.findViewById(R.id.cbExel_Rides);
		cB_ShowRides.setOnCheckedChangeListener(this);
		cB_ShowBounus = rootView.findViewById(R.id.cbExel_Bounus);
		cB_ShowBounus.setOnCheckedChangeListener(this);
		cB_ShowDownload = rootView.findViewById(R.id.cbExel_Downloads);
		cB_ShowDownload.setOnCheckedChangeListener(this);
		cB_ShowTotalPrice = rootView.findViewById(R.id.cbExel_TotalPrice);
		cB_ShowTotalPrice.setOnCheckedChangeListener(this);
		cB_ShowNotes = rootView.findViewById(R.id.cbExel_Comments);
		cB_ShowNotes.setOnCheckedChangeListener(this);
		cB_ShowLocations = rootView.findViewById(R.id.cbExel_LocationMap);
		cB_ShowLocations.setOnCheckedChangeListener(this);
		cB_showPaid = rootView.findViewById(R.id.cbExel_Paid);
		cB_showPaid.setOnCheckedChangeListener(this);
		cB_withTotalReport = rootView.findViewById(R.id.cbExel_TotalReports);
		cB_withTotalReport.setOnCheckedChangeListener(this);
		// This checkbox gets no listener; it is read only when save is pressed.
		cB_showThisWindow=rootView.findViewById(R.id.cbExel_dontShowExelWindowAgain);
	}

}
