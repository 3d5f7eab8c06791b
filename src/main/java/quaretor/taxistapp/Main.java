/*
 * Runs the driver's home screen. On creation it keeps the screen on, posts a notification that
 * cannot be cleared, sets up the sliding menu and speech, hides the action buttons, sends the
 * Firebase token, checks the location receptors and then asks the server for the ongoing service.
 * Most server calls use the same pattern: preset an error code in a shared field, show a blocking
 * progress dialog, let a worker thread overwrite the field and dismiss the dialog, then read the
 * field in that dialog's dismiss listener. The static m_pendingIntentGeolocationService marks
 * whether the geolocation service is running. manageUiControls combines that marker with the
 * stored service and queue status to decide which buttons show. Two AsyncTasks poll the ongoing
 * service and the queue status every 90 seconds from onResume on.
 */
package quaretor.taxistapp;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import seltafen.quaretor.bbdd.AppBBDD;
import seltafen.quaretor.configuration.AppSharedPreferences;
import seltafen.quaretor.configuration.CompanyPhones;
import seltafen.quaretor.configuration.ResultCodes;
import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.helpers.Geocoder;
import seltafen.quaretor.helpers.GfaInfraestructure;
import seltafen.quaretor.helpers.Gps;
import seltafen.quaretor.helpers.HttpConnections;
import seltafen.quaretor.helpers.UserSettings;
import seltafen.quaretor.helpers.XmlParserMethods;
import seltafen.quaretor.models.AreaQueueTurnModel;
import seltafen.quaretor.models.ServiceMainModel;

/**
 * Acts as the click listener for every button wired in initButtons, so all taps arrive in the
 * single onClick switch on the view id.
 */
public class Main extends AddingSlidingActivity implements View.OnClickListener{

    /**
     * Both start into GONE; manageUiControls shows exactly one of them, start when the pending
     * intent is null and stop when it is set.
     */
    private Button m_btnStartLocationService, m_btnStopLocationService;
    private LinearLayout m_lytStatus;
    private TextView m_txtStatus;
    private Button m_btnCreateNewService, m_btnOngoingService, m_btnMap, m_btnQueue, m_btnUnQueue;
    private LocationManager m_locationmger;
    /**
     * Codes returned by Gps.validarReceptor, overwritten by each receptor check; the
     * position-fetching paths go ahead only when one of them is exactly 1.
     */
    private int m_gps_enabled,m_network_enabled;

    /**
     * One progress dialog field is reused by every blocking request, so each flow attaches its own
     * dismiss listener right after showing it.
     */
    private ProgressDialog m_dialog;
    /**
     * Reply of the create-service POST, preset to CONNECTION_ERROR in sendRequest so a worker
     * thread that never assigns it is read as a connection failure.
     */
    private String m_operationResult;
    /**
     * Position used by crearURL and crearNewservice, which read its latitude and longitude
     * directly; it is filled from the fused provider or from a geocoder result before any request
     * that needs it.
     */
    private Location m_currentLocation;
    /**
     * Reply shared by the ongoing-service, queue, unqueue and disconnect flows; each flow presets
     * it to CONNECTION_ERROR before starting its worker thread.
     */
    private String m_serverResponse;

    private SlidingMenu m_slidingMenu; //Nuevo Drawer

    //Variables para obters la dirección
    public String m_calleOrigen;
    /**
     * These origin fields, together with m_calleOrigen, are filled by either geocoding path and
     * copied into the create-service JSON by crearNewservice.
     */
    public String m_poblacionOrigen;
    public String m_direccionOrigen;
    public String m_codigoPostalOrigen;
    public String m_paisOrigen;

    //Define a request code to send to Google Play services
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Created in onCreate; getDeviceLocation asks it for the cached last position.
     */
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private Location mLastKnownLocation;

	private static final String TAG = "Menu";
	private Context context;
    /**
     * Replaced by an empty model in sendRequest, then by the first parsed service in
     * getNewServiceDetail.
     */
    private ServiceMainModel m_ongoingService = null;

    /**
     * Each handler is paired with the runnable field below it, which holds the last delayed poll
     * so onResume, onDestroy and showConfirmationService can remove it before starting a fresh
     * one.
     */
    private Handler m_handlerGetOngoingServices;
    private Runnable m_runnableGetOngoingServices;
    private Handler m_handlerIsQueued;
    private Runnable m_runnableIsQueued;

    // TextToSpeech Object
    public static TextToSpeech textToSpeech;

	/**
	 * Both are static, so they outlive a recreated Main in the same process; a non-null
	 * m_pendingIntentGeolocationService is the only test used here for whether the geolocation
	 * service is on.
	 */
	private static Intent m_intentGeolocationService;
	public static PendingIntent m_pendingIntentGeolocationService;


    /**
     * 0 = Gps Validations on Init Application
     * 1 = Gps Validations on Restart Service
     */
    public class GpsValidations{
		/**
		 * Passed through validateGpsReceptor to gpsConfiguration, where it picks the request code
		 * the settings screen returns with, and so whether onActivityResult reruns startup
		 * validation or manageGeolocationService.
		 */
		static final int ON_INIT_APP = 0;
		static final int ON_RESTART_SERVICE = 1;
	}

    /**
     * 0 = Get ongoing services taxi
     * 1 = Create new service taxi
     * 2 = Machine Query is Queued
     * 3 = Queue User
     * 4 = Unqueued User
     * 5 = Disconnect User
     */
    public class ActionsUrl{
        /**
         * Selects the branch in crearURL and crearNewservice; NEW_SERVICE has no URL branch
         * because creation is a POST whose body crearNewservice builds.
         */
        static final int GET_ONGOING_SERVICE = 0;
        static final int NEW_SERVICE = 1;
        static final int IS_QUEUED = 2;
        static final int QUEUED_USER = 3;
        static final int UNQUEUED_USER = 4;
        static final int DISCONNECT_USER = 5;
    }

    /**
     * Startup order matters: the buttons must exist before validateDeviceGadgets, because its
     * success path ends in manageUiControls and updateGpsStatusUser, which change their visibility
     * and colours.
     */
    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to run before setContentView, otherwise Android rejects the
        // feature request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Setear view
        setContentView(R.layout.main);
        context = this;
        m_slidingMenu = super.initializeMenu();
        // The queue result is spoken in Spanish when the engine has it, as the push service does.
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Spanish is set only when the engine reports success and isLanguageAvailable
                // returns exactly LANG_AVAILABLE; otherwise the engine keeps its default language.
                if (status == TextToSpeech.SUCCESS
                        && textToSpeech.isLanguageAvailable(new Locale("spa")) == TextToSpeech.LANG_AVAILABLE) {
                    textToSpeech.setLanguage(new Locale("spa"));
                }
            }
        });

        // Setear código de la actividad
        m_handlerGetOngoingServices = new Handler();
        // A null runnable means no poll has been scheduled yet, which is why onResume and
        // onDestroy check for null before removing callbacks.
        m_runnableGetOngoingServices = null;

        m_handlerIsQueued = new Handler();
        m_runnableIsQueued= null;

        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        showAppIcon();
        initButtons();

        // If Play services is missing, checkPlayServices shows its own dialog or finishes the
        // activity, and the token is not requested.
        if (checkPlayServices()) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            // Get new Instance ID token
                            String mToken = instanceIdResult.getToken();
                            //Este token se tiene que enviar al servicio para registrar en cloud el dispositivo, que queda asociado a un gfaId del taxista.
                            Log.e("new token", "Instance ID token received");
                            Map<String, String> authDetails = UserSettings.getAuthDetails(context);
                            // The token is sent together with the DETAIL_GFA_ID value from the
                            // stored auth details, so registration depends on the driver's auth
                            // details already being saved.
                            TaxistaFirebaseMessageService.registerDeviceOnCloud(context, authDetails.get("DETAIL_GFA_ID"), mToken);
                        }
                    });
        }

        // Receptor validation runs last; if it fails the user is sent to the location settings and
        // the server is not contacted until onActivityResult runs again.
        validateDeviceGadgets();
    }

	/**
	 * The result code is ignored: both branches check the receptors again themselves, so returning
	 * from settings without enabling location shows the settings prompt again.
	 */
	@Override
    protected void onActivityResult(int _requestCode, int _resultCode, Intent _intentData){
        super.onActivityResult(_requestCode, _resultCode, _intentData);
        switch (_requestCode){
			case AppSharedPreferences.LOCATION_SETTINGS_REQUEST_ON_RESTART: //get gps and network enabled
				manageGeolocationService();
				break;
			case AppSharedPreferences.LOCATION_SETTINGS_REQUEST: //get gps ok
				validateDeviceGadgets();
				break;
		}
    }

	/**
	 * Both polls restart at once on every resume; removing the pending runnable first stops the
	 * earlier delayed poll from also firing on its old schedule.
	 */
	@Override
	protected void onResume() {
		super.onResume();

        if (m_runnableGetOngoingServices!=null){
            // The task methods themselves check the stored auth and profile details, so a driver
            // without them gets no poll at all.
            m_handlerGetOngoingServices.removeCallbacks(m_runnableGetOngoingServices);
        }

        getOngoingServicesTask();

        if (m_runnableIsQueued!=null){
            m_handlerIsQueued.removeCallbacks(m_runnableIsQueued);
        }
        isQueuedTask();
    }

    /**
     * Removes only the delayed runnables; a lookup task already running when the activity is
     * destroyed still reaches its onPostExecute.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (m_runnableGetOngoingServices!=null){
            m_handlerGetOngoingServices.removeCallbacks(m_runnableGetOngoingServices);
        }
        if (m_runnableIsQueued!=null){
            m_handlerIsQueued.removeCallbacks(m_runnableIsQueued);
        }

    }

    /**
     * Back closes the sliding menu if it is open; otherwise it opens the home screen instead of
     * finishing, so this activity and its polls stay alive.
     */
    @Override
    public void onBackPressed(){
        if (m_slidingMenu.isMenuShowing()){
            toggle();
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Posts the ongoing notification that reopens Main as a launcher entry, using a channel on
     * Android O and later, where a notification needs one.
     */
    private void showAppIcon(){
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification;
        String app_name = getString(R.string.app_name);
        String tag = getResources().getString(R.string.notification_contentText);
        Intent notificationIntent = new Intent(this, Main.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 with FLAG_IMMUTABLE; the mutability flag is required when targeting
        // Android 12 and later.
        PendingIntent intent = PendingIntent.getActivity(getBaseContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) //API level of Android O
        {
            // The same string serves as channel id and name, and it must match the id passed to
            // the builder below or the notification has no channel.
            NotificationChannel chnl = new NotificationChannel("Main activity chanel","Main activity chanel",NotificationManager.IMPORTANCE_HIGH);
            chnl.setShowBadge(false); //Don't add badge to app icon
            chnl.setSound(null,null);
            if (manager != null)
                manager.createNotificationChannel(chnl);

            Notification.Builder notificationBuilder;
            notificationBuilder = new Notification.Builder(getApplicationContext(),"Main activity chanel")
                    .setSmallIcon(R.drawable.icon_taxistas)
                    .setContentTitle(app_name)
                    .setContentText(tag)
                    .setAutoCancel(true);

            notification = notificationBuilder.setContentIntent(intent).build();

        }
        else
        {
            @SuppressWarnings("deprecation")
            Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.icon_taxistas)
                    .setContentTitle(app_name)
                    .setContentText(tag)
                    .setAutoCancel(true);

            notification = notificationBuilder.setContentIntent(intent).build();
        }
        // Plain assignment replaces every flag the builder set, including the one from
        // setAutoCancel(true), leaving FLAG_NO_CLEAR alone.
        notification.flags= Notification.FLAG_NO_CLEAR; //Notification can't be cleared by the user
        if (manager != null)
            manager.notify(AppSharedPreferences.APP_ID_NOTIFICATION, notification);
    }

    private void hideAppIcon()   // hides the icon from the notification bar
    {
        // Cancels by the same APP_ID_NOTIFICATION id that showAppIcon posted with.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancel(AppSharedPreferences.APP_ID_NOTIFICATION);
    }

    /**
     * When auth or profile details fail validation no task starts, and since rescheduling happens
     * only in onPostExecute, polling stops until the next onResume.
     */
    private void getOngoingServicesTask(){
        if (UserSettings.validateAuthDetails(this) && UserSettings.validateProfileDetails(this)){
            getOngoingServicesLookupTask gosTask = new getOngoingServicesLookupTask();
            gosTask.m_applicationContext = this;
            gosTask.execute();
        }
    }

    /**
     * Same guard as getOngoingServicesTask; the queue poll stops when the stored details become
     * invalid and resumes on the next onResume.
     */
    private void isQueuedTask(){
        if (UserSettings.validateAuthDetails(this) && UserSettings.validateProfileDetails(this)){
            isQueuedLookupTask iqTask = new isQueuedLookupTask();
            iqTask.m_applicationContext = this;
            iqTask.execute();
        }
    }

	/* Clase menu */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        // The hardware menu key opens or closes the sliding menu; other keys fall through to the
        // default handling.
        switch (keyCode){
            case KeyEvent.KEYCODE_MENU:
                toggle();
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Removes the notification before finishing, so the posted notification does not outlive the
     * activity when the driver closes the app.
     */
    private void close(){
    	hideAppIcon();
        finish();
    }

    /**
     * Close is refused while the geolocation service runs, and Queue is refused while it does not;
     * Start and Stop both go to manageGeolocationService, which decides from the static marker
     * whether to turn the service on or off.
     */
    @Override
    public void onClick(View v){
		switch (v.getId()){
		case R.id.mainBtnCall:
			answerToCall();
			break;
		case R.id.mainBtnConfiguration:
			toggle();
			break;
		case R.id.mainBtnAbout:
			startActivity(new Intent(this, About.class));
			break;
		case R.id.mainBtnClose:
			if (m_pendingIntentGeolocationService != null) {
				showErrorMessage(getResources().getString(R.string.errorLocalizationServiceEnable));
			} else {
				answerToClose();
			}
			break;
		case R.id.mainBtnLocationService_Start:
			manageGeolocationService();
			break;
		case R.id.mainBtnLocationService_Stop:
			manageGeolocationService();
			break;
        case R.id.mainBtnCreateService:
        	// A stored CURRENT_SERVICE_ID blocks creation, so the button does nothing while a
        	// service is in progress.
        	if ( Common.isNullOrEmpty(UserSettings.getOngoingServiceDetails(this).get("CURRENT_SERVICE_ID")) ) {
    			newService();
    		}
            break;
        case R.id.mainBtnOngoingService:
        	showCurrentService();
        	break;
        case R.id.mainBtnMap:
            startActivity(new Intent(this, MapLocation.class));
            break;
        case R.id.mainBtnHistory:
            startActivity(new Intent(this, HistoryServices.class));
            break;
        case R.id.mainBtnFutureHistory:
            startActivity(new Intent(this, FutureHistoryService.class));
            break;
        case R.id.mainBtnNotifications:
            startActivity(new Intent(this, Notifications.class));
            break;
        case R.id.mainBtnTaxiStops:
            startActivity(new Intent(this, TaxiStops.class));
            break;
        case R.id.mainBtnQueue:
            if (m_pendingIntentGeolocationService == null) {
                showErrorMessage(getResources().getString(R.string.errorLocalizationServiceUnable));
            } else {
                askForQueueUser();
            }
            break;
        case R.id.mainBtnUnQueue:
        	askForUnqueueUser();
        	break;
		}
    }

    /**
     * Opens the detail screen only when an id is stored; the id must be a decimal integer string,
     * because Integer.parseInt throws NumberFormatException otherwise.
     */
    private void showCurrentService(){
    	Map<String, String> ongoingServicesDetails = UserSettings.getOngoingServiceDetails(this);
    	if (!Common.isNullOrEmpty(ongoingServicesDetails.get("CURRENT_SERVICE_ID"))){
        	Intent intent = new Intent();
            intent.setClass(this,DetailService.class);
            intent.putExtra("idService", Integer.parseInt(ongoingServicesDetails.get("CURRENT_SERVICE_ID")));
            startActivity(intent);
        }
    }

    /**
     * Confirmation first; Yes starts the position fetch for queueing, and No, given a null
     * listener, just closes the dialog.
     */
    private void askForQueueUser(){
    	OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					getPositionForQueue();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
		builder.setMessage(getResources().getString(R.string.askForQueueUser));
		builder.setPositiveButton(getResources().getString(R.string.commandYes), listener);
		builder.setNegativeButton(getResources().getString(R.string.commandNo), null);
		// Not cancelable, so the driver must answer with Yes or No rather than tapping outside.
		builder.setCancelable(false);
		builder.create();
		builder.show();
    }

	private void askForUnqueueUser(){
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						unqueueUser();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
		builder.setMessage(getResources().getString(R.string.askForUnQueueUser));
		builder.setPositiveButton(getResources().getString(R.string.commandYes), listener);
		builder.setNegativeButton(getResources().getString(R.string.commandNo), null);
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}

    /**
     * Confirms before dialling the company number with call().
     */
    private void answerToCall(){
	  OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				call();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
	  };
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
      builder.setMessage(getResources().getString(R.string.answerCallCenter));
      builder.setPositiveButton(getResources().getString(R.string.commandYes), listener);
      builder.setNegativeButton(getResources().getString(R.string.commandNo), null);
      builder.setCancelable(false);
      builder.create();
      builder.show();
    }

    /**
     * ACTION_CALL dials directly and needs the call permission; any exception, such as a
     * SecurityException without that permission or no activity to handle the intent, shows the
     * unable-to-call dialog instead.
     */
    private void call(){
    	try{
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(CompanyPhones.phone_adding));
            startActivity(intent);
            // The app closes right after the call starts, removing the notification.
            close();
    	}catch(Exception ex){
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	    builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
    	    builder.setMessage(getResources().getString(R.string.deviceUnableCall));
    	    builder.setPositiveButton(getResources().getString(R.string.commandOk), null);
    	    builder.setCancelable(false);
    	    builder.create();
    	    builder.show();
    	}
    }


    /**
     * Asks before closing; onClick lets this run only while the geolocation service is off.
     */
    private void answerToClose(){
  	  OnClickListener listener = new OnClickListener() {
    	  	@Override
    	  	public void onClick(DialogInterface dialog, int which) {
    	  		switch (which) {
    	  		case DialogInterface.BUTTON_POSITIVE:
    	  			close();
    	  			break;
    	  		case DialogInterface.BUTTON_NEGATIVE:
    	  			break;
    	  		}
    	  	}
  	  };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
        builder.setMessage(getResources().getString(R.string.closeApplication));
        builder.setPositiveButton(getResources().getString(R.string.commandYes), listener);
        builder.setNegativeButton(getResources().getString(R.string.commandNo), null);
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    /**
     * Every state-dependent button starts GONE; they become visible only when manageUiControls
     * runs after the server or the user has set the state.
     */
    private void initButtons(){
    	ImageView m_btnCall = (ImageView) findViewById(R.id.mainBtnCall);
	   	m_btnCall.setOnClickListener(this);
	   	ImageView m_btnConfiguration = (ImageView) findViewById(R.id.mainBtnConfiguration);
	   	m_btnConfiguration.setOnClickListener(this);
	   	ImageView m_btnAbout = (ImageView) findViewById(R.id.mainBtnAbout);
	   	m_btnAbout.setOnClickListener(this);
	   	ImageView m_btnClose = (ImageView) findViewById(R.id.mainBtnClose);
	   	m_btnClose.setOnClickListener(this);
	   	
		m_btnStartLocationService = (Button) findViewById(R.id.mainBtnLocationService_Start);
		m_btnStartLocationService.setVisibility(View.GONE);
		m_btnStartLocationService.setOnClickListener(this);
		
		m_btnStopLocationService = (Button) findViewById(R.id.mainBtnLocationService_Stop);
		m_btnStopLocationService.setVisibility(View.GONE);
		m_btnStopLocationService.setOnClickListener(this);
		
		m_lytStatus = (LinearLayout) findViewById(R.id.mainLytStatus);
		// Colour and text come from the stored GPS status, so the status bar reflects the last
		// saved state before any server reply.
		m_lytStatus.setBackgroundColor(UserSettings.getCurrentGpsStatusColor(this));
		m_txtStatus = (TextView) findViewById(R.id.mainTxtStatus);
		m_txtStatus.setText(UserSettings.translateGpsStatusId(this, UserSettings.getCurrentGpsStatus(this)));
		LinearLayout lytChangeStatus = (LinearLayout) findViewById(R.id.mainLytChangeStatus);
		// The status-change row is hidden from the start and nothing in this class shows it again.
		lytChangeStatus.setVisibility(View.GONE);
		Button m_btnChangeStatus = (Button) findViewById(R.id.mainBtnChangeStatus);
		m_btnChangeStatus.setOnClickListener(this);//se gestiona por código.
		
		m_btnCreateNewService = (Button) findViewById(R.id.mainBtnCreateService);
		m_btnCreateNewService.setVisibility(View.GONE);
		m_btnCreateNewService.setOnClickListener(this);
		
		m_btnOngoingService = (Button) findViewById(R.id.mainBtnOngoingService);
		m_btnOngoingService.setVisibility(View.GONE);
		m_btnOngoingService.setOnClickListener(this);

        m_btnMap = (Button) findViewById(R.id.mainBtnMap);
        m_btnMap.setOnClickListener(this);

        Button m_btnHistory = (Button) findViewById(R.id.mainBtnHistory);
        m_btnHistory.setOnClickListener(this);
		
		Button m_btnFutureHistory = (Button) findViewById(R.id.mainBtnFutureHistory);
		m_btnFutureHistory.setOnClickListener(this);

		Button m_btnNotifications = (Button) findViewById(R.id.mainBtnNotifications);
		m_btnNotifications.setOnClickListener(this);

		Button m_btnTaxiStops = (Button) findViewById(R.id.mainBtnTaxiStops);
		m_btnTaxiStops.setOnClickListener(this);
		
		m_btnQueue = (Button) findViewById(R.id.mainBtnQueue);
        m_btnQueue.setOnClickListener(this);
        m_btnQueue.setVisibility(View.GONE);

		m_btnUnQueue = (Button) findViewById(R.id.mainBtnUnQueue);
		m_btnUnQueue.setOnClickListener(this);
		m_btnUnQueue.setVisibility(View.GONE);

    }

    
    //Region validaciones global
    private void validateDeviceGadgets(){
    	// The server lookup starts only when the receptors pass; otherwise validateGpsReceptor has
    	// already shown the settings prompt.
    	if (validateGpsReceptor(GpsValidations.ON_INIT_APP)){
    		initApplication();
    	}
    }
    
    /**
     * Returns false after showing the settings prompt for these receptor pairs (gps, network):
     * (0,0), (2,0), (0,2), (0,1) and (1,0). Any other pair returns true with no dialog. For
     * example gps 1 with network 2 passes, while gps 0 with network 1 shows the prompt.
     */
    private boolean validateGpsReceptor(int _gpsValidation){
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		m_gps_enabled = Gps.validarReceptor(locationManager, Gps.GPS);
		m_network_enabled = Gps.validarReceptor(locationManager, Gps.NETWORKS);

        // Ask the user to open the location settings when the receptors are not usable
        if (((m_gps_enabled == 0) && (m_network_enabled == 0)) ||
            ((m_gps_enabled == 2) && (m_network_enabled == 0)) ||
            ((m_gps_enabled == 0) && (m_network_enabled == 2)) ||
            ((m_gps_enabled == 0) && (m_network_enabled == 1)) ||
            ((m_gps_enabled == 1) && (m_network_enabled == 0))){
			
			// Only the positive button is wired, and the dialog is not cancelable, so the single
			// OK always opens the location settings.
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							gpsConfiguration(_gpsValidation);
							break;
					}
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
			builder.setMessage(getResources().getString(R.string.enableLocationSettings));
			builder.setPositiveButton(getResources().getString(R.string.commandOk), listener);
			builder.setCancelable(false);
			builder.create();
			builder.show();
			return false;
		}
    	return true;
    }
    
    /**
     * Launches the location settings for a result so onActivityResult can resume the right flow;
     * if the settings activity cannot be started, the exception is swallowed and no result ever
     * returns.
     */
    private void gpsConfiguration(int _gpsValidation){
        switch (_gpsValidation){
            case GpsValidations.ON_INIT_APP:
                //launch settings
                try{
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),AppSharedPreferences.LOCATION_SETTINGS_REQUEST);
                }catch(Exception ex){
                }
                break;
            case GpsValidations.ON_RESTART_SERVICE:
                //launch settings
                try{
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),AppSharedPreferences.LOCATION_SETTINGS_REQUEST_ON_RESTART);
                }catch(Exception ex){
                }
                break;
            default:
        }
	}
    
    //Region funcionalidad del menu
    private void initApplication(){
        // La gps está activa entonces desde el webservice consulta el estado
    	getOngoingService();
    }
    
    //New Service
    private String crearNewservice(int _actionUrl){
    	// Builds the create-service JSON body, reading m_currentLocation directly; any exception,
    	// such as a null location, leaves the result null, and sendRequest then skips the POST.
    	String result = null;
    
        Map<String, String> authDetails = UserSettings.getAuthDetails(this);
        switch (_actionUrl){
            case ActionsUrl.NEW_SERVICE: /* CreateTaxiService */
            	try{
	            	JSONObject jsonData = new JSONObject();
	            	jsonData.put("loginService", "LOGIN_SERVICE_PLACEHOLDER"); 
					jsonData.put("passwordService", "PASSWORD_SERVICE_PLACEHOLDER");
					jsonData.put("businessCode", "0020");
					jsonData.put("authCode", authDetails.get("DETAIL_AUTHCODE"));
					jsonData.put("channel", Integer.toString(GfaInfraestructure.ServiceChannels.APP));
					jsonData.put("startLatitude", Double.toString(m_currentLocation.getLatitude()));
					jsonData.put("startLongitude", Double.toString(m_currentLocation.getLongitude()));
					// With org.json, putting a null value removes the key, so an address part the
					// geocoder left null is omitted from the body rather than sent as null.
					jsonData.put("startAddress", m_calleOrigen);
					jsonData.put("startCity", m_poblacionOrigen);
					jsonData.put("startPostalCode", m_codigoPostalOrigen);
					jsonData.put("startState", "");				
					jsonData.put("startCountry", m_paisOrigen);
	
					//Aditional Data Service
					jsonData.put("isAdapted", "false");
					// The extra-service options are sent as the strings false, not as JSON
					// booleans.
					jsonData.put("pets", "false");
					jsonData.put("lifter", "false");
					jsonData.put("trailer", "false");
					jsonData.put("mvp", "false");
					jsonData.put("moreDetails", "Servicio de calle");
					
					result = jsonData.toString();
	            }catch(Exception ex ){
	            }
	            break;
        }
    	return result;
    }
    
    /**
     * Builds a GET URL with each value encoded as UTF-8. It returns null on any exception, for
     * example a null auth code, since URLEncoder.encode throws on null, or a null
     * m_currentLocation for QUEUED_USER and DISCONNECT_USER. _medium is read only by those two
     * actions, and the other callers pass -1.
     */
    private URI crearURL(int _action, int _medium){
        URI result = null;
        
        Map<String, String> authDetails = UserSettings.getAuthDetails(this);
        
        switch (_action){
        	case ActionsUrl.GET_ONGOING_SERVICE:
        		try {
        			String url = "https://api.example/TAXI/Wss/" + 
		        			 "Services.svc/" + "ReadTaxiOngoingServiceParam?";
		        			url += "loginService" + "=" + URLEncoder.encode("LOGIN_SERVICE_PLACEHOLDER", "UTF-8");
		        			url += "&" + "passwordService" + "=" + URLEncoder.encode("PASSWORD_SERVICE_PLACEHOLDER", "UTF-8");
		        			url += "&" + "businessCode" + "=" + URLEncoder.encode("0020", "UTF-8");
		        			url += "&" + "authCode" + "=" + URLEncoder.encode(authDetails.get("DETAIL_AUTHCODE"), "UTF-8");
                 	
	              	result = new URI(url); 
                }catch(Exception ex){ }
                break;
            // No URL for NEW_SERVICE, so this action returns null.
            case ActionsUrl.NEW_SERVICE:
            	break;
            case ActionsUrl.IS_QUEUED:
            	try {
            		/* IsQueued */
            		String url = "https://api.example/TAXI/Wss/" + 
		        			 "Areas.svc/" + "IsQueuedParam?"; 
            		url += "loginService" + "=" + URLEncoder.encode("LOGIN_SERVICE_PLACEHOLDER", "UTF-8");
        			url += "&" + "passwordService" + "=" + URLEncoder.encode("PASSWORD_SERVICE_PLACEHOLDER", "UTF-8");
        			url += "&" + "businessCode" + "=" + URLEncoder.encode("0020", "UTF-8");
        			url += "&" + "authCode" + "=" + URLEncoder.encode(authDetails.get("DETAIL_AUTHCODE"), "UTF-8");        	
        			result = new URI(url);
            	}catch(Exception ex){ }
            	break;
			case ActionsUrl.QUEUED_USER:
				try {
					String url = "https://api.example/TAXI/Wss/" +
							"Areas.svc/" + "QueueParam?";
					url += "loginService" + "=" + URLEncoder.encode("LOGIN_SERVICE_PLACEHOLDER", "UTF-8");
					url += "&" + "passwordService" + "=" + URLEncoder.encode("PASSWORD_SERVICE_PLACEHOLDER", "UTF-8");
					url += "&" + "businessCode" + "=" + URLEncoder.encode("0020", "UTF-8");
					url += "&" + "authCode" + "=" + URLEncoder.encode(authDetails.get("DETAIL_AUTHCODE"), "UTF-8");
					url += "&" + "latitude" + "=" + URLEncoder.encode(Double.toString(m_currentLocation.getLatitude()), "UTF-8");
					url += "&" + "longitude" + "=" + URLEncoder.encode(Double.toString(m_currentLocation.getLongitude()), "UTF-8");
					url += "&" + "status" + "=" + URLEncoder.encode(UserSettings.getCurrentGpsStatus(this), "UTF-8");
					// URLEncoder turns the slashes, colons and space in the timestamp into %2F,
					// %3A and a plus sign.
					url += "&" + "date" + "=" + URLEncoder.encode(Common.getDatetime("dd/MM/yyyy HH:mm:ss"), "UTF-8");
					url += "&" + "medium" + "=" + URLEncoder.encode(String.valueOf(_medium), "UTF-8");
					// Accuracy, altitude, bearing and speed are always sent as 0.0 here, whatever
					// the fix held.
					url += "&" + "accuracy" + "=" + URLEncoder.encode("0.0", "UTF-8");
					url += "&" + "altitude" + "=" + URLEncoder.encode("0.0", "UTF-8");
					url += "&" + "bearing" + "=" + URLEncoder.encode("0.0", "UTF-8");
					url += "&" + "speed" + "=" + URLEncoder.encode("0.0", "UTF-8");
					result = new URI(url);
				}catch(Exception ex){ }
				break;
			case ActionsUrl.UNQUEUED_USER:
				try {
					/* Unqueue */
					String url = "https://api.example/TAXI/Wss/" +
							"Areas.svc/" + "UnqueueParam?";
					url += "loginService" + "=" + URLEncoder.encode("LOGIN_SERVICE_PLACEHOLDER", "UTF-8");
					url += "&" + "passwordService" + "=" + URLEncoder.encode("PASSWORD_SERVICE_PLACEHOLDER", "UTF-8");
					url += "&" + "businessCode" + "=" + URLEncoder.encode("0020", "UTF-8");
					url += "&" + "authCode" + "=" + URLEncoder.encode(authDetails.get("DETAIL_AUTHCODE"), "UTF-8");
					result = new URI(url);
				}catch(Exception ex){ }
				break;
			case ActionsUrl.DISCONNECT_USER:
				try {
					String url = "https://api.example/TAXI/Wss/" +
							"Geolocation.svc/" + "InsertGeolocationParam?";
					url += "loginService" + "=" + URLEncoder.encode("LOGIN_SERVICE_PLACEHOLDER", "UTF-8");
					url += "&" + "passwordService" + "=" + URLEncoder.encode("PASSWORD_SERVICE_PLACEHOLDER", "UTF-8");
					url += "&" + "businessCode" + "=" + URLEncoder.encode("0020", "UTF-8");
					url += "&" + "authCode" + "=" + URLEncoder.encode(authDetails.get("DETAIL_AUTHCODE"), "UTF-8");
					url += "&" + "latitude" + "=" + URLEncoder.encode(Double.toString(m_currentLocation.getLatitude()), "UTF-8");
					url += "&" + "longitude" + "=" + URLEncoder.encode(Double.toString(m_currentLocation.getLongitude()), "UTF-8");
					// A fixed status 2 is sent, where QUEUED_USER sends the stored GPS status.
					url += "&" + "status" + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
					url += "&" + "date" + "=" + URLEncoder.encode(Common.getDatetime("dd/MM/yyyy HH:mm:ss"), "UTF-8");
					url += "&" + "medium" + "=" + URLEncoder.encode(String.valueOf(_medium), "UTF-8");
					url += "&" + "accuracy" + "=" + URLEncoder.encode("0.0", "UTF-8");
					url += "&" + "altitude" + "=" + URLEncoder.encode("0.0", "UTF-8");
					url += "&" + "bearing" + "=" + URLEncoder.encode("0.0", "UTF-8");
					url += "&" + "speed" + "=" + URLEncoder.encode("0.0", "UTF-8");
					result = new URI(url);
				}catch(Exception ex){ }
				break;
        }
        return result;
    }

    /********************/
    /*Start Ongoing Service*/
    /********************/
    private void getOngoingService(){
		// The reply is preset to CONNECTION_ERROR so that onDimissGetOngoingService reports a
		// connection error if the worker never assigns one. Dismissing the dialog from the worker
		// is what hands the reply to that listener, and Android delivers the listener on the main
		// thread.
		m_serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR); 
		m_dialog = ProgressDialog.show(this, getResources().getString(R.string.dialogMessagePleaseWait), getResources().getString(R.string.connectingServer), true, false);
		m_dialog.setOnDismissListener(onDimissGetOngoingService);
		new Thread() {
			public void run() {
				m_serverResponse = validateOngoingServicesInCloud();
				m_dialog.dismiss();
			}
		}.start();
	}
    
    /**
     * Any failure, including a null URL from crearURL, yields CONNECTION_ERROR, which the dismiss
     * listener turns into the retry dialog.
     */
    private String validateOngoingServicesInCloud(){
    	String result = String.valueOf(ResultCodes.CONNECTION_ERROR);
    	try{
    		URI url = crearURL(ActionsUrl.GET_ONGOING_SERVICE, -1);
    		if (url!=null){
    			result = HttpConnections.doBasicHttpConnection(this, url);
    		}
    	} catch(Exception ex){}
    	return result;
    }
    
    /**
     * After the two transport codes, the extracted server response is parsed as an integer. A
     * value of 0 or less clears the stored service. A positive value does nothing. A non-numeric
     * body, such as service XML, makes parseInt throw, and the catch reads it as a service list.
     */
    private OnDismissListener onDimissGetOngoingService = new OnDismissListener(){
		@Override
		public void onDismiss(DialogInterface arg0) {
			if (m_serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR))){  
				showErrorGetOngoingService(getResources().getString(R.string.httpConnectionError));
			} else {
				if (m_serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED))){
					showErrorGetOngoingService(getResources().getString(R.string.httpDeviceDisconnected));	
				}else{
					try{
						if ( Integer.parseInt(HttpConnections.getServerResponse(m_serverResponse))<=0 ){
							clearOngoingServiceDetails();
							// A Main recreated while reporting leaves the running service on.
							if (m_pendingIntentGeolocationService == null)
								manageGeolocationService();
						}
					}catch(Exception ex){
						// The catch branch is the normal success path for XML replies;
						// readOngoingService saves the first service or clears, and then starts
						// the geolocation service if it is off.
						readOngoingService(XmlParserMethods.readXmlServicesMainDetail(m_serverResponse));		
					}
				}
			}
		}
    };
    
    /**
     * Retry repeats the whole blocking lookup.
     */
    private void showErrorGetOngoingService(String _message){
  	  OnClickListener listener = new OnClickListener() {
    	  	@Override
    	  	public void onClick(DialogInterface dialog, int which) {
    	  		switch (which) {
    	  			case DialogInterface.BUTTON_POSITIVE:
    	  				getOngoingService();
    	  				break;
    	  			case DialogInterface.BUTTON_NEGATIVE:
    	  				// Continue without the server: any stored service is treated as finished,
    	  				// and the geolocation service is started when it is off.
    	  				clearOngoingServiceDetails();
    	  				if (m_pendingIntentGeolocationService == null)
    	  					manageGeolocationService();
    	  				break;
    	  		}
    	  	}
  	  };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
        builder.setMessage(_message);
        builder.setPositiveButton(getResources().getString(R.string.commandRetry), listener);
        builder.setNegativeButton(getResources().getString(R.string.commandViewContinue), listener);
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }
    
    /**
     * The id is read before the preferences are cleared, because deleting the stored taximeter row
     * needs it. The status then becomes T_DISPONIBLE and the buttons are redrawn.
     */
    private void clearOngoingServiceDetails(){
    	Map<String, String>ongoingServicesDetails = UserSettings.getOngoingServiceDetails(this);
        String currentAutonumericId = ongoingServicesDetails.get("CURRENT_SERVICE_ID");
        if (!Common.isNullOrEmpty(currentAutonumericId)) {
            AppBBDD bbdd = new AppBBDD(this);
            bbdd.deleteConcreteTaximeter(currentAutonumericId);
        }
    	UserSettings.clearOngoingServiceDetails(this);
    	updateGpsStatusUser(GfaInfraestructure.GeopositionStatus.T_DISPONIBLE);
		manageUiControls();
    }
    
    /**
     * Stores the four CURRENT_SERVICE keys read elsewhere by showCurrentService and the
     * create-button guard, sets the status to T_OCUPADO and redraws the buttons.
     */
    private void saveOngoingServiceDetails(ServiceMainModel _ongoingService){
    	Map<String, String> ongoingServiceDetails = new HashMap<String, String>();
    	ongoingServiceDetails.put("CURRENT_SERVICE_ID", _ongoingService.GfaCode);
    	ongoingServiceDetails.put("CURRENT_SERVICE_LAT", Double.toString(_ongoingService.StartLatitude));
    	ongoingServiceDetails.put("CURRENT_SERVICE_LON", Double.toString(_ongoingService.StartLongitude));
    	ongoingServiceDetails.put("CURRENT_SERVICE_STATUS", _ongoingService.FlowState);
    	UserSettings.updateOngoingServiceDetails(this, ongoingServiceDetails);
		updateGpsStatusUser(GfaInfraestructure.GeopositionStatus.T_OCUPADO);
		manageUiControls();
	}
    
	/**
	 * Saves the status first and then reads it back, so colour and text show exactly what
	 * UserSettings stored.
	 */
	private void updateGpsStatusUser(String _status){
		UserSettings.saveCurrentGpsStatus(this, _status);
		m_lytStatus.setBackgroundColor(UserSettings.getCurrentGpsStatusColor(this));
		m_txtStatus.setText(UserSettings.translateGpsStatusId(this, UserSettings.getCurrentGpsStatus(this)));
	}
    
    /**
     * With the service off, the bar shows black and t_desconectado whatever status is stored, and
     * only Start is shown. With it on and a stored service, Stop, Map and Ongoing show. Without a
     * stored service, Create shows, and the queue status picks one of Queue, Unqueue or neither.
     * For example, on, no service and TRUE gives Stop, Map, Create and Unqueue.
     */
    private void manageUiControls(){
    	if (m_pendingIntentGeolocationService==null){
    		// Sin el servicio de geolocalización, no hay tratamiento visual
			m_btnStartLocationService.setVisibility(View.VISIBLE); 
			m_btnStopLocationService.setVisibility(View.GONE);
			m_lytStatus.setBackgroundColor(getResources().getColor(R.color.black)); 
    		m_txtStatus.setText(getResources().getString(R.string.t_desconectado));
    		m_btnCreateNewService.setVisibility(View.GONE);
    		m_btnOngoingService.setVisibility(View.GONE);
            m_btnMap.setVisibility(View.GONE);
            m_btnQueue.setVisibility(View.GONE);
			m_btnUnQueue.setVisibility(View.GONE);
    	} else {
    		//Con el servicio de geolocalización activo
			m_btnStartLocationService.setVisibility(View.GONE);
			m_btnStopLocationService.setVisibility(View.VISIBLE);
			m_lytStatus.setBackgroundColor(UserSettings.getCurrentGpsStatusColor(this));
			m_txtStatus.setText(UserSettings.translateGpsStatusId(this, UserSettings.getCurrentGpsStatus(this)));
            m_btnMap.setVisibility(View.VISIBLE);
			if ( UserSettings.validateOngoingService(this) ){
    			m_btnCreateNewService.setVisibility(View.GONE);
    			m_btnOngoingService.setVisibility(View.VISIBLE);
                m_btnQueue.setVisibility(View.GONE);
				m_btnUnQueue.setVisibility(View.GONE);
    		} else{
    			m_btnCreateNewService.setVisibility(View.VISIBLE);
    			m_btnOngoingService.setVisibility(View.GONE);
    			//COtrol de cola
				switch (UserSettings.getQueueStatus(this)){
					// UNKNOWN hides both queue buttons until a later poll stores TRUE or FALSE.
					case GfaInfraestructure.QueuedStatus.TRUE:
						//Queued
						m_btnQueue.setVisibility(View.GONE);
						m_btnUnQueue.setVisibility(View.VISIBLE);
						break;
					case GfaInfraestructure.QueuedStatus.FALSE:
						//UnQueued
						m_btnQueue.setVisibility(View.VISIBLE);
						m_btnUnQueue.setVisibility(View.GONE);
						break;
					case GfaInfraestructure.QueuedStatus.UNKNOWN:
						//UnKnow
						m_btnQueue.setVisibility(View.GONE);
						m_btnUnQueue.setVisibility(View.GONE);
						break;
				}
    		}
    	}
    }

    /**
     * Only the first returned service is kept; an empty list is treated as having no service in
     * progress.
     */
    private void readOngoingService(ArrayList<ServiceMainModel> _services){
    	if (_services.size()>0){
    		saveOngoingServiceDetails(_services.get(0));
    	} else {
    		clearOngoingServiceDetails();
    	}
    	// Starts the service when it is off; a Main recreated while reporting leaves it running.
    	if (m_pendingIntentGeolocationService == null)
    		manageGeolocationService();
    }

    /********************/
    /*End Ongoing Service*/
    /********************/
    
	/*********************************/
	/***Region Geolocation Service****/
    /********************************/
    private void manageGeolocationService(){
    	// Turning on needs the receptors to pass, with ON_RESTART_SERVICE so settings return here.
    	// Turning off is refused while a service is stored; otherwise the service stops first and
    	// then a position is fetched to report the disconnection. manageUiControls runs on every
    	// path, so the buttons change at once.
    	if (m_pendingIntentGeolocationService == null){ // no sevice ativo
    		if (validateGpsReceptor(GpsValidations.ON_RESTART_SERVICE)){
        		enableGeolocationService();
    		}
    	} else{ // servicio activo
    		if ( !UserSettings.validateOngoingService(this)){
    	    	disableGeolocationService();
    	    	getPositionForDisconnect();
    	    } else{
    	    	showErrorManageGeolocationService(getResources().getString(R.string.ErrorDeactivateLocationService));
    	    }
    	}
    	manageUiControls(); 
    }
    
    private void showErrorManageGeolocationService(String _message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
        builder.setMessage(_message);
        builder.setPositiveButton(getResources().getString(R.string.commandOk), null);
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }
    
    /**
     * The service is started twice: by an RTC_WAKEUP alarm set for the current time and by a
     * direct start. On Android O and later it starts in the foreground, where the service must
     * call startForeground within a few seconds. The pending intent uses request code 0, and
     * disableGeolocationService cancels the same one.
     */
    private void enableGeolocationService(){
		m_intentGeolocationService = new Intent(this, GeolocationService.class);
		m_pendingIntentGeolocationService = PendingIntent.getService(this, 0, m_intentGeolocationService, PendingIntent.FLAG_IMMUTABLE);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (am != null) {
			am.set(
					AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis(),
					m_pendingIntentGeolocationService);
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
			startService(m_intentGeolocationService);
		}else {
			startForegroundService(m_intentGeolocationService);
		}
	}
	
	/**
	 * Cancels the alarm with the same pending intent, stops the service and nulls the static
	 * marker, after which manageUiControls shows the disconnected state. It relies on the static
	 * service intent still holding what enableGeolocationService stored.
	 */
	private void disableGeolocationService(){
		/*Disable alarm*/	
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (am != null){
			am.cancel(m_pendingIntentGeolocationService);
		}
		stopService(m_intentGeolocationService);
		m_pendingIntentGeolocationService = null;
	}

	/**************************/
	/********Region Queue******/
	/**************************/
	public class isQueuedLookupTask extends AsyncTask<Void, Void, String>{
		/**
		 * Set by isQueuedTask to this activity before execute; doInBackground passes it to the
		 * HTTP helper.
		 */
		Context m_applicationContext;
		@Override
		protected void onPreExecute(){
		}

		/**
		 * A null URL from crearURL, for example when no auth code is stored, gives
		 * CONNECTION_ERROR without a network call.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String result = String.valueOf(ResultCodes.CONNECTION_ERROR);
			URI url = crearURL(ActionsUrl.IS_QUEUED, -1);
			if (url!=null){
				result = HttpConnections.doBasicHttpConnection(m_applicationContext, url);
			}
			return result;
		}

		/**
		 * The reply, even a connection-error code, is reduced to TRUE or FALSE by
		 * parseStringToBoolean, so this poll never stores UNKNOWN. It always reschedules itself,
		 * whatever the outcome.
		 */
		@Override
		protected void onPostExecute(String response) {
			boolean isQueued = Common.parseStringToBoolean(HttpConnections.getServerResponse(response));
			if (isQueued){
				UserSettings.saveQueueStatus(m_applicationContext, GfaInfraestructure.QueuedStatus.TRUE);
			} else {
				UserSettings.saveQueueStatus(m_applicationContext, GfaInfraestructure.QueuedStatus.FALSE);
			}
			manageUiControls();

			m_runnableIsQueued = new Runnable(){
				public void run() {
					isQueuedTask();
				}
			};
			// postDelayed takes milliseconds, so the next queue check runs 90 seconds later.
			m_handlerIsQueued.postDelayed(m_runnableIsQueued, 90000);

		}
	}

	/**
	 * Same blocking pattern as getOngoingService, with onDimissUnqueueUserInCloud reading the
	 * reply.
	 */
	private void unqueueUser(){
		m_serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);
		m_dialog = ProgressDialog.show(this, getResources().getString(R.string.dialogMessagePleaseWait), getResources().getString(R.string.connectingServer), true, false);
		m_dialog.setOnDismissListener(onDimissUnqueueUserInCloud);

		new Thread() {
			public void run() {
				m_serverResponse = unqueueUserInCloud();
				m_dialog.dismiss();
			}
		}.start();
	}

	private String unqueueUserInCloud(){
		String result = String.valueOf(ResultCodes.CONNECTION_ERROR);
		try{
			URI url = crearURL(ActionsUrl.UNQUEUED_USER, -1);
			if (url!=null){
				result = HttpConnections.doBasicHttpConnection(this, url);
			}
		} catch(Exception ex){}
		return result;
	}

	/**
	 * A positive code is ignored with no dialog and no status change. A code equal to
	 * ResultCodes.OK stores FALSE and reports success. Any other code of 0 or less stores UNKNOWN.
	 * A non-numeric reply stores UNKNOWN with the unknown-error message. The status write does not
	 * redraw the buttons; the dialog's buttons do that.
	 */
	private OnDismissListener onDimissUnqueueUserInCloud = new OnDismissListener(){
		@Override
		public void onDismiss(DialogInterface arg0) {
			if (m_serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR))){
				showErrorUnqueueUser(getResources().getString(R.string.httpConnectionError));
			} else {
				if (m_serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED))){
					showErrorUnqueueUser(getResources().getString(R.string.httpDeviceDisconnected));
				}else{
					try{
						if ( Integer.parseInt(HttpConnections.getServerResponse(m_serverResponse))>0 ){
						} else {
							int returnValue = Integer.parseInt(HttpConnections.getServerResponse(m_serverResponse));
							if (returnValue == ResultCodes.OK){
								saveQueueStatus(GfaInfraestructure.QueuedStatus.FALSE);
								showOkUnqueueUser(getResources().getString(R.string.successUnQueuedUser));
							} else {
								saveQueueStatus(GfaInfraestructure.QueuedStatus.UNKNOWN);
								showErrorUnqueueUser(getResources().getString(R.string.errorUnQueuedUser));
							}
						}
					}catch(Exception ex){
						saveQueueStatus(GfaInfraestructure.QueuedStatus.UNKNOWN);
						showErrorUnqueueUser(getResources().getString(R.string.httpUnknownError));
					}
				}
			}
		}
	};

	/**
	 * Writes the status only; callers redraw through the dialog buttons.
	 */
	private void saveQueueStatus(int _status){
		UserSettings.saveQueueStatus(this, _status);
	}

	/**
	 * The buttons are redrawn only when OK is pressed, so the old queue buttons stay visible
	 * behind the dialog.
	 */
	private void showOkUnqueueUser(String _message){
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						manageUiControls();
						break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
		builder.setMessage(_message);
		builder.setPositiveButton(getResources().getString(R.string.commandOk), listener);
		builder.setCancelable(false);
		builder.create();
		builder.show();

		// The message is also spoken aloud.
		speakWords(_message);
	}

	/**
	 * Retry sends the unqueue request again without asking for confirmation; Continue only redraws
	 * the buttons.
	 */
	private void showErrorUnqueueUser(String _message){
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						unqueueUser();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						manageUiControls();
						break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
		builder.setMessage(_message);
		builder.setPositiveButton(getResources().getString(R.string.commandRetry), listener);
		builder.setNegativeButton(getResources().getString(R.string.commandViewContinue), listener);
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}

	/**
	 * _medium is final so the worker thread can pass it on to crearURL.
	 */
	private void queueUser(final int _medium){
		m_serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);
		m_dialog = ProgressDialog.show(this, getResources().getString(R.string.dialogMessagePleaseWait), getResources().getString(R.string.connectingServer), true, false);
		m_dialog.setOnDismissListener(onDimissQueueUserInCloud);

		new Thread() {
			public void run() {
				m_serverResponse = queueUserInCloud(_medium);
				m_dialog.dismiss();
			}
		}.start();
	}

	/**
	 * Returns CONNECTION_ERROR when crearURL gives null, such as when m_currentLocation is null.
	 */
	private String queueUserInCloud(int _medium){
		String result = String.valueOf(ResultCodes.CONNECTION_ERROR);
		try{
			URI url = crearURL(ActionsUrl.QUEUED_USER, _medium);
			if (url!=null){
				result = HttpConnections.doBasicHttpConnection(this, url);
			}
		} catch(Exception ex){}
		return result;
	}

	/**
	 * INVALID_QUEUED_POSITION stores FALSE, and any other code of 0 or less stores UNKNOWN. A
	 * non-numeric reply is parsed as a turn. Turn 3 with PreviousID X builds the success text, the
	 * position text, 3, then the behind-of text and X. Turn 1 omits the behind-of part, and turn 0
	 * or less stores UNKNOWN.
	 */
	private OnDismissListener onDimissQueueUserInCloud = new OnDismissListener(){
		@Override
		public void onDismiss(DialogInterface arg0) {
			if (m_serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR))){
				showErrorQueueUser(getResources().getString(R.string.httpConnectionError));
			} else {
				if (m_serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED))){
					showErrorQueueUser(getResources().getString(R.string.httpDeviceDisconnected));
				}else{
					try{
						if ( Integer.parseInt(HttpConnections.getServerResponse(m_serverResponse))>0 ){
						} else {
							int returnValue = Integer.parseInt(HttpConnections.getServerResponse(m_serverResponse));
							switch (returnValue){
								case ResultCodes.INVALID_QUEUED_POSITION:
									saveQueueStatus(GfaInfraestructure.QueuedStatus.FALSE);
									showErrorQueueUser(getResources().getString(R.string.errorInvalidGpsQueuedUser));
									break;
								default:
									saveQueueStatus(GfaInfraestructure.QueuedStatus.UNKNOWN);
									showErrorQueueUser(getResources().getString(R.string.errorQueuedUser));
									break;
							}
						}
					}catch(Exception ex){
						String position = "";
						String queuePosition = "";
						String previousIndetifier = "";
						AreaQueueTurnModel areaQueueTurnModel = XmlParserMethods.readXmlAreaQueueTurn(m_serverResponse);
						if (areaQueueTurnModel.Turn > 0){
							saveQueueStatus(GfaInfraestructure.QueuedStatus.TRUE);
							queuePosition = String.valueOf(areaQueueTurnModel.Turn);
							position = getResources().getString(R.string.successQueuedUser) + " " + getResources().getString(R.string.successQueuedUserPosition) + " " + queuePosition;

							if ( areaQueueTurnModel.Turn > 1 && !Common.isNullOrEmpty(areaQueueTurnModel.PreviousID) ){
								previousIndetifier = getResources().getString(R.string.successQueuedUserBehindOf) + " " + areaQueueTurnModel.PreviousID;
								position+=" " + previousIndetifier;
							}
							showOkQueueUser(position);
						} else {
							saveQueueStatus(GfaInfraestructure.QueuedStatus.UNKNOWN);
							showErrorQueueUser(getResources().getString(R.string.errorQueuedUser));
						}
					}
				}
			}
		}
	};

	/**
	 * Shows the turn message and speaks it; the buttons are redrawn when OK is pressed.
	 */
	private void showOkQueueUser(String _message){
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						manageUiControls();
						break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
		builder.setMessage(_message);
		builder.setPositiveButton(getResources().getString(R.string.commandOk), listener);
		builder.setCancelable(false);
		builder.create();
		builder.show();

		speakWords(_message);
	}

	/**
	 * Retry starts again from fetching a fresh position, not just resending the request.
	 */
	private void showErrorQueueUser(String _message){
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						getPositionForQueue();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						manageUiControls();
						break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
		builder.setMessage(_message);
		builder.setPositiveButton(getResources().getString(R.string.commandRetry), listener);
		builder.setNegativeButton(getResources().getString(R.string.commandViewContinue), listener);
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}

	/**
	 * QUEUE_FLUSH drops any utterance still playing. The four-argument speak needs API 21 or
	 * later, and any exception, including one from a null engine, is swallowed so nothing is
	 * spoken.
	 */
	public void speakWords(String speech) {
		if (Common.isNullOrEmpty(speech))
			return;

		HashMap<String, String> myHashAlarm = new HashMap<>();
		myHashAlarm.put( TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_NOTIFICATION) );//it is not used on new Api

		try {
			textToSpeech.speak(speech, TextToSpeech.QUEUE_FLUSH, null, null);
		} catch (Exception e) {
			// Text to speech not available
		}
	}

	/**
	 * Needs a receptor value of exactly 1; purpose 3 in getDeviceLocation routes the fix to
	 * gotLocationForQueue.
	 */
	private void getPositionForQueue(){
		m_locationmger = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		m_gps_enabled = Gps.validarReceptor(m_locationmger, Gps.GPS);
		m_network_enabled = Gps.validarReceptor(m_locationmger, Gps.NETWORKS);

		if (m_gps_enabled == 1 || m_network_enabled == 1) {
			getDeviceLocation(3);
		} else {
			showErrorQueueUser(getResources().getString(R.string.errorUnknownGpsQueuedUser));
		}
	}
	/**
	 * A null location, which happens when the fused provider has no cached fix, shows the queue
	 * error dialog, whose Retry fetches the position again.
	 */
	private void gotLocationForQueue(Location _location, int _medium){
		m_currentLocation = _location;
		if (m_currentLocation != null) {
			queueUser(_medium);
		} else {
			showErrorQueueUser(getResources().getString(R.string.errorUnknownGpsDisconnectUser));
		}
	}


	/**************************/
	/***Region Disconnect******/
	/**************************/
	private void getPositionForDisconnect(){
		// Runs after disableGeolocationService has already stopped the service, so a failure here
		// leaves the service off with the server not told; purpose 2 routes the fix to
		// gotLocationForDisconnect.
		m_locationmger = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		m_gps_enabled = Gps.validarReceptor(m_locationmger, Gps.GPS);
		m_network_enabled = Gps.validarReceptor(m_locationmger, Gps.NETWORKS);

		if (m_gps_enabled == 1 || m_network_enabled == 1) {
			getDeviceLocation(2);
		} else {
			showErrorDisconnectUser(getResources().getString(R.string.errorUnknownGpsDisconnectUser));
		}
	}
	/**
	 * A null location shows the disconnect error dialog, whose Retry fetches the position again.
	 */
	private void gotLocationForDisconnect(Location _location, int _medium){
		m_currentLocation = _location;
		if (m_currentLocation != null) {
			disconnectUser(_medium);
		} else {
			showErrorDisconnectUser(getResources().getString(R.string.errorUnknownGpsDisconnectUser));
		}
	}
	/**
	 * Same blocking pattern as the other requests, sending the DISCONNECT_USER geolocation with
	 * the given medium.
	 */
	private void disconnectUser(final int _medium){
		m_serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);
		m_dialog = ProgressDialog.show(this, getResources().getString(R.string.dialogMessagePleaseWait), getResources().getString(R.string.connectingServer), true, false);
		m_dialog.setOnDismissListener(onDimissDisconnectUserInCloud);

		new Thread() {
			public void run() {
				m_serverResponse = disconnectUserInCloud(_medium);
				m_dialog.dismiss();
			}
		}.start();
	}
	private String disconnectUserInCloud(int _medium){
		String result = String.valueOf(ResultCodes.CONNECTION_ERROR);
		try{
			URI url = crearURL(ActionsUrl.DISCONNECT_USER, _medium);
			if (url!=null){
				result = HttpConnections.doBasicHttpConnection(this, url);
			}
		} catch(Exception ex){}
		return result;
	}
	/**
	 * A reply that parseStringToBoolean reads as true reports success; false, or an exception
	 * while reading it, shows the retryable error.
	 */
	private OnDismissListener onDimissDisconnectUserInCloud = new OnDismissListener(){
		@Override
		public void onDismiss(DialogInterface arg0) {
			if (m_serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR))){
				showErrorDisconnectUser(getResources().getString(R.string.httpConnectionError));
			} else {
				if (m_serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED))){
					showErrorDisconnectUser(getResources().getString(R.string.httpDeviceDisconnected));
				}else{
					try{
						boolean isDisconnected = Common.parseStringToBoolean(HttpConnections.getServerResponse(m_serverResponse));
						if ( isDisconnected ){
							showOkDisconnectUser(getResources().getString(R.string.successGpsDisconnectUser));
						} else {
							showErrorDisconnectUser(getResources().getString(R.string.errorSendingGpsDisconnectUser));
						}
					}catch(Exception ex){
						showErrorDisconnectUser(getResources().getString(R.string.errorUnknownGpsDisconnectUser));
					}
				}
			}
		}
	};
	/**
	 * The buttons are redrawn right away and again when OK is pressed.
	 */
	private void showOkDisconnectUser(String _message){
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						manageUiControls();
						break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
		builder.setMessage(_message);
		builder.setPositiveButton(getResources().getString(R.string.commandOk), listener);
		builder.setCancelable(false);
		builder.create();
		builder.show();
		manageUiControls();
	}
	/**
	 * Retry repeats the position fetch and the request; Continue leaves the service stopped with
	 * the server not told.
	 */
	private void showErrorDisconnectUser(String _message){
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						getPositionForDisconnect();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
		builder.setMessage(_message);
		builder.setPositiveButton(getResources().getString(R.string.commandRetry), listener);
		builder.setNegativeButton(getResources().getString(R.string.commandViewContinue), listener);
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}

	/****************************************/
	/***Region Create current new service****/
	/****************************************/
	private void answerForCreateNewService(){
            // Yes starts the same newService flow as the create button.
            OnClickListener listener = new OnClickListener() {
            	@Override
            	public void onClick(DialogInterface dialog, int which) {
	    			switch (which) {
	    				case DialogInterface.BUTTON_POSITIVE:
                            newService();
	    					break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
	    			}
	    		}
	    	};
  		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
  		  builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
  		  builder.setMessage(getResources().getString(R.string.answerForCreateNewService));
  		  builder.setPositiveButton(getResources().getString(R.string.commandYes), listener);
          builder.setNegativeButton(getResources().getString(R.string.commandNo), listener);
          builder.setCancelable(false);
  		  builder.create();
  		  builder.show();
	}

	/**
	 * With no receptor at exactly 1, the flow goes straight to asking whether to enter an address
	 * by hand; purpose 1 routes a fix to gotLocation.
	 */
	private void newService(){
		m_locationmger = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		m_gps_enabled = Gps.validarReceptor(m_locationmger, Gps.GPS);
		m_network_enabled = Gps.validarReceptor(m_locationmger, Gps.NETWORKS);
		
		if (m_gps_enabled == 1 || m_network_enabled == 1){
			getDeviceLocation(1);
		} else {
			answerLocationDirection();
		}
	}

	/***************************************************************/
	/**********Region get current user location and mailing*********/
	/***************************************************************/

	// propuse: 1 = create service, 2 = disconnect user, 3 = queue user
	private void getDeviceLocation(final int propuse) {
		// propuse chooses where the fix goes: 1 to the reverse-geocoded create flow, 2 to
		// disconnect and 3 to queue, both with the GPS medium. A failed task shows
		// showLocationErrorGps for every purpose.
		try {
			// getLastLocation may return null when the device has no cached fix. Each gotLocation
			// method below shows its error for that.
			Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
			locationResult.addOnCompleteListener(this, new OnCompleteListener<Location>() {
				@Override
				public void onComplete(Task<Location> task) {
					if (task.isSuccessful()) {
						mLastKnownLocation = task.getResult();
						switch (propuse) {
							case 1:
								// Vamos a tratar de consultar el localización por geolocalización inversa
								gotLocation(mLastKnownLocation);
								break;
							case 2:
								gotLocationForDisconnect(mLastKnownLocation, GfaInfraestructure.enumGeopositionMediums.GPS);

								break;
							case 3:
								gotLocationForQueue(mLastKnownLocation, GfaInfraestructure.enumGeopositionMediums.GPS);
								break;
						}
					} else {
						showLocationErrorGps();
					}
				}
			});

		} catch (SecurityException e)  {
			Log.e("Exception: %s", e.getMessage());
		}
	}


	/*** region Funcionalidad de calculo*****/
	private void gotLocation(Location _location){
		// A fix goes to reverse geocoding before the create request; a null fix shows the GPS
		// error dialog.
		m_currentLocation = _location;
		if (m_currentLocation != null) {
            // Vamos a tratar de consultar el localización por geolocalización inversa
		    handleReverseGeocodeClick();
        } else {
        	showLocationErrorGps();
        }
	}

	/**
	 * Yes repeats the position fetch through newService; No falls back to entering the address by
	 * hand.
	 */
	private void showLocationErrorGps(){
   	  OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					newService();
					break;
                case DialogInterface.BUTTON_NEGATIVE:
                    answerLocationDirection();
                    break;
			}
		}
   	  };
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
         builder.setMessage(getResources().getString(R.string.showLocationErrorGps));
         builder.setPositiveButton(getResources().getString(R.string.commandYes), listener);
         builder.setNegativeButton(getResources().getString(R.string.commandNo), listener);
         builder.setCancelable(false);
         builder.create();
         builder.show();
    }
    
    /**
     * Shown when the typed address is empty or cannot be geocoded; Yes reopens the address input.
     */
    private void showLocationErrorDirection(){
    	OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						showCustomDialog();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
				}
			}
		  };
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
          builder.setMessage(getResources().getString(R.string.showLocationErrorDirection));
          builder.setPositiveButton(getResources().getString(R.string.commandYes), listener);
          builder.setNegativeButton(getResources().getString(R.string.commandNo), listener);
          builder.setCancelable(false);
          builder.create();
          builder.show();
    }
    
    /**
     * Offered when no usable position exists; Yes opens the address input and No ends the create
     * flow.
     */
    private void answerLocationDirection(){
    	OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						showCustomDialog();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
				}
			}
		  };
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
          builder.setMessage(getResources().getString(R.string.answerLocationDirection));
          builder.setPositiveButton(getResources().getString(R.string.commandYes), listener);
          builder.setNegativeButton(getResources().getString(R.string.commandNo), listener);
          builder.setCancelable(false);
          builder.create();
          builder.show();
    }
    
    /**
     * ask for direction.
     */
    protected void showCustomDialog() {
        // build an alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        
        // The soft keyboard is forced open so the address field can be typed into at once; unlike
        // the other dialogs this one is cancelable.
        builder.setTitle("");
        
        builder.setMessage(getResources().getString(R.string.manualLocationMessage));
        // EditText
        final EditText input = new EditText(this);
        builder.setView(input);
        
        // add buttons
        builder.setPositiveButton(getResources().getString(R.string.commandOk),
                new DialogInterface.OnClickListener() {
            // Empty input shows the address error instead of geocoding.
            public void onClick(DialogInterface dialog, int whichButton) {
            	String direction = input.getText().toString();
            	if ( Common.isNullOrEmpty(direction) ){
            		showLocationErrorDirection();
            	}else{
            		locationByDirection(direction);
            	}
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.commandCancel), null);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
         if (dialog.getWindow() != null)
        	 dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // create and show the alert dialog
         dialog.show();
    }

	/**
	 * Geocodes the typed address on a worker thread and fills the origin fields; the dismiss
	 * listener then creates the service or shows the address error.
	 */
	private void locationByDirection(String _direction){
		m_dialog = ProgressDialog.show(this, "", getResources().getString(R.string.gettingMailingAddress), true, false);
		m_dialog.setOnDismissListener(onDimissLocationUserDirection);
		final String direction = _direction;
		final Context context = this;
		new Thread() {
			public void run() {
		        Geocoder geocoder = new Geocoder();
		        geocoder.geocode(context, direction);
		        m_calleOrigen = geocoder.getStreet();
		        m_poblacionOrigen = geocoder.getLocality();
		        m_direccionOrigen = geocoder.getFullAddress();
		        m_codigoPostalOrigen = geocoder.getPostalCode();
		        m_paisOrigen = geocoder.getCountry();
				// Both coordinates equal to Double.MIN_VALUE, the smallest positive double rather
				// than the most negative one, is read as no result and clears the position; if
				// only one of them matches, a location is still built.
				if (geocoder.getLatitude()==Double.MIN_VALUE && geocoder.getLongitude()==Double.MIN_VALUE){ 
					m_currentLocation = null;
				} else {
					m_currentLocation = new Location("gps");
					m_currentLocation.setLatitude(geocoder.getLatitude());
			        m_currentLocation.setLongitude(geocoder.getLongitude());
				}		
				m_dialog.dismiss();
			}
		}.start(); 
	}
	
	/**
	 * Goes on to sendRequest only when geocoding produced a position.
	 */
	private OnDismissListener onDimissLocationUserDirection = new OnDismissListener(){
		@Override
		public void onDismiss(DialogInterface arg0) {
			if (m_currentLocation == null){
				showLocationErrorDirection();
			} else {
				sendRequest();
			}
		}
	 };

	/**
	 * Starts the reverse lookup only for a non-null fix; gotLocation has already handled the null
	 * case.
	 */
	private void handleReverseGeocodeClick(){
	     if (m_currentLocation != null){
			ReverseGeocodeLookupTask rglt = new ReverseGeocodeLookupTask();
			rglt.rglt_applicationContext = this;
			rglt.execute();
		  }	
	}
	
	/**
	 * Attached to the reverse-geocode progress dialog; a null position after the lookup shows the
	 * GPS error, otherwise the create request is sent.
	 */
	private OnDismissListener onDimissLocationUserGps = new OnDismissListener(){
		@Override
		public void onDismiss(DialogInterface arg0) {
			if (m_currentLocation == null){
				showLocationErrorGps();
			} else {
				sendRequest();
			}
		}
	 };
	
	/**
	 * Shows progress in onPreExecute, geocodes in the background and copies the results in
	 * onPostExecute. The position is replaced by the geocoder's coordinates, so the service starts
	 * at the geocoded point rather than the raw fix.
	 */
	public class ReverseGeocodeLookupTask extends AsyncTask<Void, Void, String>{
		Context rglt_applicationContext;
	    Geocoder geoCoder;
	    private ProgressDialog rglt_dialog; 
	        
	    protected void onPreExecute(){  
	        rglt_dialog = ProgressDialog.show(rglt_applicationContext, getResources().getString(R.string.dialogMessagePleaseWait),  getResources().getString(R.string.gettingMailingAddress), true, false);
	        rglt_dialog.setOnDismissListener(onDimissLocationUserGps);
	    }  
	  
		/**
		 * The return value is unused; the results are read from geoCoder in onPostExecute.
		 */
		@Override
		protected String doInBackground(Void... params) {
			geoCoder = new Geocoder();
			geoCoder.reverseGeocode(rglt_applicationContext, m_currentLocation);
			return "";
		}
		
	    protected void onPostExecute(String result){
	    	// Cancelling the dialog also dismisses it, which is what triggers
	    	// onDimissLocationUserGps.
	    	rglt_dialog.cancel();
	        m_calleOrigen = geoCoder.getStreet();
	        m_poblacionOrigen = geoCoder.getLocality();
	        m_direccionOrigen = geoCoder.getFullAddress();
	        m_codigoPostalOrigen = geoCoder.getPostalCode();
	        m_paisOrigen = geoCoder.getCountry();
			if (geoCoder.getLatitude()==Double.MIN_VALUE && geoCoder.getLongitude()==Double.MIN_VALUE){
				m_currentLocation = null;
			} else {
				m_currentLocation = new Location("gps");
				m_currentLocation.setLatitude(geoCoder.getLatitude());
				m_currentLocation.setLongitude(geoCoder.getLongitude());
			}		
	    }  
	}
	/*** End Region of calculo ****/
	
	
	/*** region resquest on cloud request****/
	private void sendRequest(){
		// The model is reset, and the result is preset to CONNECTION_ERROR, which is kept when
		// crearNewservice returns null and no POST is made.
		m_ongoingService = new ServiceMainModel();
		m_operationResult = String.valueOf(ResultCodes.CONNECTION_ERROR); 
		m_dialog = ProgressDialog.show(this, getResources().getString(R.string.dialogMessagePleaseWait), getResources().getString(R.string.connectingServer), true, false);
		m_dialog.setOnDismissListener(onDimissSendingRequest);
		final Context context = this;
		
		new Thread() {
			public void run() {
				String params = crearNewservice(ActionsUrl.NEW_SERVICE);// => Make call params
				if (params != null){
					// POSTs the JSON body to the CreateTaxiService operation; the helper's reply
					// is read in onDimissSendingRequest.
					m_operationResult = HttpConnections.doBasicHttpsConnectionPost(context, params, "Services.svc/" + "CreateTaxiService");
				}
				m_dialog.dismiss();
			}
		}.start(); 
	}
	
	/**
	 * Positive codes are ignored with no dialog; each known code of 0 or less gets its own
	 * message, and unknown ones share the unknown-error text. A non-numeric reply makes parseInt
	 * throw and is read as the created service.
	 */
	private OnDismissListener onDimissSendingRequest = new OnDismissListener(){
		@Override
		public void onDismiss(DialogInterface arg0) {
			if (m_operationResult.equals(String.valueOf(ResultCodes.CONNECTION_ERROR))){  
				showErrorMessage(getResources().getString(R.string.httpConnectionError));
			} else {
				if (m_operationResult.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED))){
					showErrorMessage(getResources().getString(R.string.httpDeviceDisconnected));	
				}else{
					try{//Se lee el error y se avisa
						int error = Integer.parseInt(HttpConnections.getServerResponse(m_operationResult)); 
						if (error>0){
						} else {
							switch (error){
                                case ResultCodes.ALREADY_ONGOING_SERVICE:
                                    showErrorMessage(getResources().getString(R.string.informUserOfAnotherServiceOngoing));
                                    break;
                                case ResultCodes.INVALID_OPERATION_EXCEPTION:
                                    showErrorMessage(getResources().getString(R.string.httpInvalidOperationException));
                                    break;
                                case ResultCodes.INSUFFICIENT_PRIVILEGES:
                                    showErrorMessage(getResources().getString(R.string.httpInsuficientPrivileges));
                                    break;
                                case ResultCodes.NOT_FOUND_ERROR:
                                    showErrorMessage(getResources().getString(R.string.httpNot_Found_Error));
                                    break;
                                case ResultCodes.UNKNOWN_ERROR:
                                    showErrorMessage(getResources().getString(R.string.httpUnknownError));
                                    break;
								default:
									showErrorMessage(getResources().getString(R.string.httpUnknownError));
									break;
							}
						}
					}catch(Exception ex){
						// The response is not an error code, read the created service
						getNewServiceDetail(XmlParserMethods.readXmlServicesMainDetail(m_operationResult));
					}
				}
			}
		}
	 };

	 /**
	  * Shows a message with a single OK that does nothing further.
	  */
	 private void showErrorMessage(String _message){
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
		 builder.setMessage(_message);
		 builder.setPositiveButton(getResources().getString(R.string.commandOk), null);
		 builder.setCancelable(false);
		 builder.create();
		 builder.show();
	 }

	 /**
	  * Stores the same four CURRENT_SERVICE keys as saveOngoingServiceDetails but leaves the GPS
	  * status and buttons alone; the immediate poll in showConfirmationService updates those. A
	  * null or empty list shows the unknown error.
	  */
	 private void getNewServiceDetail(ArrayList<ServiceMainModel> _services){
		 m_ongoingService = new ServiceMainModel();
		 if (_services!=null){
			 if (_services.size()>0){
				 m_ongoingService = _services.get(0);
				 Map<String, String> ongoingServiceDetails = new HashMap<String, String>();
				 ongoingServiceDetails.put("CURRENT_SERVICE_ID", m_ongoingService.GfaCode);
				 ongoingServiceDetails.put("CURRENT_SERVICE_LAT", Double.toString(m_ongoingService.StartLatitude));
				 ongoingServiceDetails.put("CURRENT_SERVICE_LON", Double.toString(m_ongoingService.StartLongitude));
				 ongoingServiceDetails.put("CURRENT_SERVICE_STATUS", m_ongoingService.FlowState);
				 UserSettings.updateOngoingServiceDetails(this, ongoingServiceDetails);
                 showConfirmationService();
			 } else {
				 showErrorMessage(getResources().getString(R.string.httpUnknownError));
			 }
		 } else {
			 showErrorMessage(getResources().getString(R.string.httpUnknownError));
		 }
	 }

     /**
      * Drops the pending poll and runs one now, so the new service is picked up at once, then
      * opens its detail screen.
      */
     private void showConfirmationService(){
          if (m_runnableGetOngoingServices!=null){
              m_handlerGetOngoingServices.removeCallbacks(m_runnableGetOngoingServices);
          }
          getOngoingServicesTask();
          showCurrentService();
     }

	/**
	 * Polls the ongoing service in the background; set up by getOngoingServicesTask with this
	 * activity as context.
	 */
	public class getOngoingServicesLookupTask extends AsyncTask<Void, Void, String> {
		Context m_applicationContext;

		@Override
		protected void onPreExecute(){
			}

			/**
			 * A null URL gives CONNECTION_ERROR without a network call.
			 */
			@Override
			protected String doInBackground(Void... params){
				String result = String.valueOf(ResultCodes.CONNECTION_ERROR);
				URI url = crearURL(ActionsUrl.GET_ONGOING_SERVICE, -1);

				if (url!=null){
					result = HttpConnections.doBasicHttpConnection(m_applicationContext, url);
				}
				return result;
		}

		/**
		 * A numeric reply, such as a connection error, leaves the stored service as it is; a
		 * non-numeric reply is parsed and saved or cleared. It always reschedules itself 90
		 * seconds later.
		 */
		@Override
		protected void onPostExecute(String response) {
			if (validateServerResponse(response)){
				ArrayList<ServiceMainModel> services = XmlParserMethods.readXmlServicesMainDetail(response);
				if (services.size()>0){
					saveOngoingServiceDetails(services.get(0));
				}else{
					clearOngoingServiceDetails();
				}
			}

			m_runnableGetOngoingServices = new Runnable(){
				public void run() {
					getOngoingServicesTask();
				}
			};
			m_handlerGetOngoingServices.postDelayed(m_runnableGetOngoingServices, 90000);
		}

		private boolean validateServerResponse(String _response){
			boolean validation = true;
			try{
				// Only a reply whose extracted text does not parse as an integer counts as valid
				// service data, so any numeric code, including the connection-error code, returns
				// false.
				@SuppressWarnings("unused")
				int error = Integer.parseInt(HttpConnections.getServerResponse(_response));
				validation = false;
			}catch(Exception ex){
			}
			return validation;
		}
	}
	/*** End intercatuar webservice ****/


	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		// Returns false for any result other than SUCCESS. A resolvable error shows Google's error
		// dialog, and any other error finishes the activity. In both cases onCreate skips the
		// Firebase token.
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS) {
			if(googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(this, result,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}
}
