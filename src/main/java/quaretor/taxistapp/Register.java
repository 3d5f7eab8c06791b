/*
 * Collects a taxi driver's registration data on one screen of collapsible sections and posts it to
 * a remote account-creation service. Each field button calls showDialog with a serviceField id.
 * onCreateDialog builds the matching input dialog, and its OK handler trims the text, stores it in
 * a member string and mirrors it in a TextView; schedule times live only in their TextViews as
 * "HH:MM" text. Register runs registerUser, which validates and clamps values, asks for acceptance
 * of conditions, then registerUserInCloud builds the JSON body on a worker thread and posts it.
 * The shared m_serverResponse is read by the progress dialog's dismiss listener, which reports the
 * outcome.
 */
package quaretor.taxistapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import org.json.JSONObject;

import seltafen.quaretor.configuration.AppConfig;
import seltafen.quaretor.configuration.ResultCodes;
import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.helpers.HttpConnections;

/**
 * The activity is its own click listener for the section headers, field buttons and day
 * checkboxes, and onClick dispatches on the clicked view's id.
 */
public class Register extends Activity implements View.OnClickListener
{
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog. Only their distinctness
	 * matters, since they are used purely as switch labels and dialog keys.
	 */
	public class serviceField
	{
		/**
		 * Credential and personal-detail ids; each maps to one text-entry dialog in
		 * onCreateDialog.
		 */
		public static final int LICENSE = 0;
		public static final int USERNAME = 1;
		public static final int SECONDNAME = 2;
		public static final int FAMILYNAME = 3;
		public static final int PHONE = 4;
		public static final int MAIL = 5;
		/**
		 * PASS takes 27, after the schedule ids, so every id in the switch of onCreateDialog stays
		 * distinct.
		 */
		public static final int PASS = 27;
		public static final int PROVIDER = 6;
		public static final int RADIUS = 7;
		public static final int MOREDETAILS = 8;
		//Taxi Details
		public static final int MODEL = 9;
		/**
		 * Vehicle ids; CAPACITY is the only one whose dialog parses and caps a number.
		 */
		public static final int BRAND = 10;
		public static final int PLATE = 11;
		public static final int CAPACITY = 12;
		//Schedule Details
		public static final int MON_FROM = 13;
		public static final int MON_TO = 14;
		public static final int TUE_FROM = 15;
		public static final int TUE_TO = 16;
		public static final int WED_FROM = 17;
		public static final int WED_TO = 18;
		public static final int THU_FROM = 19;
		public static final int THU_TO = 20;
		public static final int FRI_FROM = 21;
		public static final int FRI_TO = 22;
		public static final int SAT_FROM = 23;
		public static final int SAT_TO = 24;
		public static final int SUN_FROM = 25;
		public static final int SUN_TO = 26;
	}

	/**
	 * Progress dialog shown while the request runs; the worker thread dismisses it, and that
	 * dismissal triggers onDimissRegisterUser.
	 */
	private ProgressDialog m_dialog;

	//Global Buttons 
	private LinearLayout m_btnBack;
	/**
	 * Section header buttons; each toggles its own layout and collapses the other three.
	 */
	private Button m_btnUserCredentials;
	private Button m_btnUserDetails;
	private Button m_btnTaxiDetails;
	private Button m_btnScheduleDetails;
	private Button m_btnRegister;

	//User Credentials
	private LinearLayout m_lytUserCredentials;
	/**
	 * For each field a Button opens its dialog and a TextView shows the committed value.
	 */
	private Button m_btnLicense, m_btnUsername, m_btnPassword;
	private TextView m_txtLicense, m_txtUsername, m_txtPassword;
	/**
	 * Committed values stay null until the field's dialog is confirmed with OK; registerUser
	 * treats null or empty as missing for the required ones.
	 */
	private String m_license, m_username, m_password;

	//User Details
	private LinearLayout m_lytUserDetails;
	private Button m_btnSecondname, m_btnFamilyname, m_btnPhone, m_btnMail, m_btnProvider, m_btnRadius, m_btnMoreDetails;
	private TextView m_txtSecondname, m_txtFamilyname, m_txtPhone, m_txtMail, m_txtProvider, m_txtRadius, m_txtMoreDetails;
	/**
	 * m_provider and m_moreDetails are optional and are sent as "" when unset, while m_radius is
	 * normalised in registerUser before sending.
	 */
	private String m_secondname, m_familyname, m_phone, m_mail, m_provider, m_radius, m_moreDetails;

	//Taxi details
	private LinearLayout m_lytTaxiDetails;
	private Button m_btnModel, m_btnBrand, m_btnPlate, m_btnCapacity;
	private TextView m_txtModel, m_txtBrand, m_txtPlate, m_txtCapacity;
	private String m_model, m_brand, m_plate, m_capacity;
	/**
	 * These vehicle options get no click listener; their state is read only when crearURL builds
	 * the request body.
	 */
	private CheckBox m_chkIsAdapted, m_chkPets, m_chkLifter, m_chkTrailer, m_chkMvp;

	//Schedule details
	private LinearLayout m_lytScheduleDetails;
	/**
	 * Each day's layout holds its From/To row and is shown or hidden by that day's checkbox.
	 */
	private LinearLayout m_lytMonday, m_lytTuesday, m_lytWednesday, m_lytThursday, m_lytFriday, m_lytSaturday, m_lytSunday;
	private CheckBox m_chkMonday, m_chkTuesday, m_chkWednesday, m_chkThursday, m_chkFriday, m_chkSaturday, m_chkSunday;
	private Button m_btnMonFrom, m_btnMonTo, m_btnTueFrom, m_btnTueTo, m_btnWedFrom, m_btnWedTo, m_btnThuFrom;
	private Button m_btnThuTo, m_btnFriFrom, m_btnFriTo, m_btnSatFrom, m_btnSatTo, m_btnSunFrom, m_btnSunTo;
	/**
	 * The From/To TextViews are the only store of schedule times, holding "HH:MM" text that
	 * crearURL parses back into hour and minute fields.
	 */
	private TextView m_txtMonFrom, m_txtMonTo, m_txtTueFrom, m_txtTueTo, m_txtWedFrom, m_txtWedTo;
	private TextView m_txtThuFrom, m_txtThuTo, m_txtFriFrom, m_txtFriTo, m_txtSatFrom, m_txtSatTo;
	private TextView m_txtSunFrom, m_txtSunTo;
	
	/**
	 * Written by the worker thread and read on the main thread in the dismiss listener; it is
	 * reset to CONNECTION_ERROR before every attempt.
	 */
	private String m_serverResponse;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The window flag keeps the display awake while the form is open.
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature has to come before setContentView, because the platform refuses
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);

		//Global Buttons
		m_btnBack = (LinearLayout)findViewById(R.id.registerBtnBack);
		// The back control is a LinearLayout, not a Button, yet it routes to onClick in the same
		// way.
		m_btnBack.setOnClickListener(this);

		// Register only starts validation; nothing is sent until the conditions dialog is
		// accepted.
		m_btnRegister = (Button)findViewById(R.id.registerBtnRegister);
		m_btnRegister.setOnClickListener(this);

		// User Credentials
		m_btnUserCredentials = (Button)findViewById(R.id.registerBtnUserCredentials);
		m_btnUserCredentials.setOnClickListener(this);

		// All four sections start collapsed, and the header buttons open them.
		m_lytUserCredentials = (LinearLayout)findViewById(R.id.registerLytUserCredentials);
		m_lytUserCredentials.setVisibility(View.GONE);

		m_btnPassword = (Button)findViewById(R.id.registerBtnPassword);
		m_btnPassword.setOnClickListener(this);
		m_txtPassword = (TextView)findViewById(R.id.registerTxtPassword);
		// Common.setZ is applied to nearly every text and checkbox view here, so new fields should
		// follow the same pattern.
		Common.setZ(m_txtPassword);

		m_btnUserDetails = (Button)findViewById(R.id.registerBtnUserDetails);
		m_btnUserDetails.setOnClickListener(this);
		m_lytUserDetails = (LinearLayout)findViewById(R.id.registerLytUserDetails);
		m_lytUserDetails.setVisibility(View.GONE);

		m_btnLicense = (Button)findViewById(R.id.registerBtnLicense);
		m_btnLicense.setOnClickListener(this);
		m_txtLicense = (TextView)findViewById(R.id.registerTxtLicense);
		Common.setZ(m_txtLicense);

		m_btnUsername = (Button)findViewById(R.id.registerBtnUsername);
		m_btnUsername.setOnClickListener(this);
		m_txtUsername = (TextView)findViewById(R.id.registerTxtUsername);
		Common.setZ(m_txtUsername);

		m_btnSecondname = (Button)findViewById(R.id.registerBtnSecondname);
		m_btnSecondname.setOnClickListener(this);
		m_txtSecondname = (TextView)findViewById(R.id.registerTxtSecondname);
		Common.setZ(m_txtSecondname);

		m_btnFamilyname = (Button)findViewById(R.id.registerBtnFamilyname);
		m_btnFamilyname.setOnClickListener(this);
		m_txtFamilyname = (TextView)findViewById(R.id.registerTxtFamilyname);
		Common.setZ(m_txtFamilyname);

		m_btnPhone = (Button)findViewById(R.id.registerBtnPhone);
		m_btnPhone.setOnClickListener(this);
		m_txtPhone = (TextView)findViewById(R.id.registerTxtPhone);
		Common.setZ(m_txtPhone);

		m_btnMail = (Button)findViewById(R.id.registerBtnMail);
		m_btnMail.setOnClickListener(this);
		m_txtMail = (TextView)findViewById(R.id.registerTxtMail);
		Common.setZ(m_txtMail);

		m_btnProvider = (Button)findViewById(R.id.registerBtnProvider);
		m_btnProvider.setOnClickListener(this);
		// Provider button and text are hidden at start and no code here shows them again, so
		// m_provider normally stays null and crearURL sends "".
		m_btnProvider.setVisibility(View.GONE);
		m_txtProvider = (TextView)findViewById(R.id.registerTxtProvider);
		Common.setZ(m_txtProvider);
		m_txtProvider.setVisibility(View.GONE);

		m_btnRadius = (Button)findViewById(R.id.registerBtnRadius);
		m_btnRadius.setOnClickListener(this);
		m_txtRadius = (TextView)findViewById(R.id.registerTxtRadius);
		Common.setZ(m_txtRadius);

		// More details is optional and is not checked in registerUser.
		m_btnMoreDetails = (Button)findViewById(R.id.registerBtnMoredetails);
		m_btnMoreDetails.setOnClickListener(this);
		m_txtMoreDetails = (TextView)findViewById(R.id.registerTxtMoredetails);
		Common.setZ(m_txtMoreDetails);

		// Taxi Details
		m_btnTaxiDetails = (Button)findViewById(R.id.registerBtnTaxiDetails);
		m_btnTaxiDetails.setOnClickListener(this);
		m_lytTaxiDetails = (LinearLayout)findViewById(R.id.registerLytTaxiDetails);
		m_lytTaxiDetails.setVisibility(View.GONE);

		m_btnModel = (Button)findViewById(R.id.registerBtnModel);
		m_btnModel.setOnClickListener(this);
		m_txtModel = (TextView)findViewById(R.id.registerTxtModel);
		Common.setZ(m_txtModel);

		m_btnBrand = (Button)findViewById(R.id.registerBtnBrand);
		m_btnBrand.setOnClickListener(this);
		m_txtBrand = (TextView)findViewById(R.id.registerTxtBrand);
		Common.setZ(m_txtBrand);

		m_btnPlate = (Button)findViewById(R.id.registerBtnPlate);
		m_btnPlate.setOnClickListener(this);
		m_txtPlate = (TextView)findViewById(R.id.registerTxtPlate);
		Common.setZ(m_txtPlate);

		m_btnCapacity = (Button)findViewById(R.id.registerBtnCapacity);
		m_btnCapacity.setOnClickListener(this);
		m_txtCapacity= (TextView)findViewById(R.id.registerTxtCapacity);
		Common.setZ(m_txtCapacity);

		// The vehicle checkboxes get no click listener; their checked state is read directly in
		// crearURL.
		m_chkIsAdapted = (CheckBox)findViewById(R.id.registerChkIsAdapted);
		Common.setZ(m_chkIsAdapted);

		m_chkPets = (CheckBox)findViewById(R.id.registerChkPets);
		Common.setZ(m_chkPets);

		m_chkLifter = (CheckBox)findViewById(R.id.registerChkLifter);
		Common.setZ(m_chkLifter);

		m_chkTrailer = (CheckBox)findViewById(R.id.registerChkTrailer);
		Common.setZ(m_chkTrailer);

		m_chkMvp = (CheckBox)findViewById(R.id.registerChkMvp);
		Common.setZ(m_chkMvp);

		// Schedule Details
		m_btnScheduleDetails = (Button)findViewById(R.id.registerBtnScheduleDetails);
		m_btnScheduleDetails.setOnClickListener(this);
		m_lytScheduleDetails = (LinearLayout)findViewById(R.id.registerLytScheduleDetails);
		// Schedule section starts collapsed like the others.
		m_lytScheduleDetails.setVisibility(View.GONE);

		// Day checkboxes are wired to onClick so that checking or unchecking shows or hides that
		// day's time row.
		m_chkMonday = (CheckBox)findViewById(R.id.registerChkMonday);
		Common.setZ(m_chkMonday);
		m_chkMonday.setOnClickListener(this);

		m_chkTuesday = (CheckBox)findViewById(R.id.registerChkTuesday);
		Common.setZ(m_chkTuesday);
		m_chkTuesday.setOnClickListener(this);

		m_chkWednesday = (CheckBox)findViewById(R.id.registerChkWednesday);
		Common.setZ(m_chkWednesday);
		m_chkWednesday.setOnClickListener(this);

		m_chkThursday = (CheckBox)findViewById(R.id.registerChkThursday);
		Common.setZ(m_chkThursday);
		m_chkThursday.setOnClickListener(this);

		m_chkFriday = (CheckBox)findViewById(R.id.registerChkFriday);
		Common.setZ(m_chkFriday);
		m_chkFriday.setOnClickListener(this);

		m_chkSaturday = (CheckBox)findViewById(R.id.registerChkSaturday);
		Common.setZ(m_chkSaturday);
		m_chkSaturday.setOnClickListener(this);

		m_chkSunday = (CheckBox)findViewById(R.id.registerChkSunday);
		Common.setZ(m_chkSunday);
		m_chkSunday.setOnClickListener(this);

		//Monday
		m_lytMonday = (LinearLayout)findViewById(R.id.registerLytMondaySchedule);

		// Each From/To button opens a time picker that writes into the TextView next to it.
		m_btnMonFrom = (Button)findViewById(R.id.registerBtnMondayFrom);
		m_btnMonFrom.setOnClickListener(this);
		m_txtMonFrom =  (TextView)findViewById(R.id.registerTxtMondayFrom);
		Common.setZ(m_txtMonFrom);

		m_btnMonTo = (Button)findViewById(R.id.registerBtnMondayTo);
		m_btnMonTo.setOnClickListener(this);
		m_txtMonTo =  (TextView)findViewById(R.id.registerTxtMondayTo);
		Common.setZ(m_txtMonTo);

		//Tuesday
		m_lytTuesday = (LinearLayout)findViewById(R.id.registerLytTuesdaySchedule);

		m_btnTueFrom = (Button)findViewById(R.id.registerBtnTuesdayFrom);
		m_btnTueFrom.setOnClickListener(this);
		m_txtTueFrom =  (TextView)findViewById(R.id.registerTxtTuesdayFrom);
		Common.setZ(m_txtTueFrom);

		m_btnTueTo = (Button)findViewById(R.id.registerBtnTuesdayTo);
		m_btnTueTo.setOnClickListener(this);
		m_txtTueTo =  (TextView)findViewById(R.id.registerTxtTuesdayTo);
		Common.setZ(m_txtTueTo);

		//Wednesday
		m_lytWednesday = (LinearLayout)findViewById(R.id.registerLytWednesdaySchedule);

		m_btnWedFrom = (Button)findViewById(R.id.registerBtnWednesdayFrom);
		m_btnWedFrom.setOnClickListener(this);
		m_txtWedFrom =  (TextView)findViewById(R.id.registerTxtWednesdayFrom);
		Common.setZ(m_txtWedFrom);

		m_btnWedTo = (Button)findViewById(R.id.registerBtnWednesdayTo);
		m_btnWedTo.setOnClickListener(this);
		m_txtWedTo =  (TextView)findViewById(R.id.registerTxtWednesdayTo);
		Common.setZ(m_txtWedTo);

		//Thursday
		m_lytThursday = (LinearLayout)findViewById(R.id.registerLytThursdaySchedule);

		m_btnThuFrom = (Button)findViewById(R.id.registerBtnThursdayFrom);
		m_btnThuFrom.setOnClickListener(this);
		m_txtThuFrom =  (TextView)findViewById(R.id.registerTxtThursdayFrom);
		Common.setZ(m_txtThuFrom);

		m_btnThuTo = (Button)findViewById(R.id.registerBtnThursdayTo);
		m_btnThuTo.setOnClickListener(this);
		m_txtThuTo =  (TextView)findViewById(R.id.registerTxtThursdayTo);
		Common.setZ(m_txtThuTo);

		//Friday
		m_lytFriday = (LinearLayout)findViewById(R.id.registerLytFridaySchedule);

		m_btnFriFrom = (Button)findViewById(R.id.registerBtnFridayFrom);
		m_btnFriFrom.setOnClickListener(this);
		m_txtFriFrom =  (TextView)findViewById(R.id.registerTxtFridayFrom);
		Common.setZ(m_txtFriFrom);

		m_btnFriTo = (Button)findViewById(R.id.registerBtnFridayTo);
		m_btnFriTo.setOnClickListener(this);
		m_txtFriTo =  (TextView)findViewById(R.id.registerTxtFridayTo);
		Common.setZ(m_txtFriTo);

		//Saturday
		m_lytSaturday = (LinearLayout)findViewById(R.id.registerLytSaturdaySchedule);

		m_btnSatFrom = (Button)findViewById(R.id.registerBtnSaturdayFrom);
		m_btnSatFrom.setOnClickListener(this);
		m_txtSatFrom =  (TextView)findViewById(R.id.registerTxtSaturdayFrom);
		Common.setZ(m_txtSatFrom);

		m_btnSatTo = (Button)findViewById(R.id.registerBtnSaturdayTo);
		m_btnSatTo.setOnClickListener(this);
		m_txtSatTo =  (TextView)findViewById(R.id.registerTxtSaturdayTo);
		Common.setZ(m_txtSatTo);

		//Sunday
		m_lytSunday = (LinearLayout)findViewById(R.id.registerLytSundaySchedule);

		m_btnSunFrom = (Button)findViewById(R.id.registerBtnSundayFrom);
		m_btnSunFrom.setOnClickListener(this);
		m_txtSunFrom =  (TextView)findViewById(R.id.registerTxtSundayFrom);
		Common.setZ(m_txtSunFrom);

		m_btnSunTo = (Button)findViewById(R.id.registerBtnSundayTo);
		m_btnSunTo.setOnClickListener(this);
		m_txtSunTo =  (TextView)findViewById(R.id.registerTxtSundayTo);
		Common.setZ(m_txtSunTo);
	}

	@Override
	public void onClick(View v)
	{
		// One switch serves all clickable views; an id with no case falls through to default and
		// does nothing.
		switch(v.getId())
		{
			// The back control and the hardware back key both go through the same confirmation.
			case R.id.registerBtnBack:
				answerToBack();
				break;

			// User credentials and user details buttons
			case R.id.registerBtnUserCredentials:
				// Accordion behaviour: the pressed section flips between shown and hidden, and the
				// other three are forced to GONE, so at most one section is open at a time.
				if (m_lytUserCredentials.getVisibility() == View.VISIBLE)
					m_lytUserCredentials.setVisibility(View.GONE);
				else
					m_lytUserCredentials.setVisibility(View.VISIBLE);

				m_lytUserDetails.setVisibility(View.GONE);
				m_lytTaxiDetails.setVisibility(View.GONE);
				m_lytScheduleDetails.setVisibility(View.GONE);
				break;
			// Each field button passes its serviceField id to showDialog, which calls
			// onCreateDialog to build or reuse the dialog.
			case R.id.registerBtnUsername:
				showDialog(serviceField.USERNAME);
				break;
			case R.id.registerBtnSecondname:
				showDialog(serviceField.SECONDNAME);
				break;
			case R.id.registerBtnFamilyname:
				showDialog(serviceField.FAMILYNAME);
				break;
			case R.id.registerBtnLicense:
				showDialog(serviceField.LICENSE);
				break;
			case R.id.registerBtnPassword:
				showDialog(serviceField.PASS);
				break;
			case R.id.registerBtnPhone:
				showDialog(serviceField.PHONE);
				break;
			case R.id.registerBtnMail:
				showDialog(serviceField.MAIL);
				break;
			case R.id.registerBtnProvider:
				showDialog(serviceField.PROVIDER);
				break;
			case R.id.registerBtnRadius:
				showDialog(serviceField.RADIUS);
				break;
			case R.id.registerBtnMoredetails:
				showDialog(serviceField.MOREDETAILS);
				break;

			// Same accordion rule for the user details section.
			case R.id.registerBtnUserDetails:
				m_lytUserCredentials.setVisibility(View.GONE);
				if (m_lytUserDetails.getVisibility() == View.VISIBLE)
					m_lytUserDetails.setVisibility(View.GONE);
				else
					m_lytUserDetails.setVisibility(View.VISIBLE);

				m_lytTaxiDetails.setVisibility(View.GONE);
				m_lytScheduleDetails.setVisibility(View.GONE);
				break;

			// Taxi details buttons
			case R.id.registerBtnModel:
				showDialog(serviceField.MODEL);
				break;
			case R.id.registerBtnBrand:
				showDialog(serviceField.BRAND);
				break;
			case R.id.registerBtnPlate:
				showDialog(serviceField.PLATE);
				break;
			case R.id.registerBtnCapacity:
				showDialog(serviceField.CAPACITY);
				break;

			// Same accordion rule for the taxi details section.
			case R.id.registerBtnTaxiDetails:
				m_lytUserCredentials.setVisibility(View.GONE);
				m_lytUserDetails.setVisibility(View.GONE);
				if (m_lytTaxiDetails.getVisibility() == View.VISIBLE)
					m_lytTaxiDetails.setVisibility(View.GONE);
				else
					m_lytTaxiDetails.setVisibility(View.VISIBLE);

				m_lytScheduleDetails.setVisibility(View.GONE);
				break;

			//Schedule details buttons
			case R.id.registerBtnMondayFrom:
				// Schedule buttons open time pickers; these dialogs are returned from
				// onCreateDialog, so the activity caches them per id.
				showDialog(serviceField.MON_FROM);
				break;
			case R.id.registerBtnMondayTo:
				showDialog(serviceField.MON_TO);
				break;
			case R.id.registerBtnTuesdayFrom:
				showDialog(serviceField.TUE_FROM);
				break;
			case R.id.registerBtnTuesdayTo:
				showDialog(serviceField.TUE_TO);
				break;
			case R.id.registerBtnWednesdayFrom:
				showDialog(serviceField.WED_FROM);
				break;
			case R.id.registerBtnWednesdayTo:
				showDialog(serviceField.WED_TO);
				break;
			case R.id.registerBtnThursdayFrom:
				showDialog(serviceField.THU_FROM);
				break;
			case R.id.registerBtnThursdayTo:
				showDialog(serviceField.THU_TO);
				break;
			case R.id.registerBtnFridayFrom:
				showDialog(serviceField.FRI_FROM);
				break;
			case R.id.registerBtnFridayTo:
				showDialog(serviceField.FRI_TO);
				break;
			case R.id.registerBtnSaturdayFrom:
				showDialog(serviceField.SAT_FROM);
				break;
			case R.id.registerBtnSaturdayTo:
				showDialog(serviceField.SAT_TO);
				break;
			case R.id.registerBtnSundayFrom:
				showDialog(serviceField.SUN_FROM);
				break;
			case R.id.registerBtnSundayTo:
				showDialog(serviceField.SUN_TO);
				break;
			// Same accordion rule for the schedule section.
			case R.id.registerBtnScheduleDetails:
				m_lytUserCredentials.setVisibility(View.GONE);
				m_lytUserDetails.setVisibility(View.GONE);
				m_lytTaxiDetails.setVisibility(View.GONE);
				if (m_lytScheduleDetails.getVisibility() == View.VISIBLE)
					m_lytScheduleDetails.setVisibility(View.GONE);
				else
					m_lytScheduleDetails.setVisibility(View.VISIBLE);
				break;

			// Validation, clamping and the conditions prompt all run before any network work.
			case R.id.registerBtnRegister:
				registerUser();
				break;
				
			//Checkbox states
			case R.id.registerChkMonday:
				// Checking a day shows its row. Unchecking hides it and clears both times, so
				// getHour later returns -1 and the day's four time fields are sent as empty
				// strings.
				if (m_chkMonday.isChecked())
					m_lytMonday.setVisibility(View.VISIBLE);
				else
				{
					m_lytMonday.setVisibility(View.GONE);
					m_txtMonFrom.setText("");
					m_txtMonTo.setText("");
				}
				break;

			// Same show/clear rule for Tuesday.
			case R.id.registerChkTuesday:
				if (m_chkTuesday.isChecked())
					m_lytTuesday.setVisibility(View.VISIBLE);
				else
				{
					m_lytTuesday.setVisibility(View.GONE);
					m_txtTueFrom.setText("");
					m_txtTueTo.setText("");
				}
				break;

			// Same show/clear rule for Wednesday.
			case R.id.registerChkWednesday:
				if (m_chkWednesday.isChecked())
					m_lytWednesday.setVisibility(View.VISIBLE);
				else
				{
					m_lytWednesday.setVisibility(View.GONE);
					m_txtWedFrom.setText("");
					m_txtWedTo.setText("");
				}
				break;

			// Same show/clear rule for Thursday.
			case R.id.registerChkThursday:
				if (m_chkThursday.isChecked())
					m_lytThursday.setVisibility(View.VISIBLE);
				else
				{
					m_lytThursday.setVisibility(View.GONE);
					m_txtThuFrom.setText("");
					m_txtThuTo.setText("");
				}
				break;

			// Same show/clear rule for Friday.
			case R.id.registerChkFriday:
				if (m_chkFriday.isChecked())
					m_lytFriday.setVisibility(View.VISIBLE);
				else
				{
					m_lytFriday.setVisibility(View.GONE);
					m_txtFriFrom.setText("");
					m_txtFriTo.setText("");
				}
				break;

			// Same show/clear rule for Saturday.
			case R.id.registerChkSaturday:
				if (m_chkSaturday.isChecked())
					m_lytSaturday.setVisibility(View.VISIBLE);
				else
				{
					m_lytSaturday.setVisibility(View.GONE);
					m_txtSatFrom.setText("");
					m_txtSatTo.setText("");
				}
				break;

			// Same show/clear rule for Sunday.
			case R.id.registerChkSunday:
				if (m_chkSunday.isChecked())
					m_lytSunday.setVisibility(View.VISIBLE);
				else
				{
					m_lytSunday.setVisibility(View.GONE);
					m_txtSunFrom.setText("");
					m_txtSunTo.setText("");
				}
				break;	
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back no longer finishes straight away; it asks for confirmation through answerToBack.
		answerToBack();
	}

	private void close()
	{
		// Ends the activity. It is reached only from a positive answer in answerToBack or from the
		// saved-confirmation dialog.
		finish();
	}
	
	private void answerToBack()
	{
		// Only the positive button closes the screen. "No" has a null listener, so it just
		// dismisses and keeps every entered value.
		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == Dialog.BUTTON_POSITIVE)
					close();
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
		builder.setMessage(getResources().getString(R.string.cancelRegisterNewUser));
		builder.setPositiveButton(getResources().getString(R.string.commandYes), ocl);
		builder.setNegativeButton(getResources().getString(R.string.commandNo), null);
		// Not cancelable, so touching outside or pressing back does not dismiss the prompt; a
		// button must be chosen.
		builder.setCancelable(false);
		builder.create();
		// Builder.show creates and displays the dialog itself.
		builder.show();
	}
	
	private void registerUser()
	{
		// The flag only ever moves to true, so any single missing value fails the whole form.
		// Required fields are username, second name, family name, phone, a valid mail, password,
		// capacity, license, model, brand and plate.
		boolean error = Common.isNullOrEmpty(m_username) ? true : false;
		error = Common.isNullOrEmpty(m_secondname) ? true : error;
		error = Common.isNullOrEmpty(m_familyname) ? true : error;
		error = Common.isNullOrEmpty(m_phone) ? true : error;
		// The mail is checked for validity through Common.isValidEmailAddress rather than just for
		// presence.
		error = !Common.isValidEmailAddress(m_mail) ? true : error;
		
		error = Common.isNullOrEmpty(m_password) ? true : error;
		
		error = Common.isNullOrEmpty(m_capacity) ? true : error;
		error = Common.isNullOrEmpty(m_license) ? true : error;
		error = Common.isNullOrEmpty(m_model) ? true : error;
		error = Common.isNullOrEmpty(m_brand) ? true : error;
		error = Common.isNullOrEmpty(m_plate) ? true : error;

		// On failure a single generic message is shown and no stored value is changed.
		if (error)
		{
			// Null listener: OK only dismisses, and the user goes back to the form.
			DialogInterface.OnClickListener ocl = null;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
			builder.setMessage(getResources().getString(R.string.dialogErrorSaveDetails_WrongValues));
			builder.setPositiveButton(getResources().getString(R.string.commandOk), ocl);
			builder.setCancelable(false);
			builder.create();
			builder.show();
		}
		//Adjust fields
		else
		{
			//Capacity
			try
			{
				// Capacity is clamped to 0..50. For example "75" becomes "50", "-3" becomes "0",
				// and text that does not parse becomes "0". The dialog has already capped it at
				// AppConfig.maxValueFieldCapacity.
				int cap = Integer.parseInt(m_capacity);
				if (cap < 0)
					m_capacity = "0";
				if (cap > 50)
					m_capacity = "50";
			}
			catch(Exception exp)
			{
				m_capacity = "0";
			}

			//Radius
			try
			{
				// A negative radius becomes AppConfig.minValueRadius, and non-negative values are
				// kept. An unset (null) or empty radius makes parseDouble throw, so the catch
				// stores AppConfig.maxValueRadius.
				double rad = Double.parseDouble(m_radius);
				if (rad < 0)
					m_radius = String.valueOf(AppConfig.minValueRadius);
			}
			catch(Exception exp)
			{
				m_radius = String.valueOf(AppConfig.maxValueRadius);
			}

			// The conditions prompt is reached only after validation passes and both numeric
			// fields have been normalised.
			answerConditions();
		}
	}
	
	private void answerConditions()
	{
		// Only Yes starts the upload. No dismisses and keeps all values, so Register can be
		// pressed again.
		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == Dialog.BUTTON_POSITIVE)
					registerUserInCloud();
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.registerUserAnswerConditionsTitle));
		builder.setMessage(getResources().getString(R.string.registerUserAnswerConditionsMessage));
		builder.setPositiveButton(getResources().getString(R.string.commandYes), ocl);
		builder.setNegativeButton(getResources().getString(R.string.commandNo), null);
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}
	
	/**
	 * Despite its name this builds the JSON request body, not a URL. It runs on the worker thread
	 * and returns null if any step throws, such as a time TextView whose text is not in "HH:MM"
	 * form; registerUserInCloud then skips the post.
	 */
	private String crearURL()
	{
		String ret = null;
		try
		{
			JSONObject obj = new JSONObject();
			// Fixed service identification values sent with every registration request.
			obj.put("loginService", "0020_Taxistapp");
			obj.put("passwordService", "AppAdding");
			obj.put("businessCode", "0020");
			// The device id comes from Common.getUniqueIDDevice and is sent alongside the account
			// data.
			obj.put("deviceId", Common.getUniqueIDDevice(this));
			// The mail doubles as the account's user code, so it acts as both login and contact
			// address.
			obj.put("userCode", m_mail);
			obj.put("userPassword", m_password);

			obj.put("name", m_username);
			obj.put("secondName", m_secondname);
			obj.put("familyName", m_familyname);
			obj.put("phone", m_phone);
			obj.put("mail", m_mail);
			obj.put("license", m_license);
			// JSONObject.put with a null value removes the key, so the optional fields are turned
			// into "" to keep them present in the body.
			obj.put("provider", Common.isNullOrEmpty(m_provider) ? "" : m_provider);
			// By this point radius has already been normalised in registerUser to a number string.
			obj.put("radius", m_radius);
			obj.put("moreDetails", Common.isNullOrEmpty(m_moreDetails) ? "" : m_moreDetails);
			//Taxi Details
			obj.put("model", m_model);
			obj.put("brand", m_brand);
			obj.put("plate", m_plate);
			obj.put("capacity", m_capacity);
			// Booleans are sent as the strings "true"/"false", not as JSON booleans.
			obj.put("isAdapted", String.valueOf(m_chkIsAdapted.isChecked()));
			obj.put("pets", String.valueOf(m_chkPets.isChecked()));
			obj.put("lifter", String.valueOf(m_chkLifter.isChecked()));
			obj.put("trailer", String.valueOf(m_chkTrailer.isChecked()));
			obj.put("mvp", String.valueOf(m_chkMvp.isChecked()));
			//Schedule details
			//Monday
			obj.put("monday", String.valueOf(m_chkMonday.isChecked()));
			obj.put("monFromH", getValueTimeField(getHour(m_txtMonFrom.getText().toString())));
			obj.put("monFromM", getValueTimeField(getMinute(m_txtMonFrom.getText().toString())));
			obj.put("monToH", getValueTimeField(getHour(m_txtMonTo.getText().toString())));
			obj.put("monToM", getValueTimeField(getMinute(m_txtMonTo.getText().toString())));
			//Tuesday
			obj.put("tuesday", String.valueOf(m_chkTuesday.isChecked()));
			obj.put("tueFromH", getValueTimeField(getHour(m_txtTueFrom.getText().toString())));
			obj.put("tueFromM", getValueTimeField(getMinute(m_txtTueFrom.getText().toString())));
			obj.put("tueToH", getValueTimeField(getHour(m_txtTueTo.getText().toString())));
			obj.put("tueToM", getValueTimeField(getMinute(m_txtTueTo.getText().toString())));
			//Wednesday
			obj.put("wednesday", String.valueOf(m_chkWednesday.isChecked()));
			obj.put("wedFromH", getValueTimeField(getHour(m_txtWedFrom.getText().toString())));
			obj.put("wedFromM", getValueTimeField(getMinute(m_txtWedFrom.getText().toString())));
			obj.put("wedToH", getValueTimeField(getHour(m_txtWedTo.getText().toString())));
			obj.put("wedToM", getValueTimeField(getMinute(m_txtWedTo.getText().toString())));
			//Thursday
			obj.put("thursday", String.valueOf(m_chkThursday.isChecked()));
			obj.put("thuFromH", getValueTimeField(getHour(m_txtThuFrom.getText().toString())));
			obj.put("thuFromM", getValueTimeField(getMinute(m_txtThuFrom.getText().toString())));
			obj.put("thuToH", getValueTimeField(getHour(m_txtThuTo.getText().toString())));
			obj.put("thuToM", getValueTimeField(getMinute(m_txtThuTo.getText().toString())));
			//Friday
			obj.put("friday", String.valueOf(m_chkFriday.isChecked()));
			obj.put("friFromH", getValueTimeField(getHour(m_txtFriFrom.getText().toString())));
			obj.put("friFromM", getValueTimeField(getMinute(m_txtFriFrom.getText().toString())));
			obj.put("friToH", getValueTimeField(getHour(m_txtFriTo.getText().toString())));
			obj.put("friToM", getValueTimeField(getMinute(m_txtFriTo.getText().toString())));
			//Saturday
			obj.put("saturday", String.valueOf(m_chkSaturday.isChecked()));
			obj.put("satFromH", getValueTimeField(getHour(m_txtSatFrom.getText().toString())));
			obj.put("satFromM", getValueTimeField(getMinute(m_txtSatFrom.getText().toString())));
			obj.put("satToH", getValueTimeField(getHour(m_txtSatTo.getText().toString())));
			obj.put("satToM", getValueTimeField(getMinute(m_txtSatTo.getText().toString())));
			//Sunday
			obj.put("sunday", String.valueOf(m_chkSunday.isChecked()));
			obj.put("sunFromH", getValueTimeField(getHour(m_txtSunFrom.getText().toString())));
			obj.put("sunFromM", getValueTimeField(getMinute(m_txtSunFrom.getText().toString())));
			obj.put("sunToH", getValueTimeField(getHour(m_txtSunTo.getText().toString())));
			obj.put("sunToM", getValueTimeField(getMinute(m_txtSunTo.getText().toString())));
			
			// ret is assigned only after every put has succeeded, so a partial body is never
			// returned.
			ret = obj.toString();
		}
		catch (Exception exp)
		{
		}
		return ret;
	}
	private void registerUserInCloud()
	{
		// The reset means a stale result from an earlier attempt is never reported, and
		// CONNECTION_ERROR stands if no post is made.
		m_serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);
		// Indeterminate and not cancelable, so only the worker's dismiss call can close the
		// dialog.
		m_dialog = ProgressDialog.show(this, getResources().getString(R.string.dialogMessagePleaseWait), getResources().getString(R.string.connectingServer), true, false);
		// The listener is attached before the thread starts, so the result is handled whenever the
		// worker dismisses the dialog.
		m_dialog.setOnDismissListener(onDimissRegisterUser);
		// Captured so the anonymous thread can pass the activity as the HTTP helper's context.
		final Context context = this;

		new Thread()
		{
			public void run()
			{
				// The body is built off the main thread, right before the request.
				String content = crearURL();
				// The helper's return value replaces CONNECTION_ERROR. When content is null no
				// request is made and the connection error is shown.
				if (null != content)
					m_serverResponse = HttpConnections.doBasicHttpsConnectionPost(context, content,AppConfig.serviceTaxiDriversCreateAccount);

				// Dialog.dismiss may be called from any thread, and the dismiss listener then runs
				// on the dialog's main thread, where it can show further dialogs.
				m_dialog.dismiss();
			}
		}
		.start();
	}

	/**
	 * Runs after the progress dialog closes. It first compares the raw response with the two
	 * transport error codes, then extracts the server's numeric result via
	 * HttpConnections.getServerResponse.
	 */
	private final DialogInterface.OnDismissListener onDimissRegisterUser = new DialogInterface.OnDismissListener()
	{
		public void onDismiss(DialogInterface dialog)
		{
			// Transport-level failures are matched on the raw response string before any parsing.
			if (m_serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR)))
				showErrorMessage(getResources().getString(R.string.httpConnectionError));
			else if (m_serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED)))
				showErrorMessage(getResources().getString(R.string.httpDeviceDisconnected));
			else
			{
				try
				{
					// A server result that is null or not an integer throws here and is reported
					// as an unknown error by the catch.
					int ret = Integer.parseInt(HttpConnections.getServerResponse(m_serverResponse));
					// Only results of zero or below are examined, so the success confirmation
					// appears only if ResultCodes.OK falls in that range. Positive values and
					// codes with no case show nothing.
					if (ret <= 0)
					{
						switch (ret)
						{
							case ResultCodes.ALREADY_EXISTS_USER: //UserAllreadyExistException :: Usuario ya existente
								showErrorMessage(getResources().getString(R.string.informUserOfAnotherUserExits));
								break;
							case ResultCodes.UNKNOWN_ERROR:
								showErrorMessage(getResources().getString(R.string.httpUnknownError));
								break;
							case ResultCodes.NOT_FOUND_ERROR:
								showErrorMessage(getResources().getString(R.string.httpNot_Found_Error));
								break;
							case ResultCodes.INVALID_OPERATION_EXCEPTION:
								showErrorMessage(getResources().getString(R.string.httpInvalidOperationException));
								break;
							case ResultCodes.INSUFFICIENT_PRIVILEGES:
								showErrorMessage(getResources().getString(R.string.httpInsuficientPrivileges));
								break;
							case ResultCodes.OK:
								// Success is the only path that offers to close the screen.
								showSavedConfirmation();
								break;
						}
					}
				}
				catch(Exception exp)
				{
					// Any parse or lookup failure is reported as an unknown server error.
					showErrorMessage(getResources().getString(R.string.httpUnknownError));
				}
			}
		}
	};

	private void showSavedConfirmation()
	{
		// The OK button closes the activity once the account has been created.
		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == Dialog.BUTTON_POSITIVE)
					close();
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.dialogMessageInformation));
		builder.setMessage(getResources().getString(R.string.dialogOkSaveDetails));
		builder.setPositiveButton(getResources().getString(R.string.commandOk), ocl);
		// Not cancelable, so OK is the only way out of the confirmation.
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}

	/**
	 * Text-field cases build and show their own AlertDialog and then break to return null, so the
	 * activity caches nothing and each click builds a fresh dialog seeded with the current value.
	 * Time cases return a dialog that the activity caches by id and reuses on later showDialog
	 * calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		switch (id)
		{
			case serviceField.LICENSE:
			{
				AlertDialog.Builder builderLicense = new AlertDialog.Builder(this);
				// Every text dialog uses an empty title and puts the prompt in the message.
				builderLicense.setTitle("");
				builderLicense.setMessage(getResources().getString(R.string.insertUserValue_License));
				final EditText inputLicense = new EditText(this);
				// The field is seeded with the committed value, and select-all-on-focus lets
				// typing replace it at once.
				inputLicense.setText(m_license);
				inputLicense.setSelectAllOnFocus(true);
				// LengthFilter stops input beyond AppConfig.maxLengthFieldLicense characters.
				inputLicense.setFilters(new InputFilter[] {new InputFilter.LengthFilter(AppConfig.maxLengthFieldLicense) });
				builderLicense.setView(inputLicense);
				builderLicense.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Trimmed before storing, so input of only spaces becomes "" and counts as
						// missing in registerUser.
						m_license = inputLicense.getText().toString().trim();
						m_txtLicense.setText(m_license);
					}
				});
				// Cancel has no listener, so the previous value is left unchanged.
				builderLicense.setNegativeButton(getResources().getString(R.string.commandCancel), null);
				builderLicense.setCancelable(false);
				AlertDialog dialog = builderLicense.create();
				// The window exists once create() has run; this setting opens the keyboard
				// together with the dialog.
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				dialog.show();
			}
			break;
			// Same build-and-show pattern as the license dialog, for m_username with its own
			// length limit.
			case serviceField.USERNAME:
			{
				AlertDialog.Builder builderUsername = new AlertDialog.Builder(this);
				builderUsername.setTitle("");
				builderUsername.setMessage(getResources().getString(R.string.insertUserValue_Username));
				final EditText inputUsername = new EditText(this);
				inputUsername.setText(m_username);
				inputUsername.setSelectAllOnFocus(true);
				inputUsername.setFilters(new InputFilter[] {new InputFilter.LengthFilter(AppConfig.maxLengthFieldUsername) });
				builderUsername.setView(inputUsername);
				builderUsername.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						m_username = inputUsername.getText().toString().trim();
						m_txtUsername.setText(m_username);
					}
				});
				builderUsername.setNegativeButton(getResources().getString(R.string.commandCancel), null);
				builderUsername.setCancelable(false);
				AlertDialog dialog = builderUsername.create();
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				dialog.show();
			}
			break;
			// Same pattern for the second name.
			case serviceField.SECONDNAME:
			{
				AlertDialog.Builder builderSecondname = new AlertDialog.Builder(this);
				builderSecondname.setTitle("");
				builderSecondname.setMessage(getResources().getString(R.string.insertUserValue_Secondname));
				final EditText inputSecondname = new EditText(this);
				inputSecondname.setText(m_secondname);
				inputSecondname.setSelectAllOnFocus(true);
				inputSecondname.setFilters(new InputFilter[] {new InputFilter.LengthFilter(AppConfig.maxLengthFieldSecondname) });
				builderSecondname.setView(inputSecondname);
				builderSecondname.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						m_secondname = inputSecondname.getText().toString().trim();
						m_txtSecondname.setText(m_secondname);
					}
				});
				builderSecondname.setNegativeButton(getResources().getString(R.string.commandCancel), null);
				builderSecondname.setCancelable(false);
				AlertDialog dialog = builderSecondname.create();
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				dialog.show();
			}
			break;
			// Same pattern for the family name.
			case serviceField.FAMILYNAME:
			{
				AlertDialog.Builder builderFamilyname = new AlertDialog.Builder(this);
				builderFamilyname.setTitle("");
				builderFamilyname.setMessage(getResources().getString(R.string.insertUserValue_Familyname));
				final EditText inputFamilyname = new EditText(this);
				inputFamilyname.setText(m_familyname);
				inputFamilyname.setSelectAllOnFocus(true);
				inputFamilyname.setFilters(new InputFilter[] {new InputFilter.LengthFilter(AppConfig.maxLengthFieldFamilyname) });
				builderFamilyname.setView(inputFamilyname);
				builderFamilyname.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						m_familyname = inputFamilyname.getText().toString().trim();
						m_txtFamilyname.setText(m_familyname);
					}
				});
				builderFamilyname.setNegativeButton(getResources().getString(R.string.commandCancel), null);
				builderFamilyname.setCancelable(false);
				AlertDialog dialog = builderFamilyname.create();
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				dialog.show();
			}
			break;
			case serviceField.PHONE:
			{
				AlertDialog.Builder builderPhone = new AlertDialog.Builder(this);
				builderPhone.setTitle("");
				builderPhone.setMessage(getResources().getString(R.string.insertUserValue_Phone));
				final EditText inputPhone = new EditText(this);
				inputPhone.setText(m_phone);
				inputPhone.setSelectAllOnFocus(true);
				// The numeric input type brings up a digit keyboard, and the value is still kept
				// as a string, so leading zeros survive.
				inputPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
				inputPhone.setFilters(new InputFilter[] {new InputFilter.LengthFilter(AppConfig.maxLengthFieldPhone) });
				builderPhone.setView(inputPhone);
				builderPhone.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						m_phone = inputPhone.getText().toString().trim();
						m_txtPhone.setText(m_phone);
					}
				});
				builderPhone.setNegativeButton(getResources().getString(R.string.commandCancel), null);
				builderPhone.setCancelable(false);
				AlertDialog dialog = builderPhone.create();
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				dialog.show();
			}
			break;
			// The mail is not validated here; registerUser checks it with
			// Common.isValidEmailAddress.
			case serviceField.MAIL:
			{
				AlertDialog.Builder builderMail = new AlertDialog.Builder(this);
				builderMail.setTitle("");
				builderMail.setMessage(getResources().getString(R.string.insertUserValue_Mail));
				final EditText inputMail = new EditText(this);
				inputMail.setText(m_mail);
				inputMail.setSelectAllOnFocus(true);
				inputMail.setFilters(new InputFilter[] {new InputFilter.LengthFilter(AppConfig.maxLengthFieldMail) });
				builderMail.setView(inputMail);
				builderMail.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						m_mail = inputMail.getText().toString().trim();
						m_txtMail.setText(m_mail);
					}
				});
				builderMail.setNegativeButton(getResources().getString(R.string.commandCancel), null);
				builderMail.setCancelable(false);
				AlertDialog dialog = builderMail.create();
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				dialog.show();
			}
			break;
			// Same pattern for the provider, although its button is hidden in onCreate.
			case serviceField.PROVIDER:
			{
				AlertDialog.Builder builderProvider = new AlertDialog.Builder(this);
				builderProvider.setTitle("");
				builderProvider.setMessage(getResources().getString(R.string.insertUserValue_Provider));
				final EditText inputProvider = new EditText(this);
				inputProvider.setText(m_provider);
				inputProvider.setSelectAllOnFocus(true);
				inputProvider.setFilters(new InputFilter[] {new InputFilter.LengthFilter(AppConfig.maxLengthFieldProvider) });
				builderProvider.setView(inputProvider);
				builderProvider.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
				{							
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						m_provider = inputProvider.getText().toString().trim();
						m_txtProvider.setText(m_provider);
					}
				});
				builderProvider.setNegativeButton(getResources().getString(R.string.commandCancel), null);
				builderProvider.setCancelable(false);
				AlertDialog dialog = builderProvider.create();
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				dialog.show();
			}
			break;
			case serviceField.RADIUS:
			{
				AlertDialog.Builder builderRadius = new AlertDialog.Builder(this);
				builderRadius.setTitle("");
				builderRadius.setMessage(getResources().getString(R.string.insertUserValue_Radius));
				final EditText inputRadius = new EditText(this);
				inputRadius.setText(m_radius);
				inputRadius.setSelectAllOnFocus(true);
				// A digit keyboard is requested so the value normally parses as an integer below.
				inputRadius.setInputType(InputType.TYPE_CLASS_NUMBER);
				inputRadius.setFilters(new InputFilter[] {new InputFilter.LengthFilter(AppConfig.maxLengthFieldRadius) });
				builderRadius.setView(inputRadius);
				builderRadius.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						String radius = inputRadius.getText().toString().trim();
						// An empty entry is stored as "", which registerUser later replaces with
						// AppConfig.maxValueRadius.
						if (Common.isNullOrEmpty(radius))
							m_radius = "";
						else
						{
							// Values above AppConfig.maxValueFieldRadius are stored as that
							// maximum, and smaller values are kept as typed.
							if (Integer.parseInt(radius) > AppConfig.maxValueFieldRadius)
								m_radius = String.valueOf(AppConfig.maxValueFieldRadius);
							else
								m_radius = radius;
						}
						m_txtRadius.setText(m_radius);
					}
				});
				builderRadius.setNegativeButton(getResources().getString(R.string.commandCancel), null);
				builderRadius.setCancelable(false);
				AlertDialog dialog = builderRadius.create();
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				dialog.show();
			}
			break;
			// Same pattern for the optional free-text details.
			case serviceField.MOREDETAILS:
			{
				AlertDialog.Builder builderMorDetails = new AlertDialog.Builder(this);
				builderMorDetails.setTitle("");
				builderMorDetails.setMessage(getResources().getString(R.string.insertUserValue_MoreDetails));
				final EditText inputMoreDetails = new EditText(this);
				inputMoreDetails.setText(m_moreDetails);
				inputMoreDetails.setSelectAllOnFocus(true);
				inputMoreDetails.setFilters(new InputFilter[] {new InputFilter.LengthFilter(AppConfig.maxLengthFieldMoreDetails) });
				builderMorDetails.setView(inputMoreDetails);
				builderMorDetails.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
				{							
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						m_moreDetails = inputMoreDetails.getText().toString().trim();
						m_txtMoreDetails.setText(m_moreDetails);
					}
				});
				builderMorDetails.setNegativeButton(getResources().getString(R.string.commandCancel), null);
				builderMorDetails.setCancelable(false);
				AlertDialog dialog = builderMorDetails.create();
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				dialog.show();
			}
			break;
			// Same pattern for the model.
			case serviceField.MODEL:
			{
				AlertDialog.Builder builderModel = new AlertDialog.Builder(this);
				builderModel.setTitle("");
				builderModel.setMessage(getResources().getString(R.string.insertUserValue_Model));
				final EditText inputModel = new EditText(this);
				inputModel.setText(m_model);
				inputModel.setSelectAllOnFocus(true);
				inputModel.setFilters(new InputFilter[] {new InputFilter.LengthFilter(AppConfig.maxLengthFieldModel) });
				builderModel.setView(inputModel);
				builderModel.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						m_model = inputModel.getText().toString().trim();
						m_txtModel.setText(m_model);
					}
				});
				builderModel.setNegativeButton(getResources().getString(R.string.commandCancel), null);
				builderModel.setCancelable(false);
				AlertDialog dialog = builderModel.create();
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				dialog.show();
			}
			break;
			// Same pattern for the brand.
			case serviceField.BRAND:
			{
				AlertDialog.Builder builderBrand = new AlertDialog.Builder(this);
				builderBrand.setTitle("");
				builderBrand.setMessage(getResources().getString(R.string.insertUserValue_Brand));
				final EditText inputBrand = new EditText(this);
				inputBrand.setText(m_brand);
				inputBrand.setSelectAllOnFocus(true);
				inputBrand.setFilters(new InputFilter[] {new InputFilter.LengthFilter(AppConfig.maxLengthFieldBrand) });
				builderBrand.setView(inputBrand);
				builderBrand.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
				{							
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						m_brand = inputBrand.getText().toString().trim();
						m_txtBrand.setText(m_brand);
					}
				});
				builderBrand.setNegativeButton(getResources().getString(R.string.commandCancel), null);
				builderBrand.setCancelable(false);
				AlertDialog dialog = builderBrand.create();
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				dialog.show();
			}
			break;
			// Same pattern for the plate.
			case serviceField.PLATE:
			{
				AlertDialog.Builder builderPlate = new AlertDialog.Builder(this);
				builderPlate.setTitle("");
				builderPlate.setMessage(getResources().getString(R.string.insertUserValue_Plate));
				final EditText inputPlate = new EditText(this);
				inputPlate.setText(m_plate);
				inputPlate.setSelectAllOnFocus(true);
				inputPlate.setFilters(new InputFilter[] {new InputFilter.LengthFilter(AppConfig.maxLengthFieldPlate) });
				builderPlate.setView(inputPlate);
				builderPlate.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
				{							
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						m_plate = inputPlate.getText().toString().trim();
						m_txtPlate.setText(m_plate);
					}
				});
				builderPlate.setNegativeButton(getResources().getString(R.string.commandCancel), null);
				builderPlate.setCancelable(false);
				AlertDialog dialog = builderPlate.create();
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				dialog.show();
			}
			break;
			case serviceField.CAPACITY:
			{
				AlertDialog.Builder builderCapacity = new AlertDialog.Builder(this);
				builderCapacity.setTitle("");
				builderCapacity.setMessage(getResources().getString(R.string.insertUserValue_Capacity));
				final EditText inputCapacity = new EditText(this);
				inputCapacity.setText(m_capacity);
				inputCapacity.setSelectAllOnFocus(true);
				inputCapacity.setInputType(InputType.TYPE_CLASS_NUMBER);
				inputCapacity.setFilters(new InputFilter[] {new InputFilter.LengthFilter(AppConfig.maxLengthFieldCapacity) });
				builderCapacity.setView(inputCapacity);
				builderCapacity.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
				{							
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						String capacity = inputCapacity.getText().toString().trim();
						// An empty entry is stored as "", which registerUser then rejects as a
						// missing capacity.
						if (Common.isNullOrEmpty(capacity))
							m_capacity = "";
						else
						{
							// The typed number is capped at AppConfig.maxValueFieldCapacity;
							// registerUser later clamps it again to 0..50.
							if (Integer.parseInt(capacity) > AppConfig.maxValueFieldCapacity)
								m_capacity = String.valueOf(AppConfig.maxValueFieldCapacity);
							else
								m_capacity = capacity;
						}
						m_txtCapacity.setText(m_capacity);
					}
				});
				builderCapacity.setNegativeButton(getResources().getString(R.string.commandCancel), null);
				builderCapacity.setCancelable(false);
				AlertDialog dialog = builderCapacity.create();
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				dialog.show();
			}
			break;
			case serviceField.PASS:
				{
					AlertDialog.Builder builderPass = new AlertDialog.Builder(this);
					builderPass.setTitle(getResources().getString(R.string.changePasswordTitle));

					// One filter array is shared by both password fields, so both get the same
					// AppConfig.maxLengthFieldPass limit.
					InputFilter[] filtros = new InputFilter[] { new InputFilter.LengthFilter(AppConfig.maxLengthFieldPass) };
					// This dialog has no message; a vertical layout holds two labels and two
					// inputs instead.
					LinearLayout lytAll = new LinearLayout(this);
					lytAll.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams lytParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

					//New pass label
					TextView messageText1 = new TextView(this);
					messageText1.setText(getResources().getString(R.string.changePasswordNew));
					messageText1.setGravity(Gravity.LEFT);
					lytParams1.setMargins(15, 10, 15, 0);
					messageText1.setLayoutParams(lytParams1);
					lytAll.addView(messageText1);
					//New Pass
					final EditText inputNewPass = new EditText(this);
					// The password variation masks the typed characters.
					inputNewPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					inputNewPass.setFilters(filtros);
					lytParams1.setMargins(15, 10, 15, 0);
					inputNewPass.setLayoutParams(lytParams1);
					lytAll.addView(inputNewPass);
					//Repeat pass label
					TextView messageText2 = new TextView(this);
					messageText2.setText(getResources().getString(R.string.changePasswordConfirmNew));
					messageText2.setGravity(Gravity.LEFT);
					lytParams1.setMargins(15, 10, 15, 0);
					messageText2.setLayoutParams(lytParams1);
					lytAll.addView(messageText2);
					//Repeat pass
					final EditText inputNewPass2 = new EditText(this);
					inputNewPass2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					inputNewPass2.setFilters(filtros);
					lytParams1.setMargins(15, 10, 15, 10);
					inputNewPass2.setLayoutParams(lytParams1);
					lytAll.addView(inputNewPass2);

					builderPass.setView(lytAll);
					builderPass.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// Both fields start empty on every opening, because this dialog is
							// rebuilt each time.
							String pass1 = inputNewPass.getText().toString().trim();
							String pass2 = inputNewPass2.getText().toString().trim();
							
							// Both checks run in turn. Two empty fields raise only the empty
							// error, since "" equals "", while "abc" and "abd" raise only the
							// mismatch error.
							boolean flag = true;
							if (Common.isNullOrEmpty(pass1) || Common.isNullOrEmpty(pass2))
							{
								// The error dialog's Yes button reopens this password dialog.
								showErrorNewPass(getResources().getString(R.string.errorChangingPass_Empty));
								flag = false;
							}
							if (!pass1.equals(pass2))
							{
								showErrorNewPass(getResources().getString(R.string.errorChangingPass_NotEquals));
								flag = false;
							}

							// The password is replaced only when both checks pass; otherwise the
							// earlier value stays.
							if (flag)
							{
								m_password = pass1;
								m_txtPassword.setText(m_password);
							}
						}
					});
					builderPass.setNegativeButton(getResources().getString(R.string.commandCancel), null);
					builderPass.setCancelable(false);
					AlertDialog dialog = builderPass.create();
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					dialog.show();
				}
				break;

			//Schedule details time picker
			case serviceField.MON_FROM:
			{
				// Set writes the picked time as "HH:MM" into Monday's From field.
				TimePickerDialog.OnTimeSetListener timeSet = new TimePickerDialog.OnTimeSetListener()
				{
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						m_txtMonFrom.setText(getHour(hourOfDay, minute));
					}
				};
				// The starting time is parsed from the field, or 0:00 when it is empty. The
				// 24-hour picker also writes into the TextView as soon as it is created and on
				// every change.
				return new CustomTimePickerDialog(this, timeSet, getHourForPicker(m_txtMonFrom.getText().toString()), getMinuteForPicker(m_txtMonFrom.getText().toString()), true, m_txtMonFrom);
			}
			// Same as Monday From, bound to Monday's To field.
			case serviceField.MON_TO:
			{
				TimePickerDialog.OnTimeSetListener timeSet = new TimePickerDialog.OnTimeSetListener()
				{
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						m_txtMonTo.setText(getHour(hourOfDay, minute));
					}
				};
				return new CustomTimePickerDialog(this, timeSet, getHourForPicker(m_txtMonTo.getText().toString()), getMinuteForPicker(m_txtMonTo.getText().toString()), true, m_txtMonTo);
			}
			// Tuesday through Sunday repeat the Monday pattern, each bound to its own From or To
			// TextView.
			case serviceField.TUE_FROM:
			{
				TimePickerDialog.OnTimeSetListener timeSet = new TimePickerDialog.OnTimeSetListener()
				{
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						m_txtTueFrom.setText(getHour(hourOfDay, minute));
					}
				};
				return new CustomTimePickerDialog(this, timeSet, getHourForPicker(m_txtTueFrom.getText().toString()), getMinuteForPicker(m_txtTueFrom.getText().toString()), true, m_txtTueFrom);
			}
			case serviceField.TUE_TO:
			{
				TimePickerDialog.OnTimeSetListener timeSet = new TimePickerDialog.OnTimeSetListener()
				{
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						m_txtTueTo.setText(getHour(hourOfDay, minute));
					}
				};
				return new CustomTimePickerDialog(this, timeSet, getHourForPicker(m_txtTueTo.getText().toString()), getMinuteForPicker(m_txtTueTo.getText().toString()), true, m_txtTueTo);
			}
			case serviceField.WED_FROM:
			{
				TimePickerDialog.OnTimeSetListener timeSet = new TimePickerDialog.OnTimeSetListener()
				{
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						m_txtWedFrom.setText(getHour(hourOfDay, minute));
					}
				};
				return new CustomTimePickerDialog(this, timeSet, getHourForPicker(m_txtWedFrom.getText().toString()), getMinuteForPicker(m_txtWedFrom.getText().toString()), true, m_txtWedFrom);
			}
			case serviceField.WED_TO:
			{
				TimePickerDialog.OnTimeSetListener timeSet = new TimePickerDialog.OnTimeSetListener()
				{
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						m_txtWedTo.setText(getHour(hourOfDay, minute));
					}
				};
				return new CustomTimePickerDialog(this, timeSet, getHourForPicker(m_txtWedTo.getText().toString()), getMinuteForPicker(m_txtWedTo.getText().toString()), true, m_txtWedTo);
			}
			case serviceField.THU_FROM:
			{
				TimePickerDialog.OnTimeSetListener timeSet = new TimePickerDialog.OnTimeSetListener()
				{
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						m_txtThuFrom.setText(getHour(hourOfDay, minute));
					}
				};
				return new CustomTimePickerDialog(this, timeSet, getHourForPicker(m_txtThuFrom.getText().toString()), getMinuteForPicker(m_txtThuFrom.getText().toString()), true, m_txtThuFrom);
			}
			case serviceField.THU_TO:
			{
				TimePickerDialog.OnTimeSetListener timeSet = new TimePickerDialog.OnTimeSetListener()
				{
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						m_txtThuTo.setText(getHour(hourOfDay, minute));
					}
				};
				return new CustomTimePickerDialog(this, timeSet, getHourForPicker(m_txtThuTo.getText().toString()), getMinuteForPicker(m_txtThuTo.getText().toString()), true, m_txtThuTo);
			}
			case serviceField.FRI_FROM:
			{
				TimePickerDialog.OnTimeSetListener timeSet = new TimePickerDialog.OnTimeSetListener()
				{
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						m_txtFriFrom.setText(getHour(hourOfDay, minute));
					}
				};
				return new CustomTimePickerDialog(this, timeSet, getHourForPicker(m_txtFriFrom.getText().toString()), getMinuteForPicker(m_txtFriFrom.getText().toString()), true, m_txtFriFrom);
			}
			case serviceField.FRI_TO:
			{
				TimePickerDialog.OnTimeSetListener timeSet = new TimePickerDialog.OnTimeSetListener()
				{
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						m_txtFriTo.setText(getHour(hourOfDay, minute));
					}
				};
				return new CustomTimePickerDialog(this, timeSet, getHourForPicker(m_txtFriTo.getText().toString()), getMinuteForPicker(m_txtFriTo.getText().toString()), true, m_txtFriTo);
			}
			case serviceField.SAT_FROM:
			{
				TimePickerDialog.OnTimeSetListener timeSet = new TimePickerDialog.OnTimeSetListener()
				{
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						m_txtSatFrom.setText(getHour(hourOfDay, minute));
					}
				};
				return new CustomTimePickerDialog(this, timeSet, getHourForPicker(m_txtSatFrom.getText().toString()), getMinuteForPicker(m_txtSatFrom.getText().toString()), true, m_txtSatFrom);
			}
			case serviceField.SAT_TO:
			{
				TimePickerDialog.OnTimeSetListener timeSet = new TimePickerDialog.OnTimeSetListener()
				{
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						m_txtSatTo.setText(getHour(hourOfDay, minute));
					}
				};
				return new CustomTimePickerDialog(this, timeSet, getHourForPicker(m_txtSatTo.getText().toString()), getMinuteForPicker(m_txtSatTo.getText().toString()), true, m_txtSatTo);
			}
			case serviceField.SUN_FROM:
			{
				TimePickerDialog.OnTimeSetListener timeSet = new TimePickerDialog.OnTimeSetListener()
				{
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						m_txtSunFrom.setText(getHour(hourOfDay, minute));
					}
				};
				return new CustomTimePickerDialog(this, timeSet, getHourForPicker(m_txtSunFrom.getText().toString()), getMinuteForPicker(m_txtSunFrom.getText().toString()), true, m_txtSunFrom);
			}
			case serviceField.SUN_TO:
			{
				TimePickerDialog.OnTimeSetListener timeSet = new TimePickerDialog.OnTimeSetListener()
				{
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						m_txtSunTo.setText(getHour(hourOfDay, minute));
					}
				};
				return new CustomTimePickerDialog(this, timeSet, getHourForPicker(m_txtSunTo.getText().toString()), getMinuteForPicker(m_txtSunTo.getText().toString()), true, m_txtSunTo);
			}
		}
		// Returned for the text dialogs, which were already shown, and for any unknown id.
		return null;
	}

	/**
	 * Reads the hour from the first two characters of "HH:MM", so "07:30" gives 7. Empty text
	 * gives 0, which opens the picker at midnight.
	 */
	private int getHourForPicker(String txtHour)
	{
		if (Common.isNullOrEmpty(txtHour))
			return 0;
		else
			return Integer.parseInt(txtHour.substring(0, 2));
	}

	/**
	 * Reads the minutes from characters 3 and 4, so "07:30" gives 30. Empty text gives 0.
	 */
	private int getMinuteForPicker(String txtHour)
	{
		if (Common.isNullOrEmpty(txtHour))
			return 0;
		else
			return Integer.parseInt(txtHour.substring(3, 5));
	}

	/**
	 * Same parse as getHourForPicker, but it returns -1 for empty text so that getValueTimeField
	 * can send "" for an unset time.
	 */
	private int getHour(String txtHour)
	{
		if (Common.isNullOrEmpty(txtHour))
			return -1;
		else
			return Integer.parseInt(txtHour.substring(0, 2));
	}

	/**
	 * Minute counterpart of getHour(String); it also returns -1 for empty text.
	 */
	private int getMinute(String txtHour)
	{
		if (Common.isNullOrEmpty(txtHour))
			return -1;
		else
			return Integer.parseInt(txtHour.substring(3, 5));
	}

	/**
	 * Turns a parsed time part into request text: -1 gives "", 0 to 9 get a leading zero (7 gives
	 * "07"), and larger values are written as is (15 gives "15").
	 */
	private String getValueTimeField(int value)
	{
		try
		{
			if (value == 0)
				return "00";
			else if (value == -1)
				return "";
			else
			{
				if ((value >= 0) && (value <= 9))
					return "0" + String.valueOf(value);
				else
					return String.valueOf(value);
			}
		}
		catch(Exception exp)
		{
			return "";
		}
	}

	private void showErrorNewPass(String message)
	{
		// Positive reopens the password dialog. The negative button is set with a null listener,
		// so "No" just dismisses and leaves the password as it was.
		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case Dialog.BUTTON_NEGATIVE:
						m_password = "";
						m_txtPassword.setText(m_password);
						break;
					case Dialog.BUTTON_POSITIVE:
						// The password dialog is rebuilt from scratch, so both fields come back
						// empty.
						showDialog(serviceField.PASS);
						break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
		builder.setMessage(message);
		// Yes means try again; No gives up on the change.
		builder.setPositiveButton(getResources().getString(R.string.commandYes), ocl);
		builder.setNegativeButton(getResources().getString(R.string.commandNo), null);
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}

	/**
	 * A plain one-button alert used for every upload error; it has no side effects.
	 */
	private void showErrorMessage(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.commandOk), null);
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}

	/**
	 * Static so that the static CustomTimePickerDialog can use it. It zero-pads both parts, so (9,
	 * 5) gives "09:05" and (14, 30) gives "14:30".
	 */
	private static String getHour(int hourOfDay, int minute)
	{
		String hour1, minute1;
		hour1 = (hourOfDay < 10) ? "0" + hourOfDay : String.valueOf(hourOfDay);
		minute1 = (minute < 10) ? "0" + minute : String.valueOf(minute);
		return hour1 + ":" + minute1;
	}

	// Time picker that also mirrors the chosen time into a text view while it changes
	private static class CustomTimePickerDialog extends TimePickerDialog
	{
		/**
		 * The field this picker keeps in step with its current time.
		 */
		private TextView m_whereShow;

		public CustomTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView,TextView whereShow) 
		{
			// The base class builds the picker with the given start time and 12- or 24-hour mode.
			super(context, callBack, hourOfDay, minute, is24HourView);
			m_whereShow = whereShow;
			// The starting time is written at once, so opening the picker on an empty day fills in
			// "00:00" before any choice is made.
			m_whereShow.setText(getHour(hourOfDay, minute));
		}

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
		{
			// The base handling runs first, then every wheel change is copied into the field, so
			// the shown time follows the picker even if it is later cancelled.
			super.onTimeChanged(view, hourOfDay, minute);
			m_whereShow.setText(getHour(hourOfDay, minute));
		}
	}
}
