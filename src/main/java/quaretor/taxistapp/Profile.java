/*
 * Lets a driver view and edit a profile made of personal details, vehicle details and a weekly
 * schedule, then save it to a web service and, after the service accepts it, to the device.
 * onCreate binds the views, loadSettings fills them from the "app_preferences" store, and
 * autoRecoveryUser fetches the profile from the server on a worker thread, using only its rating.
 * Each text field is edited in a dialog chosen by a serviceField id in onCreateDialog, which
 * updates a String field and its TextView; weekday times are picked in time dialogs that write
 * straight into TextViews. Saving runs modifyProfile's checks, then modifyUserInCloud posts the
 * JSON from crearURL on a worker thread, and the progress dialog's dismiss listener reads
 * m_serverResponse to either show an error or store the returned auth details and the profile.
 */
package quaretor.taxistapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import seltafen.quaretor.configuration.AppConfig;
import seltafen.quaretor.configuration.ResultCodes;
import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.helpers.HttpConnections;
import seltafen.quaretor.helpers.UserSettings;
import seltafen.quaretor.helpers.XmlParserMethods;
import seltafen.quaretor.models.AuthUserModel;
import seltafen.quaretor.models.TaxiDriverProfileModel;

/**
 * The activity is its own click listener: every header, edit button, day checkbox and time button
 * registered in onCreate lands in onClick, which dispatches on the view id, so any new clickable
 * view needs both a setOnClickListener call and a case there.
 */
public class Profile extends Activity implements View.OnClickListener
{
	private LinearLayout m_btnBack;
	private Button m_btnSave;
	private Button m_btnUserDetails;
	private Button m_btnChangePassword;
	private Button m_btnLogin;
	private Button m_btnUsername;
	private Button m_btnUserCredentials;
	private Button m_btnSecondname;
	private Button m_btnFamilyname;
	private Button m_btnPhone;
	private Button m_btnMail;
	private Button m_btnProvider;
	private Button m_btnRadius;
	private Button m_btnMoreDetails;
	private Button m_btnTaxiDetails;
	private Button m_btnModel;
	private Button m_btnBrand;
	private Button m_btnPlate;
	private Button m_btnCapacity;
	private Button m_btnScheduleDetails;
	private Button m_btnLicense;
	private Button m_btnMonFrom;
	private Button m_btnMonTo;
	private Button m_btnTueFrom;
	private Button m_btnTueTo;
	private Button m_btnWedFrom;
	private Button m_btnWedTo;
	private Button m_btnThuFrom;
	private Button m_btnThuTo;
	private Button m_btnFriFrom;
	private Button m_btnFriTo;
	private Button m_btnSatFrom;
	private Button m_btnSatTo;
	private Button m_btnSunFrom;
	private Button m_btnSunTo;
	private Button m_btnProfilePhoto;
	
	/**
	 * Each weekday checkbox decides whether that day's from/to row is visible; its checked state
	 * is sent to the server and saved locally as the text "true" or "false".
	 */
	private CheckBox m_chkMonday;
	private CheckBox m_chkTuesday;
	private CheckBox m_chkWednesday;
	private CheckBox m_chkThursday;
	private CheckBox m_chkFriday;
	private CheckBox m_chkSaturday;
	private CheckBox m_chkSunday;
	/**
	 * Vehicle feature flags; they have no click listener and are read only when crearURL and
	 * saveDetailsInDevice turn their state into "true"/"false" strings.
	 */
	private CheckBox m_chkIsAdapted;
	private CheckBox m_chkPets;
	private CheckBox m_chkLifter;
	private CheckBox m_chkTrailer;
	private CheckBox m_chkMvp;
	
	/**
	 * Collapsible sections, all GONE at start; every header case in onClick hides the other three,
	 * so at most one section is open after any header tap.
	 */
	private LinearLayout m_lytUserCredentials;
	private LinearLayout m_lytUserDetails;
	private LinearLayout m_lytTaxiDetails;
	private LinearLayout m_lytScheduleDetails;
	/**
	 * Per-day schedule rows holding the from/to buttons and times; shown only while the matching
	 * checkbox is checked.
	 */
	private LinearLayout m_lytMonday;
	private LinearLayout m_lytTuesday;
	private LinearLayout m_lytWednesday;
	private LinearLayout m_lytThursday;
	private LinearLayout m_lytFriday;
	private LinearLayout m_lytSaturday;
	private LinearLayout m_lytSunday;
	
	/**
	 * Display views; the time views hold either "HH:MM" or "" and are the only copy of the
	 * schedule, since no String field mirrors them.
	 */
	private TextView m_txtLogin;
	private TextView m_txtUsername;
	private TextView m_txtSecondname;
	private TextView m_txtFamilyname;
	private TextView m_txtLicense;
	private TextView m_txtPhone;
	private TextView m_txtMail;
	private TextView m_txtProvider;
	private TextView m_txtRadius;
	private TextView m_txtMoreDetails;
	private TextView m_txtModel;
	private TextView m_txtBrand;
	private TextView m_txtPlate;
	private TextView m_txtCapacity;
	private TextView m_txtMonFrom;
	private TextView m_txtMonTo;
	private TextView m_txtTueFrom;
	private TextView m_txtTueTo;
	private TextView m_txtWedFrom;
	private TextView m_txtWedTo;
	private TextView m_txtThuFrom;
	private TextView m_txtThuTo;
	private TextView m_txtFriFrom;
	private TextView m_txtFriTo;
	private TextView m_txtSatFrom;
	private TextView m_txtSatTo;
	private TextView m_txtSunFrom;
	private TextView m_txtSunTo;
	
	/**
	 * Edited values that back the dialogs; modifyProfile, crearURL and saveDetailsInDevice read
	 * these fields, not the TextViews, so a dialog must update both the field and its view.
	 */
	private String m_username;
	private String m_secondname;
	private String m_familyname;
	private String m_phone;
	private String m_mail;
	/**
	 * Password kept only in memory: loaded from preferences, replaced by the change-password
	 * dialog, sent with each save and written back to the device only after the server accepts the
	 * save.
	 */
	private String m_password;
	private String m_provider;
	private String m_radius;
	private String m_moreDetails;
	private String m_model;
	private String m_brand;
	private String m_plate;
	private String m_capacity;
	private String m_license;
	
	/**
	 * Raw reply from the last request, written by a worker thread before it dismisses m_dialog and
	 * read by the dismiss listener afterwards; it starts as the CONNECTION_ERROR code so a missing
	 * reply reads as a connection error.
	 */
	private String m_serverResponse;
	private Context context;
	/**
	 * Progress dialog for the request in flight; each request replaces it and attaches its own
	 * dismiss listener, which is what drives the reply handling.
	 */
	private ProgressDialog m_dialog;
	/**
	 * Auth data parsed from the save reply; readAuthDetails checks it before anything is stored.
	 */
	private AuthUserModel m_authDetails;
	/**
	 * Shows the rating taken from the recovered profile; it is never sent or saved from here.
	 */
	private RatingBar ratingBar;
	/**
	 * Profile parsed from the recovery reply; only its Valoration value is used, to set the rating
	 * bar.
	 */
	private TaxiDriverProfileModel m_taxiDriverProfileModel;
	
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; the values run from 0 to
	 * 27 and must stay distinct, because the Activity keys any dialog it keeps by this id.
	 */
	public class serviceField
	{
		public static final int LICENSE = 0;
		public static final int USERNAME = 1;
		public static final int SECONDNAME = 2;
		public static final int FAMILYNAME = 3;
		public static final int PHONE = 4;
		public static final int MAIL= 5;
		public static final int PROVIDER = 6;
		public static final int RADIUS = 7;
		public static final int MOREDETAILS = 8;
		public static final int MODEL = 9;
		public static final int BRAND = 10;
		public static final int PLATE = 11;
		public static final int CAPACITY = 12;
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
		/**
		 * Opens the two-field change-password dialog rather than a single-value editor.
		 */
		public static final int PASSWORD = 27;
	}
	
	/** Called when the activity is first created. */
  	@Override
  	public void onCreate(Bundle savedInstanceState) 
 	{
  	    super.onCreate(savedInstanceState);
  	    this.context = this;
  	    
  	    // Keeps the display on for as long as this activity's window is showing.
  	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  	    
  	    //ARRANGE SCREEN UI
  	    	this.requestWindowFeature(Window.FEATURE_NO_TITLE); //Removes the title bar
  	    	// Must run after requestWindowFeature, because Android refuses window feature requests
  	    	// once content has been set.
  	    	setContentView(R.layout.profile);
  	    
  	    m_btnBack = (LinearLayout) findViewById(R.id.profileBtnBack);
  	    m_btnBack.setOnClickListener(this);
  	    
  	    m_btnSave = (Button) findViewById(R.id.profileBtnSave);
  	    m_btnSave.setOnClickListener(this);
  	    
  	    m_btnUserCredentials = (Button) findViewById(R.id.profileBtnUserCredentials);
  	    m_btnUserCredentials.setOnClickListener(this);
  	    
  	    m_lytUserCredentials = (LinearLayout) findViewById(R.id.profileLytUserCredentials);
  	    // Sections start collapsed; the headers in onClick open them one at a time.
  	    m_lytUserCredentials.setVisibility(View.GONE);
  	    
  	    m_btnLogin = (Button) findViewById(R.id.profileBtnLogin);
  	    m_btnLogin.setOnClickListener(this);
  	    
  	    m_txtLogin = (TextView) findViewById(R.id.profileTxtLogin);
  	    Common.setZ(m_txtLogin);
  	    
  	    m_btnChangePassword = (Button) findViewById(R.id.profileBtnChangePassword);
  	    m_btnChangePassword.setOnClickListener(this);
  	    
	    m_btnUserDetails = (Button) findViewById(R.id.profileBtnUserDetails);
  	    m_btnUserDetails.setOnClickListener(this);
  	    
  	    m_lytUserDetails = (LinearLayout) findViewById(R.id.profileLytUserDetails);
  	    m_lytUserDetails.setVisibility(View.GONE);
  	    
	    m_btnLicense = (Button) findViewById(R.id.profileBtnLicense);
  	    m_btnLicense.setOnClickListener(this);
  	    
  	    m_txtLicense = (TextView) findViewById(R.id.profileTxtLicense);
  	    Common.setZ(m_txtLicense);
  	    
  	    m_btnUsername = (Button) findViewById(R.id.profileBtnUsername);
  	    m_btnUsername.setOnClickListener(this);
  	    
  	    m_txtUsername = (TextView) findViewById(R.id.profileTxtUsername);
  	    Common.setZ(m_txtUsername);
  	    
  	    m_btnSecondname = (Button) findViewById(R.id.profileBtnSecondname);
  	    m_btnSecondname.setOnClickListener(this);
  	    
  	    m_txtSecondname = (TextView) findViewById(R.id.profileTxtSecondname);
  	    Common.setZ(m_txtSecondname);
  	    
  	    m_btnFamilyname = (Button) findViewById(R.id.profileBtnFamilyname);
  	    m_btnFamilyname.setOnClickListener(this);
  	    
  	    m_txtFamilyname = (TextView) findViewById(R.id.profileTxtFamilyname);
  	    Common.setZ(m_txtFamilyname);
  	    
  	    m_btnPhone = (Button) findViewById(R.id.profileBtnPhone);
  	    m_btnPhone.setOnClickListener(this);
  	    
  	    m_txtPhone = (TextView) findViewById(R.id.profileTxtPhone);
  	    Common.setZ(m_txtPhone);
  	    
  	    m_btnMail = (Button) findViewById(R.id.profileBtnMail);
  	    m_btnMail.setOnClickListener(this);
  	    
  	    m_txtMail = (TextView) findViewById(R.id.profileTxtMail);
  	    Common.setZ(m_txtMail);
  	    
  	    m_btnProvider = (Button) findViewById(R.id.profileBtnProvider);
  	    m_btnProvider.setOnClickListener(this);
  	    // The provider button and its text are hidden, so the provider dialog can't be reached
  	    // from this screen, yet the stored value is still loaded, sent and saved.
  	    m_btnProvider.setVisibility(View.GONE);
  	    
  	    m_txtProvider = (TextView) findViewById(R.id.profileTxtProvider);
  	    Common.setZ(m_txtProvider);
  	    m_txtProvider.setVisibility(View.GONE);
  	    
  	    m_btnRadius = (Button) findViewById(R.id.profileBtnRadius);
  	    m_btnRadius.setOnClickListener(this);
  	    
  	    m_txtRadius = (TextView) findViewById(R.id.profileTxtRadius);
  	    Common.setZ(m_txtRadius);
  	    
  	    m_btnMoreDetails = (Button) findViewById(R.id.profileBtnMoredetails);
  	    m_btnMoreDetails.setOnClickListener(this);
  	    
  	    m_txtMoreDetails = (TextView) findViewById(R.id.profileTxtMoredetails);
  	    Common.setZ(m_txtMoreDetails);
  	    
  	    m_btnTaxiDetails = (Button) findViewById(R.id.profileBtnTaxiDetails);
  	    m_btnTaxiDetails.setOnClickListener(this);
  	    
  	    m_lytTaxiDetails = (LinearLayout) findViewById(R.id.profileLytTaxiDetails);
  	    m_lytTaxiDetails.setVisibility(View.GONE);
  	    
  	    m_btnModel = (Button) findViewById(R.id.profileBtnModel);
  	    m_btnModel.setOnClickListener(this);
  	    
  	    m_txtModel = (TextView) findViewById(R.id.profileTxtModel);
  	    Common.setZ(m_txtModel);
  	    
  	    m_btnBrand = (Button) findViewById(R.id.profileBtnBrand);
  	    m_btnBrand.setOnClickListener(this);
  	    
  	    m_txtBrand = (TextView) findViewById(R.id.profileTxtBrand);
  	    Common.setZ(m_txtBrand);
  	    
  	    m_btnPlate = (Button) findViewById(R.id.profileBtnPlate);
  	    m_btnPlate.setOnClickListener(this);
  	    
  	    m_txtPlate = (TextView) findViewById(R.id.profileTxtPlate);
  	    Common.setZ(m_txtPlate);
  	    
  	    // Read-only here; autoRecoveryUser's dismiss listener sets its value.
  	    ratingBar = (RatingBar) findViewById(R.id.ratingBar);
  	    
  	    m_btnCapacity = (Button) findViewById(R.id.profileBtnCapacity);
  	    m_btnCapacity.setOnClickListener(this);
  	    
  	    m_txtCapacity = (TextView) findViewById(R.id.profileTxtCapacity);
  	    Common.setZ(m_txtCapacity);
  	    
  	    m_chkIsAdapted = (CheckBox) findViewById(R.id.profileChkIsAdapted);
  	    Common.setZ(m_chkIsAdapted);
  	    
  	    m_chkPets = (CheckBox) findViewById(R.id.profileChkPets);
  	    Common.setZ(m_chkPets);
  	    
  	    m_chkLifter = (CheckBox) findViewById(R.id.profileChkLifter);
  	    Common.setZ(m_chkLifter);
  	    
  	    m_chkTrailer = (CheckBox) findViewById(R.id.profileChkTrailer);
  	    Common.setZ(m_chkTrailer);
  	    
  	    m_chkMvp = (CheckBox) findViewById(R.id.profileChkMvp);
  	    Common.setZ(m_chkMvp);
  	    
  	    m_btnScheduleDetails = (Button) findViewById(R.id.profileBtnScheduleDetails);
  	    m_btnScheduleDetails.setOnClickListener(this);
  	    
  	    m_lytScheduleDetails = (LinearLayout) findViewById(R.id.profileLytScheduleDetails);
  	    m_lytScheduleDetails.setVisibility(View.GONE);
  	    
  	    m_chkMonday = (CheckBox) findViewById(R.id.profileChkMonday);
  	    Common.setZ(m_chkMonday);
  	    // A click listener rather than a check-change listener, so only user taps reach onClick;
  	    // loadSettings sets the checked state in code and therefore sets the row visibility
  	    // itself.
  	    m_chkMonday.setOnClickListener(this);
  	    
	    m_chkTuesday = (CheckBox) findViewById(R.id.profileChkTuesday);
  	    Common.setZ(m_chkTuesday);
  	    m_chkTuesday.setOnClickListener(this);
  	    
  	    m_chkWednesday = (CheckBox) findViewById(R.id.profileChkWednesday);
  	    Common.setZ(m_chkWednesday);
  	    m_chkWednesday.setOnClickListener(this);
  	    
  	    m_chkThursday = (CheckBox) findViewById(R.id.profileChkThursday);
  	    Common.setZ(m_chkThursday);
  	    m_chkThursday.setOnClickListener(this);
  	    
  	    m_chkFriday = (CheckBox) findViewById(R.id.profileChkFriday);
  	    Common.setZ(m_chkFriday);
  	    m_chkFriday.setOnClickListener(this);
  	    
  	    m_chkSaturday = (CheckBox) findViewById(R.id.profileChkSaturday);
  	    Common.setZ(m_chkSaturday);
  	    m_chkSaturday.setOnClickListener(this);
  	    
  	    m_chkSunday = (CheckBox) findViewById(R.id.profileChkSunday);
  	    Common.setZ(m_chkSunday);
  	    m_chkSunday.setOnClickListener(this);
  	    
  	    m_lytMonday = (LinearLayout) findViewById(R.id.profileLytMondaySchedule);
  	    m_btnMonFrom = (Button) findViewById(R.id.profileBtnMondayFrom);
  	    m_btnMonFrom.setOnClickListener(this);
  	    m_txtMonFrom = (TextView) findViewById(R.id.profileTxtMondayFrom);
  	    Common.setZ(m_txtMonFrom);
  	    m_btnMonTo = (Button) findViewById(R.id.profileBtnMondayTo);
  	    m_btnMonTo.setOnClickListener(this);
  	    m_txtMonTo = (TextView) findViewById(R.id.profileTxtMondayTo);
  	    Common.setZ(m_txtMonTo);
  	    
  	    m_lytTuesday = (LinearLayout) findViewById(R.id.profileLytTuesdaySchedule);
  	    m_btnTueFrom = (Button) findViewById(R.id.profileBtnTuesdayFrom);
  	    m_btnTueFrom.setOnClickListener(this);
  	    m_txtTueFrom = (TextView) findViewById(R.id.profileTxtTuesdayFrom);
  	    Common.setZ(m_txtTueFrom);
  	    m_btnTueTo = (Button) findViewById(R.id.profileBtnTuesdayTo);
  	    m_btnTueTo.setOnClickListener(this);
  	    m_txtTueTo = (TextView) findViewById(R.id.profileTxtTuesdayTo);
  	    Common.setZ(m_txtTueTo);
  	    
  	    m_lytWednesday = (LinearLayout) findViewById(R.id.profileLytWednesdaySchedule);
  	    m_btnWedFrom = (Button) findViewById(R.id.profileBtnWednesdayFrom);
  	    m_btnWedFrom.setOnClickListener(this);
  	    m_txtWedFrom = (TextView) findViewById(R.id.profileTxtWednesdayFrom);
  	    Common.setZ(m_txtWedFrom);
  	    m_btnWedTo = (Button) findViewById(R.id.profileBtnWednesdayTo);
  	    m_btnWedTo.setOnClickListener(this);
  	    m_txtWedTo = (TextView) findViewById(R.id.profileTxtWednesdayTo);
  	    Common.setZ(m_txtWedTo);
  	    
  	    m_lytThursday = (LinearLayout) findViewById(R.id.profileLytThursdaySchedule);
  	    m_btnThuFrom = (Button) findViewById(R.id.profileBtnThursdayFrom);
  	    m_btnThuFrom.setOnClickListener(this);
  	    m_txtThuFrom = (TextView) findViewById(R.id.profileTxtThursdayFrom);
  	    Common.setZ(m_txtThuFrom);
  	    m_btnThuTo = (Button) findViewById(R.id.profileBtnThursdayTo);
  	    m_btnThuTo.setOnClickListener(this);
  	    m_txtThuTo = (TextView) findViewById(R.id.profileTxtThursdayTo);
  	    Common.setZ(m_txtThuTo);
  	    
  	    m_lytFriday = (LinearLayout) findViewById(R.id.profileLytFridaySchedule);
  	    m_btnFriFrom = (Button) findViewById(R.id.profileBtnFridayFrom);
  	    m_btnFriFrom.setOnClickListener(this);
  	    m_txtFriFrom = (TextView) findViewById(R.id.profileTxtFridayFrom);
  	    Common.setZ(m_txtFriFrom);
  	    m_btnFriTo = (Button) findViewById(R.id.profileBtnFridayTo);
  	    m_btnFriTo.setOnClickListener(this);
  	    m_txtFriTo = (TextView) findViewById(R.id.profileTxtFridayTo);
  	    Common.setZ(m_txtFriTo);
  	    
  	    m_lytSaturday = (LinearLayout) findViewById(R.id.profileLytSaturdaySchedule);
  	    m_btnSatFrom = (Button) findViewById(R.id.profileBtnSaturdayFrom);
  	    m_btnSatFrom.setOnClickListener(this);
  	    m_txtSatFrom = (TextView) findViewById(R.id.profileTxtSaturdayFrom);
  	    Common.setZ(m_txtSatFrom);
  	    m_btnSatTo = (Button) findViewById(R.id.profileBtnSaturdayTo);
  	    m_btnSatTo.setOnClickListener(this);
  	    m_txtSatTo = (TextView) findViewById(R.id.profileTxtSaturdayTo);
  	    Common.setZ(m_txtSatTo);
  	    
  	    m_lytSunday = (LinearLayout) findViewById(R.id.profileLytSundaySchedule);
  	    m_btnSunFrom = (Button) findViewById(R.id.profileBtnSundayFrom);
  	    m_btnSunFrom.setOnClickListener(this);
  	    m_txtSunFrom = (TextView) findViewById(R.id.profileTxtSundayFrom);
  	    Common.setZ(m_txtSunFrom);
  	    m_btnSunTo = (Button) findViewById(R.id.profileBtnSundayTo);
  	    m_btnSunTo.setOnClickListener(this);
  	    m_txtSunTo = (TextView) findViewById(R.id.profileTxtSundayTo);
  	    Common.setZ(m_txtSunTo);
  	    
  	  m_btnProfilePhoto = (Button) findViewById(R.id.profileBtnPhoto);
	  // Opens a separate photo screen on top of this one.
	  m_btnProfilePhoto.setOnClickListener(this);
  	    
  	    // Find the data previously stored
  	    loadSettings();
  	    // Runs after loadSettings so the screen already shows the stored values while the progress
  	    // dialog waits for the server.
  	    autoRecoveryUser();
  	}
  	
  	/**
  	 * Dispatches each tap by view id: headers toggle sections, day checkboxes show or clear their
  	 * rows, edit buttons open the matching serviceField dialog, Save validates and posts, Back
  	 * asks for confirmation.
  	 */
  	public void onClick(View v)
	{
  		switch(v.getId())
		{
			// Accordion behaviour: close the other sections, then flip this one, so tapping an
			// open header collapses it.
			case R.id.profileBtnScheduleDetails:
				m_lytUserCredentials.setVisibility(View.GONE);
				m_lytUserDetails.setVisibility(View.GONE);
				m_lytTaxiDetails.setVisibility(View.GONE);
				
				if(m_lytScheduleDetails.getVisibility() == View.VISIBLE)
				{
					m_lytScheduleDetails.setVisibility(View.GONE);
				}
				else
				{
					m_lytScheduleDetails.setVisibility(View.VISIBLE);
				}
				break;
			// Checking a day shows its row; unchecking hides it and blanks both times.
			case R.id.profileChkMonday:
				if(m_chkMonday.isChecked())
				{
					m_lytMonday.setVisibility(View.VISIBLE);
				}
				else
				{
					m_lytMonday.setVisibility(View.GONE);
					// Blank text makes getHour and getMinute return -1, which getValueTimeField
					// turns into "", so an unchecked day is sent and saved with empty hour and
					// minute values.
					m_txtMonFrom.setText("");
					m_txtMonTo.setText("");
				}
				break;
			case R.id.profileChkTuesday:
				if(m_chkTuesday.isChecked())
				{
					m_lytTuesday.setVisibility(View.VISIBLE);
				}
				else
				{
					m_lytTuesday.setVisibility(View.GONE);
					m_txtTueFrom.setText("");
					m_txtTueTo.setText("");
				}
				break;
			case R.id.profileChkWednesday:
				if(m_chkWednesday.isChecked())
				{
					m_lytWednesday.setVisibility(View.VISIBLE);
				}
				else
				{
					m_lytWednesday.setVisibility(View.GONE);
					m_txtWedFrom.setText("");
					m_txtWedTo.setText("");
				}
				break;
			case R.id.profileChkThursday:
				if(m_chkThursday.isChecked())
				{
					m_lytThursday.setVisibility(View.VISIBLE);
				}
				else
				{
					m_lytThursday.setVisibility(View.GONE);
					m_txtThuFrom.setText("");
					m_txtThuTo.setText("");
				}
				break;
			case R.id.profileChkFriday:
				if(m_chkFriday.isChecked())
				{
					m_lytFriday.setVisibility(View.VISIBLE);
				}
				else
				{
					m_lytFriday.setVisibility(View.GONE);
					m_txtFriFrom.setText("");
					m_txtFriTo.setText("");
				}
				break;
			case R.id.profileChkSaturday:
				if(m_chkSaturday.isChecked())
				{
					m_lytSaturday.setVisibility(View.VISIBLE);
				}
				else
				{
					m_lytSaturday.setVisibility(View.GONE);
					m_txtSatFrom.setText("");
					m_txtSatTo.setText("");
				}
				break;
			case R.id.profileChkSunday:
				if(m_chkSunday.isChecked())
				{
					m_lytSunday.setVisibility(View.VISIBLE);
				}
				else
				{
					m_lytSunday.setVisibility(View.GONE);
					m_txtSunFrom.setText("");
					m_txtSunTo.setText("");
				}
				break;
			// Time buttons open pickers; because onCreateDialog returns a dialog for these ids,
			// the Activity keeps it and shows the same instance on later taps of that button.
			case R.id.profileBtnMondayFrom:
				showDialog(serviceField.MON_FROM);
				break;
			case R.id.profileBtnMondayTo:
				showDialog(serviceField.MON_TO);
				break;
			case R.id.profileBtnTuesdayFrom:
				showDialog(serviceField.TUE_FROM);
				break;
			case R.id.profileBtnTuesdayTo:
				showDialog(serviceField.TUE_TO);
				break;
			case R.id.profileBtnWednesdayFrom:
				showDialog(serviceField.WED_FROM);
				break;
			case R.id.profileBtnWednesdayTo:
				showDialog(serviceField.WED_TO);
				break;
			case R.id.profileBtnThursdayFrom:
				showDialog(serviceField.THU_FROM);
				break;
			case R.id.profileBtnThursdayTo:
				showDialog(serviceField.THU_TO);
				break;
			case R.id.profileBtnFridayFrom:
				showDialog(serviceField.FRI_FROM);
				break;
			case R.id.profileBtnFridayTo:
				showDialog(serviceField.FRI_TO);
				break;
			case R.id.profileBtnSaturdayFrom:
				showDialog(serviceField.SAT_FROM);
				break;
			case R.id.profileBtnSaturdayTo:
				showDialog(serviceField.SAT_TO);
				break;
			case R.id.profileBtnSundayFrom:
				showDialog(serviceField.SUN_FROM);
				break;
			case R.id.profileBtnSundayTo:
				showDialog(serviceField.SUN_TO);
				break;
			// The password dialog is rebuilt on every tap because onCreateDialog returns null for
			// it.
			case R.id.profileBtnChangePassword:
				showDialog(serviceField.PASSWORD);
				break;
			// Same accordion rule as the schedule header, with the credentials section also forced
			// closed.
			case R.id.profileBtnUserDetails:
				m_lytUserCredentials.setVisibility(View.GONE);
				
				if(m_lytUserDetails.getVisibility() == View.VISIBLE)
				{
					m_lytUserDetails.setVisibility(View.GONE);
				}
				else
				{
					m_lytUserDetails.setVisibility(View.VISIBLE);
				}
				
				m_lytTaxiDetails.setVisibility(View.GONE);
				m_lytScheduleDetails.setVisibility(View.GONE);
				break;
			case R.id.profileBtnTaxiDetails:
				m_lytUserCredentials.setVisibility(View.GONE);
				m_lytUserDetails.setVisibility(View.GONE);
				
				if(m_lytTaxiDetails.getVisibility() == View.VISIBLE)
				{
					m_lytTaxiDetails.setVisibility(View.GONE);
				}
				else
				{
					m_lytTaxiDetails.setVisibility(View.VISIBLE);
				}
				
				m_lytScheduleDetails.setVisibility(View.GONE);
				break;
			// The credentials header flips its own section and closes the three others.
			case R.id.profileBtnUserCredentials:
				if(m_lytUserCredentials.getVisibility() == View.VISIBLE)
				{
					m_lytUserCredentials.setVisibility(View.GONE);
				}
				else
				{
					m_lytUserCredentials.setVisibility(View.VISIBLE);
				}
				
				m_lytUserDetails.setVisibility(View.GONE);
				m_lytTaxiDetails.setVisibility(View.GONE);
				m_lytScheduleDetails.setVisibility(View.GONE);
				break;
			// Saving goes through validation first; nothing is sent if a required field is empty.
			case R.id.profileBtnSave:
				modifyProfile();
				break;
			case R.id.profileBtnLicense:
				showDialog(serviceField.LICENSE);
				break;
			case R.id.profileBtnUsername:
				showDialog(serviceField.USERNAME);
				break;
			case R.id.profileBtnSecondname:
				showDialog(serviceField.SECONDNAME);
				break;
			case R.id.profileBtnFamilyname:
				showDialog(serviceField.FAMILYNAME);
				break;
			case R.id.profileBtnMail:
				showDialog(serviceField.MAIL);
				break;
			case R.id.profileBtnPhone:
				showDialog(serviceField.PHONE);
				break;
			case R.id.profileBtnProvider:
				showDialog(serviceField.PROVIDER);
				break;
			case R.id.profileBtnRadius:
				showDialog(serviceField.RADIUS);
				break;
			case R.id.profileBtnMoredetails:
				showDialog(serviceField.MOREDETAILS);
				break;
			case R.id.profileBtnModel:
				showDialog(serviceField.MODEL);
				break;
			case R.id.profileBtnBrand:
				showDialog(serviceField.BRAND);
				break;
			case R.id.profileBtnPlate:
				showDialog(serviceField.PLATE);
				break;
			case R.id.profileBtnCapacity:
				showDialog(serviceField.CAPACITY);
				break;
			// Routes through the same confirmation as the hardware Back key.
			case R.id.profileBtnBack:
				answerToBack();
				break;
			case R.id.profileBtnPhoto:
				// The photo screen is started on top, so this activity and its unsaved edits
				// remain underneath.
				Intent myInt = new Intent(this, ProfilePhotos.class);
				startActivity(myInt);
				break;
		}
	}
  	
  	/**
  	 * Overridden so Back asks for confirmation instead of finishing at once and losing unsaved
  	 * edits.
  	 */
  	@Override
	public void onBackPressed()
	{
  		answerToBack();
	}
	
	/**
	 * Finishes the activity; called only from the confirmation's Yes button.
	 */
	private void close()
	{
		this.finish();
	}
  	
	/**
	 * Asks whether to leave and drop the edits; only Yes finishes the activity, while No simply
	 * closes the dialog.
	 */
	private void answerToBack()
	{
		String cancelChanges = getResources().getString(R.string.cancelProfileChangesUser);
		
		DialogInterface.OnClickListener yesBtn = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// The listener is attached only to the positive button, so this check passes on
				// Yes.
				if(whichButton == DialogInterface.BUTTON_POSITIVE)
				{
					close();
				}
            }
        };
		
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
        builder.setMessage(cancelChanges);
        builder.setPositiveButton(getResources().getString(R.string.commandYes), yesBtn);
        builder.setNegativeButton(getResources().getString(R.string.commandNo), null);
        // Not cancelable, so Back or an outside tap can't dismiss the question without an answer.
        builder.setCancelable(false);
        builder.create();
        builder.show();
	}
  	
  	/**
  	 * Fills every field and view from the "app_preferences" store, using "" as the default for
  	 * each missing key.
  	 */
  	private void loadSettings()
  	{
  		SharedPreferences settings = getSharedPreferences("app_preferences", MODE_PRIVATE);
  		// The login code is only displayed; it is not kept in a field and is never sent from here.
  		m_txtLogin.setText(settings.getString("detailUserCode", ""));
  		m_password = settings.getString("detailUserPass", "");
  		m_license = settings.getString("detailLicense", "");
  		m_txtLicense.setText(m_license);
  		m_username = settings.getString("detailName", "");
		m_txtUsername.setText(m_username);
		m_secondname = settings.getString("detailSecondName", "");
		m_txtSecondname.setText(m_secondname);
		m_familyname = settings.getString("detailFamilyName", "");
		m_txtFamilyname.setText(m_familyname);
		m_phone = settings.getString("detailMobile", "");
		m_txtPhone.setText(m_phone);
		m_mail = settings.getString("detailEmail", "");
		m_txtMail.setText(m_mail);
		m_provider = settings.getString("detailProvider", "");
		m_txtProvider.setText(m_provider);
		// The key is read exactly as written; changing it would stop previously stored radii from
		// loading.
		m_radius = settings.getString("detailRaidus", "");
		m_txtRadius.setText(m_radius);
		m_moreDetails = settings.getString("detailMoreDetails", "");
		m_txtMoreDetails.setText(m_moreDetails);
		m_model = settings.getString("detailModel", "");
		m_txtModel.setText(m_model);
		m_brand = settings.getString("detailBrand", "");
		m_txtBrand.setText(m_brand);
		m_plate = settings.getString("detailPlate", "");
		m_txtPlate.setText(m_plate);
		m_capacity = settings.getString("detailCapacity", "");
		m_txtCapacity.setText(m_capacity);
		// Flags are stored as strings and converted by Common.parseStringToBoolean.
		m_chkIsAdapted.setChecked(Common.parseStringToBoolean(settings.getString("detailIsAdapted", "")));
		m_chkPets.setChecked(Common.parseStringToBoolean(settings.getString("detailIsPets", "")));
		m_chkLifter.setChecked(Common.parseStringToBoolean(settings.getString("detailLifter", "")));
		m_chkTrailer.setChecked(Common.parseStringToBoolean(settings.getString("detailTrailer", "")));
		m_chkMvp.setChecked(Common.parseStringToBoolean(settings.getString("detailMvp", "")));
		
		// setChecked does not fire the click listener, so the row visibility has to be set here to
		// match the stored state.
		m_chkMonday.setChecked(Common.parseStringToBoolean(settings.getString("detailMonday", "")));
		if(m_chkMonday.isChecked())
		{
			m_lytMonday.setVisibility(View.VISIBLE);
		}
		else
		{
			m_lytMonday.setVisibility(View.GONE);
		}
		
		m_chkTuesday.setChecked(Common.parseStringToBoolean(settings.getString("detailTueday", "")));
		if(m_chkTuesday.isChecked())
		{
			m_lytTuesday.setVisibility(View.VISIBLE);
		}
		else
		{
			m_lytTuesday.setVisibility(View.GONE);
		}
		
		m_chkWednesday.setChecked(Common.parseStringToBoolean(settings.getString("detailWednesday", "")));
		if(m_chkWednesday.isChecked())
		{
			m_lytWednesday.setVisibility(View.VISIBLE);
		}
		else
		{
			m_lytWednesday.setVisibility(View.GONE);
		}
		
		m_chkThursday.setChecked(Common.parseStringToBoolean(settings.getString("detailThursday", "")));
		if(m_chkThursday.isChecked())
		{
			m_lytThursday.setVisibility(View.VISIBLE);
		}
		else
		{
			m_lytThursday.setVisibility(View.GONE);
		}
		
		m_chkFriday.setChecked(Common.parseStringToBoolean(settings.getString("detailFriday", "")));
		if(m_chkFriday.isChecked())
		{
			m_lytFriday.setVisibility(View.VISIBLE);
		}
		else
		{
			m_lytFriday.setVisibility(View.GONE);
		}
		
		m_chkSaturday.setChecked(Common.parseStringToBoolean(settings.getString("detailSaturday", "")));
		if(m_chkSaturday.isChecked())
		{
			m_lytSaturday.setVisibility(View.VISIBLE);
		}
		else
		{
			m_lytSaturday.setVisibility(View.GONE);
		}
		
		m_chkSunday.setChecked(Common.parseStringToBoolean(settings.getString("detailSunday", "")));
		if(m_chkSunday.isChecked())
		{
			m_lytSunday.setVisibility(View.VISIBLE);
		}
		else
		{
			m_lytSunday.setVisibility(View.GONE);
		}
		
		// Stored hours and minutes are separate strings joined by formatTime; any missing or
		// invalid pair shows as "00:00", even for unchecked days.
		m_txtMonFrom.setText(formatTime(settings.getString("detailMonFromH", ""), settings.getString("detailMonFromM", "")));
		m_txtMonTo.setText(formatTime(settings.getString("detailMonToH", ""), settings.getString("detailMonToM", "")));
		m_txtTueFrom.setText(formatTime(settings.getString("detailTueFromH", ""), settings.getString("detailTueFromM", "")));
		m_txtTueTo.setText(formatTime(settings.getString("detailTueToH", ""), settings.getString("detailTueToM", "")));
		m_txtWedFrom.setText(formatTime(settings.getString("detailWedFromH", ""), settings.getString("detailWedFromM", "")));
		m_txtWedTo.setText(formatTime(settings.getString("detailWedToH", ""), settings.getString("detailWedToM", "")));
		m_txtThuFrom.setText(formatTime(settings.getString("detailThuFromH", ""), settings.getString("detailThuFromM", "")));
		m_txtThuTo.setText(formatTime(settings.getString("detailThuToH", ""), settings.getString("detailThuToM", "")));
		m_txtFriFrom.setText(formatTime(settings.getString("detailFriFromH", ""), settings.getString("detailFriFromM", "")));
		m_txtFriTo.setText(formatTime(settings.getString("detailFriToH", ""), settings.getString("detailFriToM", "")));
		m_txtSatFrom.setText(formatTime(settings.getString("detailSatFromH", ""), settings.getString("detailSatFromM", "")));
		m_txtSatTo.setText(formatTime(settings.getString("detailSatToH", ""), settings.getString("detailSatToM", "")));
		m_txtSunFrom.setText(formatTime(settings.getString("detailSunFromH", ""), settings.getString("detailSunFromM", "")));
		m_txtSunTo.setText(formatTime(settings.getString("detailSunToH", ""), settings.getString("detailSunToM", "")));
		
		// When UserSettings.validateProfileDetails reports an incomplete stored profile, the Save
		// button is hidden for this visit.
		if(UserSettings.validateProfileDetails(this) == false)
		{
			m_btnSave.setVisibility(View.GONE);
		}
  	}
  	
  	/**
  	 * Joins stored hour and minute strings into "HH:MM" and falls back to "00:00" unless both
  	 * parse and lie in range; for example ("7","5") gives "07:05", ("24","0") gives "00:00" and
  	 * ("","30") gives "00:00".
  	 */
  	private String formatTime(String hour, String minutes)
  	{
  		// The default covers empty input, out-of-range values and parse failures alike.
  		String toReturn = "00:00";
  		
  		if(!Common.isNullOrEmpty(hour) && !Common.isNullOrEmpty(minutes))
  		{
  			try
  			{
  				int number = Integer.parseInt(hour);
  				
  				if(number >= 0 && number <= 23)
  				{
  					// Only single-digit values are padded; "07" parses to 7 and is rebuilt as
  					// "07", while "12" is kept as typed.
  					if(number < 10)
  					{
  						hour = "0" + String.valueOf(number);
  					}
  					
  					// Minutes are checked only after the hour is in range; an hour of 8 with
  					// minutes of 75 still returns "00:00".
  					number = Integer.parseInt(minutes);
  					
  	  				if(number >= 0 && number <= 59)
  	  				{
  	  					if(number < 10)
  	  					{
  	  						minutes = "0" + String.valueOf(number);
  	  					}
  	  					
  	  					toReturn = hour + ":" + minutes;
  	  				}
  				}
  				
  			}
  			catch(Exception e)
  			{
  				// A non-numeric value such as "ab" lands here.
  				toReturn = "00:00";
  			}
  		}
  		
  		return toReturn;
  	}
  	
  	/**
  	 * Checks the required fields, normalises capacity and radius, then starts the upload; on any
  	 * failed check it shows one generic error and sends nothing.
  	 */
  	private void modifyProfile()
  	{
  		boolean dataError = false;
  		
  		// The else-if chain stops at the first failure; radius, provider and the extra details are
  		// not required.
  		if(Common.isNullOrEmpty(m_username))
  		{
  			dataError = true;
  		}
  		else if(Common.isNullOrEmpty(m_secondname))
  		{
  			dataError = true;
  		}
  		else if(Common.isNullOrEmpty(m_familyname))
  		{
  			dataError = true;
  		}
  		else if(Common.isNullOrEmpty(m_phone))
  		{
  			dataError = true;
  		}
  		else if(!Common.isValidEmailAddress(m_mail))
  		{
  			dataError = true;
  		}
  		else if(Common.isNullOrEmpty(m_password))
  		{
  			dataError = true;
  		}
  		else if(Common.isNullOrEmpty(m_capacity))
  		{
  			dataError = true;
  		}
  		else if(Common.isNullOrEmpty(m_license))
  		{
  			dataError = true;
  		}
  		else if(Common.isNullOrEmpty(m_model))
  		{
  			dataError = true;
  		}
  		else if(Common.isNullOrEmpty(m_brand))
  		{
  			dataError = true;
  		}
  		else if(Common.isNullOrEmpty(m_plate))
  		{
  			dataError = true;
  		}
  		
  		// One message covers every failed check, so the user is not told which field is at fault.
  		if(dataError == true)
  		{
  			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
			builder.setMessage(getResources().getString(R.string.dialogErrorSaveDetails_WrongValues));
			builder.setPositiveButton(getResources().getString(R.string.commandOk), null);
			builder.setCancelable(false);
			builder.create();
			builder.show();
  		}
  		else
  		{
  			try
  			{
  				// Capacity is clamped to 0..50 and a non-numeric value becomes "0"; for example
  				// "75" becomes "50". The TextView keeps what was typed.
  				int number = Integer.parseInt(m_capacity);
  				
  				if(number < 0)
  				{
  					m_capacity = "0";
  				}
  				
  				if(number > 50)
  				{
  					m_capacity = "50";
  				}
  				
  			}
  			catch(Exception e)
  			{
  				m_capacity = "0";
  			}
  			
  			try
  			{
  				// An empty or non-numeric radius throws and becomes "50", a negative one becomes
  				// "1", and any other number is kept as typed.
  				double number = Double.parseDouble(m_radius);
  				
  				if(number < 0)
  				{
  					m_radius = String.valueOf(1);
  				}
  			}
  			catch(Exception e)
  			{
  				m_radius = String.valueOf(50);
  			}
  			
  			// Called only once both values are normalised, since crearURL reads them as they now
  			// stand.
  			modifyUserInCloud();
  		}
  	}
  	
  	/**
  	 * Fetches the stored profile from the server on a background thread behind a modal progress
  	 * dialog; the reply is handled in onDimissRecoveringUser once the dialog is dismissed.
  	 */
  	private void autoRecoveryUser()
  	{
  		// Reset to the connection-error code first, so if the JSON can't be built and no request
  		// is made, the listener reports a connection error.
  		m_serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);
  		m_taxiDriverProfileModel = new TaxiDriverProfileModel();
  		
  		// Indeterminate and not cancelable, so the user can't leave the dialog while the request
  		// runs; its dismissal is the only signal that the thread finished.
  		m_dialog = ProgressDialog.show(this, getResources().getString(R.string.dialogMessagePleaseWait),
	  			getResources().getString(R.string.connectingServer), true, false);
	  	
	  	// The listener is attached before the thread starts so a fast reply can't dismiss the
	  	// dialog before anyone is listening.
	  	m_dialog.setOnDismissListener(onDimissRecoveringUser);
  	  	
	  	final Context context = this;
  	  	// The network call runs off the main thread; the thread only stores the reply and
  	  	// dismisses the dialog, leaving all UI work to the dismiss listener.
  	  	Thread m_threadCall = new Thread()
  	  	{
  	  		@Override
  	  		public void run()
  	  		{
  	  			/*Create the URL (JSON) for connection*/
  				String url = null;
  				try {
  					// A JSONException leaves url null, which skips the request.
  					url = crearUrlRecovery();
  				} catch (JSONException e1) {
  					e1.printStackTrace();
  				}
  				
  				/*It checks if there are not errors in URL creation*/
  				if(url != null)
  				{
  					// The JSON text is handed to HttpConnections together with the recovery
  					// endpoint from AppConfig.
  					m_serverResponse = HttpConnections.doBasicHttpsConnectionPost(context, url, AppConfig.recoveryProfile);
  				}
  				
  				// Dialog.dismiss called from a worker thread is posted to the dialog's own thread,
  				// so the dismiss listener runs there and may touch views; m_serverResponse is
  				// assigned before this call so the listener sees it.
  				m_dialog.dismiss();
  	  		}
  	  	};
  	  	
  	  	m_threadCall.start();
  	}
  	
  	/**
  	 * Interprets the recovery reply: connection and disconnection codes show messages, a numeric
  	 * reply of zero or less is an error code, and a reply that isn't numeric is parsed as the
  	 * profile XML.
  	 */
  	final private Dialog.OnDismissListener onDimissRecoveringUser = new DialogInterface.OnDismissListener()
	{
	    @Override
	    public void onDismiss(DialogInterface dialog)
	    {
	    	// The reply is compared as text with the codes, because a failed call stores the
	    	// code's string form in m_serverResponse.
	    	if(m_serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR)) ) //SERVER CONNECTION ERROR
	  		{
	  			/*Show error about connection*/
	  			showErrorMessage(getResources().getString(R.string.httpConnectionError));
	  		}
	  		else if(m_serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED)))
	  		{
	  			/*Show error about internet connection*/
	  			showErrorMessage(getResources().getString(R.string.httpDeviceDisconnected));
	  		}
	  		else
	  		{
	  			// A successful reply is not numeric, so parsing it throws and the catch block
	  			// becomes the success path; any exception, not only a number format error, leads
	  			// there.
	  			try
	  			{
	  				/*Read response from server*/
	  				int responseServer = Integer.parseInt(HttpConnections.getServerResponse(m_serverResponse));
	  				
	  				/*Negative values are error codes*/
	  				if(responseServer <= 0)
	  				{
	  					// Codes of zero or less that are not listed, and any positive number, end
	  					// here without a message.
	  					switch(responseServer)
	  					{
	  						/*GENERICS*/
	  						case ResultCodes.UNKNOWN_ERROR:
	  							showErrorMessage(getResources().getString(R.string.httpUnknownError));
	  							break;
	  			
	  						case ResultCodes.NOT_FOUND_ERROR: //NOT_FOUND_ERROR
	  							showErrorMessage(getResources().getString(R.string.httpNot_Found_Error));
	  							break;
	  										
	  						case ResultCodes.INVALID_OPERATION_EXCEPTION:
	  							showErrorMessage(getResources().getString(R.string.httpInvalidOperationException));
	  							break;
	  			
	  						case ResultCodes.INSUFFICIENT_PRIVILEGES: //INSUFICIENT_PRIVILEGES_ERROR
	  							showErrorMessage(getResources().getString(R.string.httpInsuficientPrivileges));
	  							break;
	  					}
	  				}
	  			}
	  			catch(Exception e)
	  			{
	  				/*A non-numeric response holds the user data from server*/
	  				m_taxiDriverProfileModel = XmlParserMethods.readXmlTaxiDriverProfile(m_serverResponse);
	  				
	  				// The parser may return null, in which case the rating is left as it was.
	  				if(m_taxiDriverProfileModel != null)
		  			{
	  					// Valoration is converted through its string form so any numeric type
	  					// parses as a float.
	  					ratingBar.setRating(Float.parseFloat(String.valueOf(m_taxiDriverProfileModel.Valoration)));
		  			}
	  			}
	  		}
	    }
	};
  	
	/**
	 * Builds the JSON request body for profile recovery from the fixed service values, this
	 * device's id and the user code and password stored by UserSettings; a JSONException from put
	 * reaches the caller.
	 */
	private String crearUrlRecovery() throws JSONException {
		// Create the URL for connection with WebService
		Map<String, String> userDetail = UserSettings.getAuthDetails(this);
		JSONObject wsDetails = new JSONObject();
		
		// Fixed service values taken literally and sent with every request; the same four keys and
		// values appear in crearURL.
		wsDetails.put("loginService", "SERVICE_LOGIN");
		wsDetails.put("passwordService", "SERVICE_PASSWORD");
		wsDetails.put("businessCode", "0020");
		wsDetails.put("deviceId", Common.getUniqueIDDevice(this));
		// The credentials come from the stored auth details, not from the fields being edited on
		// this screen.
		wsDetails.put("userCode", userDetail.get("DETAIL_USERCODE"));
		wsDetails.put("userPassword", userDetail.get("DETAIL_USERPASS"));

		return wsDetails.toString();
	}

  	/**
  	 * Builds the JSON body for the modify call from the stored auth code and user code plus the
  	 * edited fields, checkboxes and schedule views; any exception makes it return null, which
  	 * modifyUserInCloud takes as no request.
  	 */
  	private String crearURL()
	{
  		String toReturn = null;
  		
  		try
  		{
			Map<String, String> userDetail = UserSettings.getAuthDetails(this);
			JSONObject wsDetails = new JSONObject();
			
			wsDetails.put("loginService", "SERVICE_LOGIN");
			wsDetails.put("passwordService", "SERVICE_PASSWORD");
			wsDetails.put("businessCode", "0020");
			// Unlike the recovery request, this one also carries the stored auth code.
			wsDetails.put("authCode", userDetail.get("DETAIL_AUTHCODE"));
			wsDetails.put("deviceId", Common.getUniqueIDDevice(this));
			wsDetails.put("userCode", userDetail.get("DETAIL_USERCODE"));
			// Sends the in-memory password, so a change made in the password dialog reaches the
			// server with this save.
			wsDetails.put("userPassword", this.m_password);
			
			wsDetails.put("name", this.m_username);
			wsDetails.put("secondName", this.m_secondname);
			wsDetails.put("familyName", this.m_familyname);
			wsDetails.put("phone", this.m_phone);
			wsDetails.put("mail", this.m_mail);
			wsDetails.put("license", this.m_license);
			
			/*PREPARE OPTIONAL FIELD*/
			String moreDetails = "";
			// Optional fields default to "" because JSONObject.put with a null value removes the
			// key, and these keys must be present even when empty.
			String provider = "";
			
			if(Common.isNullOrEmpty(m_provider) == false)
			{
				provider = this.m_provider;
			}
			if(Common.isNullOrEmpty(m_moreDetails) == false)
			{
				moreDetails = this.m_moreDetails;
			}
			
			// Radius is not optional here: modifyProfile has already replaced an empty value with
			// "50".
			wsDetails.put("provider", provider);
			wsDetails.put("radius", this.m_radius);
			wsDetails.put("moreDetails", moreDetails);
			
			wsDetails.put("model", this.m_model);
			wsDetails.put("brand", this.m_brand);
			wsDetails.put("plate", this.m_plate);
			wsDetails.put("capacity", this.m_capacity);
			// Checkbox states go out as the strings "true" or "false", not as JSON booleans.
			wsDetails.put("isAdapted", String.valueOf(m_chkIsAdapted.isChecked()));
			wsDetails.put("pets", String.valueOf(m_chkPets.isChecked()));
			wsDetails.put("lifter", String.valueOf(m_chkLifter.isChecked()));
			wsDetails.put("trailer", String.valueOf(m_chkTrailer.isChecked()));
			wsDetails.put("mvp", String.valueOf(m_chkMvp.isChecked()));
			
			wsDetails.put("monday", String.valueOf(m_chkMonday.isChecked()));
			// Each time is sent as separate two-digit hour and minute strings; for example "09:30"
			// gives "09" and "30", and a blank view gives "" and "".
			wsDetails.put("monFromH", getValueTimeField(getHour(m_txtMonFrom.getText().toString())));
			wsDetails.put("monFromM", getValueTimeField(getMinute(m_txtMonFrom.getText().toString())));
			wsDetails.put("monToH", getValueTimeField(getHour(m_txtMonTo.getText().toString())));
			wsDetails.put("monToM", getValueTimeField(getMinute(m_txtMonTo.getText().toString())));
			
			wsDetails.put("tuesday", String.valueOf(m_chkTuesday.isChecked()));
			wsDetails.put("tueFromH", getValueTimeField(getHour(m_txtTueFrom.getText().toString())));
			wsDetails.put("tueFromM", getValueTimeField(getMinute(m_txtTueFrom.getText().toString())));
			wsDetails.put("tueToH", getValueTimeField(getHour(m_txtTueTo.getText().toString())));
			wsDetails.put("tueToM", getValueTimeField(getMinute(m_txtTueTo.getText().toString())));
			
			wsDetails.put("wednesday", String.valueOf(m_chkWednesday.isChecked()));
			wsDetails.put("wedFromH", getValueTimeField(getHour(m_txtWedFrom.getText().toString())));
			wsDetails.put("wedFromM", getValueTimeField(getMinute(m_txtWedFrom.getText().toString())));
			wsDetails.put("wedToH", getValueTimeField(getHour(m_txtWedTo.getText().toString())));
			wsDetails.put("wedToM", getValueTimeField(getMinute(m_txtWedTo.getText().toString())));
			
			wsDetails.put("thursday", String.valueOf(m_chkThursday.isChecked()));
			wsDetails.put("thuFromH", getValueTimeField(getHour(m_txtThuFrom.getText().toString())));
			wsDetails.put("thuFromM", getValueTimeField(getMinute(m_txtThuFrom.getText().toString())));
			wsDetails.put("thuToH", getValueTimeField(getHour(m_txtThuTo.getText().toString())));
			wsDetails.put("thuToM", getValueTimeField(getMinute(m_txtThuTo.getText().toString())));
			
			wsDetails.put("friday", String.valueOf(m_chkFriday.isChecked()));
			wsDetails.put("friFromH", getValueTimeField(getHour(m_txtFriFrom.getText().toString())));
			wsDetails.put("friFromM", getValueTimeField(getMinute(m_txtFriFrom.getText().toString())));
			wsDetails.put("friToH", getValueTimeField(getHour(m_txtFriTo.getText().toString())));
			wsDetails.put("friToM", getValueTimeField(getMinute(m_txtFriTo.getText().toString())));
			
			wsDetails.put("saturday", String.valueOf(m_chkSaturday.isChecked()));
			wsDetails.put("satFromH", getValueTimeField(getHour(m_txtSatFrom.getText().toString())));
			wsDetails.put("satFromM", getValueTimeField(getMinute(m_txtSatFrom.getText().toString())));
			wsDetails.put("satToH", getValueTimeField(getHour(m_txtSatTo.getText().toString())));
			wsDetails.put("satToM", getValueTimeField(getMinute(m_txtSatTo.getText().toString())));
			
			wsDetails.put("sunday", String.valueOf(m_chkSunday.isChecked()));
			wsDetails.put("sunFromH", getValueTimeField(getHour(m_txtSunFrom.getText().toString())));
			wsDetails.put("sunFromM", getValueTimeField(getMinute(m_txtSunFrom.getText().toString())));
			wsDetails.put("sunToH", getValueTimeField(getHour(m_txtSunTo.getText().toString())));
			wsDetails.put("sunToM", getValueTimeField(getMinute(m_txtSunTo.getText().toString())));
			
			// Any failure while building leaves toReturn null, and the caller skips the request.
			toReturn = wsDetails.toString();
  		}
  		catch(Exception e)
  		{
  			
  		}

		// Null here leaves m_serverResponse at the connection-error code, so the user sees a
		// connection error.
		return toReturn;
	}
	
	/**
	 * Posts the edited profile on a background thread behind a modal progress dialog, using the
	 * same sentinel, dismiss and listener pattern as autoRecoveryUser.
	 */
	private void modifyUserInCloud()
	{
		m_serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);
		// Cleared before each save so the listener never reads details left from an earlier reply.
		m_authDetails = new AuthUserModel();
		
		m_dialog = ProgressDialog.show(this, getResources().getString(R.string.dialogMessagePleaseWait),
  			getResources().getString(R.string.connectingServer), true, false);
		
		// The listener is attached before the thread starts, as in autoRecoveryUser.
		m_dialog.setOnDismissListener(onDimissModifyUser);
  	  	
		final Context context = this;
  	  	Thread m_threadCall = new Thread()
  	  	{
  	  		@Override
  	  		public void run()
  	  		{
  	  			/*Create the URL (JSON) for connection*/
  				String url = crearURL();
  				
  				/*It checks if there are not errors in URL creation*/
  				if(url != null)
  				{
  					// Sent to the modify endpoint from AppConfig; the reply is kept raw for the
  					// listener.
  					m_serverResponse = HttpConnections.doBasicHttpsConnectionPost(context, url, AppConfig.serviceTaxiDriversModify);
  				}
  				
  				// Dismissing the dialog is what triggers onDimissModifyUser, so it must come after
  				// the reply is stored.
  				m_dialog.dismiss();
  	  		}
  	  	};
  	  	
  	  	m_threadCall.start();
	}
	
  	/**
  	 * Same decoding as onDimissRecoveringUser plus an "already exists" code; a reply that isn't
  	 * numeric is read as auth details and passed to readAuthDetails for storage.
  	 */
  	final private Dialog.OnDismissListener onDimissModifyUser = new DialogInterface.OnDismissListener()
	{
	    @Override
	    public void onDismiss(DialogInterface dialog)
	    {
	    	if(m_serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR)) ) //SERVER CONNECTION ERROR
	  		{
	  			/*Show error about connection*/
	  			showErrorMessage(getResources().getString(R.string.httpConnectionError));
	  		}
	  		else if(m_serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED)))
	  		{
	  			/*Show error about internet connection*/
	  			showErrorMessage(getResources().getString(R.string.httpDeviceDisconnected));
	  		}
	  		else
	  		{
	  			try
	  			{
	  				/*Read response from server*/
	  				int responseServer = Integer.parseInt(HttpConnections.getServerResponse(m_serverResponse));
	  				
	  				/*Negative values are error codes*/
	  				if(responseServer <= 0)
	  				{
	  					switch(responseServer)
	  					{
	  						// The server reports that another user already holds some of the
	  						// submitted details.
	  						case ResultCodes.ALREADY_EXISTS_USER: //TAXIDRIVER_EXITS_ANOTHERTAXIDRIVER
	  							showErrorMessage(getResources().getString(R.string.informUserOfAnotherUserExits));
	  							break;
	  									
	  						/*GENERICS*/
	  						case ResultCodes.UNKNOWN_ERROR:
	  							showErrorMessage(getResources().getString(R.string.httpUnknownError));
	  							break;
	  			
	  						case ResultCodes.NOT_FOUND_ERROR: //NOT_FOUND_ERROR
	  							showErrorMessage(getResources().getString(R.string.httpNot_Found_Error));
	  							break;
	  										
	  						case ResultCodes.INVALID_OPERATION_EXCEPTION:
	  							showErrorMessage(getResources().getString(R.string.httpInvalidOperationException));
	  							break;
	  			
	  						case ResultCodes.INSUFFICIENT_PRIVILEGES: //INSUFICIENT_PRIVILEGES_ERROR
	  							showErrorMessage(getResources().getString(R.string.httpInsuficientPrivileges));
	  							break;
	  					}
	  				}
	  			}
	  			catch(Exception e)
	  			{
	  				/*A non-numeric response holds the auth details from server*/
	  				m_authDetails = XmlParserMethods.readXmlAuthModel(m_serverResponse);
	  				// readAuthDetails also handles a null result from the parser.
	  				readAuthDetails();
	  			}
	  		}
	    }
	};
	
	/**
	 * Stores the reply only when it parsed and all four of AuthCode, DeviceId, GfaCode and
	 * UserCode are set; otherwise it shows one severe-error message and stores nothing.
	 */
	private void readAuthDetails()
	{
		// Both failure branches show the same message, so a partial reply is treated exactly like
		// an unreadable one.
		if(m_authDetails == null)
		{
			showErrorMessage(getResources().getString(R.string.SeveredErrorDuringTheProccess));
		}
		else if(m_authDetails.AuthCode == null || m_authDetails.DeviceId == null 
				|| m_authDetails.GfaCode == null || m_authDetails.UserCode == null)
		{
			showErrorMessage(getResources().getString(R.string.SeveredErrorDuringTheProccess));
		}
		else
		{
			// Auth details are stored before the profile, and the profile is written only once the
			// server has accepted it.
			UserSettings.saveAuthDetails(this, m_authDetails);
			saveDetailsInDevice();
		}
	}
	
	/**
	 * Writes the accepted profile to the device through UserSettings.saveProfileDetails as
	 * DETAIL_* keys, then confirms to the user.
	 */
	private void saveDetailsInDevice()
	{
		HashMap<String, String> userDetails = new HashMap<String, String>();
		userDetails.put("DETAIL_NAME", m_username);
		userDetails.put("DETAIL_SECONDNAME", m_secondname);
		userDetails.put("DETAIL_FAMILYNAME", m_familyname);
		userDetails.put("DETAIL_MOBILE", m_phone);
		userDetails.put("DETAIL_EMAIL", m_mail);
		userDetails.put("DETAIL_MORE_DETAILS", m_moreDetails);
		userDetails.put("DETAIL_PROVIDER", m_provider);

		// The radius stored is the normalised value that was sent, not necessarily what the
		// TextView shows.
		userDetails.put("DETAIL_RADIUS", m_radius);
		userDetails.put("DETAIL_IS_ADAPTED", String.valueOf(m_chkIsAdapted.isChecked()));
		userDetails.put("DETAIL_PETS", String.valueOf(m_chkPets.isChecked()));
		userDetails.put("DETAIL_LIFTER", String.valueOf(m_chkLifter.isChecked()));
		userDetails.put("DETAIL_TRAILER", String.valueOf(m_chkTrailer.isChecked()));
		userDetails.put("DETAIL_MVP", String.valueOf(m_chkMvp.isChecked()));

		userDetails.put("DETAIL_CAPACITY", m_capacity);
		userDetails.put("DETAIL_LICENSE", m_license);
		userDetails.put("DETAIL_MODEL", m_model);
		userDetails.put("DETAIL_BRAND", m_brand);
		userDetails.put("DETAIL_PLATE", m_plate);

		userDetails.put("DETAIL_MONDAY", String.valueOf(m_chkMonday.isChecked()));
		// Same hour/minute split as crearURL: two-digit strings, or "" for a blank view.
		userDetails.put("DETAIL_MON_FROM_H", getValueTimeField(getHour(m_txtMonFrom.getText().toString())));
		userDetails.put("DETAIL_MON_FROM_M", getValueTimeField(getMinute(m_txtMonFrom.getText().toString())));
		userDetails.put("DETAIL_MON_TO_H", getValueTimeField(getHour(m_txtMonTo.getText().toString())));
		userDetails.put("DETAIL_MON_TO_M", getValueTimeField(getMinute(m_txtMonTo.getText().toString())));
		
		userDetails.put("DETAIL_TUESDAY", String.valueOf(m_chkTuesday.isChecked()));
		userDetails.put("DETAIL_TUE_FROM_H", getValueTimeField(getHour(m_txtTueFrom.getText().toString())));
		userDetails.put("DETAIL_TUE_FROM_M", getValueTimeField(getMinute(m_txtTueFrom.getText().toString())));
		userDetails.put("DETAIL_TUE_TO_H", getValueTimeField(getHour(m_txtTueTo.getText().toString())));
		userDetails.put("DETAIL_TUE_TO_M", getValueTimeField(getMinute(m_txtTueTo.getText().toString())));
		
		userDetails.put("DETAIL_WEDNESDAY", String.valueOf(m_chkWednesday.isChecked()));
		userDetails.put("DETAIL_WED_FROM_H", getValueTimeField(getHour(m_txtWedFrom.getText().toString())));
		userDetails.put("DETAIL_WED_FROM_M", getValueTimeField(getMinute(m_txtWedFrom.getText().toString())));
		userDetails.put("DETAIL_WED_TO_H", getValueTimeField(getHour(m_txtWedTo.getText().toString())));
		userDetails.put("DETAIL_WED_TO_M", getValueTimeField(getMinute(m_txtWedTo.getText().toString())));
		
		userDetails.put("DETAIL_THURSDAY", String.valueOf(m_chkThursday.isChecked()));
		userDetails.put("DETAIL_THU_FROM_H", getValueTimeField(getHour(m_txtThuFrom.getText().toString())));
		userDetails.put("DETAIL_THU_FROM_M", getValueTimeField(getMinute(m_txtThuFrom.getText().toString())));
		userDetails.put("DETAIL_THU_TO_H", getValueTimeField(getHour(m_txtThuTo.getText().toString())));
		userDetails.put("DETAIL_THU_TO_M", getValueTimeField(getMinute(m_txtThuTo.getText().toString())));
		
		userDetails.put("DETAIL_FRIDAY", String.valueOf(m_chkFriday.isChecked()));
		userDetails.put("DETAIL_FRI_FROM_H", getValueTimeField(getHour(m_txtFriFrom.getText().toString())));
		userDetails.put("DETAIL_FRI_FROM_M", getValueTimeField(getMinute(m_txtFriFrom.getText().toString())));
		userDetails.put("DETAIL_FRI_TO_H", getValueTimeField(getHour(m_txtFriTo.getText().toString())));
		userDetails.put("DETAIL_FRI_TO_M", getValueTimeField(getMinute(m_txtFriTo.getText().toString())));
		
		userDetails.put("DETAIL_SATURDAY", String.valueOf(m_chkSaturday.isChecked()));
		userDetails.put("DETAIL_SAT_FROM_H", getValueTimeField(getHour(m_txtSatFrom.getText().toString())));
		userDetails.put("DETAIL_SAT_FROM_M", getValueTimeField(getMinute(m_txtSatFrom.getText().toString())));
		userDetails.put("DETAIL_SAT_TO_H", getValueTimeField(getHour(m_txtSatTo.getText().toString())));
		userDetails.put("DETAIL_SAT_TO_M", getValueTimeField(getMinute(m_txtSatTo.getText().toString())));
		
		userDetails.put("DETAIL_SUNDAY", String.valueOf(m_chkSunday.isChecked()));
		userDetails.put("DETAIL_SUN_FROM_H", getValueTimeField(getHour(m_txtSunFrom.getText().toString())));
		userDetails.put("DETAIL_SUN_FROM_M", getValueTimeField(getMinute(m_txtSunFrom.getText().toString())));
		userDetails.put("DETAIL_SUN_TO_H", getValueTimeField(getHour(m_txtSunTo.getText().toString())));
		userDetails.put("DETAIL_SUN_TO_M", getValueTimeField(getMinute(m_txtSunTo.getText().toString())));
		// The password is stored only here, after a successful save, so a cancelled or failed save
		// leaves the stored password unchanged.
		userDetails.put("DETAIL_USERPASS", m_password);
		
		// All DETAIL_* keys are written in one call.
		UserSettings.saveProfileDetails(this, userDetails);
		
		// The confirmation follows the local write, so it is shown only when the server accepted
		// the change and both stores were written.
		showSavedConfirmation();
	}
	
	/**
	 * Information dialog with a single OK button that only closes it.
	 */
	private void showSavedConfirmation()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.dialogMessageInformation));
		builder.setMessage(getResources().getString(R.string.dialogOkSaveDetails));
		builder.setPositiveButton(getResources().getString(R.string.commandOk), null);
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}
	
	/**
	 * Text fields build and show their own AlertDialog and then break out to return null, so the
	 * Activity keeps nothing and each tap builds a fresh dialog with the current value. The time
	 * ids return a CustomTimePickerDialog, which the Activity keeps and reuses for later
	 * showDialog calls with that id.
	 */
	@Override
  	protected Dialog onCreateDialog(int id)
  	{
 		switch(id)
 		{
 			// Every single-value editor follows this pattern: prefill with the current value, cap
 			// the length from AppConfig, and on OK trim the text and write it to both the field
 			// and its view.
 			case serviceField.USERNAME:
 				 AlertDialog.Builder alert = new AlertDialog.Builder(this);

		    	 alert.setTitle("");
		    	 alert.setMessage(getResources().getString(R.string.insertUserValue_Username));
		    	 
		    	 // Set an EditText view to get user input 
		    	 final EditText inputNick = new EditText(this);
		    	 // Prefilled with the current value so OK without typing keeps it;
		    	 // setSelectAllOnFocus lets typing replace it.
		    	 inputNick.setText(m_username);
		    	 inputNick.setSelectAllOnFocus(true);
		    	 inputNick.setFilters(new InputFilter[]{new LengthFilter(AppConfig.maxLengthFieldUsername)});
		    	 alert.setView(inputNick);

		    	 alert.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
		    	 {
		    		 public void onClick(DialogInterface dialog, int whichButton)
		    		 {
		    			// Trimmed, so input made only of spaces becomes "" and then fails
		    			// modifyProfile's required check.
		    			m_username = inputNick.getText().toString().trim();
		    			m_txtUsername.setText(m_username);
		    		 }
		    	 });

		    	 // Cancel has no listener and leaves the field unchanged.
		    	 alert.setNegativeButton(getResources().getString(R.string.commandCancel), null);
		    	 alert.setCancelable(false);
		    	 
		    	 AlertDialog a = alert.create();
		    	 // Forces the soft keyboard open when the dialog appears.
		    	 a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		    	 a.show();
		    	 
		    	 // The break falls through to the final null return, since the dialog was already
		    	 // shown above.
		    	 break;
		    	 
 			case serviceField.SECONDNAME:
 				 alert = new AlertDialog.Builder(this);

		    	 alert.setTitle("");
		    	 alert.setMessage(getResources().getString(R.string.insertUserValue_Secondname));
		    	 
		    	 // Set an EditText view to get user input 
		    	 final EditText inputSecondname = new EditText(this);
		    	 inputSecondname.setText(m_secondname);
		    	 inputSecondname.setSelectAllOnFocus(true);
		    	 inputSecondname.setFilters(new InputFilter[]{new LengthFilter(AppConfig.maxLengthFieldSecondname)});
		    	 alert.setView(inputSecondname);

		    	 alert.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
		    	 {
		    		 public void onClick(DialogInterface dialog, int whichButton)
		    		 {
		    			m_secondname = inputSecondname.getText().toString().trim();
		    			m_txtSecondname.setText(m_secondname);
		    		 }
		    	 });

		    	 alert.setNegativeButton(getResources().getString(R.string.commandCancel), null);
		    	 alert.setCancelable(false);
		    	 
		    	 a = alert.create();
		    	 a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		    	 a.show();
		    	 
		    	 break;
		    	 
 			case serviceField.FAMILYNAME:
 				 alert = new AlertDialog.Builder(this);

		    	 alert.setTitle("");
		    	 alert.setMessage(getResources().getString(R.string.insertUserValue_Familyname));
		    	 
		    	 // Set an EditText view to get user input 
		    	 final EditText inputFamilyname = new EditText(this);
		    	 inputFamilyname.setText(m_familyname);
		    	 inputFamilyname.setSelectAllOnFocus(true);
		    	 inputFamilyname.setFilters(new InputFilter[]{new LengthFilter(AppConfig.maxLengthFieldFamilyname)});
		    	 alert.setView(inputFamilyname);

		    	 alert.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
		    	 {
		    		 public void onClick(DialogInterface dialog, int whichButton)
		    		 {
		    			m_familyname = inputFamilyname.getText().toString().trim();
		    			m_txtFamilyname.setText(m_familyname);
		    		 }
		    	 });

		    	 alert.setNegativeButton(getResources().getString(R.string.commandCancel), null);
		    	 alert.setCancelable(false);
		    	 
		    	 a = alert.create();
		    	 a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		    	 a.show();
		    	 
		    	 break;
		    	 
 			case serviceField.MAIL:
 				 alert = new AlertDialog.Builder(this);

		    	 alert.setTitle("");
		    	 alert.setMessage(getResources().getString(R.string.insertUserValue_Mail));
		    	 
		    	 // Set an EditText view to get user input 
		    	 final EditText inputMail = new EditText(this);
		    	 inputMail.setText(m_mail);
		    	 inputMail.setSelectAllOnFocus(true);
		    	 inputMail.setFilters(new InputFilter[]{new LengthFilter(AppConfig.maxLengthFieldMail)});
		    	 alert.setView(inputMail);

		    	 alert.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
		    	 {
		    		 public void onClick(DialogInterface dialog, int whichButton)
		    		 {
		    			m_mail = inputMail.getText().toString().trim();
		    			m_txtMail.setText(m_mail);
		    		 }
		    	 });

		    	 alert.setNegativeButton(getResources().getString(R.string.commandCancel), null);
		    	 alert.setCancelable(false);
		    	 
		    	 a = alert.create();
		    	 a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		    	 a.show();
		    	 
		    	 break;
		    	 
 			case serviceField.PHONE:
 				 alert = new AlertDialog.Builder(this);

		    	 alert.setTitle("");
		    	 alert.setMessage(getResources().getString(R.string.insertUserValue_Phone));
		    	 
		    	 // Set an EditText view to get user input 
		    	 final EditText inputPhone = new EditText(this);
		    	 inputPhone.setText(m_phone);
		    	 inputPhone.setSelectAllOnFocus(true);
		    	 // Numeric keyboard only; the value is still handled as a string.
		    	 inputPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
		    	 inputPhone.setFilters(new InputFilter[]{new LengthFilter(AppConfig.maxLengthFieldPhone)});
		    	 alert.setView(inputPhone);

		    	 alert.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
		    	 {
		    		 public void onClick(DialogInterface dialog, int whichButton)
		    		 {
		    			m_phone = inputPhone.getText().toString().trim();
		    			m_txtPhone.setText(m_phone);
		    		 }
		    	 });

		    	 alert.setNegativeButton(getResources().getString(R.string.commandCancel), null);
		    	 alert.setCancelable(false);
		    	 
		    	 a = alert.create();
		    	 a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		    	 a.show();
		    	 
		    	 break;
 		    	 
 			// Two hidden-text fields built into a vertical layout; the new password is kept only
 			// if neither is empty and both match.
 			case serviceField.PASSWORD:
 				alert = new AlertDialog.Builder(this);
 				alert.setTitle(getResources().getString(R.string.changePasswordTitle));
 				 
 				// One filter array is shared by both password fields so they have the same length
 				// cap.
 				final InputFilter[] inputFilters = new InputFilter[]{new LengthFilter(AppConfig.maxLengthFieldPass)};
 				
 		    	// Set an EditText view to get user input
 				final LinearLayout layout = new LinearLayout(this);
 				layout.setOrientation(LinearLayout.VERTICAL);
 				
 				// One LayoutParams instance is passed to all four views, so each setMargins call
 				// changes the shared object rather than one view's margins.
 				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
 						LinearLayout.LayoutParams.WRAP_CONTENT);
 				
 				final TextView txtNewPass = new TextView(this);
 				txtNewPass.setText(getResources().getString(R.string.changePasswordNew));
 				txtNewPass.setGravity(Gravity.LEFT);
 				layoutParams.setMargins(15, 10, 15, 0);
 				txtNewPass.setLayoutParams(layoutParams);
 				layout.addView(txtNewPass);
 				
 				final EditText inputNewPass = new EditText(this);
 				// Password variation hides the typed characters.
 				inputNewPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
 				inputNewPass.setFilters(inputFilters);
 				layoutParams.setMargins(15, 10, 15, 0);
 				inputNewPass.setLayoutParams(layoutParams);
 				layout.addView(inputNewPass);
 				
 				final TextView txtConfirmPass = new TextView(this);
 				txtConfirmPass.setText(getResources().getString(R.string.changePasswordConfirmNew));
 				txtConfirmPass.setGravity(Gravity.LEFT);
 				layoutParams.setMargins(15, 10, 15, 0);
 				txtConfirmPass.setLayoutParams(layoutParams);
 				layout.addView(txtConfirmPass);

 				final EditText inputConfirmPass = new EditText(this);
 				inputConfirmPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
 				inputConfirmPass.setFilters(inputFilters);
 				layoutParams.setMargins(15, 10, 15, 10);
 				inputConfirmPass.setLayoutParams(layoutParams);
 				layout.addView(inputConfirmPass);
 				
 				
 				alert.setView(layout);
 				
 				alert.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
 				{
 					public void onClick(DialogInterface dialog, int whichButton)
 					{
 						// Both entries are trimmed before comparison, so surrounding spaces are
 						// ignored.
 						String newPass = inputNewPass.getText().toString().trim();
 						String confirmPass = inputConfirmPass.getText().toString().trim();
 						boolean isError = false;
 						
 						// The two checks are independent: if only one entry is empty both error
 						// dialogs open, while two empty entries match and raise only the empty
 						// error.
 						if(Common.isNullOrEmpty(newPass) || Common.isNullOrEmpty(confirmPass))
 						{
 							isError = true;
 							showErrorNewPass(getResources().getString(R.string.errorChangingPass_Empty));
 						}
 						
 						if(newPass.equals(confirmPass) == false)
 						{
 							isError = true;
 							showErrorNewPass(getResources().getString(R.string.errorChangingPass_NotEquals));
 						}
 						
 						if(isError == false)
 						{
 							// Only memory changes here; the new password reaches the server and
 							// the device on the next successful save.
 							m_password = newPass;
 						}
 					}
 				});

 				alert.setNegativeButton(getResources().getString(R.string.commandCancel), null);
 				alert.setCancelable(false);

 				a = alert.create();
 				a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
 				a.show();

 				break;
 				
 			case serviceField.LICENSE:
 				
		    	 alert = new AlertDialog.Builder(this);

		    	 alert.setTitle("");
		    	 alert.setMessage(getResources().getString(R.string.insertUserValue_License));
		    	 
		    	 // Set an EditText view to get user input 
		    	 final EditText inputLicense = new EditText(this);
		    	 // Same single-value pattern as the username editor, with the license length cap.
		    	 inputLicense.setText(m_license);
		    	 inputLicense.setSelectAllOnFocus(true);
		    	 inputLicense.setFilters(new InputFilter[]{new LengthFilter(AppConfig.maxLengthFieldLicense)});
		    	 alert.setView(inputLicense);

		    	 alert.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
		    	 {
		    		 public void onClick(DialogInterface dialog, int whichButton)
		    		 {
		    			m_license = inputLicense.getText().toString().trim();
		    			m_txtLicense.setText(m_license);
		    		 }
		    	 });

		    	 alert.setNegativeButton(getResources().getString(R.string.commandCancel), null);
		    	 alert.setCancelable(false);
		    	 
		    	 a = alert.create();
		    	 a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		    	 a.show();
		    	 
		    	 break;
 				
		    // Same pattern; reachable only if the hidden provider button is made visible.
		    case serviceField.PROVIDER:
		    
		    	 alert = new AlertDialog.Builder(this);

		    	 alert.setTitle("");
		    	 alert.setMessage(getResources().getString(R.string.insertUserValue_Provider));
		    	 
		    	 // Set an EditText view to get user input 
		    	 final EditText inputProvider = new EditText(this);
		    	 inputProvider.setText(m_provider);
		    	 inputProvider.setSelectAllOnFocus(true);
		    	 inputProvider.setFilters(new InputFilter[]{new LengthFilter(AppConfig.maxLengthFieldProvider)});
		    	 alert.setView(inputProvider);

		    	 alert.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
		    	 {
		    		 public void onClick(DialogInterface dialog, int whichButton)
		    		 {
		    			m_provider = inputProvider.getText().toString().trim();
		    			m_txtProvider.setText(m_provider);
		    		 }
		    	 });

		    	 alert.setNegativeButton(getResources().getString(R.string.commandCancel), null);
		    	 alert.setCancelable(false);
		    	 
		    	 a = alert.create();
		    	 a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		    	 a.show();
		    	
		    	 break;
		    	 
 			case serviceField.RADIUS:
 		    	
		    	 alert = new AlertDialog.Builder(this);

		    	 alert.setTitle("");
		    	 alert.setMessage(getResources().getString(R.string.insertUserValue_Radius));
		    	 
		    	 // Set an EditText view to get user input 
		    	 final EditText inputRadius = new EditText(this);
		    	 inputRadius.setText(m_radius);
		    	 inputRadius.setSelectAllOnFocus(true);
		    	 // Numeric input with 5 digits at most; the stored form (e.g. "10.0") is read as a
		    	 // decimal. Values over 50 become "50", and an empty entry becomes "".
		    	 inputRadius.setInputType(InputType.TYPE_CLASS_NUMBER);
		    	 inputRadius.setFilters(new InputFilter[]{new LengthFilter(AppConfig.maxLengthFieldRadius)});
		    	 alert.setView(inputRadius);

		    	 alert.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
		    	 {
		    		 public void onClick(DialogInterface dialog, int whichButton)
		    		 {
		    			String str = inputRadius.getText().toString().trim();
		    			
		    			// An empty entry clears the radius, and modifyProfile later turns that
		    			// into "50".
		    			if(Common.isNullOrEmpty(str))
		    			{
		    				m_radius = "";
		    			}
		    			else if(Double.parseDouble(str) > AppConfig.maxValueFieldRadius)
		    			{
		    				// Any larger decimal is replaced by the configured maximum, converted
		    				// to text.
		    				m_radius = String.valueOf(AppConfig.maxValueFieldRadius);
		    			}
		    			else
		    			{
		    				// Otherwise the trimmed text is kept as typed.
		    				m_radius = str;
		    			}
		    			
		    			m_txtRadius.setText(m_radius);
		    		 }
		    	 });

		    	 alert.setNegativeButton(getResources().getString(R.string.commandCancel), null);
		    	 alert.setCancelable(false);
		    	 
		    	 a = alert.create();
		    	 a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		    	 a.show();
		    	
		    	 break;
		    	 
 			case serviceField.MOREDETAILS:
		    	
		    	 alert = new AlertDialog.Builder(this);

		    	 alert.setTitle("");
		    	 alert.setMessage(getResources().getString(R.string.insertUserValue_MoreDetails));
		    	 
		    	 // Set an EditText view to get user input 
		    	 final EditText inputMoreDetails = new EditText(this);
		    	 inputMoreDetails.setText(m_moreDetails);
		    	 inputMoreDetails.setSelectAllOnFocus(true);
		    	 inputMoreDetails.setFilters(new InputFilter[]{new LengthFilter(AppConfig.maxLengthFieldMoreDetails)});
		    	 alert.setView(inputMoreDetails);

		    	 alert.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
		    	 {
		    		 public void onClick(DialogInterface dialog, int whichButton)
		    		 {
		    			m_moreDetails = inputMoreDetails.getText().toString().trim();
		    			m_txtMoreDetails.setText(m_moreDetails);
		    		 }
		    	 });

		    	 alert.setNegativeButton(getResources().getString(R.string.commandCancel), null);
		    	 alert.setCancelable(false);
		    	 
		    	 a = alert.create();
		    	 a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		    	 a.show();
		    	
		    	 break;
				
 			case serviceField.MODEL:
 		   
		    	 alert = new AlertDialog.Builder(this);

		    	 alert.setTitle("");
		    	 alert.setMessage(getResources().getString(R.string.insertUserValue_Model));
		    	 
		    	 // Set an EditText view to get user input 
		    	 final EditText inputModel = new EditText(this);
		    	 inputModel.setText(m_model);
		    	 inputModel.setSelectAllOnFocus(true);
		    	 inputModel.setFilters(new InputFilter[]{new LengthFilter(AppConfig.maxLengthFieldModel)});
		    	 alert.setView(inputModel);

		    	 alert.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
		    	 {
		    		 public void onClick(DialogInterface dialog, int whichButton)
		    		 {
		    			m_model = inputModel.getText().toString().trim();
		    			m_txtModel.setText(m_model);
		    		 }
		    	 });

		    	 alert.setNegativeButton(getResources().getString(R.string.commandCancel), null);
		    	 alert.setCancelable(false);
		    	 
		    	 a = alert.create();
		    	 a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		    	 a.show();
		    	
		    	 break;	
		    	 
 			case serviceField.BRAND:
 		   
		    	 alert = new AlertDialog.Builder(this);

		    	 alert.setTitle("");
		    	 alert.setMessage(getResources().getString(R.string.insertUserValue_Brand));
		    	 
		    	 // Set an EditText view to get user input 
		    	 final EditText inputBrand = new EditText(this);
		    	 inputBrand.setText(m_brand);
		    	 inputBrand.setSelectAllOnFocus(true);
		    	 inputBrand.setFilters(new InputFilter[]{new LengthFilter(AppConfig.maxLengthFieldBrand)});
		    	 alert.setView(inputBrand);

		    	 alert.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
		    	 {
		    		 public void onClick(DialogInterface dialog, int whichButton)
		    		 {
		    			m_brand = inputBrand.getText().toString().trim();
		    			m_txtBrand.setText(m_brand);
		    		 }
		    	 });

		    	 alert.setNegativeButton(getResources().getString(R.string.commandCancel), null);
		    	 alert.setCancelable(false);
		    	 
		    	 a = alert.create();
		    	 a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		    	 a.show();
		    	
		    	 break;
		    	 
 			case serviceField.PLATE:
		    
		    	 alert = new AlertDialog.Builder(this);

		    	 alert.setTitle("");
		    	 alert.setMessage(getResources().getString(R.string.insertUserValue_Plate));
		    	 
		    	 // Set an EditText view to get user input 
		    	 final EditText inputPlate = new EditText(this);
		    	 inputPlate.setText(m_plate);
		    	 inputPlate.setSelectAllOnFocus(true);
		    	 inputPlate.setFilters(new InputFilter[]{new LengthFilter(AppConfig.maxLengthFieldPlate)});
		    	 alert.setView(inputPlate);

		    	 alert.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
		    	 {
		    		 public void onClick(DialogInterface dialog, int whichButton)
		    		 {
		    			m_plate = inputPlate.getText().toString().trim();
		    			m_txtPlate.setText(m_plate);
		    		 }
		    	 });

		    	 alert.setNegativeButton(getResources().getString(R.string.commandCancel), null);
		    	 alert.setCancelable(false);
		    	 
		    	 a = alert.create();
		    	 a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		    	 a.show();
		    	
		    	 break;
		    	 
 			case serviceField.CAPACITY:
 		    	
		    	 alert = new AlertDialog.Builder(this);

		    	 alert.setTitle("");
		    	 alert.setMessage(getResources().getString(R.string.insertUserValue_Capacity));
		    	 
		    	 // Set an EditText view to get user input 
		    	 final EditText inputCapacity = new EditText(this);
		    	 inputCapacity.setText(m_capacity);
		    	 inputCapacity.setSelectAllOnFocus(true);
		    	 inputCapacity.setInputType(InputType.TYPE_CLASS_NUMBER);
		    	 inputCapacity.setFilters(new InputFilter[]{new LengthFilter(AppConfig.maxLengthFieldCapacity)});
		    	 alert.setView(inputCapacity);

		    	 alert.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener()
		    	 {
		    		 public void onClick(DialogInterface dialog, int whichButton)
		    		 {
		    			// Capacity follows the radius rules with an integer parse; an empty value
		    			// then fails modifyProfile's required check.
		    			String str = inputCapacity.getText().toString().trim();
		    			
		    			if(Common.isNullOrEmpty(str))
		    			{
		    				// Cleared rather than defaulted, which blocks saving until a capacity
		    				// is entered.
		    				m_capacity = "";
		    			}
		    			else if(Integer.parseInt(str) > AppConfig.maxValueFieldCapacity)
		    			{
		    				// Values above AppConfig.maxValueFieldCapacity are replaced by that
		    				// maximum.
		    				m_capacity = String.valueOf(AppConfig.maxValueFieldCapacity);
		    			}
		    			else
		    			{
		    				m_capacity = str;
		    			}
		    			
		    			m_txtCapacity.setText(m_capacity);
		    		 }
		    	 });

		    	 alert.setNegativeButton(getResources().getString(R.string.commandCancel), null);
		    	 alert.setCancelable(false);
		    	 
		    	 a = alert.create();
		    	 a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		    	 a.show();
		    	
		    	 break;
		    	 
 			// Each time case pairs a listener that writes the chosen time as "HH:MM" into the
 			// day's view with a picker started from that view's current text in 24-hour mode.
 			case serviceField.MON_FROM:
 				OnTimeSetListener listenerMonFrom = new OnTimeSetListener()
 				{
 					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
 					{
 						// Writes the chosen time through the static formatter, so the view always
 						// gets two-digit hours and minutes.
 						m_txtMonFrom.setText(getHour(hourOfDay, minute));
 					}
 				};
 				
 		        // Blank text starts the picker at 00:00; the view is passed in so the dialog can
 		        // mirror changes into it live.
 		        return new CustomTimePickerDialog(this, listenerMonFrom, getHourForPicker(m_txtMonFrom.getText().toString()),
 		        		getMinuteForPicker(m_txtMonFrom.getText().toString()), true, m_txtMonFrom);
 		        
 			case serviceField.MON_TO:
 				OnTimeSetListener listenerMonTo = new OnTimeSetListener()
 				{
 					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
 					{
 						m_txtMonTo.setText(getHour(hourOfDay, minute));
 					}
 				};
 				
 		        return new CustomTimePickerDialog(this, listenerMonTo, getHourForPicker(m_txtMonTo.getText().toString()),
 		        		getMinuteForPicker(m_txtMonTo.getText().toString()), true, m_txtMonTo);
 		        
 			case serviceField.TUE_FROM:
 				OnTimeSetListener listenerTueFrom = new OnTimeSetListener()
 				{
 					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
 					{
 						m_txtTueFrom.setText(getHour(hourOfDay, minute));
 					}
 				};
 				
 		        return new CustomTimePickerDialog(this, listenerTueFrom, getHourForPicker(m_txtTueFrom.getText().toString()),
 		        		getMinuteForPicker(m_txtTueFrom.getText().toString()), true, m_txtTueFrom);
 		        
 			case serviceField.TUE_TO:
 				OnTimeSetListener listenerTueTo = new OnTimeSetListener()
 				{
 					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
 					{
 						m_txtTueTo.setText(getHour(hourOfDay, minute));
 					}
 				};
 				
 		        return new CustomTimePickerDialog(this, listenerTueTo, getHourForPicker(m_txtTueTo.getText().toString()),
 		        		getMinuteForPicker(m_txtTueTo.getText().toString()), true, m_txtTueTo);
 		        
 			case serviceField.WED_FROM:
 				OnTimeSetListener listenerWedFrom = new OnTimeSetListener()
 				{
 					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
 					{
 						m_txtWedFrom.setText(getHour(hourOfDay, minute));
 					}
 				};
 				
 		        return new CustomTimePickerDialog(this, listenerWedFrom, getHourForPicker(m_txtWedFrom.getText().toString()),
 		        		getMinuteForPicker(m_txtWedFrom.getText().toString()), true, m_txtWedFrom);
 		        
 			case serviceField.WED_TO:
 				OnTimeSetListener listenerWedTo = new OnTimeSetListener()
 				{
 					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
 					{
 						m_txtWedTo.setText(getHour(hourOfDay, minute));
 					}
 				};
 				
 		        return new CustomTimePickerDialog(this, listenerWedTo, getHourForPicker(m_txtWedTo.getText().toString()),
 		        		getMinuteForPicker(m_txtWedTo.getText().toString()), true, m_txtWedTo);
 		        
 			case serviceField.THU_FROM:
 				OnTimeSetListener listenerThuFrom = new OnTimeSetListener()
 				{
 					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
 					{
 						m_txtThuFrom.setText(getHour(hourOfDay, minute));
 					}
 				};
 				
 		        return new CustomTimePickerDialog(this, listenerThuFrom, getHourForPicker(m_txtThuFrom.getText().toString()),
 		        		getMinuteForPicker(m_txtThuFrom.getText().toString()), true, m_txtThuFrom);
 		        
 			case serviceField.THU_TO:
 				OnTimeSetListener listenerThuTo = new OnTimeSetListener()
 				{
 					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
 					{
 						m_txtThuTo.setText(getHour(hourOfDay, minute));
 					}
 				};
 				
 		        return new CustomTimePickerDialog(this, listenerThuTo, getHourForPicker(m_txtThuTo.getText().toString()),
 		        		getMinuteForPicker(m_txtThuTo.getText().toString()), true, m_txtThuTo);
 		        
 			case serviceField.FRI_FROM:
 				OnTimeSetListener listenerFriFrom = new OnTimeSetListener()
 				{
 					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
 					{
 						m_txtFriFrom.setText(getHour(hourOfDay, minute));
 					}
 				};
 				
 		        return new CustomTimePickerDialog(this, listenerFriFrom, getHourForPicker(m_txtFriFrom.getText().toString()),
 		        		getMinuteForPicker(m_txtFriFrom.getText().toString()), true, m_txtFriFrom);
 		        
 			case serviceField.FRI_TO:
 				OnTimeSetListener listenerFriTo = new OnTimeSetListener()
 				{
 					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
 					{
 						m_txtFriTo.setText(getHour(hourOfDay, minute));
 					}
 				};
 				
 		        return new CustomTimePickerDialog(this, listenerFriTo, getHourForPicker(m_txtFriTo.getText().toString()),
 		        		getMinuteForPicker(m_txtFriTo.getText().toString()), true, m_txtFriTo);
 		        
 			case serviceField.SAT_FROM:
 				OnTimeSetListener listenerSatFrom = new OnTimeSetListener()
 				{
 					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
 					{
 						m_txtSatFrom.setText(getHour(hourOfDay, minute));
 					}
 				};
 				
 		        return new CustomTimePickerDialog(this, listenerSatFrom, getHourForPicker(m_txtSatFrom.getText().toString()),
 		        		getMinuteForPicker(m_txtSatFrom.getText().toString()), true, m_txtSatFrom);
 		        
 			case serviceField.SAT_TO:
 				OnTimeSetListener listenerSatTo = new OnTimeSetListener()
 				{
 					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
 					{
 						m_txtSatTo.setText(getHour(hourOfDay, minute));
 					}
 				};
 				
 		        return new CustomTimePickerDialog(this, listenerSatTo, getHourForPicker(m_txtSatTo.getText().toString()),
 		        		getMinuteForPicker(m_txtSatTo.getText().toString()), true, m_txtSatTo);
 		        
 			case serviceField.SUN_FROM:
 				OnTimeSetListener listenerSunFrom = new OnTimeSetListener()
 				{
 					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
 					{
 						m_txtSunFrom.setText(getHour(hourOfDay, minute));
 					}
 				};
 				
 		        return new CustomTimePickerDialog(this, listenerSunFrom, getHourForPicker(m_txtSunFrom.getText().toString()),
 		        		getMinuteForPicker(m_txtSunFrom.getText().toString()), true, m_txtSunFrom);
 		        
 			case serviceField.SUN_TO:
 				OnTimeSetListener listenerSunTo = new OnTimeSetListener()
 				{
 					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
 					{
 						m_txtSunTo.setText(getHour(hourOfDay, minute));
 					}
 				};
 				
 		        return new CustomTimePickerDialog(this, listenerSunTo, getHourForPicker(m_txtSunTo.getText().toString()),
 		        		getMinuteForPicker(m_txtSunTo.getText().toString()), true, m_txtSunTo);
		}

	    // Reached by the text-field cases and by any unknown id; a null return tells the Activity
	    // there is nothing to keep.
	    return null;
	}
	
	/**
	 * Reads the hour from the first two characters of "HH:MM" text, or 0 when blank; for example
	 * "07:45" gives 7.
	 */
	private int getHourForPicker(String value)
	{
		int toReturn = 0;
		
		if(Common.isNullOrEmpty(value) == false)
		{
			toReturn = Integer.parseInt(value.substring(0, 2));
		}
		
		return toReturn;
	}
	
	/**
	 * Reads the minute from characters 3 and 4 of "HH:MM" text, or 0 when blank; for example
	 * "07:45" gives 45.
	 */
	private int getMinuteForPicker(String value)
	{
		int toReturn = 0;
		
		if(Common.isNullOrEmpty(value) == false)
		{
			toReturn = Integer.parseInt(value.substring(3, 5));
		}
		
		return toReturn;
	}
	
	/**
	 * A time picker that also writes the time into a given TextView as soon as it is built and on
	 * every wheel change, so the view reflects the picker before the user confirms.
	 */
	private static class CustomTimePickerDialog extends TimePickerDialog
	{
		private TextView m_whereShow;
		
		public CustomTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView, TextView txtWhereshow)
		{
			super(context, callBack, hourOfDay, minute, is24HourView);
			m_whereShow = txtWhereshow;
			// Built with the view's own time, or 00:00 when blank, so a blank view shows "00:00"
			// as soon as the picker is created, whether or not the user confirms.
			m_whereShow.setText(getHour(hourOfDay, minute));
		}
		
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minuteOfHour)
		{
			super.onTimeChanged(view, hourOfDay, minuteOfHour);
			// Keeps the view in step while the wheels move; the listener passed to the constructor
			// still fires on confirm.
			m_whereShow.setText(getHour(hourOfDay, minuteOfHour));
		}
	}
	
	/**
	 * Formats an hour and minute as zero-padded "HH:MM"; for example (7, 5) gives "07:05" and (13,
	 * 45) gives "13:45". Static so the nested dialog class can call it.
	 */
	private static String getHour(int hour, int minute)
	{
		String toReturn = "";
		
		if(hour < 10)
		{
			toReturn += "0" + hour;
		}
		else
		{
			toReturn += hour;
		}
		
		toReturn += ":";
		
		if(minute < 10)
		{
			toReturn += "0" + minute;
		}
		else
		{
			toReturn += minute;
		}
		
	    return toReturn;
	}
	
	/**
	 * Parses the hour from "HH:MM" text and returns -1 when the text is blank; -1 is the marker
	 * getValueTimeField turns into "".
	 */
	private int getHour(String txtTime)
	{
		int toReturn = -1;
		 
		if(Common.isNullOrEmpty(txtTime) == false)
		{
			toReturn = Integer.parseInt(txtTime.substring(0, 2));
		}
		
		return toReturn; 
	}
	
	/**
	 * Parses the minute from "HH:MM" text and returns -1 when the text is blank, matching
	 * getHour's marker.
	 */
	private int getMinute(String txtTime)
	{
		int toReturn = -1;
		 
		if(Common.isNullOrEmpty(txtTime) == false)
		{
			toReturn = Integer.parseInt(txtTime.substring(3, 5));
		}
		
		return toReturn; 
	}
	
	/**
	 * Turns a parsed hour or minute into the two-digit string sent and saved: 0 gives "00", -1
	 * gives "", 5 gives "05" and 30 gives "30".
	 */
	private String getValueTimeField(int value)
	{
		String toReturn = "";
		
		try
		{
			// Zero is handled before the marker and padding branches, giving "00".
			if(value == 0)
			{
				toReturn = "00";
			}
			else if(value == -1)
			{
				// The blank-time marker from getHour and getMinute becomes an empty value.
				toReturn = "";
			}
			else if(value >= 0 && value <= 9)
			{
				toReturn = "0" + String.valueOf(value); 
			}
			else
			{
				toReturn = String.valueOf(value);
			}
		}
		catch(Exception e1)
		{
			toReturn = "";
		}
		
		return toReturn;
	}
  	
  	/**
  	 * Shows a password error with Yes and No; Yes reopens the password dialog empty so the user
  	 * can try again, and No closes it and leaves the password unchanged.
  	 */
  	private void showErrorNewPass(String message)
	{
  		DialogInterface.OnClickListener yesBtn = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				if(whichButton == DialogInterface.BUTTON_POSITIVE)
				{
					// Reopening works because the password dialog is never kept, so onCreateDialog
					// builds a new one.
					showDialog(serviceField.PASSWORD);
				}
            }
        };
		
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.commandYes), yesBtn);
        builder.setNegativeButton(getResources().getString(R.string.commandNo), null);
        builder.setCancelable(false);
        builder.create();
        builder.show();
	}
  	
  	/**
  	 * Error dialog with a single OK button, not cancelable; used for every server and validation
  	 * message in this activity except the password errors.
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
}
