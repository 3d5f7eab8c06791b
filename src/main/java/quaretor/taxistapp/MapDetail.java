/*
 * Shows one taxi service on a Google map and, for active services, the driver's own position.
 * onMapReady reads the service's coordinates and status from the Intent extras and draws a service
 * marker with an icon that depends on the status. For the EN_CURSO, PEN_RECOGER and PEN_ASIGNAR
 * statuses, getUserPosition then looks for the driver: it reads the device's last fix, opens the
 * system location settings, or geocodes an address the driver types. m_currentLocation and
 * m_serviceLocation are shared by these paths. refreshMapOverlays centres on whichever one is set
 * and shows a button that starts Google navigation to the service.
 */
package quaretor.taxistapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import seltafen.quaretor.configuration.AppSharedPreferences;
import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.helpers.Geocoder;
import seltafen.quaretor.helpers.GfaInfraestructure;
import seltafen.quaretor.helpers.Gps;

/**
 * Listens for clicks on all five buttons and receives the map-ready callback. Nearly all work
 * waits for onMapReady, because gMap is only set there.
 */
public class MapDetail extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Set only in onMapReady. Every method that draws markers or moves the camera relies on it
     * being set first.
     */
    private GoogleMap gMap;
    /**
     * Progress dialog for the typed-address lookup. Dismissing it at the end of the worker thread
     * fires onDimissLocationByDirection, which is how the thread hands its result back to the map.
     */
    private ProgressDialog m_dialog;

    /**
     * Last known address text, taken from a geocode or a reverse geocode. It prefills the manual
     * address field and is cleared when the driver declines manual entry.
     */
    public String m_direccionOrigen;

    private TextView m_infoRoute;
    private ImageView m_navigator;

    /**
     * Driver's position, from the fused provider or a geocoded address. A null value means
     * unknown, and centerMap then falls back to the service point.
     */
    private Location m_currentLocation;
    /**
     * Built from the latitude and longitude extras. It stays null when there are no extras or
     * either coordinate is missing. openNavigator reads it.
     */
    private Location m_serviceLocation;
    /**
     * Status extra. It picks the marker icon, decides whether the driver's position is looked up,
     * and controls whether the navigator button is visible.
     */
    private String m_serviceStatus = null;

    private FusedLocationProviderClient mFusedLocationProviderClient;
    private Location mLastKnownLocation;
    /**
     * LatLng of m_currentLocation, used for both the taxi marker and the camera target.
     */
    private LatLng geopointInsured;
    private MarkerOptions userPositionMarker;
    /**
     * True only when both fine and coarse location were granted at onMapReady. Without it,
     * getDeviceLocation does nothing.
     */
    private boolean mLocationPermissionGranted = false;

    /**
     * Street-level zoom, used each time the camera jumps to the driver's position.
     */
    private static final float DEFAULT_ZOOM = 18f;
    private Context context;

    /**
     * Runs on dismissal of the lookup dialog, after the worker thread has set m_currentLocation.
     * On a match it zooms to the point and adds the taxi marker. Otherwise it clears both the
     * address and the location, so centering falls back to the service point. It starts no reverse
     * geocode, because the forward geocode already supplied the address.
     */
    private final DialogInterface.OnDismissListener onDimissLocationByDirection = new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface dialog) {
            if (m_currentLocation != null) {
                geopointInsured = new LatLng(m_currentLocation.getLatitude(), m_currentLocation.getLongitude());
                gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(geopointInsured, DEFAULT_ZOOM));

                userPositionMarker = new MarkerOptions()
                        .position(geopointInsured)
                        .title("TAXISTA")
                        .snippet("Tu posicion")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_taxi));
                gMap.addMarker(userPositionMarker);
            } else {
                m_direccionOrigen = null;
                m_currentLocation = null;
            }

            // Pans without changing the zoom, and resets the navigator button's visibility.
            refreshMapOverlays();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keeps the display awake while the map is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Window features must be requested before setContentView, so this step cannot move below
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.map_detail);
        // Kept for the permission checks in onMapReady.
        context = this;

        ((ImageView) findViewById(R.id.mapDetailBtnCenter)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.mapDetailBtnMapType)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.mapDetailBtnRefresh)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.mapDetailBtnBack)).setOnClickListener(this);
        m_navigator = (ImageView) findViewById(R.id.mapDetailBtnNavigator);
        m_navigator.setOnClickListener(this);
        m_infoRoute = (TextView) findViewById(R.id.mapDetailTxtInfoRoute);

        MapView mapView = (MapView) findViewById(R.id.mapDetailMap);
        // A MapView outside a MapFragment needs its lifecycle forwarded by hand; onCreate and
        // onResume are needed before the map renders, and onDestroy releases it.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        // Created before the map is ready so that getDeviceLocation can use it later.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        try {
            // Prepares the map factories, such as BitmapDescriptorFactory. A failure is only
            // printed, and the map request still goes ahead.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onMapReady asks for the position once the map is there.
        mapView.getMapAsync(this);
    }

    @Override
    public void onBackPressed() {
        // The hardware back key takes the same path as the on-screen back button.
        close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((MapView) findViewById(R.id.mapDetailMap)).onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;

        // Both permissions are required. If either one is missing, the blue location layer stays
        // off and the fused-provider lookup is skipped.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        }

        // Also shows the built-in blue dot and my-location button alongside the custom taxi
        // marker; the layer throws without the location permission.
        gMap.setMyLocationEnabled(mLocationPermissionGranted);
        gMap.getUiSettings().setMapToolbarEnabled(false);
        gMap.getUiSettings().setZoomControlsEnabled(true);
        gMap.getUiSettings().setCompassEnabled(true);
        gMap.getUiSettings().setMyLocationButtonEnabled(true);
        gMap.getUiSettings().setRotateGesturesEnabled(true);
        gMap.getUiSettings().setScrollGesturesEnabled(true);
        gMap.getUiSettings().setTiltGesturesEnabled(true);
        gMap.getUiSettings().setZoomGesturesEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key reads back as Double.MIN_VALUE, the smallest positive double. The test
            // below uses that value to tell an absent coordinate from a real one, and draws no
            // service marker when either is absent.
            double latitude = extras.getDouble("latitude", Double.MIN_VALUE);
            double longitude = extras.getDouble("longitude", Double.MIN_VALUE);
            m_serviceStatus = extras.getString("status");

            if ((latitude != Double.MIN_VALUE) && (longitude != Double.MIN_VALUE)) {
                m_serviceLocation = new Location("service");
                m_serviceLocation.setLatitude(latitude);
                m_serviceLocation.setLongitude(longitude);

                LatLng coordinate = new LatLng(latitude, longitude);
                MarkerOptions marker = new MarkerOptions().position(coordinate);
                // Each known status gets its own icon. Any other string falls to the same icon as
                // PEN_ASIGNAR.
                switch (m_serviceStatus) {
                    case GfaInfraestructure.ServiceFlowStatus.EN_CURSO:
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ongoing_service));
                        break;
                    case GfaInfraestructure.ServiceFlowStatus.PEN_RECOGER:
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_pending_collect_service));
                        break;
                    case GfaInfraestructure.ServiceFlowStatus.PEN_ASIGNAR:
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_pending_assign_service));
                        break;
                    case GfaInfraestructure.ServiceFlowStatus.CANCELADO:
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_cancelled_service));
                        break;
                    case GfaInfraestructure.ServiceFlowStatus.FINALIZADO:
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_finished_service));
                        break;
                    default:
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_pending_assign_service));
                        break;
                }

                gMap.addMarker(marker);
            }
        } else {
            m_serviceLocation = null;
        }

        // Only the three active statuses search for the driver. For example, FINALIZADO or
        // CANCELADO leaves m_currentLocation null and simply centres on the service marker.
        if (m_serviceStatus.equals(GfaInfraestructure.ServiceFlowStatus.EN_CURSO) || m_serviceStatus.equals(GfaInfraestructure.ServiceFlowStatus.PEN_RECOGER) || m_serviceStatus.equals(GfaInfraestructure.ServiceFlowStatus.PEN_ASIGNAR)) {
            getUserPosition();
        } else {
            m_currentLocation = null;
            refreshMapOverlays();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the settings screen opened by enableGPS runs the receiver check again.
        // If a provider was switched on, the position is fetched; otherwise the same prompt
        // returns.
        if (requestCode == AppSharedPreferences.LOCATION_SETTINGS_REQUEST) {
            getUserPosition();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mapDetailBtnBack:
                close();
                break;
            case R.id.mapDetailBtnCenter:
                centerMap();
                break;
            case R.id.mapDetailBtnMapType:
                // Toggles the map type: satellite becomes normal, and any other type becomes
                // satellite.
                if (gMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                    gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else {
                    gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                break;
            case R.id.mapDetailBtnNavigator:
                openNavigator();
                break;
            case R.id.mapDetailBtnRefresh:
                // Runs the whole position search again, starting with the receiver check.
                getUserPosition();
                break;
        }
    }

    private void close() {
        this.finish();
    }

    private void centerMap() {
        // Prefers the driver's position and falls back to the service point. When both are null
        // the camera does not move.
        Location coordinate = (m_currentLocation != null) ? m_currentLocation : m_serviceLocation;
        if (coordinate != null) {
            gMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(coordinate.getLatitude(), coordinate.getLongitude())));
        }
    }

    /**
     * AUTO reads the device's location receivers, and DIRECTION geocodes the stored address text.
     */
    public enum locationType {AUTO, DIRECTION}

    /**
     * Entry point for finding the driver's position. It is reached from onMapReady, the refresh
     * button and the return from location settings.
     */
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

    @SuppressLint("MissingPermission")
    private void locationAuto() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // The two receiver codes are compared only against 0, 1 and 2 below.
        int nGPS = Gps.validarReceptor(locationManager, Gps.GPS);
        int nNetwork = Gps.validarReceptor(locationManager, Gps.NETWORKS);

        // Traced cases: (0,0) and (2,0) ask to open the settings. Any pair with a 1, such as (1,0)
        // or (2,1), reads the device fix. Remaining pairs, such as (2,2) or (0,2), go straight to
        // manual address entry.
        if ((nGPS == 0 && nNetwork == 0) || (nGPS == 2 && nNetwork == 0)) {
            // Yes opens the location settings, and the result comes back through onActivityResult.
            // No offers the typed-address path.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    switch (id) {
                        case DialogInterface.BUTTON_POSITIVE:
                            enableGPS();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            answerLocationByDirection();
                            break;
                    }
                }
            };

            AlertDialog.Builder dialogEnableBT = new AlertDialog.Builder(this);
            dialogEnableBT.setTitle(getResources().getString(R.string.dialogMessageAttention));
            dialogEnableBT.setMessage(getResources().getString(R.string.answerEnableLocationSettings));
            dialogEnableBT.setPositiveButton(getResources().getString(R.string.commandYes), listener);
            dialogEnableBT.setNegativeButton(getResources().getString(R.string.commandNo), listener);
            // Not cancelable, so the driver must choose one of the two paths.
            dialogEnableBT.setCancelable(false);
            dialogEnableBT.create();
            dialogEnableBT.show();
        } else {
            if (nGPS == 1 || nNetwork == 1) {
                getDeviceLocation();
            } else {
                answerLocationByDirection();
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void getDeviceLocation() {
        try {
            // Without permission, nothing follows: no dialog appears and the position stays
            // unknown.
            if (mLocationPermissionGranted) {
                Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
                locationResult.addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // A successful task with a null result, meaning no cached fix, changes
                        // nothing. A failed task turns off the location layer and its button, then
                        // offers manual entry.
                        if (task.isSuccessful()) {
                            mLastKnownLocation = task.getResult();
                            if (mLastKnownLocation != null) {
                                gotLocation(mLastKnownLocation);
                            }
                        } else {
                            gMap.setMyLocationEnabled(false);
                            gMap.getUiSettings().setMyLocationButtonEnabled(false);
                            answerLocationByDirection();
                        }
                    }
                });
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    private void enableGPS() {
        try {
            // The request code matches the check in onActivityResult. If the settings screen
            // cannot be started, the exception is swallowed and the map stays as it is.
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), AppSharedPreferences.LOCATION_SETTINGS_REQUEST);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the fix, zooms to it, adds the taxi marker, then starts a reverse geocode that fills
     * the route text and m_direccionOrigen.
     */
    private void gotLocation(Location location) {
        m_currentLocation = location;
        if (m_currentLocation != null) {
            geopointInsured = new LatLng(m_currentLocation.getLatitude(), m_currentLocation.getLongitude());
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(geopointInsured, DEFAULT_ZOOM));

            userPositionMarker = new MarkerOptions()
                    .position(geopointInsured)
                    .title("TAXISTA")
                    .snippet("Tu posicion")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_taxi));
            gMap.addMarker(userPositionMarker);

            if (m_currentLocation != null) {
                ReverseGeocodeLookupTask rgl = new ReverseGeocodeLookupTask();
                // The task needs this activity both to host its progress dialog and to pass to the
                // geocoder.
                rgl.rglt_applicationContext = this;
                rgl.execute();
            }
        }
        // Runs at once, before the reverse geocode finishes. It pans to the location that was just
        // set.
        refreshMapOverlays();
    }

    /**
     * OK opens the address input. Cancel clears the address and position, leaving the map on
     * whatever it last showed.
     */
    private void answerLocationByDirection() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                switch (id) {
                    case DialogInterface.BUTTON_POSITIVE:
                        showDialogByDirection();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        m_direccionOrigen = null;
                        m_currentLocation = null;
                        break;
                }
            }
        };

        AlertDialog.Builder dialogEnableBT = new AlertDialog.Builder(this);
        dialogEnableBT.setTitle(getResources().getString(R.string.dialogMessageAttention));
        dialogEnableBT.setMessage(getResources().getString(R.string.answerManualLocation));
        dialogEnableBT.setPositiveButton(getResources().getString(R.string.commandOk), listener);
        dialogEnableBT.setNegativeButton(getResources().getString(R.string.commandCancel), listener);
        dialogEnableBT.setCancelable(false);
        dialogEnableBT.create();
        dialogEnableBT.show();
    }

    /**
     * The field is prefilled with the previous address and selected on focus, so typing replaces
     * it. Empty input leads to showError, whose OK reopens this dialog. The loop continues until
     * the text is non-empty or the driver cancels.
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
                String value = input.getText().toString();
                if (Common.isNullOrEmpty(value)) {
                    showError();
                } else {
                    locationByDirection(value);
                }
            }
        });

        alert.setNegativeButton(getResources().getString(R.string.commandCancel), null);
        alert.setCancelable(true);

        AlertDialog dialog = alert.create();
        if (dialog.getWindow() != null) {
            // Opens the keyboard as soon as the dialog appears.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
    }

    /**
     * Empty text is ignored. Otherwise a non-cancelable progress dialog is shown and the geocode
     * runs on a separate thread. The thread writes its results to the fields and then dismisses
     * the dialog, which triggers the drawing.
     */
    private void locationByDirection(final String text) {
        if (!Common.isNullOrEmpty(text)) {
            m_dialog = ProgressDialog.show(this, "", getResources().getString(R.string.gettingMailingAddress), true, false);
            // The listener is attached before the thread starts, so the dismissal at the end of
            // run always reaches it.
            m_dialog.setOnDismissListener(onDimissLocationByDirection);

            new Thread() {
                public void run() {
                    Geocoder geocoder = new Geocoder();
                    geocoder.geocode(MapDetail.this, text);
                    // The full address is stored even when no coordinates were found.
                    m_direccionOrigen = geocoder.getFullAddress();

                    // Both coordinates equal to Double.MIN_VALUE mean the geocoder found no match.
                    if (geocoder.getLatitude() == Double.MIN_VALUE && geocoder.getLongitude() == Double.MIN_VALUE) {
                        m_currentLocation = null;
                    } else {
                        // The provider name only labels this Location object; the coordinates come
                        // from the geocoder.
                        m_currentLocation = new Location(LocationManager.GPS_PROVIDER);
                        m_currentLocation.setLatitude(geocoder.getLatitude());
                        m_currentLocation.setLongitude(geocoder.getLongitude());
                    }

                    m_dialog.dismiss();
                }
            }.start();
        }
    }

    /**
     * A single OK button reopens the address input. The dialog cannot be dismissed any other way.
     */
    private void showError() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                switch (id) {
                    case DialogInterface.BUTTON_POSITIVE:
                        showDialogByDirection();
                        break;
                }
            }
        };

        AlertDialog.Builder dialogEnableBT = new AlertDialog.Builder(this);
        dialogEnableBT.setTitle(getResources().getString(R.string.dialogMessageAttention));
        dialogEnableBT.setMessage(getResources().getString(R.string.errorLocationFieldVoid));
        dialogEnableBT.setPositiveButton(getResources().getString(R.string.commandOk), listener);
        dialogEnableBT.setCancelable(false);
        dialogEnableBT.create();
        dialogEnableBT.show();
    }

    /**
     * The navigator button is visible only for PEN_RECOGER, EN_CURSO and PEN_ASIGNAR. A null or
     * any other status hides it.
     */
    private void refreshMapOverlays() {
        centerMap();
        if(m_serviceStatus==null){
            m_navigator.setVisibility(View.GONE);
        }else {
            if (m_serviceStatus.equals(GfaInfraestructure.ServiceFlowStatus.PEN_RECOGER) ||
                    m_serviceStatus.equals(GfaInfraestructure.ServiceFlowStatus.EN_CURSO) ||
                    m_serviceStatus.equals(GfaInfraestructure.ServiceFlowStatus.PEN_ASIGNAR)) {
                m_navigator.setVisibility(View.VISIBLE);
            } else {
                m_navigator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a navigation URI such as google.navigation:q=40.4,-3.7 from the service point. Google
     * Maps opens this as turn-by-turn guidance to that point.
     */
    private void openNavigator() {
        StringBuilder navigeURL = new StringBuilder();
        navigeURL.append("google.navigation:q=");
        navigeURL.append(m_serviceLocation.getLatitude());
        navigeURL.append(",");
        navigeURL.append(m_serviceLocation.getLongitude());

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(navigeURL.toString())));
    }


    /* INNER CLASSES */
    public class ReverseGeocodeLookupTask extends AsyncTask<Void, Void, String> {
        /**
         * Must be assigned before execute, because onPreExecute and doInBackground both use it.
         */
        protected Context rglt_applicationContext;
        Geocoder geoCoder;
        private ProgressDialog rglt_dialog;

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the background lookup starts. It cannot be cancelled
            // by the user.
            rglt_dialog = ProgressDialog.show(rglt_applicationContext, getString(R.string.dialogMessagePleaseWait), getResources().getString(R.string.gettingMailingAddress), true, false);
        }

        @Override
        protected String doInBackground(Void... params) {
            geoCoder = new Geocoder();
            // Reads m_currentLocation as it is when the worker thread runs.
            geoCoder.reverseGeocode(rglt_applicationContext, m_currentLocation);
            // The return value carries nothing. The results stay on geoCoder and are read in
            // onPostExecute.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            rglt_dialog.cancel();
            if (m_infoRoute != null) {
                // A null or empty address is shown as an empty route text.
                m_infoRoute.setText(Common.isNullOrEmpty(geoCoder.getFullAddress()) ? "" : geoCoder.getFullAddress());
            }
            m_direccionOrigen = geoCoder.getFullAddress();

            // Both coordinates equal to Double.MIN_VALUE mean the lookup failed, so the position
            // is dropped. The marker and camera already placed by gotLocation remain.
            if (geoCoder.getLatitude() == Double.MIN_VALUE && geoCoder.getLongitude() == Double.MIN_VALUE) {
                m_currentLocation = null;
            }
        }
    }

    public class EditField {
        public static final int NEWADDRESS = 0;
    }


}
