/*
 * Shows one taxi service loaded from the server by the id in the intent, and lets the driver
 * assign, reject, unassign with a reason, collect, finish with a cost, or rate the passenger. Each
 * server call runs on a worker thread that stores the raw reply in m_serverResponse and then
 * dismisses a progress dialog that cannot be cancelled. That dialog's dismiss listener reads the
 * reply on the UI thread and either shows an error or runs the success step. Success steps update
 * the ongoing-service record in UserSettings and the driver's GPS status, then reload the details
 * or close the screen. Each load fills the fields from the first parsed service, picks the visible
 * buttons from status and ownership, and starts a one-second timer that shows time, distance and
 * cost from the local taximeter row.
 */
package quaretor.taxistapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import seltafen.quaretor.bbdd.AppBBDD;
import seltafen.quaretor.configuration.AppConfig;
import seltafen.quaretor.configuration.ResultCodes;
import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.helpers.GfaInfraestructure;
import seltafen.quaretor.helpers.HttpConnections;
import seltafen.quaretor.helpers.UserSettings;
import seltafen.quaretor.helpers.XmlParserMethods;
import seltafen.quaretor.models.ServiceDetailsModel;
import seltafen.quaretor.models.Taximeter;

/**
 * Activity that is also the click listener for every view it wires up; onClick dispatches on the
 * view id.
 */
public class DetailService extends Activity implements View.OnClickListener {
	
	/**
	 * Stays -1 when the intent has no idService; loadServiceDetails then makes no request and the
	 * fields stay empty.
	 */
	private int m_serviceID = -1;//Código de servicio leído del intent
	/**
	 * Compared with -1 in updateButtons: any other value adds the Reject button for a pending
	 * service, and Reject deletes the local notification row with this id.
	 */
	private int m_notificationID = -1;//Código de notificación leído del intent
	/**
	 * Null until a load returns at least one parsed service, and reset to null at the start of
	 * every reload; the click handlers check it before use.
	 */
	private ServiceDetailsModel m_currentService;//Detalles del servicio del flujo online
	/**
	 * Replaced on every load; only its first element is shown.
	 */
	private ArrayList<ServiceDetailsModel> m_services;//Array de servicios (todo los nuevos servicios)
	/**
	 * Written by the worker thread of each request and read by the dismiss listener of that
	 * request's progress dialog; each request first sets it to the connection-error code.
	 */
	private String m_serverResponse = "";//Respuesta del servidor (debe ser traducida)
	/**
	 * Progress dialog of the request in flight; each request replaces it, and its dismiss listener
	 * is what handles the reply.
	 */
	private ProgressDialog m_dialog;
	
	private LinearLayout directionLayout;

	private TextView m_txtDateService;
	private TextView m_txtTimeService;
	
	private TextView m_txtTaximeter1;
	private TextView m_txtTaximeter2;
	
	private TextView m_txtID;
	private TextView m_txtPhone;
	private TextView m_txtName;
	private TextView m_txtDirection;
	/**
	 * Not clickable; shows the status label in upper case over the status colour.
	 */
	private Button m_btnStatus;

	private TextView m_txtClient;
	private CheckBox m_isAdapted;
	private CheckBox m_trailer;
	private CheckBox m_lifter;
	private CheckBox m_pets;
	private CheckBox m_mvp;
	private TextView m_txtCost;
	private TextView m_txtDescription;
	
	/**
	 * Este layout (m_tlyButtons) contiene la botonera con las acciones posibles a realizar posibles
	 */
	private TableLayout m_tlyButtons;
	/**
	 * These action buttons start hidden in onCreate and are shown only by updateButtons, with one
	 * combination per service status.
	 */
	private Button m_btnCollect;
	private Button m_btnFinishStreet;
	private Button m_btnAssign;
	private Button m_btnUnassign;
	private Button m_btnBack_2;
	/**Cierra un servicio pidiendo el coste, propuesto a partir del taxímetro*/
	private Button m_btnFinish;
	private Button m_btnReject;
	/**
	 * Shown by fillServiceFields only for a finished service with no passenger rating, and hidden
	 * again once a rating is sent.
	 */
	private Button assessmentBtn;

	/**
	 * Refreshes the taximeter lines once a second; cancelled by close, onDestroy and each reload,
	 * and created again by every fillServiceFields.
	 */
	CountDownTimer m_countDownTimer;

	/**
	 * Action codes that crearURL turns into the matching server operation;
	 * operationWithServiceInCloud passes them through unchanged.
	 */
	public class actionType {
		static final int LOAD_DETAILS = 0;
		static final int UNASSIGN_SERVICE = 1;
		static final int ASSIGN_SERVICE = 2;
		static final int COLLECT_SERVICE = 3;
		static final int FINISH_SERVICE = 4;
	}

	public class detailServiceField {
		static final int DESCRIPTION = 0;
	}

	/**
	 * Selects which input dialog showCustomDialog builds: a free-text reason for unassigning or a
	 * cost for finishing.
	 */
	public class extras {
		static final int DESCRIPTION = 0;
		static final int COST = 1;
	}

	/**
	 * Inflates the layout, hides every action button until a status is known, registers this
	 * activity as click listener, reads the service and notification ids from the intent and
	 * starts the first load. FLAG_KEEP_SCREEN_ON keeps the display on while this screen is
	 * visible.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams. FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to run before setContentView; Android throws if it is called
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.detail_service);

		((LinearLayout)findViewById(R.id.detailServiceBtnBack)).setOnClickListener(this);

        m_tlyButtons = (TableLayout)findViewById(R.id.detailServiceTlyButtons);
		// The whole button row stays hidden until updateButtons decides otherwise.
		m_tlyButtons.setVisibility(TableLayout.GONE);

		directionLayout = findViewById(R.id.direction_layout);
		directionLayout.setOnClickListener(this);

		assessmentBtn = findViewById(R.id.assessment);
		assessmentBtn.setOnClickListener(this);

		m_btnAssign = (Button)findViewById(R.id.detailServiceBtnAssign);
		m_btnAssign.setVisibility(View.GONE);
		m_btnAssign.setOnClickListener(this);

		m_btnUnassign = (Button)findViewById(R.id.detailServiceBtnCancel);
		m_btnUnassign.setVisibility(View.GONE);
		m_btnUnassign.setOnClickListener(this);
		
		m_btnCollect = (Button)findViewById(R.id.detailServiceBtnCollect);
		m_btnCollect.setVisibility(View.GONE);
		m_btnCollect.setOnClickListener(this);

		m_btnFinish = (Button)findViewById(R.id.detailServiceBtnFinish);
		m_btnFinish.setVisibility(View.GONE);
		m_btnFinish.setOnClickListener(this);

		m_btnReject = (Button)findViewById(R.id.detailServiceBtnReject);
		m_btnReject.setVisibility(View.GONE);
		m_btnReject.setOnClickListener(this);

		m_btnBack_2 = (Button)findViewById(R.id.detailServiceBtnBack_2);
		m_btnBack_2.setVisibility(View.GONE);
		m_btnBack_2.setOnClickListener(this);

		m_btnFinishStreet = (Button)findViewById(R.id.detailServiceBtnFinishStreetService);
		m_btnFinishStreet.setVisibility(View.GONE);
		m_btnFinishStreet.setOnClickListener(this);
		
		m_txtID = (TextView)findViewById(R.id.detailServiceBtnID);
		Common.setZ(m_txtID);

		m_txtPhone = (TextView)findViewById(R.id.detailServiceTxtPhone);
		Common.setZ(m_txtPhone);

	    m_txtName = (TextView)findViewById(R.id.detailServiceTxtName);
	    Common.setZ(m_txtName);

		((Button)findViewById(R.id.detailServiceBtnDirection)).setOnClickListener(this);
		// The direction label, its button and direction_layout all open the map through onClick.
		m_txtDirection = (TextView)findViewById(R.id.detailServiceTxtDirection);
	    m_txtDirection.setOnClickListener(this);
	    Common.setZ(m_txtDirection);

		m_btnStatus = (Button)findViewById(R.id.detailServiceBtnStatus);

		m_txtTaximeter1 = (TextView)findViewById(R.id.detailServiceTxtTaximetro1);
		Common.setZ(m_txtTaximeter1);

		m_txtTaximeter2 = (TextView)findViewById(R.id.detailServiceTxtTaximetro2);
		Common.setZ(m_txtTaximeter2);

		((Button)findViewById(R.id.detailServiceBtnClient)).setOnClickListener(this);
		m_txtClient = (TextView)findViewById(R.id.detailServiceTxtClient);
	    Common.setZ(m_txtClient);
	    
	    m_txtDateService = (TextView)findViewById(R.id.detailServiceTxtDateService);
	    Common.setZ(m_txtDateService);
	    
	    m_txtTimeService = (TextView)findViewById(R.id.detailServiceTxtTimeService);
	    Common.setZ(m_txtTimeService);
	    
	    m_isAdapted = (CheckBox)findViewById(R.id.detailServiceChkIsAdapted);
	    Common.setZ(m_isAdapted);

	    m_pets = (CheckBox)findViewById(R.id.detailServiceChkPets);
	    Common.setZ(m_pets);

	    m_lifter = (CheckBox)findViewById(R.id.detailServiceChkLifter);
	    Common.setZ(m_lifter);

	    m_trailer = (CheckBox)findViewById(R.id.detailServiceChkTrailer);
	    Common.setZ(m_trailer);

		m_mvp = (CheckBox)findViewById(R.id.detailServiceChkMvp);
		Common.setZ(m_mvp);

	    m_txtCost = (TextView)findViewById(R.id.detailServiceTxtCost);
	    Common.setZ(m_txtCost);

	    ((Button)findViewById(R.id.detailServiceBtnDescription)).setOnClickListener(this);
	    m_txtDescription = (TextView)findViewById(R.id.detailServiceTxtDescription);
	    Common.setZ(m_txtDescription);
		
		//Obtenemos el código del servicio (pasado por parámetros)
		Bundle bundle = this.getIntent().getExtras();
		// Without extras both ids keep their -1 defaults.
		if (bundle != null){
			m_serviceID = bundle.getInt("idService", -1);
			m_notificationID = bundle.getInt("notificationID", -1);
		}
		
		//Creamos el array de carreras y cargamos los detalles de la carrera inicializado a null
		m_services = new ArrayList<ServiceDetailsModel>();
		m_currentService = null;
		
		// Only issues a request when m_serviceID is positive.
		loadServiceDetails();
    }

    //**********************************************************************************************************************
	// MÉTODOS DE LA CLASE
	//**********************************************************************************************************************
	@Override
	public void onBackPressed(){
		// Back goes through close so the timer stops and the caller gets the same result code as
		// from the on-screen back buttons.
		close();
	}

	@Override
	protected void onDestroy(){
		// A screen destroyed without close(), e.g. on rotation, stops its taximeter timer too.
		if(m_countDownTimer != null) m_countDownTimer.cancel();
		super.onDestroy();
	}
	
	/**
	 * Shared exit: stops the taximeter timer, hands result code 999 back to the caller and
	 * finishes the activity.
	 */
	private void close(){
		if(m_countDownTimer != null) m_countDownTimer.cancel();
		setResult(999);
		finish();
	}

	/**
	 * Sends the passenger rating for the current service to the SetRatingServiceParam operation
	 * and discards the reply. The query carries the fixed service login values, the stored auth
	 * code, the service code, the client flow type and the rating, each URL-encoded as UTF-8. The
	 * request runs on its own thread so the UI thread never waits on the network. Needs
	 * m_currentService loaded, since its Code is read here.
	 */
	private void crearUrl(int rating) throws UnsupportedEncodingException, URISyntaxException {

		Map<String, String> authDetails = UserSettings.getAuthDetails(this);
		String URL = "";

		URL = "https://taxi.example/TAXI/Wss/Services.svc/";
		URL += "SetRatingServiceParam?";

		URL += "loginService=" + URLEncoder.encode("LOGIN_SERVICE_PLACEHOLDER", "UTF-8") + "&";
		URL += "passwordService=" + URLEncoder.encode("PASSWORD_SERVICE_PLACEHOLDER", "UTF-8") + "&";
		URL += "businessCode=" + URLEncoder.encode("BUSINESS_CODE_PLACEHOLDER", "UTF-8") + "&";
		URL += "authCode=" + URLEncoder.encode(authDetails.get("DETAIL_AUTHCODE"), "UTF-8") + "&";
		URL += "code=" + URLEncoder.encode(m_currentService.Code, "UTF-8") + "&";
		URL += "flow=" + URLEncoder.encode(AppConfig.clientFlowType, "UTF-8") + "&";
		// The caller casts the rating to int, so a bar value of 3.5 is sent as 3.
		URL += "rating=" + URLEncoder.encode(String.valueOf(rating), "UTF-8");

		final URI url;
		// A malformed query makes new URI throw URISyntaxException, which reaches the dialog's
		// click handler before any thread starts.
		url = new URI(URL);

		final Context context = this;
		// Nothing reads the reply of doBasicHttpConnection, so the screen never reports whether
		// the rating was stored.
		Thread thr = new Thread() {
			public void run() {
				if (url != null) {
					HttpConnections.doBasicHttpConnection(context, url);
				}
			}
		};
		thr.start();
	}

	/**
	 * Builds a rating dialog that cannot be cancelled, so only its two buttons close it; Rate
	 * sends the rating and records it locally, Cancel just closes.
	 */
	private void createDialogAssessment(){
		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(false);

		dialog.setContentView(R.layout.dialog_assessment);

		final Button assessingBtn = (Button) dialog.findViewById(R.id.valorarDialog);
		final Button cancelBtn = (Button) dialog.findViewById(R.id.cancelDialog);
		final RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
		TextView messageTxt = dialog.findViewById(R.id.textAssessment);

		messageTxt.setText(R.string.txtAssessment);

		assessingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog closes before the request is built, so an encoding or URI error only
				// reaches the log.
				dialog.cancel();

				try {
					crearUrl((int) ratingBar.getRating());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				// Hiding the button at once keeps this screen from offering a second rating; a
				// later reload that still finds RatePassenger null shows it again.
				assessmentBtn.setVisibility(View.GONE);

				// RatePassenger keeps the float text, so a 3.5 rating is stored here as "3.5"
				// while the server got 3; ClientDetail receives this value.
				m_currentService.RatePassenger = String.valueOf(ratingBar.getRating());
			}

		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});

		dialog.create();
		dialog.show();
	}

	//**********************************************************************************************************************
	// MÉTODOS DE APOYO A LOS EVENTOS
	//**********************************************************************************************************************
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.detailServiceBtnBack:
				close();
				break;

			case R.id.detailServiceBtnBack_2:
				close();
				break;

			// Rejecting an offer only deletes the local notification row and closes; no server
			// call is made. Reject is visible only when m_notificationID is not -1.
			case R.id.detailServiceBtnReject:
				AppBBDD bbdd = new AppBBDD(this);
				bbdd.deleteConcreteNotification(Integer.toString(m_notificationID));
				bbdd.closeConnection();
				close();
				break;

			case R.id.detailServiceBtnDirection:
			case R.id.detailServiceTxtDirection:
			case R.id.direction_layout:
				if(m_currentService != null){
					// MapDetail gets the pickup coordinates and the status string.
					Intent maps = new Intent(this, MapDetail.class);
					maps.putExtra("latitude", m_currentService.StartLatitude);
					maps.putExtra("longitude", m_currentService.StartLongitude);
					maps.putExtra("status", m_currentService.Status);
					startActivity(maps);
				}
				break;

			case R.id.detailServiceBtnDescription:
				if(m_currentService != null){
					// The description dialog opens whenever MoreDetails is non-null, even when it
					// is an empty string.
					if(m_currentService.MoreDetails != null)
						showDetailField();
				}
				break;

			case R.id.detailServiceBtnClient:
				if(m_currentService != null){
					// Client details need a passenger code; RatePassenger is passed along and may
					// be null.
					if(!Common.isNullOrEmpty(m_currentService.PassengerCode)){
						Intent intent = new Intent(DetailService.this, ClientDetail.class);
						intent.putExtra("idClient", m_currentService.PassengerCode);
						intent.putExtra("ratePassenger",m_currentService.RatePassenger);
						startActivity(intent);
					}
				}
				break;

			case R.id.detailServiceBtnAssign: assignService(); break;
			// Unassign asks for a reason first; the request starts from that dialog's OK.
			case R.id.detailServiceBtnCancel: showCustomDialog(extras.DESCRIPTION);break;
			// Collect starts its request at once, with no confirmation.
			case R.id.detailServiceBtnCollect:collectService();break;
			// Both finish buttons ask for the cost in the same dialog; the street-service button
			// differs only in when updateButtons shows it.
			case R.id.detailServiceBtnFinish:showCustomDialog(extras.COST);break;
			case R.id.detailServiceBtnFinishStreetService:showCustomDialog(extras.COST);break;
			
			case R.id.assessment:createDialogAssessment(); break;
		}
	}
	
	/**
	 * Shows MoreDetails in a modal dialog whose OK only closes it.
	 */
	private void showDetailField() {
		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.detailServiceBtnDescription));
		dialog.setMessage(m_currentService.MoreDetails);
		dialog.setPositiveButton(getResources().getString(R.string.commandOk), null);
		dialog.setCancelable(false);
		dialog.create();
		dialog.show();
	}
	
	/**
	 * Sends the unassign request with the driver's reason on a worker thread. The progress dialog
	 * cannot be cancelled, so it stays until the thread stores the reply and dismisses it;
	 * onDimissUnassigningService then reads m_serverResponse. The reply has to be stored before
	 * dismiss, because the listener runs as soon as the dialog goes.
	 */
	private void unassignService(final String _description){
		// Starts from the connection-error code so that value stands until the thread stores the
		// real reply.
		m_serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);
		m_dialog = ProgressDialog.show(this, getResources().getString(R.string.dialogMessagePleaseWait), getResources().getString(R.string.connectingServer), true, false);
		m_dialog.setOnDismissListener(onDimissUnassigningService);
		Thread thr = new Thread() {
			public void run() {
				Map<String, String> extras = new HashMap<String, String>();
				// An empty reason is sent as an empty description parameter.
				extras.put("description", _description);

				m_serverResponse = operationWithServiceInCloud(actionType.UNASSIGN_SERVICE, extras);
				m_dialog.dismiss();
			}
		};
		thr.start();	
	}

	/**
	 * Same pattern as unassignService with no extra parameters; onDimissAssigningService handles
	 * the reply.
	 */
	private void assignService(){
		m_serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);
		m_dialog = ProgressDialog.show(this, getResources().getString(R.string.dialogMessagePleaseWait), getResources().getString(R.string.connectingServer), true, false);
		m_dialog.setOnDismissListener(onDimissAssigningService);
		Thread thr = new Thread() {
			public void run() {
				Map<String, String> extras = new HashMap<String, String>();
				m_serverResponse = operationWithServiceInCloud(actionType.ASSIGN_SERVICE, extras);
				m_dialog.dismiss();
			}
		};
		thr.start();	
	}
	
	/**
	 * Same pattern with the entered cost as the only extra; the text is sent as typed, so an empty
	 * field sends an empty cost parameter.
	 */
	private void finishService(final String _cost){
		m_serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);
		m_dialog = ProgressDialog.show(this, getResources().getString(R.string.dialogMessagePleaseWait), getResources().getString(R.string.connectingServer), true, false);
		m_dialog.setOnDismissListener(onDimissFinishingService);
		Thread thr = new Thread() {
			public void run() {
				Map<String, String> extras = new HashMap<String, String>();
				extras.put("cost", _cost);

				m_serverResponse = operationWithServiceInCloud(actionType.FINISH_SERVICE, extras);
				m_dialog.dismiss();
			}
		};
		thr.start();	
	}
	
	/**
	 * Same pattern without extras; onDimissCollectingService handles the reply.
	 */
	private void collectService(){
		m_serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);
		m_dialog = ProgressDialog.show(this, getResources().getString(R.string.dialogMessagePleaseWait), getResources().getString(R.string.connectingServer), true, false);
		m_dialog.setOnDismissListener(onDimissCollectingService);
		Thread thr = new Thread() {
			public void run() {
				Map<String,String> extras = new HashMap<String,String>();
				m_serverResponse = operationWithServiceInCloud(actionType.COLLECT_SERVICE, extras);
				m_dialog.dismiss();
			}
		};
		thr.start();	
	}
	
	/**
	 * Runs after a successful assign: stores the service as ongoing with status PEN_RECOGER, marks
	 * the driver busy and reloads the details while the message is shown. OK runs both steps
	 * again, reading m_currentService as that reload has left it, and starts one more reload.
	 */
	private void showAssignationSuccessfully(){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					saveOngoingServiceDetails();
					updateGpsStatusUser(GfaInfraestructure.GeopositionStatus.T_OCUPADO);
				}
			}
		};
		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.dialogMessageInformation));
		dialog.setMessage(getResources().getString(R.string.SuccessfullyAssignService));
		dialog.setPositiveButton(getResources().getString(R.string.commandOk), listener);
		dialog.setCancelable(false);
		dialog.create();
		dialog.show();

		saveOngoingServiceDetails();
		updateGpsStatusUser(GfaInfraestructure.GeopositionStatus.T_OCUPADO);
	}
	
	/**
	 * After a successful collect, switches the stored ongoing status to EN_CURSO and reloads, so
	 * the taximeter lines appear and the buttons change to unassign and finish; OK repeats the
	 * update and the reload.
	 */
	private void showCollectionSuccessfully(){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					updateOngoingServiceDetails();
				}
			}
		};
		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.dialogMessageInformation));
		dialog.setMessage(getResources().getString(R.string.SuccessfullyCollectService));
		dialog.setPositiveButton(getResources().getString(R.string.commandOk), listener);
		dialog.setCancelable(false);
		dialog.create();
		dialog.show();

		updateOngoingServiceDetails();
	}

	/**
	 * Clears the stored ongoing service and marks the driver available while showing the message.
	 * The OK handler repeats the same steps and closes the screen.
	 */
	private void showUnassignationSuccessfully(){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(which==DialogInterface.BUTTON_POSITIVE){
					clearOngoingServiceDetails();
					updateGpsStatusUser(GfaInfraestructure.GeopositionStatus.T_DISPONIBLE);
					close();
				}
			}
		};
		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.dialogMessageInformation));
		dialog.setMessage(getResources().getString(R.string.SuccessfullyCancelService));
		dialog.setPositiveButton(getResources().getString(R.string.commandOk), listener);
		dialog.setCancelable(false);
		dialog.create();
		dialog.show();

		clearOngoingServiceDetails();
		updateGpsStatusUser(GfaInfraestructure.GeopositionStatus.T_DISPONIBLE);
	}
	
	/**
	 * Same sequence as unassign success. The local taximeter row is deleted, the driver goes back
	 * to available, and the screen closes on OK.
	 */
	private void showFinalizationSuccessfully(){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(which==DialogInterface.BUTTON_POSITIVE){
					clearOngoingServiceDetails();
					updateGpsStatusUser(GfaInfraestructure.GeopositionStatus.T_DISPONIBLE);
					close();
				}
			}
		};
		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.dialogMessageInformation));
		dialog.setMessage(getResources().getString(R.string.SuccessfullyFinishService));
		dialog.setPositiveButton(getResources().getString(R.string.commandOk), listener);
		dialog.setCancelable(false);
		dialog.create();
		dialog.show();

		clearOngoingServiceDetails();
		updateGpsStatusUser(GfaInfraestructure.GeopositionStatus.T_DISPONIBLE);
	}
	
	/**
	 * Removes the local taximeter row keyed by the service id and the ongoing-service record in
	 * UserSettings. The unassign and finish success paths each call it twice, once when the
	 * message appears and once on OK.
	 */
	private void clearOngoingServiceDetails(){
		// Borramos el taximetro
		new AppBBDD(DetailService.this).deleteConcreteTaximeter(String.valueOf(m_serviceID));
		UserSettings.clearOngoingServiceDetails(this);
	}

	/**
	 * Stores the current service as the ongoing one with its code, pickup coordinates and status
	 * PEN_RECOGER, then reloads so the screen shows the new state. Needs m_currentService to be
	 * non-null; a null Code is logged and stored as an empty string.
	 */
	private void saveOngoingServiceDetails(){
		Map<String, String> data = new HashMap<String, String>();
		if(m_currentService.Code == null){
			Log.e("ERROR", "currentService Code NULL");
		}
		data.put("CURRENT_SERVICE_ID", m_currentService.Code == null ? "" : m_currentService.Code);
		data.put("CURRENT_SERVICE_LAT", String.valueOf(m_currentService.StartLatitude));
		data.put("CURRENT_SERVICE_LON", String.valueOf(m_currentService.StartLongitude));
		data.put("CURRENT_SERVICE_STATUS", GfaInfraestructure.ServiceFlowStatus.PEN_RECOGER);
		UserSettings.updateOngoingServiceDetails(this, data);

		loadServiceDetails();
	}
	
	/**
	 * Keeps the stored id and coordinates and only switches the stored status to EN_CURSO, then
	 * reloads. remove and put are called directly on the map returned by getOngoingServiceDetails.
	 */
	private void updateOngoingServiceDetails(){
		Map<String, String> savedData = UserSettings.getOngoingServiceDetails(this);
		savedData.remove("CURRENT_SERVICE_STATUS");
		savedData.put("CURRENT_SERVICE_STATUS", GfaInfraestructure.ServiceFlowStatus.EN_CURSO);

		UserSettings.updateOngoingServiceDetails(this, savedData);

		loadServiceDetails();
	}

	/**
	 * Wrapper over UserSettings.saveCurrentGpsStatus; callers pass T_OCUPADO after assign and
	 * T_DISPONIBLE after unassign or finish.
	 */
	private void updateGpsStatusUser(String gpsStatus){
		UserSettings.saveCurrentGpsStatus(this, gpsStatus);
	}

	//**********************************************************************************************************************
	// MÉTODOS DE CONEXIÓN
	//**********************************************************************************************************************
	private void loadServiceDetails(){
		// Fetches the details of m_serviceID on a worker thread after clearing the previous
		// result; onDimissGettingService parses the reply once the progress dialog is dismissed.
		// Returns without any request when the id is zero or negative, e.g. -1 when the intent had
		// no idService.
		if(m_serviceID <= 0) return;
		// The taximeter line reads m_currentService every second, so it stops while the details reload.
		if(m_countDownTimer != null) m_countDownTimer.cancel();
		m_serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);
		// Clearing the list and the current service before the request means a failed load leaves
		// m_currentService null, so map, description and client clicks then do nothing.
		m_services = new ArrayList<ServiceDetailsModel>();
		m_currentService = null;
		m_dialog = ProgressDialog.show(this, getResources().getString(R.string.dialogMessagePleaseWait), getResources().getString(R.string.connectingServer), true, false);
		m_dialog.setOnDismissListener(onDimissGettingService);
		Thread thr = new Thread(){
			public void run(){
				// LOAD_DETAILS takes no extras, so null is passed.
				m_serverResponse = operationWithServiceInCloud(actionType.LOAD_DETAILS, null);
				m_dialog.dismiss();
			}
		};
		thr.start();
	}

	/**
	 * Builds the URL for the action and performs the request, returning the raw reply string. Any
	 * failure, either a null URL from crearURL or an exception during the connection, yields the
	 * connection-error code as a string, which the dismiss listeners turn into the connection
	 * error message.
	 */
	private String operationWithServiceInCloud(int action, Map<String, String> extras){
		String response = String.valueOf(ResultCodes.CONNECTION_ERROR);
		
		
		try{
			URI url = crearURL(action, extras);
			if(url != null)
				response = HttpConnections.doBasicHttpConnection(this, url);
		}catch(Exception e){}
		return response;
	}
	
	/**
	 * Maps an action code to a service operation and builds its query from the fixed service login
	 * values, the business code, the service id and the stored auth code, plus a description for
	 * unassign or a cost for finish. Every value is URL-encoded as UTF-8. Returns null for an
	 * unknown action or whenever building the URL throws.
	 */
	private URI crearURL(int action, Map<String, String> extras){
		Map<String, String> authDetails = UserSettings.getAuthDetails(this);

		if(action == actionType.LOAD_DETAILS){
			String URL = "";
			try{
				URL = "https://taxi.example/TAXI/Wss/Services.svc/";
				URL += "ReadTaxiServiceDetailsParam?";

				URL += "loginService=" + URLEncoder.encode("LOGIN_SERVICE_PLACEHOLDER", "UTF-8") + "&";
				URL += "passwordService=" + URLEncoder.encode("PASSWORD_SERVICE_PLACEHOLDER", "UTF-8") + "&";
				URL += "businessCode=" + URLEncoder.encode("BUSINESS_CODE_PLACEHOLDER", "UTF-8") + "&";
				URL += "authCode=" + URLEncoder.encode(authDetails.get("DETAIL_AUTHCODE"), "UTF-8") + "&";
				// LOAD_DETAILS sends authCode before code; the other actions send code first.
				URL += "code=" + URLEncoder.encode(Integer.toString(m_serviceID), "UTF-8");

				return new URI(URL);
			}catch(Exception ex){
				return null;
			}
		}else if(action == actionType.UNASSIGN_SERVICE){
			String URL = "";
			try{
				URL = "https://taxi.example/TAXI/Wss/Services.svc/";
				URL += "UnassignServiceParam?";

				URL += "loginService=" + URLEncoder.encode("LOGIN_SERVICE_PLACEHOLDER", "UTF-8") + "&";
				URL += "passwordService=" + URLEncoder.encode("PASSWORD_SERVICE_PLACEHOLDER", "UTF-8") + "&";
				URL += "businessCode=" + URLEncoder.encode("BUSINESS_CODE_PLACEHOLDER", "UTF-8") + "&";
				URL += "code=" + URLEncoder.encode(Integer.toString(m_serviceID), "UTF-8") + "&";
				URL += "authCode=" + URLEncoder.encode(authDetails.get("DETAIL_AUTHCODE"), "UTF-8");

				// Null extras leave the description parameter out; extras without the key send it
				// empty.
				if(extras != null)
					URL += "&description=" + URLEncoder.encode(extras.get("description") != null ? extras.get("description") : "", "UTF-8");

				return new URI(URL);
			}catch(Exception ex){
				return null;
			}
		}else if(action == actionType.ASSIGN_SERVICE){
			String URL = "";
			try{
				URL = "https://taxi.example/TAXI/Wss/Services.svc/";
				URL += "AssignServiceParam?";

				URL += "loginService=" + URLEncoder.encode("LOGIN_SERVICE_PLACEHOLDER", "UTF-8") + "&";
				URL += "passwordService=" + URLEncoder.encode("PASSWORD_SERVICE_PLACEHOLDER", "UTF-8") + "&";
				URL += "businessCode=" + URLEncoder.encode("BUSINESS_CODE_PLACEHOLDER", "UTF-8") + "&";
				URL += "code=" + URLEncoder.encode(Integer.toString(m_serviceID), "UTF-8") + "&";
				URL += "authCode=" + URLEncoder.encode(authDetails.get("DETAIL_AUTHCODE"), "UTF-8");

				return new URI(URL);
			}catch(Exception ex){
				return null;
			}
		}else if(action == actionType.COLLECT_SERVICE){
			String URL = "";
			try{
				URL = "https://taxi.example/TAXI/Wss/Services.svc/";
				URL += "CollectServiceParam?";

				URL += "loginService=" + URLEncoder.encode("LOGIN_SERVICE_PLACEHOLDER", "UTF-8") + "&";
				URL += "passwordService=" + URLEncoder.encode("PASSWORD_SERVICE_PLACEHOLDER", "UTF-8") + "&";
				URL += "businessCode=" + URLEncoder.encode("BUSINESS_CODE_PLACEHOLDER", "UTF-8") + "&";
				URL += "code=" + URLEncoder.encode(Integer.toString(m_serviceID), "UTF-8") + "&";
				URL += "authCode=" + URLEncoder.encode(authDetails.get("DETAIL_AUTHCODE"), "UTF-8");

				return new URI(URL);
			}catch(Exception ex){
				return null;
			}
		}else if(action == actionType.FINISH_SERVICE){
			String URL = "";
			try{
				URL = "https://taxi.example/TAXI/Wss/Services.svc/";
				URL += "FinishServiceParam?";

				URL += "loginService=" + URLEncoder.encode("LOGIN_SERVICE_PLACEHOLDER", "UTF-8") + "&";
				URL += "passwordService=" + URLEncoder.encode("PASSWORD_SERVICE_PLACEHOLDER", "UTF-8") + "&";
				URL += "businessCode=" + URLEncoder.encode("BUSINESS_CODE_PLACEHOLDER", "UTF-8") + "&";
				URL += "code=" + URLEncoder.encode(Integer.toString(m_serviceID), "UTF-8") + "&";
				URL += "authCode=" + URLEncoder.encode(authDetails.get("DETAIL_AUTHCODE"), "UTF-8");

				if(extras != null)
					URL += "&cost=" + URLEncoder.encode(extras.get("cost") != null ? extras.get("cost") : "", "UTF-8");
				
				return new URI(URL);
			}catch(Exception ex){
				return null;
			}
		}
		// Reached only for an action code that no branch matches.
		return null;
	}
	
	/**
	 * Handles the reply of a details load. Connection and disconnection codes show their messages.
	 * Otherwise the reply goes through HttpConnections.getServerResponse and is parsed as an
	 * integer: zero or below is shown as a server error, a positive number is ignored, and a reply
	 * that is not a number is read as the details XML and shown.
	 */
	private void readServerResponse(){
		if(m_serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR)))
			showErrorMessage(getResources().getString(R.string.httpConnectionError));
		else if(m_serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED)))
			showErrorMessage(getResources().getString(R.string.httpDeviceDisconnected));
		else{
			try{
				int error = Integer.parseInt(HttpConnections.getServerResponse(m_serverResponse));
				if(error <= 0){
					switch(error){
					case ResultCodes.NOT_FOUND_ERROR:
						showErrorMessage(getResources().getString(R.string.httpNot_Found_Error));
						break;

					case ResultCodes.INVALID_OPERATION_EXCEPTION:
						showErrorMessage(getResources().getString(R.string.httpInvalidOperationException));
						break;

					case ResultCodes.INSUFFICIENT_PRIVILEGES:
						showErrorMessage(getResources().getString(R.string.httpInsuficientPrivileges));
						break;

					default:
						showErrorMessage(getResources().getString(R.string.httpUnknownError));
						break;
					}
				}
			}catch(Exception ex){
				//La respuesta no es un código de error: se lee como XML con los detalles
				m_services = XmlParserMethods.readXmlServicesDetail(m_serverResponse);
				// An empty parse result leaves fields and buttons untouched, since
				// fillServiceFields needs at least one service.
				fillServiceFields();
			}
		}	
	}
	
	/**
	 * Modal alert under the attention title; its OK only closes it and leaves the screen as it is.
	 */
	private void showErrorMessage(String message){
		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.dialogMessageAttention));
		dialog.setMessage(message);
		dialog.setPositiveButton(getResources().getString(R.string.commandOk), null);
		dialog.setCancelable(false);
		dialog.create();
		dialog.show();
	}
	
	/**
	 * Shows the first parsed service: sets m_currentService, fills every label and checkbox, shows
	 * the taximeter lines only for EN_CURSO, starts the per-second timer and finally sets the
	 * buttons for the status. Does nothing when the list is empty.
	 */
	private void fillServiceFields(){
		if(m_services.size() > 0){
			m_currentService = m_services.get(0);

			// Rating is offered only for a finished service that the server reports with no
			// passenger rating.
			if((m_currentService.Status.equals(GfaInfraestructure.ServiceFlowStatus.FINALIZADO) && (m_currentService.RatePassenger == null) ) ) {
				assessmentBtn.setVisibility(View.VISIBLE);
			}

			if(!m_currentService.Status.equals(GfaInfraestructure.ServiceFlowStatus.EN_CURSO)){
				m_txtTaximeter1.setVisibility(View.GONE);
				m_txtTaximeter2.setVisibility(View.GONE);
			}else{
				m_txtTaximeter1.setVisibility(View.VISIBLE);
				m_txtTaximeter2.setVisibility(View.VISIBLE);
			}

			m_txtID.setText(m_currentService.Code);

			m_txtPhone.setText(m_currentService.PassengerPhone);

			m_txtName.setText(m_currentService.PassengerName);

			//Ponemos la dirección (coord. origen)
			String address = getServiceAddress();
			m_txtDirection.setText(address);

			//Ponemos en el botón el estado del servicio
			Map<String, String> statusData = Common.getServiceStatus(this, m_currentService.Status);
			// STATUS and COLOR come from Common.getServiceStatus; the colour text is turned into
			// an int for the background.
			m_btnStatus.setText(statusData.get("STATUS").toUpperCase());
			m_btnStatus.setBackgroundColor(Common.parseStringToInt(statusData.get("COLOR")));

			//Ponemos el cliente asociado al servicio (si hay)
			m_txtClient.setText(m_currentService.PassengerName);

			// Date and time are two labels formatted from the same ServiceDateTime.
			m_txtDateService.setText(Common.readDateToFormatString(m_currentService.ServiceDateTime));
			m_txtTimeService.setText(Common.readTimeToFormatString(m_currentService.ServiceDateTime));

			m_isAdapted.setChecked(m_currentService.IsAdapted);
			m_pets.setChecked(m_currentService.Pets);
			m_lifter.setChecked(m_currentService.Lifter);
			m_trailer.setChecked(m_currentService.Trailer);
			m_mvp.setChecked(m_currentService.Mvp);

			// A null or empty cost shows as an empty label.
			m_txtCost.setText(Common.isNullOrEmpty(m_currentService.Cost) ? "" : m_currentService.Cost);

			m_txtDescription.setText(m_currentService.MoreDetails);

			//Contador que cada segundo muestra el tiempo transcurrido desde CollectDateTime
			//y los datos del taxímetro
			final Context context = this;
			// A one-second countdown whose onFinish restarts it, so it ticks once a second until
			// close(), the next reload or onDestroy cancels it.
			m_countDownTimer = new CountDownTimer(1000,1000) {
				// Elapsed time runs from CollectDateTime to now, with the current local time
				// passed through Common.convertLocalTimeToServer so both ends are in the same time
				// base. Nothing is updated while CollectDateTime is null.
				public void onTick(long millisUntilFinished) {

					//Paso el CollectDateTime a segundos
					Date begin = m_currentService.CollectDateTime;
					//La fecha de parada será dada por la fecha y hora actual
					Date end = Common.convertLocalTimeToServer(
							Common.parseStringToDateTime(Common.getDatetime("dd/MM/yyyy HH:mm:ss")
									, "dd/MM/yyyy HH:mm:ss"),
							"dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm:ss");

					if(begin != null){
						// Whole seconds between the two dates, made positive by Math.abs.
						double diff = Double.parseDouble(String.valueOf(Math.abs(TimeUnit.MILLISECONDS.toSeconds(end.getTime() - begin.getTime()))));

						// With 3725 s: 3725/3600 = 1, (3725%3600)/60 = 125/60 = 2 and 3725%60 = 5,
						// so the text reads Tiempo: 01:02:05. Hours above 99 just use more digits.
						String timeSta = String.format("Tiempo: %02d:%02d:%02d",
								(int)(diff/3600),
								(int)(diff%3600)/60,
								(int)(diff%60)
						);

						// The taximeter row is read from the local database on every tick, keyed
						// by the service id as a string.
						Taximeter taximeter = new AppBBDD(context)
								.selectConcreteTaximeter(String.valueOf(m_serviceID));
						if(taximeter != null){
							// Meters become kilometres with two decimals, e.g. 12340 m shows 12.34
							// Km; String.format uses the default locale's decimal separator.
							String distanceSta = String.format("Distancia: %.2f Km", taximeter.getMeters() / 1000.0);
							String costSta = String.format("Coste: %.2f", taximeter.getCost());

							m_txtTaximeter1.setText(String.format("%s %s", timeSta, distanceSta));
							m_txtTaximeter2.setText(String.format("%s", costSta));
						}else{
							// Without a taximeter row the first line is blanked and the second
							// reports that there is no positioning data.
							m_txtTaximeter1.setText(String.format(""));
							m_txtTaximeter2.setText("NO HAY DATOS DE POSICIONAMIENTO");
						}
					}
				}

				public void onFinish() {
					start();
				}
			}.start();

			// Buttons are set after the timer starts, once m_currentService is in place for
			// isMyService and the street-service check.
			updateButtons(m_currentService.Status);
		}
	}
	
	/**
	 * Chooses the visible action buttons from the status. An empty status, CANCELADO and
	 * FINALIZADO hide everything. PEN_ASIGNAR shows Assign plus either Reject, when opened from a
	 * notification, or the second back button. Any other status shows actions only when
	 * isMyService holds, and the inner switch then picks them by status.
	 */
	private void updateButtons(String _status){
		if(Common.isNullOrEmpty(_status)){
			m_tlyButtons.setVisibility(View.GONE);
			m_btnAssign.setVisibility(View.GONE);
			m_btnReject.setVisibility(View.GONE);
			m_btnUnassign.setVisibility(View.GONE);
			m_btnCollect.setVisibility(View.GONE);
			m_btnFinish.setVisibility(View.GONE);
			m_btnBack_2.setVisibility(View.GONE);
			m_btnFinishStreet.setVisibility(View.GONE);
		}else{
			// The default label comes first, but Java still matches every case label before
			// falling back to it.
			switch(_status){
				default:
					if(!isMyService()){
						m_tlyButtons.setVisibility(View.GONE);
						m_btnAssign.setVisibility(View.GONE);
						m_btnReject.setVisibility(View.GONE);
						m_btnUnassign.setVisibility(View.GONE);
						m_btnCollect.setVisibility(View.GONE);
						m_btnFinish.setVisibility(View.GONE);
						m_btnBack_2.setVisibility(View.GONE);
						m_btnFinishStreet.setVisibility(View.GONE);
					}else{
						switch(_status){
						case GfaInfraestructure.ServiceFlowStatus.EN_CURSO:

							//Si el pasajero es 1, entonces el servicio es un servicio a pie de calle
							//y este dependerá del taximetro (cerrarlo) para ser cerrado. Los otros
							//pueden ser cerrados con el botón de cerrar
							if (Integer.toString(1).equals(m_currentService.PassengerCode)){
								// Comparing the literal "1" against PassengerCode keeps a null
								// code from throwing, since String.equals returns false for a null
								// argument.
								m_tlyButtons.setVisibility(View.GONE);
								m_btnAssign.setVisibility(View.GONE);
								m_btnReject.setVisibility(View.GONE);
								m_btnUnassign.setVisibility(View.GONE);
								m_btnCollect.setVisibility(View.GONE);
								m_btnFinish.setVisibility(View.GONE);
								m_btnBack_2.setVisibility(View.GONE);
								m_btnFinishStreet.setVisibility(View.VISIBLE);
								
							}else{
								m_tlyButtons.setVisibility(View.VISIBLE);
								m_btnAssign.setVisibility(View.GONE);
								m_btnReject.setVisibility(View.GONE);
								m_btnUnassign.setVisibility(View.VISIBLE);
								m_btnCollect.setVisibility(View.GONE);
								m_btnFinish.setVisibility(View.VISIBLE);
								m_btnBack_2.setVisibility(View.GONE);
								m_btnFinishStreet.setVisibility(View.GONE);
							}
							
							break;

						// Waiting for pickup: the driver can collect or unassign.
						case GfaInfraestructure.ServiceFlowStatus.PEN_RECOGER:
							m_tlyButtons.setVisibility(View.VISIBLE);
							m_btnAssign.setVisibility(View.GONE);
							m_btnReject.setVisibility(View.GONE);
							m_btnUnassign.setVisibility(View.VISIBLE);
							m_btnCollect.setVisibility(View.VISIBLE);
							m_btnFinish.setVisibility(View.GONE);
							m_btnBack_2.setVisibility(View.GONE);
							m_btnFinishStreet.setVisibility(View.GONE);
							break;

						// The Assign text set here stays for the life of this screen, since no
						// other branch sets it.
						case GfaInfraestructure.ServiceFlowStatus.FUTURE_CONFIRM:
							m_tlyButtons.setVisibility(View.VISIBLE);
							m_btnAssign.setVisibility(View.VISIBLE);
							m_btnAssign.setText(R.string.start_confirm_service);
							m_btnReject.setVisibility(View.GONE);
							m_btnUnassign.setVisibility(View.VISIBLE);
							m_btnCollect.setVisibility(View.GONE);
							m_btnFinish.setVisibility(View.GONE);
							m_btnBack_2.setVisibility(View.GONE);
							m_btnFinishStreet.setVisibility(View.GONE);
							break;

						// A future assignment offers only unassign.
						case GfaInfraestructure.ServiceFlowStatus.FUTURE_ASSIGN:
							m_tlyButtons.setVisibility(View.VISIBLE);
							m_btnAssign.setVisibility(View.GONE);
							m_btnReject.setVisibility(View.GONE);
							m_btnUnassign.setVisibility(View.VISIBLE);
							m_btnCollect.setVisibility(View.GONE);
							m_btnFinish.setVisibility(View.GONE);
							m_btnBack_2.setVisibility(View.GONE);
							m_btnFinishStreet.setVisibility(View.GONE);
							break;

						default:
							m_tlyButtons.setVisibility(View.GONE);
							m_btnAssign.setVisibility(View.GONE);
							m_btnReject.setVisibility(View.GONE);
							m_btnUnassign.setVisibility(View.GONE);
							m_btnCollect.setVisibility(View.GONE);
							m_btnFinish.setVisibility(View.GONE);
							m_btnBack_2.setVisibility(View.GONE);
							m_btnFinishStreet.setVisibility(View.GONE);
							break;
						}
					}
					break;
					
				case GfaInfraestructure.ServiceFlowStatus.PEN_ASIGNAR:
					// A notification id means the screen came from an offer, so Reject sits beside
					// Assign; otherwise the second back button takes its place.
					if(m_notificationID != -1){
						m_tlyButtons.setVisibility(View.VISIBLE);
						m_btnAssign.setVisibility(View.VISIBLE);
						m_btnReject.setVisibility(View.VISIBLE);
						m_btnUnassign.setVisibility(View.GONE);
						m_btnCollect.setVisibility(View.GONE);
						m_btnFinish.setVisibility(View.GONE);
						m_btnBack_2.setVisibility(View.GONE);
						m_btnFinishStreet.setVisibility(View.GONE);
					}else{
						m_tlyButtons.setVisibility(View.VISIBLE);
						m_btnAssign.setVisibility(View.VISIBLE);
						m_btnReject.setVisibility(View.GONE);
						m_btnUnassign.setVisibility(View.GONE);
						m_btnCollect.setVisibility(View.GONE);
						m_btnFinish.setVisibility(View.GONE);
						m_btnBack_2.setVisibility(View.VISIBLE);
						m_btnFinishStreet.setVisibility(View.GONE);
					}
					break;
				
				case GfaInfraestructure.ServiceFlowStatus.CANCELADO:
				case GfaInfraestructure.ServiceFlowStatus.FINALIZADO:
					m_tlyButtons.setVisibility(View.GONE);
					m_btnAssign.setVisibility(View.GONE);
					m_btnReject.setVisibility(View.GONE);
					m_btnUnassign.setVisibility(View.GONE);
					m_btnCollect.setVisibility(View.GONE);
					m_btnFinish.setVisibility(View.GONE);
					m_btnBack_2.setVisibility(View.GONE);
					m_btnFinishStreet.setVisibility(View.GONE);
					break;
			}
		}
	}
	
	/**
	 * True when the service's driver code equals the DETAIL_GFA_ID stored with the auth details;
	 * needs m_currentService and its TaxiDriverCode to be non-null.
	 */
	private boolean isMyService(){
		Map<String, String> authDetails = UserSettings.getAuthDetails(this);
		return m_currentService.TaxiDriverCode.equals(authDetails.get("DETAIL_GFA_ID"));
	}
	
	/**
	 * Joins the pickup fields in the order street, postal code, city, country and skips empty
	 * ones. For example street "Sample St 5", postal code "12345", city "Town" and country "Land"
	 * give "Sample St 5, 12345 Town, Land"; with no street the text starts with the comma.
	 */
	private String getServiceAddress(){
		String sBeginAddress = "";
		if(!Common.isNullOrEmpty(m_currentService.StartAddress))
			sBeginAddress = m_currentService.StartAddress;
		
		String sBeginCity = "";
		if(!Common.isNullOrEmpty(m_currentService.StartCity))
			sBeginCity = " " + m_currentService.StartCity;
		
		String sBeginCp = "";
		if(!Common.isNullOrEmpty(m_currentService.StartPostalCode))
			sBeginCp = ", " + m_currentService.StartPostalCode;
		
		String sBeginCountry = "";
		if(!Common.isNullOrEmpty(m_currentService.StartCountry))
			sBeginCountry = ", " + m_currentService.StartCountry;
		
		return (sBeginAddress + sBeginCp + sBeginCity + sBeginCountry);
	}

	/**
	 * Builds the input dialog for the chosen extra: DESCRIPTION asks for an unassign reason and
	 * COST for the finishing cost, pre-filled from the local taximeter. OK passes the trimmed text
	 * to unassignService or finishService. Any other id does nothing.
	 */
	protected void showCustomDialog(int extraId){
		switch(extraId){
			case extras.DESCRIPTION:{
				AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
				myAlertDialog.setTitle("");
				myAlertDialog.setMessage(getResources().getString(R.string.insertDescriptionUnassign));
				final EditText inputDescription = new EditText(this);
				inputDescription.setText("");
				// Typing stops at AppConfig.maxLengthDescriptionService characters.
				inputDescription.setFilters(new InputFilter[] {	new InputFilter.LengthFilter(AppConfig.maxLengthDescriptionService) });

				myAlertDialog.setView(inputDescription);
				myAlertDialog.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						unassignService(inputDescription.getText().toString().trim());
					}
				}).setCancelable(false);

				// Cancel closes the reason dialog without any request.
				myAlertDialog.setNegativeButton(getResources().getString(R.string.commandCancel),null);

				AlertDialog alertDialog = myAlertDialog.create();
				// The window exists once create has run; the keyboard is forced open so the driver
				// can type straight away.
				Objects.requireNonNull(alertDialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				alertDialog.show();
				break;
			}
			case extras.COST:{
				Taximeter taximeter = new AppBBDD(this)
						.selectConcreteTaximeter(String.valueOf(m_serviceID));
				AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
				myAlertDialog.setTitle("");
				myAlertDialog.setMessage(getResources().getString(R.string.insertCostService));
				final EditText inputCost = new EditText(this);
				// Pre-filled with the taximeter cost to two decimals, e.g. 8.5 shows as 8.50;
				// without a taximeter row the field starts empty.
				if(taximeter != null){
					inputCost.setText(String.format("%.2f", taximeter.getCost()));
				}else{
					inputCost.setText("");
				}
				// Numeric keyboard with a decimal point; typing stops at
				// AppConfig.maxLengthCostService characters.
				inputCost.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				inputCost.setFilters(new InputFilter[] { new InputFilter.LengthFilter(AppConfig.maxLengthCostService) });
				myAlertDialog.setView(inputCost);
				// With no negative button and no cancelling, OK is the only way out of this
				// dialog, and it always sends the finish request.
				myAlertDialog.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finishService(inputCost.getText().toString().trim());
					}
				}).setCancelable(false);

				AlertDialog alertDialog = myAlertDialog.create();
				Objects.requireNonNull(alertDialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				alertDialog.show();
				break;
			}
		}
	}
	
	//**********************************************************************************************************************
	// LISTENERS
	//**********************************************************************************************************************
	private final DialogInterface.OnDismissListener onDimissUnassigningService = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
			if(m_serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR)))
				showErrorMessage(getResources().getString(R.string.httpConnectionError));
			else if(m_serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED)))
				showErrorMessage(getResources().getString(R.string.httpDeviceDisconnected));
			else{
				try{
					int error = Integer.parseInt(HttpConnections.getServerResponse(m_serverResponse));
					if(error <= 0){
						switch(error){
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
							showUnassignationSuccessfully();
							break;

						default:
							showErrorMessage(getResources().getString(R.string.httpUnknownError));
							break;
						}
					}
				}
				catch(Exception ex){
					showErrorMessage(getResources().getString(R.string.httpUnknownError));
				}
			}
		}
	};
	
	/**
	 * Same codes as unassign. Code 0 completes the finish flow, and its message's OK closes the screen.
	 */
	private final DialogInterface.OnDismissListener onDimissFinishingService = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
			if(m_serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR)))
				showErrorMessage(getResources().getString(R.string.httpConnectionError));
			else if(m_serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED)))
				showErrorMessage(getResources().getString(R.string.httpDeviceDisconnected));
			else{
				try{
					int error = Integer.parseInt(HttpConnections.getServerResponse(m_serverResponse));
					// A positive code skips the switch, so no message appears and the screen stays
					// open.
					if(error <= 0){
						switch(error){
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
								showFinalizationSuccessfully();
								break;

							default:
								showErrorMessage(getResources().getString(R.string.httpUnknownError));
								break;
						}
					}
				}
				catch(Exception ex){
					showErrorMessage(getResources().getString(R.string.httpUnknownError));
				}
			}
		}
	};
	
	/**
	 * Hands the reply to readServerResponse, which either shows an error or fills the screen.
	 */
	private final DialogInterface.OnDismissListener onDimissGettingService = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
			readServerResponse();
		}
	};
	
	/**
	 * Same handling as the unassign listener, except that OK runs showAssignationSuccessfully and
	 * INVALID_OPERATION_EXCEPTION shows the service_onging message instead of the generic one.
	 */
	private final DialogInterface.OnDismissListener onDimissAssigningService = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
			if(m_serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR)))
				showErrorMessage(getResources().getString(R.string.httpConnectionError));
			else if(m_serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED)))
				showErrorMessage(getResources().getString(R.string.httpDeviceDisconnected));
			else{
				try{
					int error = Integer.parseInt(HttpConnections.getServerResponse(m_serverResponse));
					if(error <= 0){
						switch(error){
							case ResultCodes.NOT_FOUND_ERROR:
								showErrorMessage(getResources().getString(R.string.httpNot_Found_Error));
								break;

							case ResultCodes.INVALID_OPERATION_EXCEPTION:
								showErrorMessage(getResources().getString(R.string.service_onging));
								break;

							case ResultCodes.INSUFFICIENT_PRIVILEGES:
								showErrorMessage(getResources().getString(R.string.httpInsuficientPrivileges));
								break;

							case ResultCodes.OK:
								showAssignationSuccessfully();
								break;

							default:
								showErrorMessage(getResources().getString(R.string.httpUnknownError));
								break;
						}
					}
				}
				catch(Exception ex){
					showErrorMessage(getResources().getString(R.string.httpUnknownError));
				}
			}
		}
	};
	
	/**
	 * Same handling as the unassign listener, with OK leading to showCollectionSuccessfully.
	 */
	private final DialogInterface.OnDismissListener onDimissCollectingService = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
			if(m_serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR)))
				showErrorMessage(getResources().getString(R.string.httpConnectionError));
			else if(m_serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED)))
				showErrorMessage(getResources().getString(R.string.httpDeviceDisconnected));
			else{
				try{
					int error = Integer.parseInt(HttpConnections.getServerResponse(m_serverResponse));
					if(error <= 0){
						switch(error){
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
								showCollectionSuccessfully();
								break;

							default:
								showErrorMessage(getResources().getString(R.string.httpUnknownError));
								break;
						}
					}
				}
				catch(Exception ex){
					showErrorMessage(getResources().getString(R.string.httpUnknownError));
				}
			}
		}
	};
	//**********************************************************************************************************************
	// FIN DE LOS LISTENERS
	//**********************************************************************************************************************
}
