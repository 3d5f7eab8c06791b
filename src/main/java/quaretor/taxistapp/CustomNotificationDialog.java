package quaretor.taxistapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import seltafen.quaretor.bbdd.AppBBDD;
import seltafen.quaretor.configuration.AppConfig;
import seltafen.quaretor.configuration.ResultCodes;
import seltafen.quaretor.helpers.GfaInfraestructure;
import seltafen.quaretor.helpers.HttpConnections;
import seltafen.quaretor.helpers.UserSettings;
import seltafen.quaretor.helpers.XmlParserMethods;
import seltafen.quaretor.models.NotificationDataModel;
import seltafen.quaretor.models.ServiceDetailsModel;

public class CustomNotificationDialog extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {

    public class actionType {
        static final int LOAD_DETAILS = 1;
        final static int ASSIGN_SERVICE = 0;
        final static int REJECT_SERVICE = 2;
        final static int CONFIRM_SERVICE = 3;
        final static int UNCONFIRM_SERVICE = 4;
    }

    private Context context;
    private GoogleMap gMap;
    private TextView m_txtMessage;
    private Button m_btnAssign, m_btnReject;
    CountDownTimer m_countDownTimer;

    private NotificationDataModel m_notify;
    private ProgressDialog m_dialog;
    private Handler m_handlerGetServiceDetails;
    private Runnable m_runnableGetServiceDetails;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Por si acaso, marcamos que la ventana esté siempre encendida
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Elimino la cabecera de la aplicación
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Referencio el layout que contendrá el formulario
        setContentView(R.layout.custom_notification_dialog);

        context = this;

        // Por si el teclado está abierto, lo cerramos.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //Obtenemos el juego de controles.
        m_txtMessage = findViewById(R.id.customNotificationDialogTxtMessage);

        m_btnAssign = findViewById(R.id.customNotificationDialogBtnAccept);
        m_btnAssign.setVisibility(View.VISIBLE);
        m_btnAssign.setOnClickListener(this);

        m_btnReject = findViewById(R.id.customNotificationDialogBtnCancel);
        m_btnReject.setVisibility(View.VISIBLE);
        m_btnReject.setOnClickListener(this);

        MapView myMap = findViewById(R.id.customNotificationDialogMapDetail);
        // Hosting a MapView in an activity requires forwarding lifecycle calls to it. onResume is
        // called here directly because no onResume override forwards it.
        myMap.onCreate(savedInstanceState);
        myMap.onResume();

        try {
            MapsInitializer.initialize(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        myMap.getMapAsync(this);

        m_handlerGetServiceDetails = new android.os.Handler();
        m_runnableGetServiceDetails = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        // The layer throws without the location permission.
        gMap.setMyLocationEnabled(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        gMap.getUiSettings().setMapToolbarEnabled(false);
        gMap.getUiSettings().setZoomControlsEnabled(true);
        gMap.getUiSettings().setCompassEnabled(true);
        gMap.getUiSettings().setMyLocationButtonEnabled(true);
        gMap.getUiSettings().setRotateGesturesEnabled(true);
        gMap.getUiSettings().setScrollGesturesEnabled(true);
        gMap.getUiSettings().setTiltGesturesEnabled(true);
        gMap.getUiSettings().setZoomGesturesEnabled(true);

        // Obtenemos lo parámetros pasados a la ventana.
        Bundle extras = getIntent().getExtras();
        // The notification id and reject behaviour are read here rather than in onCreate, so the
        // details task launched from loadNotificationInfo never runs before gMap is assigned.
        // Without extras the window closes at once.
        if (extras != null) {
            // Se obtiene el id de la notificación
            m_notificationID = String.valueOf(extras.getLong("notificationID"));
            // Comprobar si se ha pasado como parámetro el cerrar la ventana al rechazar
            m_closeOnReject = extras.getBoolean("closeOnReject", false);
            // Cargamos la información

            loadNotificationInfo();

        } else {
            // Como no se han pasado parametros sería un error y salimos de la ventana.
            close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler runnable is never assigned in this class, so this guard normally finds it
        // null.
        if (m_runnableGetServiceDetails != null) {
            m_handlerGetServiceDetails.removeCallbacks(m_runnableGetServiceDetails);
        }
    }

    private void getServiceDetailsTask() {
        GetServiceDetailsLookupTask lookupTask = new GetServiceDetailsLookupTask();
        lookupTask.m_applicationContext = new AtomicReference<Context>(context);
        lookupTask.execute();
    }


    /**
     * Reads this window's m_notify (through crearURL) and gMap (when drawing). Both must already
     * be set when it runs; gMap is assigned before loadNotificationInfo starts this task.
     */
    public class GetServiceDetailsLookupTask extends AsyncTask<Void, Void, String> {

        private AtomicReference<Context> m_applicationContext = new AtomicReference<>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {

            // This defaults to the same "-100" sentinel used by the button actions, so
            // validateServerResponse rejects it when the URI cannot be built.
            String response = String.valueOf(ResultCodes.CONNECTION_ERROR);
            URI url = crearURL(actionType.LOAD_DETAILS);
            if (url != null) {
                response = HttpConnections.doBasicHttpConnection(m_applicationContext.get(), url);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String serverResponse) {
            if (validateServerResponse(serverResponse)) {
                // Only the first parsed service is drawn. An empty or null list leaves the map
                // unchanged.
                ArrayList<ServiceDetailsModel> al = XmlParserMethods.readXmlServicesDetail(serverResponse);
                if (al != null && al.size() > 0) {
                    // En caso de encontrar los datos, los mostramos en el mapa.
                    drawServiceOnMap(al.get(0));
                }
            }
        }

        /**
         * Valida el mensaje enviado por el servidor.
         * Si la respuesta es un código numérico se considera un error; en caso contrario son datos válidos.
         *
         * @param serverResponse Cadena recibida por el servidor
         * @return true si la respuesta contiene datos
         */
        private boolean validateServerResponse(String serverResponse) {
            // This is the reverse of the usual check: a response that parses as an integer is an
            // error code, and anything that fails to parse is taken as data. This includes "-100"
            // from a missing URI, which parses and is therefore rejected. The parsed value itself
            // is never used.
            try {
                // Convertir serverResponse a entero para obtener el error
                int error = Integer.parseInt(HttpConnections.getServerResponse(serverResponse));
                return false;
            } catch (Exception ex) {
                return true;
            }
        }

        private void drawServiceOnMap(ServiceDetailsModel service) {
            // Obtenemos las coordenadas correspondientes al origen.
            double latitude = service.StartLatitude;
            double longitude = service.StartLongitude;
            // Si las coordenadas obtenidas no son válidas no hacemos nada.
            if (latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE) {
                return;
            }
            // Creamos el marcador con el icono correspondiente.
            MarkerOptions mo = new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_pending_service));

            gMap.addMarker(mo);
            // This uses zoom level 10 centred on the pickup point.
            gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10));
        }
    }


    private void close() {
        finish();
    }

    // Recibimos todos los clicks de la pantalla.
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.customNotificationDialogBtnCancel:
                // Cancelamos la notificación.

                cancelNotification();

                executeButtonSound();
                // When closeOnReject is true, rejecting only closes the window and the server is
                // not told. Otherwise the server call depends on the notification type.
                if (m_closeOnReject) {
                    // Cerramos esta ventana
                    close();
                } else {
                    // No habitual
                    // No se ha asignado a la clase que muestra la notificación el parametro closeOnReject
                    // o directamente se le ha asignado el valor false.
                    if (m_notify != null) {
                        // Type "5" notifications are confirmed or unconfirmed; all others are
                        // assigned or rejected. The same split is used for the accept button
                        // below.
                        if ((m_notify.getType()).equals(String.valueOf(GfaInfraestructure.enumNotificationTypes.FUTURE_CONFIRMATION))) {
                            unConfirmService();
                        } else {
                            rejectService();
                        }
                    } else {
                        close();
                    }
                }
                break;
            case R.id.customNotificationDialogBtnAccept:

                // Cancelamos la notificación.

                cancelNotification();

                executeButtonSound();

                if (m_notify != null) {
                    if ((m_notify.getType()).equals(String.valueOf(GfaInfraestructure.enumNotificationTypes.FUTURE_CONFIRMATION))) {

                        confirmService();

                    } else {
                        assignService();
                    }
                } else {
                    close();
                }
                break;
        }
    }

    private void confirmService() {
        m_serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);
        // This is a non-cancelable, indeterminate progress dialog, so the user cannot trigger a
        // second request while this one is running. Its dismissal, not the thread, drives the
        // result handling.
        m_dialog = ProgressDialog.show(
                this,
                getResources().getString(R.string.dialogMessagePleaseWait),
                getResources().getString(R.string.connectingServer),
                true,
                false);
        m_dialog.setOnDismissListener(onDimissConfirmService);
        new Thread() {
            public void run() {
                // Llamamos a la función para confirmar el servicio.
                m_serverResponse = operationWithServiceInCloud(actionType.CONFIRM_SERVICE);

                // The dialog is dismissed from the worker thread. Its dismiss listener then reads
                // m_serverResponse, so this assignment must happen before the dismiss call.
                m_dialog.dismiss();
            }
        }.start();

    }

    private void unConfirmService() {
        m_serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);
        m_dialog = ProgressDialog.show(
                this,
                getResources().getString(R.string.dialogMessagePleaseWait),
                getResources().getString(R.string.connectingServer),
                true,
                false);
        m_dialog.setOnDismissListener(onDimissUnConfirmService);
        new Thread() {
            public void run() {
                //  Llamamos a la función para denogar el servcio.
                m_serverResponse = operationWithServiceInCloud(actionType.UNCONFIRM_SERVICE);
                m_dialog.dismiss();
            }
        }.start();
    }

    /**
     * Construye la URI de la llamada al servicio web para la acción indicada.
     *
     * @param action Acción a realizar (ver actionType)
     * @return URI de la llamada, o null si no se pudo construir
     */
    private URI crearURL(int action) {
        URI url = null;

        // Creación de la cadena para llamar al servicio web
        String cadenaWS = "https://taxi-services.example/TAXI/Wss/Services.svc/";
        String urlParameters = "";
        final String loginService = "YOUR_SERVICE_LOGIN";
        final String passwordService = "YOUR_SERVICE_PASSWORD";
        final String businessCode = "YOUR_BUSINESS_CODE";
        Map<String, String> authDetails = UserSettings.getAuthDetails(context);
        String code = "";
        String isConfirmed = "";

        try {
            switch (action) {

                case actionType.LOAD_DETAILS:
                    // The service code is URL-encoded before concatenation, so it is appended
                    // without a second encode. The same applies to unitCode and isConfirmed below.
                    code = URLEncoder.encode(m_notify.getAttachedService(), "UTF-8");
                    cadenaWS = cadenaWS + "ReadTaxiServiceDetailsParam";
                    urlParameters = urlParameters
                            + "loginService=" + URLEncoder.encode(loginService, "UTF-8")
                            + "&passwordService=" + URLEncoder.encode(passwordService, "UTF-8")
                            + "&businessCode=" + URLEncoder.encode(businessCode, "UTF-8")
                            + "&authCode=" + URLEncoder.encode(authDetails.get("DETAIL_AUTHCODE"), "UTF-8")
                            + "&code=" + (code);

                    //Creamos la URI
                    url = new URI(cadenaWS + "?" + urlParameters);
                    break;
                case actionType.ASSIGN_SERVICE:

                    code = URLEncoder.encode(m_notify.getAttachedService(), "UTF-8");
                    cadenaWS = cadenaWS + "AssignServiceParam";
                    urlParameters = urlParameters
                            + "loginService=" + URLEncoder.encode(loginService, "UTF-8")
                            + "&passwordService=" + URLEncoder.encode(passwordService, "UTF-8")
                            + "&businessCode=" + URLEncoder.encode(businessCode, "UTF-8")
                            + "&code=" + (code)
                            + "&authCode=" + URLEncoder.encode(authDetails.get("DETAIL_AUTHCODE"), "UTF-8");

                    //Creamos la URI
                    url = new URI(cadenaWS + "?" + urlParameters);

                    break;
                case actionType.REJECT_SERVICE:

                    code = URLEncoder.encode(m_notify.getAttachedService(), "UTF-8");
                    cadenaWS = cadenaWS + "RejectServiceNotificationParam";
                    urlParameters = urlParameters
                            + "loginService=" + URLEncoder.encode(loginService, "UTF-8")
                            + "&passwordService=" + URLEncoder.encode(passwordService, "UTF-8")
                            + "&businessCode=" + URLEncoder.encode(businessCode, "UTF-8")
                            + "&code=" + (code)
                            + "&authCode=" + URLEncoder.encode(authDetails.get("DETAIL_AUTHCODE"), "UTF-8");

                    //Creamos la URI
                    url = new URI(cadenaWS + "?" + urlParameters);

                    break;
                case actionType.CONFIRM_SERVICE:
                    // Confirm and unconfirm call the same endpoint and differ only in isConfirmed.
                    // They send serviceCode and unitCode instead of code and authCode.
                    code = URLEncoder.encode(m_notify.getAttachedService(), "UTF-8");
                    String unitCode = URLEncoder.encode(authDetails.get("DETAIL_GFA_ID"), "UTF-8");

                    isConfirmed = "true";

                    cadenaWS = cadenaWS + "ConfirmServiceXmlParam";
                    urlParameters = urlParameters
                            + "loginService=" + URLEncoder.encode(loginService, "UTF-8")
                            + "&passwordService=" + URLEncoder.encode(passwordService, "UTF-8")
                            + "&businessCode=" + URLEncoder.encode(businessCode, "UTF-8")
                            + "&serviceCode=" + (code)
                            + "&unitCode=" + unitCode
                            + "&isConfirmed=" + isConfirmed;

                    //Creamos la URI
                    url = new URI(cadenaWS + "?" + urlParameters);

                    break;
                case actionType.UNCONFIRM_SERVICE:
                    code = URLEncoder.encode(m_notify.getAttachedService(), "UTF-8");
                    String unitCode1 = URLEncoder.encode(authDetails.get("DETAIL_GFA_ID"), "UTF-8");

                    isConfirmed = "false";

                    cadenaWS = cadenaWS + "ConfirmServiceXmlParam";
                    urlParameters = urlParameters
                            + "loginService=" + URLEncoder.encode(loginService, "UTF-8")
                            + "&passwordService=" + URLEncoder.encode(passwordService, "UTF-8")
                            + "&businessCode=" + URLEncoder.encode(businessCode, "UTF-8")
                            + "&serviceCode=" + (code)
                            + "&unitCode=" + unitCode1
                            + "&isConfirmed=" + isConfirmed;

                    //Creamos la URI
                    url = new URI(cadenaWS + "?" + urlParameters);
                    break;
            }

        } catch (Exception ex) {
            url = null;
        }


        return url;
    }

    /**
     * Cancela la notificación que tiene el código indicado
     */
    private void cancelNotification() {
        // The timer is stopped first so that onFinish cannot delete and close again after the user
        // has already chosen. The stored notification is removed whichever button was pressed.
        if (m_countDownTimer != null) {
            m_countDownTimer.cancel();
        }
        AppBBDD mDbHelper = new AppBBDD(this);
        mDbHelper.deleteConcreteNotification(m_notificationID);
        mDbHelper.closeConnection();
    }

    /**
     * The sound plays only when the read-notifications setting is off. A failure to create or play
     * it is ignored.
     */
    private void executeButtonSound() {
        // Comprobamos si se tienen que leér las notificaciones.
        // En caso negativo cargamos el sonido y lo reproducimos.
        if (!UserSettings.getConfigReadNotifications(this)) {
            try {
                MediaPlayer btnSound = MediaPlayer.create(this, R.raw.disable_alarm);
                btnSound.setOnCompletionListener(MediaPlayer::release);
                btnSound.start();
            } catch (Exception ex) {
            }
        }
    }

    private String m_notificationID = null;
    private boolean m_closeOnReject = false;

    private void loadNotificationInfo() {
        // A null or "-1" id skips the database, and showNotificationInfo then closes the window.
        if (m_notificationID == null || m_notificationID.equals("-1")) {
            showNotificationInfo();
            return;
        }

        // Se crea el "handler" a la BBDD solo si se ha pasado un id correcto
        AppBBDD mDbHelper = new AppBBDD(this);

        // Se obtiene la información de la notificación
        Cursor tempCursor = mDbHelper.selectConcreteNotification(m_notificationID);
        // Leemos la fila obtenida y la guardamos en un objeto.
        if (tempCursor.getCount() > 0) {
            if (tempCursor.moveToFirst()) {
                m_notify = new NotificationDataModel(
                        tempCursor.getString(0),
                        tempCursor.getString(1),
                        tempCursor.getString(2),
                        tempCursor.getString(3),
                        tempCursor.getString(4),
                        tempCursor.getString(5),
                        tempCursor.getString(6),
                        tempCursor.getString(7),
                        tempCursor.getString(8)
                );
            }
        }
        tempCursor.close();

        mDbHelper.closeConnection();

        showNotificationInfo();
    }

    private void showNotificationInfo() {
        if (m_notify == null) {
            close();
            return;
        }

        try {
            m_txtMessage.setText(m_notify.getMessage());
        } catch (Exception ex) {
            m_txtMessage.setText("");
        }

        // Cargamos la posición en el mapa.

        getServiceDetailsTask();

        // Type "5" takes the confirm and reject path with no countdown. Every other type gets a
        // 30-second window to accept, after which the notification is deleted and the window
        // closes.
        if (!(m_notify.getType()).equals(String.valueOf(GfaInfraestructure.enumNotificationTypes.FUTURE_CONFIRMATION))) {

            m_countDownTimer = new CountDownTimer(AppConfig.newServiceTimeout, 1000) {
                public void onTick(long millisUntilFinished) {
                    String text1 = getResources().getString(R.string.detailServiceBtnAssignService);
                    // The remaining time is shown in whole seconds, for example 29400 ms shows
                    // "(29)".
                    m_btnAssign.setText(String.format("%s %s", text1, "(" + millisUntilFinished / 1000 + ")"));
                }

                public void onFinish() {
                    // Cancelamos la notificación y cerramos la ventana
                    cancelNotification();
                    close();
                }
            }.start();
        } else {
            m_btnAssign.setText(getString(R.string.confirm_custom_window));
            m_btnReject.setText(getString(R.string.reject_custom_window));
        }
    }

    private void assignService() {
        m_serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);

        m_dialog = ProgressDialog.show(
                this,
                getResources().getString(R.string.dialogMessagePleaseWait),
                getResources().getString(R.string.connectingServer),
                true,
                false);
        m_dialog.setOnDismissListener(onDimissAssigningService);

        new Thread() {
            public void run() {
                // Llamamos a la función que asigna el servicio.
                m_serverResponse = operationWithServiceInCloud(actionType.ASSIGN_SERVICE);
                m_dialog.dismiss();
            }
        }.start();
    }

    private void rejectService() {
        m_serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);
        m_dialog = ProgressDialog.show(
                this,
                getResources().getString(R.string.dialogMessagePleaseWait),
                getResources().getString(R.string.connectingServer),
                true,
                false);
        m_dialog.setOnDismissListener(onDimissRejectingService);
        new Thread() {
            public void run() {
                // Llamamos a la función que rechaza el servicio.
                m_serverResponse = operationWithServiceInCloud(actionType.REJECT_SERVICE);
                m_dialog.dismiss();
            }
        }.start();
    }

    /**
     * The reject result is not inspected; the window closes whatever the server answered.
     */
    private final DialogInterface.OnDismissListener onDimissRejectingService = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Se cierra la ventana sin comprobar la respuesta del servidor
            close();
        }
    };

    private String m_serverResponse = "";

    // Controla la respuesta del servidor al asignar el servicio
    private final DialogInterface.OnDismissListener onDimissAssigningService = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // m_serverResponse was written by the worker thread just before it dismissed the
            // dialog, so by the time this listener runs it holds the final value. The sentinel
            // checks come before parsing because "-100" and "-101" mean the request never reached
            // a usable server answer.
            if (m_serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR))) {
                showErrorMessage(getResources().getString(R.string.httpConnectionError));
            } else if (m_serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED))) {
                showErrorMessage(getResources().getString(R.string.httpDeviceDisconnected));
            } else {
                // Comprobar el error obtenido durante la conexión HTTP
                try {
                    // Any response whose payload is not an integer lands in the catch and shows
                    // the unknown-error message. Positive codes match no branch, so no dialog is
                    // shown and the window stays open.
                    int result = Integer.parseInt(HttpConnections.getServerResponse(m_serverResponse));
                    // Los códigos positivos no requieren ninguna acción
                    if (result <= 0) {
                        switch (result) {
                            case ResultCodes.OK:
                                // Todo ha ido bien, el servicio se ha asignado de forma correcta
                                showAssignationSuccessfully();
                                break;
                            case ResultCodes.INSUFFICIENT_PRIVILEGES:
                                showErrorMessage(getResources().getString(R.string.httpInsuficientPrivileges));
                                break;
                            case ResultCodes.INVALID_OPERATION_EXCEPTION:
                                showErrorMessage(getResources().getString(R.string.httpInvalidOperationException));
                                break;
                            case ResultCodes.NOT_FOUND_ERROR:
                                showErrorMessage(getResources().getString(R.string.httpNot_Found_Error));
                                break;
                            default:
                                showErrorMessage(getResources().getString(R.string.httpUnknownError));
                                break;
                        }
                    }
                } catch (Exception ex) {
                    showErrorMessage(getResources().getString(R.string.httpUnknownError));
                }
            }
        }
    };

    /**
     * Muestra un mensaje de error (un simple diálogo) con el mensaje indicado
     *
     * @param message Mnesaje a mostrar
     */
    private void showErrorMessage(final String message) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Cerrar la ventana
                        close();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.dialogMessageAttention));

        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.commandOk), dialogClickListener);

        // The dialog is not cancelable, so the only way out is the OK button, which closes the
        // activity. Every error therefore ends the window.
        builder.setCancelable(false);

        builder.create();
        builder.show();
    }

    /**
     * Controla la respuesta del servidor al confirmar el servicio
     */
    private final DialogInterface.OnDismissListener onDimissConfirmService = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {

            // Eliminar todo lo posible para evitar problemas con el formato XML
            m_serverResponse = m_serverResponse
                    .replace("&lt;", "<")
                    .replace("&gt;", ">")
                    .replace("#xD;", "")
                    .replace("&\n", "")
                    .replace("<int>", "")
                    .replace("</int>", "")
                    .replace("<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">", "");

            // Comprobar el error obtenido durante la conexión HTTP
            if (m_serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR))) {
                showErrorMessage(getResources().getString(R.string.httpConnectionError));
            } else if (m_serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED))) {
                showErrorMessage(getResources().getString(R.string.httpDeviceDisconnected));
            } else {
                try {
                    int result = Integer.parseInt(HttpConnections.getServerResponse(m_serverResponse));
                    // Los códigos positivos no requieren ninguna acción
                    if (result <= 0) {
                        switch (result) {

                            case ResultCodes.OK:
                                // Todo ha ido bien, el servicio se ha confirmado de forma correcta
                                showConfirmationSuccessfully();
                                break;
                            case ResultCodes.INSUFFICIENT_PRIVILEGES:
                                showErrorMessage(getResources().getString(R.string.httpInsuficientPrivileges));
                                break;
                            case ResultCodes.INVALID_OPERATION_EXCEPTION:
                                showErrorMessage(getResources().getString(R.string.httpInvalidOperationException));
                                break;
                            case ResultCodes.NOT_FOUND_ERROR:
                                showErrorMessage(getResources().getString(R.string.httpNot_Found_Error));
                                break;
                            default:
                                showErrorMessage(getResources().getString(R.string.httpUnknownError));
                                break;
                        }
                    }
                } catch (Exception ex) {
                    showErrorMessage(getResources().getString(R.string.httpUnknownError));
                }
            }
        }
    };

    private DialogInterface.OnDismissListener onDimissUnConfirmService = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {

            // Eliminar todo lo posible para evitar problemas con el formato XML
            m_serverResponse = m_serverResponse
                    .replace("&lt;", "<")
                    .replace("&gt;", ">")
                    .replace("#xD;", "")
                    .replace("&\n", "")
                    .replace("<int>", "")
                    .replace("</int>", "")
                    .replace("<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">", "");

            // Comprobar el error obtenido durante la conexión HTTP
            if (m_serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR))) {
                showErrorMessage(getResources().getString(R.string.httpConnectionError));
            } else if (m_serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED))) {
                showErrorMessage(getResources().getString(R.string.httpDeviceDisconnected));
            } else {
                try {
                    int result = Integer.parseInt(HttpConnections.getServerResponse(m_serverResponse));
                    // Los códigos positivos no requieren ninguna acción
                    if (result <= 0) {
                        switch (result) {
                            case ResultCodes.OK:
                                // Todo ha ido bien, el servicio se ha rechazado de forma correcta
                                showUnconfirmationSuccessfully();
                                break;
                            case ResultCodes.INSUFFICIENT_PRIVILEGES:
                                showErrorMessage(getResources().getString(R.string.httpInsuficientPrivileges));
                                break;
                            case ResultCodes.INVALID_OPERATION_EXCEPTION:
                                showErrorMessage(getResources().getString(R.string.httpInvalidOperationException));
                                break;
                            case ResultCodes.NOT_FOUND_ERROR:
                                showErrorMessage(getResources().getString(R.string.httpNot_Found_Error));
                                break;
                            default:
                                showErrorMessage(getResources().getString(R.string.httpUnknownError));
                                break;
                        }
                    }
                } catch (Exception ex) {
                    showErrorMessage(getResources().getString(R.string.httpUnknownError));
                }
            }
        }
    };

    private void showUnconfirmationSuccessfully() {
        this.close();
    }

    private void showConfirmationSuccessfully() {
        openServiceDetails();
    }


    /**
     * The order matters: the ongoing service is stored and the GPS status set to occupied before
     * the details screen opens and this window closes.
     */
    private void showAssignationSuccessfully() {
        // Guardar la información del servicio en curso en user settings
        saveOngoingServiceDetails();
        // Actualizar el estado del usuario, para que el gps esté ocupado,
        // y que por tanto no le mande más servicios.
        updateGpsStatusUser(GfaInfraestructure.GeopositionStatus.T_OCUPADO);
        // Mostrar los detalles del servicio
        openServiceDetails();
    }

    /**
     * Guardar la información del servicio en curso en user settings
     */
    private void saveOngoingServiceDetails() {
        Map<String, String> details = new HashMap<String, String>();
        // Guardar el ID de servicio.
        details.put("CURRENT_SERVICE_ID", m_notify.getAttachedService());
        // Guardar la latitud como desconocida, será actualizada cada vez que el gps del usuarios cambie de posición.
        details.put("CURRENT_SERVICE_LAT", String.valueOf(Double.MIN_VALUE));
        // Guardar la longitud como desconocida, será actualizada cada vez que el gps del usuarios cambie de posición.
        details.put("CURRENT_SERVICE_LON", String.valueOf(Double.MIN_VALUE));
        // Guardar el estado del servicio en curso.
        details.put("CURRENT_SERVICE_STATUS", GfaInfraestructure.ServiceFlowStatus.PEN_RECOGER);
        // Actualizar la información
        UserSettings.updateOngoingServiceDetails(this, details);
    }

    /**
     * Guarda el estado GPS del usuario en las preferencias.
     */
    private void updateGpsStatusUser(String statusID) {

        // Guardamos el estado del usuario en las preferencias.
        UserSettings.saveCurrentGpsStatus(this, statusID);
    }

    /**
     * Runs on a worker thread from assignService, rejectService, confirmService and
     * unConfirmService. Any exception while building the URI or connecting is swallowed, so the
     * caller always gets a string back: the server text, or "-100" when no request could be made.
     */
    private String operationWithServiceInCloud(int actionType) {
        // "-100" is the same value the dismiss listeners treat as a connection error, so a null
        // URI and a failed call both end up on the httpConnectionError message.
        String response = String.valueOf(ResultCodes.CONNECTION_ERROR);
        try {
            URI url = crearURL(actionType);
            if (url != null) {
                response = HttpConnections.doBasicHttpConnection(this, url);
            }
        } catch (Exception e) {
            // Ante cualquier error se devuelve el error de conexión.
        }
        return response;
    }

    /**
     * Back is ignored, so the window ends only through a button, the countdown, or a server
     * result.
     */
    @Override
    public void onBackPressed() {
        // Se ignora el botón atrás.
    }

    private void openServiceDetails() {
        try {
            Intent intent = new Intent(this, DetailService.class);
            // The attached service must be numeric, because DetailService receives it as an int.
            // If parsing fails, the exception is swallowed and this window stays open.
            int id_servicio = Integer.parseInt(m_notify.getAttachedService());
            intent.putExtra("idService", id_servicio);
            //Lanzamos la ventana con el intent creado.
            startActivity(intent);
            // Por último, cerramos la ventana con la información del servicio.
            close();
        } catch (Exception ex) {
            // Se ignora cualquier error al abrir los detalles del servicio.
        }
    }


}
