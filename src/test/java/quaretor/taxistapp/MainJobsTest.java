/*
 * Exercises Main after sign-in against the server reached through HttpConnections. start() signs
 * in and waits until reporting is on and the first polls have answered. poll() advances the main
 * looper's clock by 90 s so that Main's periodic polls run. server() and createRideOnServer() act
 * as a second client with the driver's stored authCode, either to change the server's state or to
 * read back what Main sent. Each test starts from Host.prepare's seeded server and default
 * position, and the tests expect new rides to be numbered 1008 and then 1009.
 */
package quaretor.taxistapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URI;
import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import seltafen.quaretor.bbdd.AppBBDD;
import seltafen.quaretor.configuration.AppConfig;
import seltafen.quaretor.helpers.HttpConnections;
import seltafen.quaretor.helpers.UserSettings;
import seltafen.quaretor.helpers.XmlParserMethods;
import seltafen.quaretor.models.GeolocationEntityModel;
import seltafen.quaretor.models.Taximeter;
import stubs.server.StandInServer;

/** Jobs 6-10 and 23-25: Main's start-up, location reporting, street rides, queues, push registration, side menu, About, call and close. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    /**
     * The Main under test, set by start() or by a test that signs in by itself.
     */
    private Main main;

    @After
    public void backgroundDone() {
        Host.backgroundDone();
    }

    @Before
    public void host() {
        Host.prepare(AppConfig.defaultLat, AppConfig.defaultLng);
    }

    /** Signs in; Main reads the ride (none), starts reporting and its first polls (run in turn) have answered. */
    private void start() {
        main = Host.signIn();
        // Both conditions must hold, because a visible Stop button alone does not mean the
        // start-up polls are done.
        Host.waitFor(() -> shown(R.id.mainBtnLocationService_Stop) && UserSettings.getQueueStatus(main) != 3);
    }

    private boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return main.getString(id);
    }

    /** Clicks the view and returns the alert dialog that follows. */
    private static AlertDialog click(View view) {
        // Host.dialog can return an alert that was already showing before the click, as long as it
        // is still the newest one.
        view.performClick();
        return Host.dialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs only what is already due on the main looper, without waiting for background
        // answers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another client of the server with the driver's authCode (the server's own view of the driver). */
    private static String server(String op, String query) {
        String auth = UserSettings.getAuthDetails(Host.app()).get("DETAIL_AUTHCODE");
        // Goes through the app's own HttpConnections, so the request takes the same route as
        // Main's.
        return HttpConnections.doBasicHttpConnection(Host.app(), URI.create("https://api.example/TAXI/Wss/" + op
                + "?loginService=t&passwordService=t&businessCode=t&authCode=" + auth + query));
    }

    private static String createRideOnServer() throws Exception {
        // The ride is created by a POST with a JSON body that starts at fixed coordinates.
        JSONObject ride = new JSONObject().put("loginService", "t").put("passwordService", "t").put("businessCode", "t")
                .put("authCode", UserSettings.getAuthDetails(Host.app()).get("DETAIL_AUTHCODE"))
                .put("startLatitude", "39.4700").put("startLongitude", "-0.3760");
        return HttpConnections.doBasicHttpsConnectionPost(Host.app(), ride.toString(), "Services.svc/CreateTaxiService");
    }

    private static String serverPositionStatus() {
        // Picks the entry for GfaCode 501, the seeded driver's GfaID, and compares the status of
        // its first geolocation. null means the driver was not listed.
        for (GeolocationEntityModel e : XmlParserMethods.readXmlGeolocationEntities(
                server("Geolocation.svc/ReadLastGeolocationsParam", "&mapEntitiesFilter=4&flowStatusFilter=0")))
            if ("501".equals(e.GfaCode)) return e.Geolocations.get(0).getStatus();
        return null;
    }

    private void poll() {
        // idleFor runs every main-looper task due within the next 90 s of virtual time, including
        // Main's repeating polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
    }

    @Test
    public void job6_startUpStoresTheOngoingRideAndPollsEvery90s() throws Exception {
        start();
        // With no ride, Main offers ride creation and the queue.
        assertTrue(shown(R.id.mainBtnCreateService) && shown(R.id.mainBtnQueue) && !shown(R.id.mainBtnOngoingService));
        assertEquals(text(R.string.t_disponible), ((TextView) main.findViewById(R.id.mainTxtStatus)).getText().toString());

        // Queues the driver from the server side, so only the next poll can tell Main.
        server("Areas.svc/QueueParam", "&latitude=39.4698&longitude=-0.38&status=T_DISPONIBLE&date=&medium=0");
        poll();
        Host.waitFor(() -> shown(R.id.mainBtnUnQueue));
        // Queue status 1 goes with the Unqueue button being shown.
        assertEquals(1, UserSettings.getQueueStatus(main));

        // The server gives the new ride, code 1008, to this driver, and the next poll stores it as
        // the ongoing ride.
        createRideOnServer();
        poll();
        Host.waitFor(() -> shown(R.id.mainBtnOngoingService));
        Map<String, String> ride = UserSettings.getOngoingServiceDetails(main);
        assertEquals("1008", ride.get("CURRENT_SERVICE_ID"));
        assertEquals("EN_CURSO", ride.get("CURRENT_SERVICE_STATUS"));
        assertEquals(text(R.string.t_ocupado), ((TextView) main.findViewById(R.id.mainTxtStatus)).getText().toString());
        // An ongoing ride hides ride creation and both queue buttons.
        assertFalse(shown(R.id.mainBtnCreateService) || shown(R.id.mainBtnQueue) || shown(R.id.mainBtnUnQueue));
    }

    @Test
    public void job7_reportingStartsInTheForegroundAndStopSendsTheDisconnectPosition() {
        start();
        // Sign-in started GeolocationService; the Stop button below must stop that same service.
        assertEquals(GeolocationService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        AlertDialog done = click(main.findViewById(R.id.mainBtnLocationService_Stop));
        assertEquals(text(R.string.successGpsDisconnectUser), message(done));
        assertEquals(GeolocationService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        // Stopping sends one last position, and the server now reports its status as "2".
        assertEquals("2", serverPositionStatus());
        assertTrue(shown(R.id.mainBtnLocationService_Start) && !shown(R.id.mainBtnCreateService) && !shown(R.id.mainBtnQueue));

        // Dismissing the success dialog leaves the Start button, which restarts the service and
        // brings back ride creation.
        answer(done, DialogInterface.BUTTON_POSITIVE);
        main.findViewById(R.id.mainBtnLocationService_Start).performClick();
        assertEquals(GeolocationService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        assertTrue(shown(R.id.mainBtnLocationService_Stop) && shown(R.id.mainBtnCreateService));

        // recreate destroys and rebuilds Main while the static pending intent stays set, so the
        // new Main must not stop the service.
        main.recreate(); // the driver turns the phone while reporting
        Dialog check = ShadowDialog.getLatestDialog(); // the new Main's start-up check
        // Waits for the new Main's start-up check to close before checking that no stop request
        // was sent.
        Host.waitFor(() -> !check.isShowing());
        assertNull(shadowOf(Host.app()).getNextStoppedService());
        assertNotNull(Main.m_pendingIntentGeolocationService);
    }

    @Test
    public void job7_geolocationServiceSendsStoresAndKeepsTheTaximeter() throws Exception {
        start();
        createRideOnServer();
        poll();
        // Waits until a poll has stored the ride as EN_CURSO, the only state in which the service
        // moves the taximeter.
        Host.waitFor(() -> "EN_CURSO".equals(UserSettings.getOngoingServiceDetails(main).get("CURRENT_SERVICE_STATUS")));
        // The geolocation row inserted below becomes previous in sendPosition, the point the
        // distance is measured from.
        AppBBDD db = new AppBBDD(main);
        // one minute into the ride, 300 m before this position
        db.insertGeolocation("39.4723", "-0.38028", "T_OCUPADO", "x", "0", "5", "0", "0", "0", "501");
        // Uses the same pattern as the service's DATE_FORMAT, so the value parses back to a time
        // 60 s ago.
        String minuteAgo = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - 60000));
        // A zero taximeter row dated a minute ago; the first tick adds about 60 s and about 300 m
        // to it.
        db.insertTaximeter("1008", "0", "0", minuteAgo, "0");

        // Creating the service directly runs onCreate, which registers for locations and starts
        // the send timer without involving Main.
        ServiceController<GeolocationService> service = Robolectric.buildService(GeolocationService.class).create();
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
        // Seeing T_OCUPADO on the server shows that at least one tick has sent the fix with the
        // busy status.
        Host.waitFor(() -> "T_OCUPADO".equals(serverPositionStatus()));
        // destroy cancels the timer, so the reads below see no further ticks.
        service.destroy();

        assertEquals(String.valueOf(AppConfig.defaultLat), db.getLasGeolocation(main).getLatitude());
        Taximeter taximeter = db.selectConcreteTaximeter("1008");
        // Traced: the first tick gives 0 + at least 60 s and 0 + about 300 m. Later ticks add only
        // time, since the fix does not move. The 250 to 350 m bounds leave room for how
        // Common.meters measures.
        assertTrue(taximeter.getSeconds() >= 60 && taximeter.getMeters() > 250 && taximeter.getMeters() < 350);
        assertTrue(taximeter.getCost() > 0);

        // Stopping location is refused while the ride is ongoing, and reporting stays on.
        AlertDialog refused = click(main.findViewById(R.id.mainBtnLocationService_Stop));
        assertEquals(text(R.string.ErrorDeactivateLocationService), message(refused));
        assertTrue(shown(R.id.mainBtnLocationService_Stop));
    }

    @Test
    public void job8_streetRideFromThePositionOpensItsDetail() {
        start();
        LocationManager locations = (LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE);
        // With no last known fix on either provider, Main has no position to create the ride from.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null); // no fix yet
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        AlertDialog noFix = click(main.findViewById(R.id.mainBtnCreateService));
        assertEquals(text(R.string.showLocationErrorGps), message(noFix));
        // Gives the providers a fix again before the driver retries.
        Host.position(AppConfig.defaultLat, AppConfig.defaultLng);
        answer(noFix, DialogInterface.BUTTON_POSITIVE); // try again
        DetailService detail = Host.next(main, DetailService.class);
        // The ride's code reaches DetailService as the idService extra.
        assertEquals(1008, detail.getIntent().getIntExtra("idService", 0));
        Map<String, String> ride = UserSettings.getOngoingServiceDetails(main);
        assertEquals("1008", ride.get("CURRENT_SERVICE_ID"));
        assertEquals("EN_CURSO", ride.get("CURRENT_SERVICE_STATUS"));
        String created = server("Services.svc/ReadTaxiServiceDetailsParam", "&code=1008");
        // The server's record holds a street address and the latitude sent for the position;
        // created serves as the failure message.
        assertTrue(created, created.contains("Avenida del Oeste 36") && created.contains("39.469595"));
        Host.waitFor(() -> shown(R.id.mainBtnOngoingService) && !shown(R.id.mainBtnCreateService));
    }

    @Test
    public void job8_typedAddressWithoutLocationAndTheServerRefusesASecondRide() throws Exception {
        start();
        // With both providers off, creating a ride asks for an address instead of using a
        // position.
        shadowOf((LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf((LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        createRideOnServer(); // the company gave the driver a ride that this phone has not read yet
        // The first pass is refused because ride 1008 already belongs to the driver. Unassigning
        // it on the server lets the second pass create 1009.
        for (String ride : new String[] {"1008", "1009"}) {
            AlertDialog ask = click(main.findViewById(R.id.mainBtnCreateService));
            assertEquals(text(R.string.answerLocationDirection), message(ask));
            answer(ask, DialogInterface.BUTTON_POSITIVE);
            // This dialog's view is the text box itself.
            AlertDialog typed = Host.dialog();
            assertEquals(text(R.string.manualLocationMessage), message(typed));
            ((EditText) shadowOf(typed).getView()).setText("Calle de Colon 20");
            answer(typed, DialogInterface.BUTTON_POSITIVE);
            if (ride.equals("1008")) {
                AlertDialog refused = Host.dialog();
                assertEquals(text(R.string.informUserOfAnotherServiceOngoing), message(refused));
                answer(refused, DialogInterface.BUTTON_POSITIVE);
                server("Services.svc/UnassignServiceParam", "&code=1008&description=x");
            }
        }
        assertEquals(1009, Host.next(main, DetailService.class).getIntent().getIntExtra("idService", 0));
        String created = server("Services.svc/ReadTaxiServiceDetailsParam", "&code=1009");
        // The server's record keeps the typed address together with a latitude for it.
        assertTrue(created, created.contains("Calle de Colon 20") && created.contains("39.47056"));
    }

    @Test
    public void job9_queueShowsAndSpeaksTheTurnThenUnqueue() {
        start();
        AlertDialog ask = click(main.findViewById(R.id.mainBtnQueue));
        assertEquals(text(R.string.askForQueueUser), message(ask));
        answer(ask, DialogInterface.BUTTON_POSITIVE);
        AlertDialog turn = Host.dialog();
        // The server puts the driver second in the queue, behind the seeded driver named at the
        // end of the message.
        String expected = text(R.string.successQueuedUser) + " " + text(R.string.successQueuedUserPosition) + " 2 "
                + text(R.string.successQueuedUserBehindOf) + " Maria Lopez";
        assertEquals(expected, message(turn));
        // The same sentence that the dialog shows is spoken through the shared engine in
        // Main.textToSpeech.
        assertEquals(expected, shadowOf(Main.textToSpeech).getLastSpokenText());
        answer(turn, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(R.id.mainBtnUnQueue) && !shown(R.id.mainBtnQueue));
        // IsQueuedParam confirms the queue on the server side, not just through the buttons.
        assertTrue(server("Areas.svc/IsQueuedParam", "").contains("true"));

        AlertDialog leave = click(main.findViewById(R.id.mainBtnUnQueue));
        answer(leave, DialogInterface.BUTTON_POSITIVE);
        AlertDialog left = Host.dialog();
        assertEquals(text(R.string.successUnQueuedUser), message(left));
        assertEquals(text(R.string.successUnQueuedUser), shadowOf(Main.textToSpeech).getLastSpokenText());
        answer(left, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(R.id.mainBtnQueue) && !shown(R.id.mainBtnUnQueue));
        assertTrue(server("Areas.svc/IsQueuedParam", "").contains("false"));
    }

    @Test
    public void job10_pushTokenIsRegisteredAndSaved() {
        start();
        // The token that the Firebase instance reports must end up stored by Main in UserSettings.
        String token = com.google.firebase.iid.FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        Host.waitFor(() -> token.equals(UserSettings.getTokenFcm(main)));
    }

    @Test
    public void job23_sideMenuOpensProfileSettingsWebAndLogsOut() {
        start();
        main.findViewById(R.id.mainBtnConfiguration).performClick();
        // The settings button opens the sliding side menu rather than a screen.
        assertTrue(main.getSlidingMenu().isMenuShowing());
        ListView menu = main.findViewById(android.R.id.list);
        // Idling lets the list lay out its rows, so getChildAt below returns them.
        shadowOf(Looper.getMainLooper()).idle();
        menu.getChildAt(0).performClick();
        // Choosing an entry closes the menu before the next screen starts.
        assertFalse(main.getSlidingMenu().isMenuShowing());
        Host.next(main, Profile.class);
        menu.getChildAt(1).performClick();
        Host.next(main, Configuration.class);
        main.findViewById(R.id.MenuLytAdding).performClick();
        // MenuLytAdding starts an activity that carries the page address in its url extra.
        assertEquals("http://www.vendor.example/", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        // Log-out is refused while reporting is on.
        AlertDialog refused = click(menu.getChildAt(2));
        assertEquals(text(R.string.errorLocalizationServiceEnable_logout), message(refused));
        answer(refused, DialogInterface.BUTTON_POSITIVE);

        // Stopping reporting and dismissing its dialog makes log-out possible.
        answer(click(main.findViewById(R.id.mainBtnLocationService_Stop)), DialogInterface.BUTTON_POSITIVE);
        AlertDialog ask = click(menu.getChildAt(2));
        assertEquals(text(R.string.logoutApplication), message(ask));
        answer(ask, DialogInterface.BUTTON_POSITIVE);
        // After the driver confirms, the stored auth and profile details are cleared.
        Host.waitFor(() -> !UserSettings.validateAuthDetails(main) && !UserSettings.validateProfileDetails(main));
        // Runs the main-looper work due within 15 s, after which Main has started Splash and is
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Host.next(main, Splash.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void job24_aboutShowsCompanyAndVersionAndTheLogoOpensThePage() {
        start();
        main.findViewById(R.id.mainBtnAbout).performClick();
        About about = Host.next(main, About.class);
        assertEquals("Example Mobility Ltd.", ((TextView) about.findViewById(R.id.AppInfoTxtCompany)).getText().toString());
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.AppInfoTxtVersion)).getText().toString());
        // Tapping the company logo opens the page inside the app's WebNavegator.
        about.findViewById(R.id.AppInfoBtnCompany).performClick();
        WebNavegator web = Host.next(about, WebNavegator.class);
        assertEquals("http://www.vendor.example/",
                shadowOf((WebView) web.findViewById(R.id.webNavegatorWebview)).getLastLoadedUrl());
    }

    @Test
    public void job25_callTheCompanyAndCloseRefusedWhileReporting() {
        start();
        // Closing is refused while reporting is on; OK only dismisses the refusal.
        AlertDialog refused = click(main.findViewById(R.id.mainBtnClose));
        assertEquals(text(R.string.errorLocalizationServiceEnable), message(refused));
        answer(refused, DialogInterface.BUTTON_POSITIVE);
        assertFalse(main.isFinishing());

        AlertDialog ask = click(main.findViewById(R.id.mainBtnCall));
        assertEquals(text(R.string.answerCallCenter), message(ask));
        // Confirming places an ACTION_CALL to the company's number and finishes Main.
        answer(ask, DialogInterface.BUTTON_POSITIVE);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+34900000001", call.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void startUpWithoutNetworkOffersRetry() {
        // Every network is reported down before sign-in, and Main's start-up then shows the
        // disconnected message.
        Host.network(NetworkInfo.State.DISCONNECTED);
        main = Host.signIn();
        AlertDialog offline = Host.dialog();
        assertEquals(text(R.string.httpDeviceDisconnected), message(offline));
        // Reconnecting before pressing retry lets the repeated start-up finish.
        Host.network(NetworkInfo.State.CONNECTED);
        answer(offline, DialogInterface.BUTTON_POSITIVE);
        Host.waitFor(() -> shown(R.id.mainBtnLocationService_Stop) && shown(R.id.mainBtnCreateService));
    }

    @Test
    public void serverThatForgotTheSessionRefusesRideQueueAndDisconnect() {
        start();
        StandInServer.start().reset(); // the server restarted: the stored authCode is unknown to it (-4)
        AlertDialog create = click(main.findViewById(R.id.mainBtnCreateService));
        assertEquals(text(R.string.httpInsuficientPrivileges), message(create));
        answer(create, DialogInterface.BUTTON_POSITIVE);

        // Confirming the queue request leads to an error dialog, and its negative button gives up.
        answer(click(main.findViewById(R.id.mainBtnQueue)), DialogInterface.BUTTON_POSITIVE);
        AlertDialog queue = Host.dialog();
        assertEquals(text(R.string.errorQueuedUser), message(queue));
        answer(queue, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, UserSettings.getQueueStatus(main));
        assertFalse(shown(R.id.mainBtnQueue) || shown(R.id.mainBtnUnQueue));

        AlertDialog stop = click(main.findViewById(R.id.mainBtnLocationService_Stop));
        assertEquals(text(R.string.errorSendingGpsDisconnectUser), message(stop));
        // Even when the disconnect position is not accepted, Main switches to the Start button.
        assertTrue(shown(R.id.mainBtnLocationService_Start));
    }

    @Test
    public void queueAwayFromEveryStopIsRefusedThenRetriedAtOne() {
        // Set before start, so the first fix Main reads is away from every stop.
        Host.position(39.4800, -0.4000);
        start();
        answer(click(main.findViewById(R.id.mainBtnQueue)), DialogInterface.BUTTON_POSITIVE);
        AlertDialog away = Host.dialog();
        assertEquals(text(R.string.errorInvalidGpsQueuedUser), message(away));
        // A refusal because of the position leaves queue status 2.
        assertEquals(2, UserSettings.getQueueStatus(main));
        // Moving back to the default position before the retry makes the same request succeed.
        Host.position(AppConfig.defaultLat, AppConfig.defaultLng);
        answer(away, DialogInterface.BUTTON_POSITIVE);
        assertTrue(message(Host.dialog()).endsWith(" 2 " + text(R.string.successQueuedUserBehindOf) + " Maria Lopez"));
        assertEquals(1, UserSettings.getQueueStatus(main));
    }
}
