/*
 * Robolectric tests drive the area map, taxi-stop list, ride history and future-rides screens the
 * way a driver would, and check markers, list rows, daily totals and alerts. Each test signs in
 * through Host, opens a screen from Main with open, then polls with Host.waitFor until the answers
 * from StandInServer have landed. Several tests hold the monitor of the object StandInServer.start
 * returns, which keeps answers back, per the comments, while the activity is paused, recreated or
 * destroyed. The helpers read the shared ShadowDialog list of shown dialogs, filtered by message
 * or by index.
 */
package quaretor.taxistapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import seltafen.quaretor.configuration.AppConfig;
import stubs.server.StandInServer;

/** Jobs 16, 17, 19, 20: area map, taxi-stop queues, ride history, future rides. */
@RunWith(RobolectricTestRunner.class)
public class MapsAndListsJobsTest {
    @After
    public void backgroundDone() {
        Host.backgroundDone();
    }

    @Before
    public void host() {
        Host.prepare(AppConfig.defaultLat, AppConfig.defaultLng);
        // The field is static, so it outlives one test in the same JVM; clearing it keeps an
        // intent left by an earlier test from reaching this one.
        Main.m_pendingIntentGeolocationService = null;
    }

    @Test
    public void areaMapShowsStopsAndWaitingRidesWithDetailsAndRedrawsEvery120s() {
        MapLocation map = open(Host.signIn(), R.id.mainBtnMap, MapLocation.class);
        GoogleMap g = map(map);
        // Polling is needed because markers appear only after the stops and waiting rides come
        // back from the server.
        Host.waitFor(() -> g.getMarkers().size() == 7); // 4 stops, 2 rides waiting, the driver
        assertEquals("Avenida del Oeste 36 46001, Valencia, Spain", text(map, R.id.mapLocationTxtAddress));
        Marker me = marker(g, "UserLocation");
        assertEquals(AppConfig.defaultLat, me.getPosition().latitude, 1e-6);
        assertEquals(R.drawable.marker_service, me.getIcon().getResourceId());
        assertEquals(AppConfig.defaultLat, g.getCameraTarget().latitude, 1e-6);
        // Stops and rides are told apart by a GfaCode fragment of their snippet or title text, not
        // by position in the marker list.
        Marker stop = marker(g, "\"GfaCode\":\"2\""), ride = marker(g, "\"GfaCode\":\"1001\"");
        assertEquals(R.drawable.marker_stop, stop.getIcon().getResourceId());
        assertEquals(R.drawable.marker_pending_service, ride.getIcon().getResourceId());
        assertEquals("Parada Estacion del Norte & Xativa", window(g, stop));
        assertEquals("Plaza del Ayuntamiento 1 Valencia, 46002, Spain\nAna Martinez & Ruiz (611222333)", window(g, ride));

        // The listener is called directly, as a tap on the open info window would call it.
        g.getOnInfoWindowClickListener().onInfoWindowClick(ride);
        DetailService detail = Host.next(map, DetailService.class);
        assertEquals(1001, detail.getIntent().getIntExtra("idService", 0));
        Host.waitFor(() -> detail.findViewById(R.id.detailServiceBtnAssign).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.detailServiceBtnAssign).performClick(); // the driver takes the ride
        alert(detail, R.string.SuccessfullyAssignService);
        // Advancing the main looper clock by 120 s fires the periodic redraw; ride 1001 is no
        // longer waiting once assigned, so 7 markers drop to 6.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        Host.waitFor(() -> g.getMarkers().size() == 6 && marker(g, "\"GfaCode\":\"1001\"") == null);
    }

    @Test
    public void areaMapRefreshesCentresAndChangesType() {
        MapLocation map = open(Host.signIn(), R.id.mainBtnMap, MapLocation.class);
        GoogleMap g = map(map);
        Host.waitFor(() -> g.getMarkers().size() == 7);
        // Each click toggles the map type, so two clicks return it to normal.
        map.findViewById(R.id.mapLocationBtnMapType).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, g.getMapType());
        map.findViewById(R.id.mapLocationBtnMapType).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, g.getMapType());

        // Host.position changes the fix the screen reads next, so the refresh shows a new address.
        Host.position(39.473890, -0.379170); // the driver has moved
        map.findViewById(R.id.mapLocationBtnRefresh).performClick();
        Host.waitFor(() -> text(map, R.id.mapLocationTxtAddress).equals("Plaza del Mercado 6 46001, Valencia, Spain"));
        g.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.5, -0.4), 12f)); // panned away
        // Centring goes back to the last fix at zoom 18, whatever the earlier pan to zoom 12 did.
        map.findViewById(R.id.mapLocationBtnCenter).performClick();
        assertEquals(39.473890, g.getCameraTarget().latitude, 1e-6);
        assertEquals(18f, g.getCameraZoom(), 0f);
    }

    @Test
    public void areaMapClosedStopsRefreshing() {
        Host.signIn();
        StandInServer server = StandInServer.start();
        ActivityController<MapLocation> screen;
        // While this monitor is held, the requests made by the first fix cannot be answered, so
        // the screen is destroyed with them still pending.
        synchronized (server) { // the server is slow to answer
            screen = Robolectric.buildActivity(MapLocation.class).setup(); // the first fix asks for stops and rides
            screen.pause().stop().destroy(); // and the driver closes the map before they come
        }
        GoogleMap g = map(screen.get());
        // The late answers still place all 7 markers on the closed map.
        Host.waitFor(() -> g.getMarkers().size() == 7);
        // False here means the closed map did not start its periodic refresh.
        assertFalse(refreshesIn120s(screen.get()));

        synchronized (server) {
            screen = Robolectric.buildActivity(MapLocation.class).setup();
            screen.get().findViewById(R.id.mapLocationBtnRefresh).performClick(); // a second fix before they come
            Host.waitFor(() -> true);
        }
        // The monitor is released at this point, so both queued requests can be answered before
        // the screen closes.
        Host.backgroundDone();
        screen.pause().stop().destroy();
        assertFalse(refreshesIn120s(screen.get()));
    }

    /** Whether a refresh of the closed map starts within 120 s (the server held, so it shows as running). */
    private static boolean refreshesIn120s(MapLocation closed) {
        // Holding the monitor keeps any refresh begun during the 120 s in progress, so its splash
        // would still be visible when checked.
        synchronized (StandInServer.start()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
            return closed.findViewById(R.id.mapLocationSplash).getVisibility() == View.VISIBLE;
        }
    }

    @Test
    public void areaMapWithLocationOffPlacesTheDriverAtATypedAddress() {
        Main main = Host.signIn();
        LocationManager lm = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        // Both providers off and both location permissions denied leave the map with no fix, which
        // leads to the prompts below.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(Host.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION); // nor allowed
        MapLocation map = open(main, R.id.mainBtnMap, MapLocation.class);
        GoogleMap g = map(map);
        // Declining to open location settings is what leads to the offer of a typed address.
        alert(map, R.string.answerEnableLocationSettings).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        alert(map, R.string.answerManualLocation).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // write it
        AlertDialog ask = alert(map, R.string.manualLocationMessage);
        ((EditText) shadowOf(ask).getView()).setText("Calle de Colon 20");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> text(map, R.id.mapLocationTxtAddress).equals("Calle de Colon 20 46004, Valencia, Spain"));
        Host.waitFor(() -> g.getMarkers().size() == 7); // the driver, 4 stops, 2 rides waiting
        // The driver's own marker carries the Long press text and sits at the geocoded address,
        // not at the default position.
        assertEquals(39.470560, marker(g, "Long press").getPosition().latitude, 1e-6);
        assertEquals(R.drawable.marker_pending_service, marker(g, "\"GfaCode\":\"1002\"").getIcon().getResourceId());
        assertEquals(-0.372220, g.getCameraTarget().longitude, 1e-6);
        // Only showing dialogs are counted, so an empty list means the settings alert, closed with
        // its negative button, was not raised again.
        assertTrue(showing(map, R.string.answerEnableLocationSettings).isEmpty()); // asked once only
    }

    @Test
    public void taxiStopsShowEachStopWithItsQueue() {
        TaxiStops stops = open(Host.signIn(), R.id.mainBtnTaxiStops, TaxiStops.class);
        ListView list = stops.findViewById(android.R.id.list);
        Host.waitFor(() -> list.getAdapter() != null);
        // Each row joins stop ID, name and queue count, so "1 Parada Plaza del Ayuntamiento 1" is
        // stop 1 with one driver queued.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("1 Parada Plaza del Ayuntamiento 1", row(list, 0)); // Maria Lopez waits there
        assertEquals("2 Parada Estacion del Norte & Xativa 0", row(list, 1));
    }

    @Test
    public void historyPagesByTenWithTodaysTotalsAndOpensARide() {
        HistoryServices history = open(Host.signIn(), R.id.mainBtnHistory, HistoryServices.class);
        ListView list = history.findViewById(android.R.id.list);
        // The adapter and the cost total can arrive at different times, so both are awaited before
        // the first page is checked.
        Host.waitFor(() -> list.getAdapter() != null && text(history, R.id.historyServicesTxtCostToday).equals("12.5"));
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("1", text(history, R.id.historyServicesTxtServicesToday));
        assertEquals("2.07", text(history, R.id.historyServicesTxtKmToday));
        assertEquals(View.VISIBLE, history.findViewById(R.id.historyServicesLytCostToday).getVisibility());
        assertEquals("1005", row(list, 0).split(" ")[0]);
        // Offline, the More button fails with the disconnected alert and the list keeps its first
        // page.
        Host.network(NetworkInfo.State.DISCONNECTED);
        history.findViewById(R.id.historyServicesBtnMore).performClick();
        ok(alert(history, R.string.httpDeviceDisconnected)); // the second page could not be read
        Host.network(NetworkInfo.State.CONNECTED);
        history.findViewById(R.id.historyServicesBtnMore).performClick();
        // After reconnecting, More appends: 10 rows become 11 and row 0 is still 1005, so the
        // second page lands at the end.
        Host.waitFor(() -> list.getAdapter().getCount() == 11);
        assertEquals("1005", row(list, 0).split(" ")[0]);
        assertTrue(row(list, 10).startsWith("908 Avenida del Puerto 54 Valencia, Spain "));
        // getView builds a new row for index 1; clicking it opens the detail of ride 1006.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(1006, Host.next(history, DetailService.class).getIntent().getIntExtra("idService", 0));
        ActivityController<HistoryServices> turned;
        Dialog loading;
        // The count of dialogs shown so far lets showingSince look only at dialogs raised by the
        // new instance.
        int from = ShadowDialog.getShownDialogs().size();
        synchronized (StandInServer.start()) { // the server takes its time to answer
            turned = Robolectric.buildActivity(HistoryServices.class).setup();
            loading = ShadowDialog.getLatestDialog();
            turned.recreate(); // the driver turns the phone meanwhile
        }
        // Recreating the activity must close the loading dialog of the first instance rather than
        // leave it on screen.
        assertFalse(loading.isShowing());
        ListView rows = turned.get().findViewById(android.R.id.list);
        // The new instance loads its own first page of 10 and leaves none of its dialogs showing
        // once done.
        Host.waitFor(() -> rows.getAdapter() != null && !showingSince(from));
        assertEquals(10, rows.getAdapter().getCount());
    }

    @Test
    public void futureRidesShowAPageWithTodaysTotalsAndOpenARide() {
        FutureHistoryService future = open(Host.signIn(), R.id.mainBtnFutureHistory, FutureHistoryService.class);
        ListView list = future.findViewById(android.R.id.list);
        Host.waitFor(() -> list.getAdapter() != null && text(future, R.id.historyServicesTxtCostToday).equals("12.5"));
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(row(list, 0).startsWith("1003 Calle Xativa & Bailen 8, 46002 Valencia, Spain "));
        assertEquals("1004", row(list, 1).split(" ")[0]);
        assertEquals("1", text(future, R.id.historyServicesTxtServicesToday));
        assertEquals(View.VISIBLE, future.findViewById(R.id.historyServicesLytServicesToday).getVisibility());
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(1004, Host.next(future, DetailService.class).getIntent().getIntExtra("idService", 0));
        // Unlike the history screen, More here swaps the page; the next page is empty, so the list
        // drops to 0 and the no-items image shows.
        future.findViewById(R.id.historyServicesBtnMore).performClick(); // the next page replaces this one
        Host.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, future.findViewById(R.id.historyServicesImgNoItems).getVisibility());
        ActivityController<FutureHistoryService> locked;
        int from = ShadowDialog.getShownDialogs().size();
        synchronized (StandInServer.start()) { // the server takes its time to answer
            locked = Robolectric.buildActivity(FutureHistoryService.class).setup();
            // Pausing and resuming while the answer is pending must not leave a dialog showing
            // after the page arrives.
            locked.pause().resume(); // the phone locks and unlocks meanwhile
        }
        ListView page = locked.get().findViewById(android.R.id.list);
        Host.waitFor(() -> page.getAdapter() != null);
        assertFalse(showingSince(from));
    }

    @Test
    public void emptyListsShowNoItemsAndHideTheTotals() {
        // A second account with no rides, so both history screens get empty answers.
        Main main = Host.signIn("maria.lopez@example.com", "taxi5678"); // no rides yet
        for (Activity screen : new Activity[] {open(main, R.id.mainBtnHistory, HistoryServices.class),
                open(main, R.id.mainBtnFutureHistory, FutureHistoryService.class)}) {
            ListView list = screen.findViewById(android.R.id.list);
            Host.waitFor(() -> list.getAdapter() != null);
            assertEquals(0, list.getAdapter().getCount());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.historyServicesImgNoItems).getVisibility());
            // With no rides the totals are hidden, checked here through the km layout being GONE.
            assertEquals(View.GONE, screen.findViewById(R.id.historyServicesLytKmToday).getVisibility());
        }
    }

    @Test
    public void serverErrorsAndNoNetworkShowTheirMessages() {
        Main main = Host.signIn();
        // An authCode the server does not know (-4).
        Host.app().getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit().putString("detailAuthCode", "stale").commit();
        // Each insufficient-privileges alert is closed with ok before the next screen opens, so
        // the following lookup cannot match the old one.
        ok(alert(open(main, R.id.mainBtnHistory, HistoryServices.class), R.string.httpInsuficientPrivileges));
        ok(alert(open(main, R.id.mainBtnFutureHistory, FutureHistoryService.class), R.string.httpInsuficientPrivileges));
        Host.network(NetworkInfo.State.DISCONNECTED); // the device goes offline
        // This last alert stays open; only its appearance is checked.
        alert(open(main, R.id.mainBtnTaxiStops, TaxiStops.class), R.string.httpDeviceDisconnected);
    }

    /** Whether a dialog shown after the first {@code from} ones still shows. */
    private static boolean showingSince(int from) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // With from equal to the list size the sublist is empty and the result is false.
        return shown.subList(from, shown.size()).stream().anyMatch(Dialog::isShowing);
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Returns only once the dialog has closed, so a later alert lookup does not find this one.
        Host.waitFor(() -> !dialog.isShowing());
    }

    private static <T extends Activity> T open(Main main, int button, Class<T> screen) {
        main.findViewById(button).performClick();
        // Host.next returns the activity of the given type started from main by the click.
        return Host.next(main, screen);
    }

    /** Waits until the screen shows an alert with the message and returns it. */
    private static AlertDialog alert(Activity screen, int message) {
        // Polls because the alert is raised only after the background answer arrives.
        Host.waitFor(() -> !showing(screen, message).isEmpty());
        // The list is read again; the earliest shown matching alert is returned.
        return showing(screen, message).get(0);
    }

    private static List<AlertDialog> showing(Activity screen, int message) {
        // Only AlertDialogs still showing match, compared by the resolved message text, and they
        // keep the order in which they were shown.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing()
                && screen.getString(message).equals(shadowOf((AlertDialog) d).getMessage()))
                .map(d -> (AlertDialog) d).collect(Collectors.toList());
    }

    private static GoogleMap map(MapLocation map) {
        return ((MapView) map.findViewById(R.id.mapLocationMap)).getMap();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Marker marker(GoogleMap g, String part) {
        for (Marker m : g.getMarkers()) {
            // The snippet and title are joined, so part may match either one; a null snippet
            // becomes the text null through string concatenation.
            if ((m.getSnippet() + m.getTitle()).contains(part)) {
                return m;
            }
        }
        // Null when no marker matches, which the first test uses to check that a ride has left the
        // map.
        return null;
    }

    /** Taps the marker as the driver would and returns the text of the info window that opens. */
    private static String window(GoogleMap g, Marker m) {
        // The marker listener is called directly, then the helper polls until the info window
        // opens.
        g.getOnMarkerClickListener().onMarkerClick(m);
        Host.waitFor(m::isInfoWindowShown);
        return ((TextView) m.getInfoWindowView().findViewById(R.id.balloon_item_snippet)).getText().toString();
    }

    private static String row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row on each call.
        View v = list.getAdapter().getView(i, null, list);
        StringBuilder b = new StringBuilder();
        // IDs from both the taxi-stop and history row layouts are listed; those absent from a row
        // return null and are skipped, so one helper reads both lists, in the order ID, name or
        // address, then count or date.
        for (int id : new int[] {R.id.taxiStopTxtID, R.id.taxiStopTxtName, R.id.taxiStopTxtCountUsersQueued,
                R.id.historyServicesTxtID, R.id.historyServicesTxtFullAddress, R.id.historyServicesTxtDatetime}) {
            TextView t = v.findViewById(id);
            if (t != null) {
                // A space goes only between fields, so the text has no leading space, as in "2
                // Parada Estacion del Norte & Xativa 0".
                b.append(b.length() > 0 ? " " : "").append(t.getText());
            }
        }
        return b.toString();
    }
}
