/*
 * Lets the user fix a position on a map and shows map entities fetched from a web service around
 * it. onCreate prepares the map view, and onMapReady configures the map and starts locationAuto,
 * which reads the fused last location, offers the location settings, or falls back to a typed
 * address geocoded on a worker thread. Once a position is known, getEntitiesLookupTask downloads
 * taxi stops and pending services as XML, redraws all markers and re-posts itself through
 * m_handlerGetEntities; m_runnableGetEntities and m_isTaskGetEntitiesRunning keep a second loop
 * from starting. Tapping an entity marker runs FetchSnippetTask, which stores detail text in the
 * marker's tag and shows it through EcoTaxiInfoWindow. Shared fields such as geopointInsured,
 * userPositionMarker and m_direccionOrigen carry the chosen point, the user's marker and its
 * address between these paths.
 */
package quaretor.taxistapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import seltafen.quaretor.configuration.AppConfig;
import seltafen.quaretor.configuration.AppSharedPreferences;
import seltafen.quaretor.configuration.ResultCodes;
import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.helpers.Geocoder;
import seltafen.quaretor.helpers.GfaInfraestructure;
import seltafen.quaretor.helpers.Gps;
import seltafen.quaretor.helpers.HttpConnections;
import seltafen.quaretor.helpers.UserSettings;
import seltafen.quaretor.helpers.XmlParserMethods;
import seltafen.quaretor.models.GeolocationEntityModel;
import seltafen.quaretor.models.ServiceDetailsModel;
import seltafen.quaretor.models.TaxiDriverDetailsModel;
import seltafen.quaretor.models.TaxiStopModel;

/**
 * Activity that is its own click listener for the toolbar buttons and its own map callback, so the
 * location flow can start from onMapReady once the map exists.
 */
public class MapLocation extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Holds this activity, because inside the anonymous Thread subclasses and listeners this would
     * refer to another object.
     */
    private Context context;
    private LocationManager m_locationmger;
    /**
     * Last network receiver status from Gps.validarReceptor; the GPS status is only kept locally
     * in locationAuto.
     */
    private int m_network_enabled;
    /**
     * Street-level zoom used every time the camera jumps to the chosen point.
     */
    private static final float DEFAULT_ZOOM = 18f;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Set in onMapReady only when both fine and coarse location permission are granted;
     * getDeviceLocation does nothing while it is false.
     */
    private boolean mLocationPermissionGranted;
    private GoogleMap gMap;
    private Location mLastKnownLocation;
    /**
     * Address stored by the reverse geocoding thread in locateByLatLng and shown in m_direction by
     * onDimissLocationByLatLang.
     */
    private String locationFullAdress;
    /**
     * Point from a typed address (locationByDirection) or a provider fix (gotLocation); null means
     * no usable point.
     */
    private Location m_currentLocation;
    /**
     * Progress dialog of the typed-address lookup; its dismissal triggers
     * onDimissLocationByDirection, and the location listeners cancel it.
     */
    private ProgressDialog m_dialog;
    private TextView m_direction;
    /**
     * The point currently chosen on the map, from the device location, a typed address or a
     * dragged marker; the center button and the dismiss listeners read it.
     */
    private LatLng geopointInsured;
    /**
     * Last full address resolved by any geocoding path; it pre-fills the manual address dialog.
     */
    public String m_direccionOrigen;
    private CountDownTimer m_countDownTimer;
    private int m_timeout = 0;
    /**
     * The handler and runnable drive the periodic entity refresh; the runnable stays null until
     * the first refresh finishes, which is how callers tell the loop has started.
     */
    private Handler m_handlerGetEntities;
    private Runnable m_runnableGetEntities;
    /**
     * Options of the user's own marker, kept so every entity redraw can add it back after
     * gMap.clear().
     */
    private MarkerOptions userPositionMarker;
    /**
     * Progress bar shown while an entity refresh is in flight, toggled by HideOrShowSplash.
     */
    private ProgressBar m_splash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map_location);
        context = this;
        m_splash = findViewById(R.id.mapLocationSplash);
        // Hidden at start; it becomes visible only while getEntitiesLookupTask runs.
        m_splash.setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.mapLocationBtnCenter)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.mapLocationBtnMapType)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.mapLocationBtnRefresh)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.mapLocationBtnBack)).setOnClickListener(this);
        m_direction = findViewById(R.id.mapLocationTxtAddress);
        m_direction.setOnClickListener(this);
        MapView gMapView = findViewById(R.id.mapLocationMap);
        // The MapView needs the saved state forwarded before it can create its map.
        gMapView.onCreate(savedInstanceState);
        // The MapView is started by hand here; only its destroy is forwarded later, from
        // onDestroy.
        gMapView.onResume();
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        try {
            // Initialization failures are only printed; getMapAsync still runs afterwards.
            MapsInitializer.initialize(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // onMapReady receives the map later; until then gMap is null, which onResume checks.
        gMapView.getMapAsync(this);
        // Created on the main thread, so the posted refresh runnable runs there too.
        m_handlerGetEntities = new Handler();
        m_runnableGetEntities = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On start onMapReady asks for the position; later resumes ask again here.
        if (gMap != null)
            getUserPosition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the 120-second polling loop so no refresh runs after the activity is gone. A task
        // already executing schedules no further run in onPostExecute.
        if (m_runnableGetEntities != null)
            m_handlerGetEntities.removeCallbacks(m_runnableGetEntities);
        ((MapView) findViewById(R.id.mapLocationMap)).onDestroy();
    }

    /**
     * Starts one entity download; a new task object is needed each time because an AsyncTask
     * instance can be executed only once.
     */
    private void getMapEntitiesTask() {
        getEntitiesLookupTask task = new getEntitiesLookupTask();
        task.m_applicationContext = this;
        task.execute();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Reads the fused provider's last known location. On success it centers the map, reverse
     * geocodes the point and prepares the user's marker; a null result skips that part but still
     * starts the entity refresh, while a failed task turns off the my-location layer and asks for
     * a typed address.
     */
    public void getDeviceLocation() {
        try {
            if (mLocationPermissionGranted) {
                // Only the cached last fix is read; no new fix is requested, so the result may be
                // null.
                Task locationResult = mFusedLocationProviderClient.getLastLocation();
                locationResult.addOnCompleteListener(this, new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(@NonNull Task<Location> task) {
                                if (task.isSuccessful()) {
                                    mLastKnownLocation = task.getResult();
                                    if (mLastKnownLocation != null) {
                                        geopointInsured = new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
                                        gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(geopointInsured, DEFAULT_ZOOM));
                                        locateByLatLng(geopointInsured);
                                        // Only the options are built here; the marker reaches the
                                        // map when drawEntitiesOnMap adds it back after clearing.
                                        userPositionMarker = new MarkerOptions()
                                                .position(geopointInsured)
                                                .title("Your Location")
                                                .draggable(true)
                                                .snippet("UserLocation")
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_service));
                                    }
                                    // The first refresh of map entities starts only while no
                                    // refresh runs or waits; after the first run, onPostExecute
                                    // always creates a runnable, so later location fixes do not
                                    // start a second polling loop.
                                    if (m_runnableGetEntities == null && !m_isTaskGetEntitiesRunning)
                                        getMapEntitiesTask();
                                } else {
                                    gMap.setMyLocationEnabled(false);
                                    gMap.getUiSettings().setMyLocationButtonEnabled(false);
                                    answerLocationByDirection();
                                }
                            }
                        }
                );
            }
        } catch (SecurityException e) {
            // getLastLocation throws SecurityException when location permission is missing at call
            // time.
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * Reverse geocodes a point on a worker thread behind a modal progress dialog. The thread
     * stores the address in locationFullAdress and m_direccionOrigen and dismisses the dialog,
     * whose listener then recenters the map and shows the address. A null point does nothing.
     */
    public void locateByLatLng(final LatLng geoPointInsured) {
        if (geoPointInsured != null) {
            // Indeterminate and not cancelable, so the user cannot act on the map until the lookup
            // ends.
            final ProgressDialog m_dialog = ProgressDialog.show(this, "", "", true, false);
            // Setting the content after show replaces the default progress look with the custom
            // layout.
            m_dialog.setContentView(R.layout.custom_progressdialog);
            m_dialog.setOnDismissListener(onDimissLocationByLatLang);
            // Transparent window background so only the custom layout is visible.
            if (m_dialog.getWindow() != null)
                m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Captured because inside the Thread subclass this refers to the thread.
            final Context context = this;
            new Thread() {
                public void run() {
                    Geocoder c = new Geocoder();
                    c.reverseGeocode(context, geoPointInsured);
                    locationFullAdress = c.getFullAddress();
                    m_direccionOrigen = c.getFullAddress();
                    // Dismissing from the worker thread is what hands control to
                    // onDimissLocationByLatLang.
                    m_dialog.dismiss();
                }
            }.start();
        }
    }

    private void close() {
        finish();
    }

    /**
     * Builds the request for the last positions of taxi stops and services pending assignment.
     */
    private URI crearURL() {
        // Stays null on any failure; doInBackground then skips the request and returns
        // CONNECTION_ERROR.
        URI url = null;
        try {
            // The auth code comes from stored user settings; if it is missing, URLEncoder.encode
            // throws and the catch returns null.
            Map<String, String> userAuthDetails = UserSettings.getAuthDetails(this);
            // The two entity flags are combined with bitwise OR into one filter value, sent as its
            // decimal string.
            String mapEntitiesFilter = String.valueOf((GfaInfraestructure.GeopositionEntities.TAXI_STOP | GfaInfraestructure.GeopositionEntities.SERVICE));
            String flowStatusFilter = String.valueOf(GfaInfraestructure.FlowStatus.SERVICE_PEN_ASIGNAR);
            String sUrl = "https://taxi.example/TAXI/Wss/Geolocation.svc/" + "ReadLastGeolocationsParam?";
            // Each value is URL-encoded as UTF-8 so spaces and reserved characters survive in the
            // query string.
            sUrl += "loginService="; sUrl += URLEncoder.encode("YOUR_LOGIN_SERVICE", "UTF-8");
            sUrl += "&passwordService="; sUrl += URLEncoder.encode("YOUR_PASSWORD_SERVICE", "UTF-8");
            sUrl += "&businessCode=";sUrl += URLEncoder.encode("YOUR_BUSINESS_CODE", "UTF-8");
            sUrl += "&authCode="; sUrl += URLEncoder.encode(userAuthDetails.get("DETAIL_AUTHCODE"), "UTF-8");
            sUrl += "&mapEntitiesFilter="; sUrl += URLEncoder.encode(mapEntitiesFilter, "UTF-8");
            sUrl += "&flowStatusFilter="; sUrl += URLEncoder.encode(flowStatusFilter, "UTF-8");
            // new URI throws on a malformed string, which also ends in null.
            url = new URI(sUrl);
        } catch (Exception ex) {
            return null;
        }
        return url;
    }

    /**
     * Runs when the reverse geocoding dialog closes; it recenters on the chosen point and writes
     * whatever address the thread stored.
     */
    final private DialogInterface.OnDismissListener onDimissLocationByLatLang = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {

            if (geopointInsured != null) {
                gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(geopointInsured, DEFAULT_ZOOM));
                m_direction.setText(locationFullAdress);
            }
        }
    };

    /**
     * Dismiss listener of the typed-address progress dialog; it turns the geocoded point into the
     * chosen point and the user's marker.
     */
    final private DialogInterface.OnDismissListener onDimissLocationByDirection = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Runs after the geocoding thread dismisses the progress dialog, which leaves the
            // typed address's point in m_currentLocation, or null when nothing was found.
            if (m_currentLocation != null) {
                // The typed address now becomes the point the center button and later redraws use.
                geopointInsured = new LatLng(m_currentLocation.getLatitude(), m_currentLocation.getLongitude());
                // Kept in a field, as getDeviceLocation does, so each refresh adds it back.
                userPositionMarker = new MarkerOptions()
                        .position(geopointInsured)
                        .title("Your Location")
                        .draggable(true)
                        .snippet("Long press and move the marker if needed.")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_service));
                // Clearing removes every marker, including entity markers drawn by
                // getEntitiesLookupTask; they return on the next refresh, started here when none
                // runs yet.
                gMap.clear();
                // Added at once so the user sees the point before the first entity refresh
                // returns.
                gMap.addMarker(userPositionMarker);
                if (m_runnableGetEntities == null && !m_isTaskGetEntitiesRunning)
                    getMapEntitiesTask();
                // Reverse geocodes the point, so the address text shows the geocoder's full form
                // rather than the typed text.
                locateByLatLng(geopointInsured);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mapLocationBtnBack:
                close();
                break;
            case R.id.mapLocationBtnRefresh:
                // Refresh re-runs the whole location flow, including the provider checks and their
                // dialogs.
                getUserPosition();
                break;

            case R.id.mapLocationBtnCenter:
                // Nothing happens until some path has chosen a point.
                if (geopointInsured != null) {
                    gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(geopointInsured, DEFAULT_ZOOM));
                }
                break;

            case R.id.mapLocationBtnMapType:
                // Satellite switches to normal; any other map type switches to satellite.
                if(gMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                    gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else {
                    gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Two ways to obtain the position: from the device providers or from a typed address.
     */
    public enum locationType {
        AUTO
        , DIRECTION
    }

    private void getUserPosition() {
        switch (locationType.AUTO) {
            case AUTO:
                locationAuto();
                break;
            case DIRECTION:
                locationByDirection(m_direccionOrigen);
                break;
        }
    }

    /**
     * Checks the GPS and network receivers and picks a path from their status codes: network 0
     * with GPS 0 or 2 offers the location settings, otherwise a 1 on either receiver reads the
     * device location, and any other pair asks for a typed address. For example GPS 2 with network
     * 1 reads the device location, while GPS 0 with network 2 goes to the typed address.
     */
    private void locationAuto() {
        m_locationmger = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        int gps_enabled = Gps.validarReceptor(m_locationmger, Gps.GPS);
        m_network_enabled = Gps.validarReceptor(m_locationmger, Gps.NETWORKS);
        if ((gps_enabled == 0 && m_network_enabled == 0) || (gps_enabled == 2 && m_network_enabled == 0)) {
            final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Yes opens the system location settings; the return comes back
                            // through onActivityResult, which restarts the flow.
                            enableGPS();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            // No falls back to asking for a typed address.
                            answerLocationByDirection();
                            break;
                    }
                }
            };

            AlertDialog.Builder ConfirmationDialog = new AlertDialog.Builder(this);
            ConfirmationDialog.setTitle(getResources().getString(R.string.dialogMessageAttention));
            ConfirmationDialog.setMessage(getResources().getString(R.string.answerEnableLocationSettings));
            ConfirmationDialog.setPositiveButton(getResources().getString(R.string.commandYes), dialogClickListener);
            ConfirmationDialog.setNegativeButton(getResources().getString(R.string.commandNo), dialogClickListener);
            // Not cancelable, so the user must pick one of the two buttons.
            ConfirmationDialog.setCancelable(false);
            ConfirmationDialog.create();
            ConfirmationDialog.show();
        } else if (gps_enabled == 1 || m_network_enabled == 1) {
            getDeviceLocation();
        } else {
            answerLocationByDirection();
        }
    }

    private void enableGPS() {
        try {
            // Started for a result with LOCATION_SETTINGS_REQUEST so onActivityResult can tell
            // this return from others.
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), AppSharedPreferences.LOCATION_SETTINGS_REQUEST);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked; the provider checks simply run again to see whether the
        // user enabled a provider.
        if (requestCode == AppSharedPreferences.LOCATION_SETTINGS_REQUEST) {
            getUserPosition();
        }
    }

    /**
     * Removes both provider listeners so only the first fix is used, then reverse geocodes it, or
     * clears the address state and text when the fix is null.
     */
    private void gotLocation(Location _location) {
        m_locationmger.removeUpdates(locationListenerNetwork);
        m_locationmger.removeUpdates(locationListenerGps);
        m_currentLocation = _location;
        if (m_currentLocation != null) {
            handleReverseGeocodeClick();
        } else {
            m_direccionOrigen = null;
            m_currentLocation = null;
            m_direction.setText("");
        }
    }

    /**
     * Asks whether to type an address; only OK opens the address dialog, Cancel just closes this
     * one.
     */
    private void answerLocationByDirection() {
        final DialogInterface.OnClickListener dialogByDirectionClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        showDialogByDirection();
                        break;
                }
            }
        };

        AlertDialog.Builder ConfirmationDialog = new AlertDialog.Builder(this);
        ConfirmationDialog.setTitle(getResources().getString(R.string.dialogMessageAttention));
        ConfirmationDialog.setMessage(getResources().getString(R.string.answerManualLocation));
        ConfirmationDialog.setPositiveButton(getResources().getString(R.string.commandOk), dialogByDirectionClickListener);
        ConfirmationDialog.setNegativeButton(getResources().getString(R.string.commandCancel), dialogByDirectionClickListener);
        ConfirmationDialog.setCancelable(false);
        ConfirmationDialog.create();
        ConfirmationDialog.show();
    }

    /**
     * Prompts for an address, pre-filled with the last resolved address and fully selected so
     * typing replaces it. An empty entry leads to showError, whose OK reopens this dialog, so the
     * prompt returns until the text is non-empty or the user cancels.
     */
    protected void showDialogByDirection() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("");
        alert.setMessage(getResources().getString(R.string.manualLocationMessage));
        final EditText input = new EditText(this);

        input.setText(!Common.isNullOrEmpty(m_direccionOrigen) ? m_direccionOrigen : "");
        input.setSelectAllOnFocus(true);
        alert.setView(input);
        alert.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String direction = input.getText().toString();
                if (Common.isNullOrEmpty(direction))
                    showError();
                else {
                    locationByDirection(direction);
                }
            }
        });
        alert.setNegativeButton(getResources().getString(R.string.commandCancel), null);
        alert.setCancelable(true);
        AlertDialog ad = alert.create();
        if (ad.getWindow() != null)
            ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        ad.show();
    }

    /**
     * Forward geocodes typed text on a worker thread behind a progress dialog; the thread stores
     * the full address and either a point or null, then dismisses the dialog to trigger
     * onDimissLocationByDirection. Null or empty text does nothing.
     */
    private void locationByDirection(final String _direction) {
        if (!Common.isNullOrEmpty(_direction)) {
            m_dialog = ProgressDialog.show(
                    this, "", getResources().getString(R.string.gettingMailingAddress), true, false);
            m_dialog.setOnDismissListener(onDimissLocationByDirection);

            Thread thread = new Thread() {
                public void run() {
                    Geocoder findLatitudeLongitude = new Geocoder();
                    findLatitudeLongitude.geocode(context, _direction);
                    m_direccionOrigen = findLatitudeLongitude.getFullAddress();
                    // Both coordinates equal to Double.MIN_VALUE are taken as the helper's
                    // no-result answer.
                    if (findLatitudeLongitude.getLatitude() == Double.MIN_VALUE && findLatitudeLongitude.getLongitude() == Double.MIN_VALUE)
                        m_currentLocation = null;
                    else {
                        // The provider name only labels the Location, which here carries geocoded
                        // coordinates rather than a GPS fix.
                        m_currentLocation = new Location(LocationManager.GPS_PROVIDER);
                        m_currentLocation.setLatitude(findLatitudeLongitude.getLatitude());
                        m_currentLocation.setLongitude(findLatitudeLongitude.getLongitude());
                    }
                    m_dialog.dismiss();
                }
            };
            thread.start();
        }
    }

    /**
     * Tells the user the address was empty; its only button reopens the address dialog.
     */
    private void showError() {
        final DialogInterface.OnClickListener dialogErrorClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        showDialogByDirection();
                        break;
                }
            }
        };

        AlertDialog.Builder ConfirmationDialog = new AlertDialog.Builder(this);
        ConfirmationDialog.setTitle(getResources().getString(R.string.dialogMessageAttention));
        ConfirmationDialog.setMessage(getResources().getString(R.string.errorLocationFieldVoid));
        ConfirmationDialog.setPositiveButton(getResources().getString(R.string.commandOk), dialogErrorClickListener);
        ConfirmationDialog.setCancelable(false);
        ConfirmationDialog.create();
        ConfirmationDialog.show();
    }

    /**
     * Starts ReverseGeocodeLookupTask for m_currentLocation; with a null location nothing starts.
     */
    private void handleReverseGeocodeClick() {
        if (m_currentLocation != null) {
            MapLocation.ReverseGeocodeLookupTask task = new MapLocation.ReverseGeocodeLookupTask();
            task.rglt_applicationContext = this;
            task.execute();
        }
    }

    /**
     * Closes the progress dialog, stops the timeout timer and hands the fix to gotLocation; the
     * provider state callbacks do nothing.
     */
    private final LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) {
            m_dialog.cancel();
            m_countDownTimer.cancel();
            gotLocation(location);
        }

        public void onProviderDisabled(String arg0) {
        }

        public void onProviderEnabled(String arg0) {
        }

        public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
        }
    };

    /**
     * Same handling for GPS fixes; gotLocation removes both listeners, so whichever fix arrives
     * first is used.
     */
    private final LocationListener locationListenerGps = new LocationListener() {
        public void onLocationChanged(Location location) {
            m_dialog.cancel();
            m_countDownTimer.cancel();
            gotLocation(location);
        }

        public void onProviderDisabled(String arg0) {

        }

        public void onProviderEnabled(String arg0) {
        }

        public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
        }
    };

    /**
     * True after an entity marker tap opened a window; a second tap on a showing window hides it,
     * and a tap on the map resets it.
     */
    private boolean isWindowShow = false;

    /**
     * Stores the map, configures controls and listeners, and only then starts locationAuto, since
     * every later step uses gMap.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        // Both permissions must already be granted; they are only checked here, not requested, so
        // without a prior grant the flag stays false.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        }

        // The my-location layer throws without the location permission.
        gMap.setMyLocationEnabled(mLocationPermissionGranted);
        // Hides the map toolbar that otherwise appears after a marker tap.
        gMap.getUiSettings().setMapToolbarEnabled(false);
        gMap.getUiSettings().setZoomControlsEnabled(true);
        gMap.getUiSettings().setCompassEnabled(true);
        gMap.getUiSettings().setMyLocationButtonEnabled(true);
        gMap.getUiSettings().setRotateGesturesEnabled(true);
        gMap.getUiSettings().setScrollGesturesEnabled(true);
        gMap.getUiSettings().setTiltGesturesEnabled(true);
        gMap.getUiSettings().setZoomGesturesEnabled(true);

        // Only the user's marker is built draggable, so a drag always moves the chosen point.
        gMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker arg0) {
                Log.d("Marker", "Dragging");
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // The dropped position becomes the chosen point, and its address is looked up
                // again.
                geopointInsured = marker.getPosition();
                // Each refresh redraws the driver's marker where it was dropped.
                userPositionMarker.position(geopointInsured);
                locateByLatLng(geopointInsured);
                gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(geopointInsured, DEFAULT_ZOOM));
                Log.d("Marker", "finished");
            }

            @Override
            public void onMarkerDragStart(Marker arg0) {
                Log.d("Marker", "Started");
            }
        });

        // Markers are told apart by their snippet: entity markers carry "entity", and any other
        // marker, such as the user's, is ignored.
        gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                String title = marker.getSnippet();
                switch (title) {
                    case "entity":
                        // A second tap on the marker whose window is open closes it; a tap on
                        // another entity opens that one's window.
                        if (isWindowShow && marker.isInfoWindowShown()) {
                            marker.hideInfoWindow();
                            isWindowShow = false;
                        } else {

                            Gson gson = new Gson();
                            // The title holds the entity serialized as JSON by drawEntitiesOnMap;
                            // parsing it back gives the code and flow type for the details
                            // request.
                            GeolocationEntityModel model = gson.fromJson(marker.getTitle(), GeolocationEntityModel.class);
                            getSnippetTask(marker, model);
                            isWindowShow = true;
                        }
                        break;
                    default:
                        break;
                }
                // Returning true consumes the tap, so the map neither centers on the marker nor
                // opens a default window; FetchSnippetTask opens it once details arrive.
                return true;
            }
        });

        // Only service entities open DetailService, with their code parsed as an int, so the code
        // must be numeric; other types do nothing.
        gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Gson gson = new Gson();
                GeolocationEntityModel model = gson.fromJson(marker.getTitle(), GeolocationEntityModel.class);
                if (model.FlowType.equals(GfaInfraestructure.GfaFlowTypes.SERVICE)) {
                    Intent intent = new Intent();
                    intent.setClass(context, DetailService.class);
                    intent.putExtra("idService", Integer.parseInt(model.GfaCode));
                    startActivity(intent);
                }
            }
        });

        gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on empty map closes any open info window, so the flag is cleared to match.
                isWindowShow = false;
            }
        });

        // Started last, after the listeners are set, because the flow recenters the camera and
        // redraws markers.
        locationAuto();
    }

    /**
     * Resolves the address of the current location.
     * ***/
    public class ReverseGeocodeLookupTask extends AsyncTask<Void, Void, String> {
        /**
         * Activity used for the progress dialog and the geocoder, set by handleReverseGeocodeClick
         * before execute.
         */
        protected Context rglt_applicationContext;
        private ProgressDialog rglt_dialog;
        /**
         * Kept as a field so onPostExecute can read what doInBackground found; the returned string
         * is always empty.
         */
        Geocoder geoCoder;

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable; onPostExecute closes it.
            rglt_dialog = ProgressDialog.show(rglt_applicationContext
                    , getResources().getString(R.string.dialogMessagePleaseWait)
                    , getResources().getString(R.string.gettingMailingAddress)
                    , true
                    , false);
        }

        @Override
        protected String doInBackground(Void... _none) {
            String result = "";
            geoCoder = new Geocoder();
            geoCoder.reverseGeocode(rglt_applicationContext, m_currentLocation);
            return result;
        }

        @Override
        protected void onPostExecute(String _result) {
            rglt_dialog.cancel();
            if (m_direction != null) {
                m_direction.setText(Common.isNullOrEmpty(geoCoder.getFullAddress()) ? "" : geoCoder.getFullAddress());
            }
            m_direccionOrigen = geoCoder.getFullAddress();
            // The no-result pair on both coordinates clears m_currentLocation, so later checks
            // treat the position as unknown.
            if (geoCoder.getLatitude() == Double.MIN_VALUE && geoCoder.getLongitude() == Double.MIN_VALUE)
                m_currentLocation = null;
        }
    }//End (#ReverseGeocodeLookupTask)

    /******************************************************************
     * getEntitiesLookupTask
     *******************************************************************/
    public class getEntitiesLookupTask extends AsyncTask<Void, Void, String> {
        /**
         * Context for the HTTP call, set by getMapEntitiesTask before execute.
         */
        protected Context m_applicationContext;

        protected void onPreExecute() {
            // Marked as running before the network call, which blocks other callers from starting
            // another task and shows the splash.
            m_isTaskGetEntitiesRunning = true;
            HideOrShowSplash();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Starts as the connection error code, returned as is when no URL could be built.
            String result = String.valueOf(ResultCodes.CONNECTION_ERROR);
            URI URIcreada = crearURL();
            if (URIcreada != null)
                result = HttpConnections.doBasicHttpConnection(m_applicationContext, URIcreada);
            return result;
        }

        protected void onPostExecute(String result) {
            // Only a response that passes the check is parsed as entities; a null or empty list
            // leaves the old markers on the map.
            if (validateServerResponse(result)) {
                ArrayList<GeolocationEntityModel> listGeolocations = XmlParserMethods.readXmlGeolocationEntities(result);
                if (listGeolocations != null && listGeolocations.size() > 0) {
                    drawEntitiesOnMap(listGeolocations);
                }
            }
            // Recreated after every run, successful or not, so polling goes on after errors.
            m_runnableGetEntities = new Runnable() {
                public void run() {
                    getMapEntitiesTask();
                }
            };
            // Scheduling the next invoke after 120 seconds, unless the activity is gone meanwhile.
            if (!isDestroyed())
                m_handlerGetEntities.postDelayed(m_runnableGetEntities, AppConfig.refreshEntitiesTimeout);
            // Cleared only after the next run is scheduled, so the guards in getDeviceLocation and
            // onDimissLocationByDirection always see either the flag or the runnable.
            m_isTaskGetEntitiesRunning = false;
            HideOrShowSplash();
        }

        /**
         * Returns false when the value from getServerResponse parses as an integer, which marks an
         * error code, and true when parsing throws, meaning the body holds data.
         */
        private boolean validateServerResponse(String result) {
            try {
                Integer.parseInt(HttpConnections.getServerResponse(result));
                return false;
            } catch (Exception e) {
                return true;
            }
        }

        /**
         * Redraws from scratch: clears every marker, adds one per entity at its first geolocation,
         * then adds the user's marker back if one exists.
         */
        private void drawEntitiesOnMap(ArrayList<GeolocationEntityModel> entitiesList) {
            gMap.clear();
            for (int i = 0; i < entitiesList.size(); i++) {
                GeolocationEntityModel entity = entitiesList.get(i);
                // Only the first geolocation of each entity is used; the list must hold at least
                // one.
                String sLatitud = entity.Geolocations.get(0).getLatitude();
                String sLongitud = entity.Geolocations.get(0).getLongitude();

                final String flowtype = entity.FlowType;

                // Entities with an empty coordinate string are skipped rather than parsed.
                if (sLatitud.equals("") || sLongitud.equals("")) {
                    continue;
                } else {
                    // Double.valueOf throws on text that is not a number.
                    double Latitud = Double.valueOf(sLatitud);
                    double Longitud = Double.valueOf(sLongitud);
                    final LatLng position = new LatLng(Latitud, Longitud);

                    // The whole entity goes into the title as JSON and "entity" into the snippet,
                    // which the click listeners use to recognize and rebuild it.
                    final MarkerOptions options = new MarkerOptions()
                            .position(position)
                            .snippet("entity")
                            .title(new Gson().toJson(entity));

                    // Every entity marker uses EcoTaxiInfoWindow, which shows the tag text set by
                    // FetchSnippetTask.
                    gMap.setInfoWindowAdapter(new EcoTaxiInfoWindow());

                    // Taxi stops and services get their own icons; any other flow type keeps the
                    // default marker.
                    if (flowtype.equals(GfaInfraestructure.GfaFlowTypes.TAXISTOP)) {
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_stop));
                    } else if (flowtype.equals(GfaInfraestructure.GfaFlowTypes.SERVICE)) {
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_pending_service));
                    }
                    gMap.addMarker(options);
                }
            }
            if (userPositionMarker == null)
                return;
            gMap.addMarker(userPositionMarker);
        }
    }

    /**
     * Info window adapter that inflates its layout once and reuses it for every marker, writing
     * the marker's tag text into the snippet view.
     */
    public class EcoTaxiInfoWindow implements GoogleMap.InfoWindowAdapter {
        private View contenido;
        private TextView snippet;

        EcoTaxiInfoWindow() {
            contenido = getLayoutInflater().inflate(R.layout.balloon_overlay, null);
            snippet = (TextView) contenido.findViewById(R.id.balloon_item_snippet);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning a view here replaces the whole default window frame.
            render(marker, contenido);
            return contenido;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Not consulted while getInfoWindow returns a view.
            return null;
        }

        private void render(Marker marker, View _view) {
            // The tag must be set before the window is shown; FetchSnippetTask sets it right
            // before showInfoWindow.
            snippet.setText(marker.getTag().toString());
        }
    }

    public class ActionsUrl {
        final static int GET_ENTITIES = 0;
    }

    /**
     * Fetches details for one tapped entity and builds a text per flow type, stored in the
     * marker's tag before the window is shown; nothing is shown if the check fails or no rows come
     * back.
     */
    private class FetchSnippetTask extends AsyncTask<GeolocationEntityModel, Void, String> {
        Context m_applicationContext;
        Marker marker;
        GeolocationEntityModel model;

        @Override
        protected String doInBackground(GeolocationEntityModel... params) {
            // Only the first argument is used; the model is kept for onPostExecute.
            model = params[0];
            String result = String.valueOf(ResultCodes.CONNECTION_ERROR);
            URI URIcreada = crearURLForInfoWindow(model);
            if (URIcreada != null)
                result = HttpConnections.doBasicHttpConnection(m_applicationContext, URIcreada);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (validateServerResponse(result)) {
                String value = "";
                final String flowtype = model.FlowType;

                if (flowtype.equals(GfaInfraestructure.GfaFlowTypes.SERVICE)) {
                    ArrayList<ServiceDetailsModel> listServiceDetails = XmlParserMethods.readXmlServicesDetail(result);
                    if (listServiceDetails.size() > 0) {
                        ServiceDetailsModel serviceDetails = listServiceDetails.get(0);

                        // Builds an address line then a passenger line: StartAddress A, StartCity
                        // B, an empty postal code, StartCountry C, passenger P and phone 1 give A
                        // B, C, a newline, then P (1).
                        String addresLine = "";
                        addresLine += Common.isNullOrEmpty(serviceDetails.StartAddress) ? "" : serviceDetails.StartAddress;
                        addresLine += Common.isNullOrEmpty(serviceDetails.StartCity) ? "" : " " + serviceDetails.StartCity;
                        addresLine += Common.isNullOrEmpty(serviceDetails.StartPostalCode) ? "" : ", " + serviceDetails.StartPostalCode;
                        addresLine += Common.isNullOrEmpty(serviceDetails.StartCountry) ? "" : ", " + serviceDetails.StartCountry;
                        addresLine += "\n";
                        addresLine += Common.isNullOrEmpty(serviceDetails.PassengerName) ? "" : serviceDetails.PassengerName;
                        addresLine += Common.isNullOrEmpty(serviceDetails.PassengerPhone) ? "" : " (" + serviceDetails.PassengerPhone + ")";
                        value += addresLine;

                        // trim drops the trailing newline when both passenger fields are empty.
                        marker.setTag(value.trim());
                        marker.showInfoWindow();
                    }
                }

                if (flowtype.equals(GfaInfraestructure.GfaFlowTypes.TAXISTOP)) {
                    ArrayList<TaxiStopModel> listTaxiStopDetail = XmlParserMethods.readXmlTaxiStopDetail(result);
                    if (listTaxiStopDetail.size() > 0) {
                        TaxiStopModel taxiStopDetail = listTaxiStopDetail.get(0);
                        // A taxi stop shows only its name.
                        value += Common.isNullOrEmpty(taxiStopDetail.Name) ? "" : taxiStopDetail.Name;
                        marker.setTag(value.trim());
                        marker.showInfoWindow();
                    }
                }

                // A driver shows three lines: name parts, phone, then brand, model and plate, each
                // part left out when empty.
                if (flowtype.equals(GfaInfraestructure.GfaFlowTypes.TAXIDRIVER)) {
                    ArrayList<TaxiDriverDetailsModel> listTaxiDriversDetail = XmlParserMethods.readXmlTaxiDriversDetail(result);
                    if (listTaxiDriversDetail.size() > 0) {
                        TaxiDriverDetailsModel taxiDriverDetail = listTaxiDriversDetail.get(0);
                        value += Common.isNullOrEmpty(taxiDriverDetail.UserName) ? "" : taxiDriverDetail.UserName;
                        value += Common.isNullOrEmpty(taxiDriverDetail.SecondName) ? "" : " " + taxiDriverDetail.SecondName;
                        value += Common.isNullOrEmpty(taxiDriverDetail.FamilyName) ? "" : " " + taxiDriverDetail.FamilyName;
                        value += "\n";
                        value += Common.isNullOrEmpty(taxiDriverDetail.Phone) ? "" : taxiDriverDetail.Phone;
                        value += "\n";
                        value += Common.isNullOrEmpty(taxiDriverDetail.Brand) ? "" : taxiDriverDetail.Brand;
                        value += Common.isNullOrEmpty(taxiDriverDetail.Model) ? "" : " " + taxiDriverDetail.Model;
                        value += Common.isNullOrEmpty(taxiDriverDetail.Plate) ? "" : " " + taxiDriverDetail.Plate;
                        marker.setTag(value.trim());
                        marker.showInfoWindow();
                    }
                }
            }
        }

        /**
         * Same rule as in getEntitiesLookupTask: a numeric server response counts as an error.
         */
        private boolean validateServerResponse(String response) {
            try {
                Integer.parseInt(HttpConnections.getServerResponse(response));
                return false;
            } catch (Exception e) {
                return true;
            }
        }
    }

    /**
     * The marker is passed in a field because the window must be opened on it after the download.
     */
    private void getSnippetTask(Marker m_oMarker, GeolocationEntityModel model) {
        FetchSnippetTask task = new FetchSnippetTask();
        task.m_applicationContext = context;
        task.marker = m_oMarker;
        task.execute(model);
    }

    public class EditField {
        public static final int NEWADDRESS = 0;
    }

    /**
     * Mirrors m_isTaskGetEntitiesRunning on the splash; called from onPreExecute and
     * onPostExecute, which run on the main thread.
     */
    private void HideOrShowSplash() {
        if (m_isTaskGetEntitiesRunning)
            m_splash.setVisibility(View.VISIBLE);
        else
            m_splash.setVisibility(View.GONE);
    }

    /**
     * True from onPreExecute until onPostExecute of an entity refresh.
     */
    private boolean m_isTaskGetEntitiesRunning = false;

    /**
     * Builds the details request for the entity's flow type, each ending with the entity code;
     * service and driver requests carry the user's auth code, the taxi stop request does not. An
     * unmatched flow type or any exception gives null, and FetchSnippetTask then skips the
     * request.
     */
    private URI crearURLForInfoWindow(GeolocationEntityModel model) {
        URI url = null;
        String sUrl = "";
        Map<String, String> userAuthDetails = UserSettings.getAuthDetails(context);

        try {
            final String flowtype = model.FlowType;

            if (flowtype.equals(GfaInfraestructure.GfaFlowTypes.SERVICE)) {
                sUrl = "https://taxi.example/TAXI/Wss/Services.svc/" + "ReadTaxiServiceDetailsParam?";
                sUrl += "loginService=";
                sUrl += URLEncoder.encode("YOUR_LOGIN_SERVICE", "UTF-8");
                sUrl += "&passwordService=";
                sUrl += URLEncoder.encode("YOUR_PASSWORD_SERVICE", "UTF-8");
                sUrl += "&businessCode=";
                sUrl += URLEncoder.encode("YOUR_BUSINESS_CODE", "UTF-8");
                sUrl += "&authCode=";
                sUrl += URLEncoder.encode(userAuthDetails.get("DETAIL_AUTHCODE"), "UTF-8");

                sUrl += "&code=";
                sUrl += URLEncoder.encode(model.GfaCode, "UTF-8");
                url = new URI(sUrl);
                return url;
            }

            if (flowtype.equals(GfaInfraestructure.GfaFlowTypes.TAXISTOP)) {
                sUrl = "https://taxi.example/TAXI/Wss/TaxiStops.svc/" + "ReadTaxiStopDetailsParam?";
                sUrl += "loginService=";
                sUrl += URLEncoder.encode("YOUR_LOGIN_SERVICE", "UTF-8");
                sUrl += "&passwordService=";
                sUrl += URLEncoder.encode("YOUR_PASSWORD_SERVICE", "UTF-8");
                sUrl += "&businessCode=";
                sUrl += URLEncoder.encode("YOUR_BUSINESS_CODE", "UTF-8");
                sUrl += "&code=";
                sUrl += URLEncoder.encode(model.GfaCode, "UTF-8");
                url = new URI(sUrl);
                return url;
            }

            if (flowtype.equals(GfaInfraestructure.GfaFlowTypes.TAXIDRIVER)) {
                sUrl = "https://taxi.example/TAXI/Wss/TaxiDrivers.svc/" + "ReadTaxiDriverDetailsParam?";
                sUrl += "loginService=";
                sUrl += URLEncoder.encode("YOUR_LOGIN_SERVICE", "UTF-8");
                sUrl += "&passwordService=";
                sUrl += URLEncoder.encode("YOUR_PASSWORD_SERVICE", "UTF-8");
                sUrl += "&businessCode=";

                sUrl += URLEncoder.encode("YOUR_BUSINESS_CODE", "UTF-8");
                sUrl += "&authCode=";
                sUrl += URLEncoder.encode(userAuthDetails.get("DETAIL_AUTHCODE"), "UTF-8");

                sUrl += "&code=";
                sUrl += URLEncoder.encode(model.GfaCode, "UTF-8");
                url = new URI(sUrl);
                return url;
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }
}
