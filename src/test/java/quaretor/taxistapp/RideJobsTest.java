/*
 * Runs push messages, offer windows, ride details, the passenger screen, maps and the inbox under
 * Robolectric. Results are checked on screen, in the local notification database, in UserSettings,
 * and in the ride as the server reports it through ride. Each test starts signed in at the default
 * coordinates with a Spanish voice available. The push, offer and detail helpers open screens the
 * way the app would. Server answers arrive in the background, so checks wait through Host.waitFor,
 * settle and shown, and the main looper is advanced by hand wherever a timer matters.
 */
package quaretor.taxistapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import seltafen.quaretor.bbdd.AppBBDD;
import seltafen.quaretor.configuration.AppConfig;
import seltafen.quaretor.helpers.HttpConnections;
import seltafen.quaretor.helpers.UserSettings;
import seltafen.quaretor.helpers.XmlParserMethods;
import seltafen.quaretor.models.ServiceDetailsModel;

/** Jobs 11-15 and 18: a push arrives, an offer is answered, a ride is handled, its passenger and map, the inbox. */
@RunWith(RobolectricTestRunner.class)
public class RideJobsTest {
    /**
     * Application context, set before each test and used for settings, the database and string
     * lookups.
     */
    private Context app;

    @After
    public void backgroundDone() {
        Host.backgroundDone();
    }

    @Before
    public void host() {
        Host.prepare(AppConfig.defaultLat, AppConfig.defaultLng);
        // This static field on Main outlives each test inside the same process, so it is cleared
        // before signing in.
        Main.m_pendingIntentGeolocationService = null;
        Host.signIn();
        app = Host.app();
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es", "ES")); // the device's voice
    }

    /**
     * A type 2 push is stored in the inbox, spoken, posted as a notification and opens an offer
     * window. The notification's content intent opens the message details.
     */
    @Test
    public void pushIsStoredNotifiedSpokenAndOpensTheOffer() {
        push("2", "1001", "<b>Nuevo</b> servicio");
        Cursor inbox = new AppBBDD(app).selectNotifications(app);
        assertTrue(inbox.moveToFirst());
        // The stored message has the HTML tags of the pushed text removed.
        assertEquals("Nuevo servicio", inbox.getString(2));
        // Column 8 of a newly stored row holds "NO".
        assertEquals("NO", inbox.getString(8));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never initializes by itself, so the test reports SUCCESS to let the
        // queued text be spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Nuevo servicio", shadowOf(tts).getLastSpokenText());
        Intent offer = started();
        assertEquals(CustomNotificationDialog.class.getName(), offer.getComponent().getClassName());
        // The offer window receives the inbox row id, which is column 0 of the stored row.
        assertEquals(Long.parseLong(inbox.getString(0)), offer.getLongExtra("notificationID", -1));
        Notification shown = notification();
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        NotificationsDetails details = Robolectric.buildActivity(NotificationsDetails.class, open).setup().get();
        assertEquals("Nuevo servicio", text(details, R.id.notificationsDetailTxtMessage));
        TaxistaFirebaseMessageService one = service(); // messages in a row reach the same service
        one.onMessageReceived(new RemoteMessage(message("0", "", "Primero")));
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        one.onMessageReceived(new RemoteMessage(message("0", "", "Segundo")));
        // The second message shuts down the engine created for the first, so only one engine stays
        // alive.
        assertTrue(shadowOf(first).isShutdown());
    }

    /**
     * With reading turned off, an offer plays the raw new_service sound and creates no new speech
     * engine.
     */
    @Test
    public void pushSoundsWhenReadingIsOffAndShowsOnlyForTheSignedInDriver() {
        UserSettings.updateConfigReadNotifications(app, false);
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        push("2", "1001", "Oferta");
        assertEquals("android.resource://quaretor.taxistapp/raw/new_service", String.valueOf(notification().sound));
        assertSame(before, ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Consumes the offer intent so that the null check below concerns only the type 0 push.
        started();
        push("0", "", "Aviso general");
        // A general type 0 push uses the default sound and opens no window.
        assertTrue((notification().defaults & Notification.DEFAULT_SOUND) != 0);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        push("4", "1002", "Sin estrategia");
        // A type 4 offer asks the window to close when rejected; a type 5 offer does not.
        assertTrue(started().getBooleanExtra("closeOnReject", false));
        push("5", "1003", "Futuro");
        assertFalse(started().getBooleanExtra("closeOnReject", true));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Clears the notifications first, so the size check below counts only the push for user
        // 502.
        Map<String, String> other = message("2", "1002", "Para otro");
        other.put("user", "502");
        service().onMessageReceived(new RemoteMessage(other));
        // A push addressed to another user posts nothing and opens nothing.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        // Four rows come from the signed-in driver's pushes of types 2, 0, 4 and 5, while the raw
        // query finds the row for 502 too.
        assertEquals(4, new AppBBDD(app).selectNotifications(app).getCount());
        assertEquals(1, new AppBBDD(app).getReadableDatabase()
                .rawQuery("SELECT id FROM Notifications WHERE user = ?", new String[] {"502"}).getCount()); // stored all the same
    }

    /**
     * Accepting offer 1001 assigns the ride, marks the driver busy and opens its details;
     * cancelling the second window empties the inbox. A type 5 offer shows the confirm label
     * instead and ends as FUTURE_ASSIGN.
     */
    @Test
    public void acceptingAnOfferAssignsTheRideAndOpensIt() {
        push("2", "1001", "Servicio en Plaza del Ayuntamiento");
        CustomNotificationDialog offer = Robolectric.buildActivity(CustomNotificationDialog.class, started()).setup().get();
        assertEquals("Servicio en Plaza del Ayuntamiento", text(offer, R.id.customNotificationDialogTxtMessage));
        GoogleMap map = ((MapView) offer.findViewById(R.id.customNotificationDialogMapDetail)).getMap();
        Host.waitFor(() -> !map.getMarkers().isEmpty());
        // The map places a marker at the pickup point and centres the camera on it.
        assertEquals(39.4705, map.getMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals(-0.3764, map.getCameraTarget().longitude, 1e-6);
        push("2", "1002", "Otra oferta"); // a second window opens over this one
        CustomNotificationDialog second = offer();
        // Accepting opens the ride details for 1001, and on the server the ride moves to
        // PEN_RECOGER.
        offer.findViewById(R.id.customNotificationDialogBtnAccept).performClick();
        DetailService detail = Host.next(offer, DetailService.class);
        assertEquals(1001, detail.getIntent().getIntExtra("idService", 0));
        assertEquals("PEN_RECOGER", ride("1001").Status);
        assertEquals("1001", UserSettings.getOngoingServiceDetails(app).get("CURRENT_SERVICE_ID"));
        assertEquals("T_OCUPADO", UserSettings.getCurrentGpsStatus(app));
        // Once the second window is cancelled, no inbox rows remain from either offer.
        second.findViewById(R.id.customNotificationDialogBtnCancel).performClick();
        Host.waitFor(second::isFinishing);
        assertEquals(0, new AppBBDD(app).selectNotifications(app).getCount());
        push("5", "1003", "Servicio de manana");
        CustomNotificationDialog future = offer();
        assertEquals(app.getString(R.string.confirm_custom_window), text(future, R.id.customNotificationDialogBtnAccept));
        future.findViewById(R.id.customNotificationDialogBtnAccept).performClick();
        assertEquals(1003, Host.next(future, DetailService.class).getIntent().getIntExtra("idService", 0));
        assertEquals("FUTURE_ASSIGN", ride("1003").Status);
    }

    /**
     * An unanswered offer closes itself. The other cases here decline each kind of offer, accept a
     * declined future ride again, and accept a ride that does not exist.
     */
    @Test
    public void offersAreRejectedDeclinedOrLeftToExpire() {
        shadowOf(Host.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION); // the offer still opens
        push("2", "1002", "Oferta");
        CustomNotificationDialog missed = offer();
        // The accept label ends with the remaining seconds in brackets, for example "Aceptar
        // (30)".
        assertTrue(text(missed, R.id.customNotificationDialogBtnAccept).matches(".+ \\(\\d+\\)")); // seconds left
        // Advancing the clock 30 seconds lets the countdown close the window and delete its inbox
        // row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(missed.isFinishing());
        assertEquals(0, new AppBBDD(app).selectNotifications(app).getCount());
        push("2", "1002", "Oferta");
        CustomNotificationDialog offer = offer();
        // Declining a type 2 offer leaves the ride at PEN_ASIGNAR on the server.
        offer.findViewById(R.id.customNotificationDialogBtnCancel).performClick();
        Host.waitFor(offer::isFinishing);
        assertEquals("PEN_ASIGNAR", ride("1002").Status);
        push("4", "1002", "Oferta sin estrategia");
        CustomNotificationDialog plain = offer();
        // A type 4 window finishes at once on cancel, so no wait is needed.
        plain.findViewById(R.id.customNotificationDialogBtnCancel).performClick();
        assertTrue(plain.isFinishing());
        push("5", "1003", "Servicio de manana");
        CustomNotificationDialog future = offer();
        // Declining a future ride sets it to REGISTRADO on the server.
        future.findViewById(R.id.customNotificationDialogBtnCancel).performClick();
        Host.waitFor(future::isFinishing);
        assertEquals("REGISTRADO", ride("1003").Status);
        push("5", "1003", "Servicio de manana");
        CustomNotificationDialog again = offer();
        // Accepting the future ride after it was declined is refused with the invalid-operation
        // alert, and confirming that alert closes the window.
        again.findViewById(R.id.customNotificationDialogBtnAccept).performClick();
        click(shown(R.string.httpInvalidOperationException), AlertDialog.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
        // Service 9999 is unknown to the server, so accepting it shows the not-found alert.
        push("2", "9999", "Oferta retirada");
        offer().findViewById(R.id.customNotificationDialogBtnAccept).performClick();
        shown(R.string.httpNot_Found_Error);
    }

    /**
     * Ride 1002 goes from unassigned to assigned, collected and finished with a cost, and is then
     * rated 4. The driver's status and the server's record are checked at each step.
     */
    @Test
    public void aRideIsAssignedCollectedFinishedAndRated() {
        DetailService detail = detail(1002, -1);
        assertEquals("Luis Fernandez", text(detail, R.id.detailServiceTxtName));
        assertEquals("622333444", text(detail, R.id.detailServiceTxtPhone));
        assertEquals("Calle de Guillem de Castro & Quart 50, 46008 Valencia, Spain", text(detail, R.id.detailServiceTxtDirection));
        // An unassigned ride opened without a notification offers assign and back.
        assertTrue(visible(detail, R.id.detailServiceBtnAssign) && visible(detail, R.id.detailServiceBtnBack_2));
        detail.findViewById(R.id.detailServiceBtnAssign).performClick();
        ok(R.string.SuccessfullyAssignService);
        assertTrue(visible(detail, R.id.detailServiceBtnCollect) && visible(detail, R.id.detailServiceBtnCancel));
        assertEquals("T_OCUPADO", UserSettings.getCurrentGpsStatus(app));
        detail.findViewById(R.id.detailServiceBtnCollect).performClick();
        ok(R.string.SuccessfullyCollectService);
        // After collection the finish button and the taximeter line show.
        assertTrue(visible(detail, R.id.detailServiceBtnFinish) && visible(detail, R.id.detailServiceTxtTaximetro1));
        assertEquals("EN_CURSO", UserSettings.getOngoingServiceDetails(app).get("CURRENT_SERVICE_STATUS"));
        new AppBBDD(app).insertTaximeter("1002", "2540", "600", "now", "9.8"); // as GeolocationService keeps it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 2540 metres are shown as 2.54 km. Both sides format with the default locale, so the
        // decimal separator matches.
        assertTrue(text(detail, R.id.detailServiceTxtTaximetro1).endsWith(String.format("Distancia: %.2f Km", 2.54)));
        int collected = seconds(detail); // the time since the pickup, counting up
        assertTrue(collected < 60);
        // The timer must count up between reads.
        Host.waitFor(() -> seconds(detail) > collected);
        // A cost of 9.8 is shown as "Coste: 9.80" with two decimals.
        assertEquals(String.format("Coste: %.2f", 9.8), text(detail, R.id.detailServiceTxtTaximetro2));
        detail.findViewById(R.id.detailServiceBtnFinish).performClick();
        AlertDialog cost = Host.dialog();
        // The finish dialog's input is prefilled with the taximeter cost in the same two-decimal
        // form.
        assertEquals(String.format("%.2f", 9.8), ((EditText) shadowOf(cost).getView()).getText().toString());
        click(cost, AlertDialog.BUTTON_POSITIVE);
        AlertDialog finished = shown(R.string.SuccessfullyFinishService);
        click(finished, AlertDialog.BUTTON_POSITIVE);
        assertTrue(detail.isFinishing());
        assertEquals("FINALIZADO", ride("1002").Status);
        // The server stores the confirmed cost as the text "9.80".
        assertEquals("9.80", ride("1002").Cost);
        assertEquals("T_DISPONIBLE", UserSettings.getCurrentGpsStatus(app));
        assertFalse(UserSettings.validateOngoingService(app));
        DetailService done = detail(1002, -1);
        // A finished ride shows the rating button instead of the button row.
        assertTrue(visible(done, R.id.assessment) && !visible(done, R.id.detailServiceTlyButtons));
        done.findViewById(R.id.assessment).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        // The rating button hides at once, while the rating of 4 reaches the server later, so that
        // is waited for.
        rate.findViewById(R.id.valorarDialog).performClick();
        assertFalse(visible(done, R.id.assessment));
        Host.waitFor(() -> "4".equals(ride("1002").RatePassenger));
    }

    /**
     * The buttons shown depend on the ride's status, on whether it belongs to this driver, and on
     * whether it was opened from a notification. Failed actions show their alerts.
     */
    @Test
    public void rideButtonsFollowStatusDriverAndOrigin() {
        DetailService future = detail(1003, -1);
        // A future ride labels its assign button with the start-confirm text.
        assertEquals(app.getString(R.string.start_confirm_service), text(future, R.id.detailServiceBtnAssign));
        DetailService cancelled = detail(1007, -1);
        // A cancelled ride, 1007, shows neither the buttons nor the rating button.
        assertFalse(visible(cancelled, R.id.detailServiceTlyButtons) || visible(cancelled, R.id.assessment));
        // The controller is kept so that the activity can be recreated as on a rotation.
        ActivityController<DetailService> rated = Robolectric.buildActivity(DetailService.class,
                new Intent(app, DetailService.class).putExtra("idService", 1006)).setup();
        settle();
        DetailService turned = rated.get();
        rated.recreate(); // the driver turns the phone
        settle();
        assertFalse(visible(rated.get(), R.id.assessment)); // already rated
        ((TextView) turned.findViewById(R.id.detailServiceTxtTaximetro2)).setText("");
        // The old instance's taximeter line was just blanked; two seconds later it must still be
        // empty, so that instance no longer writes to it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", text(turned, R.id.detailServiceTxtTaximetro2)); // its taximeter stopped with it
        push("1", "1001", "Servicio disponible");
        // The newest inbox row belongs to the type 1 push just sent.
        String notification = inboxId();
        DetailService offered = detail(1001, Integer.parseInt(notification));
        // Opened from a notification, the ride offers reject but not back. Rejecting finishes the
        // screen and deletes that inbox row.
        assertTrue(visible(offered, R.id.detailServiceBtnReject) && !visible(offered, R.id.detailServiceBtnBack_2));
        offered.findViewById(R.id.detailServiceBtnReject).performClick();
        assertTrue(offered.isFinishing());
        assertEquals(0, new AppBBDD(app).selectConcreteNotification(notification).getCount());
        DetailService mine = detail(1004, -1);
        // Ride 1004 is already this driver's, so it offers cancel but not assign.
        assertTrue(visible(mine, R.id.detailServiceBtnCancel) && !visible(mine, R.id.detailServiceBtnAssign));
        mine.findViewById(R.id.detailServiceBtnCancel).performClick();
        // Cancelling asks for a reason, and after the cancel the server puts the ride back to
        // PEN_ASIGNAR.
        AlertDialog reason = Host.dialog();
        ((EditText) shadowOf(reason).getView()).setText("Averia del vehiculo");
        click(reason, AlertDialog.BUTTON_POSITIVE);
        click(shown(R.string.SuccessfullyCancelService), AlertDialog.BUTTON_POSITIVE);
        assertTrue(mine.isFinishing());
        assertEquals("PEN_ASIGNAR", ride("1004").Status);
        detail(1001, -1).findViewById(R.id.detailServiceBtnAssign).performClick();
        shown(R.string.SuccessfullyAssignService);
        // With 1001 now assigned, assigning a second ride is refused with the ongoing-service
        // message.
        detail(1002, -1).findViewById(R.id.detailServiceBtnAssign).performClick();
        shown(R.string.service_onging);
        detail(9999, -1);
        shown(R.string.httpNot_Found_Error);
    }

    /**
     * Shows the passenger's name, phone, resized photo and rating, and calls the passenger after
     * confirmation. The passenger of ride 1006 shows a rating of 4.
     */
    @Test
    public void passengerDetailsShowAndCall() {
        DetailService detail = detail(1001, -1);
        detail.findViewById(R.id.detailServiceBtnClient).performClick();
        ClientDetail client = Host.next(detail, ClientDetail.class);
        Host.waitFor(() -> text(client, R.id.clientProfileTxtName).length() > 0);
        assertEquals("Ana", text(client, R.id.clientProfileTxtName));
        assertEquals("Maria Martinez & Ruiz", text(client, R.id.clientProfileTxtSecondNames));
        assertEquals("611222333", text(client, R.id.clientProfileTxtPhone));
        Host.waitFor(() -> ((BitmapDrawable) ((ImageView) client.findViewById(R.id.clientProfileImgPhoto)).getDrawable())
                .getBitmap().getWidth() == 250); // the passenger's photo, resized
        // A passenger without ratings shows 0.
        assertEquals(0f, ((RatingBar) client.findViewById(R.id.clientProfileRatingBar)).getRating(), 0);
        client.findViewById(R.id.clientProfileBtnPhone).performClick();
        click(Host.dialog(), AlertDialog.BUTTON_POSITIVE);
        Intent call = shadowOf(client).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call uses ACTION_CALL, and the stored number gains the +34 prefix.
        assertEquals("tel:+34611222333", call.getDataString());
        DetailService rated = detail(1006, -1);
        rated.findViewById(R.id.detailServiceBtnClient).performClick();
        ClientDetail luis = Host.next(rated, ClientDetail.class);
        assertEquals(4f, ((RatingBar) luis.findViewById(R.id.clientProfileRatingBar)).getRating(), 0);
    }

    /**
     * The ride map shows a pickup marker whose icon depends on the ride's status, plus the
     * driver's own marker. The navigator button hands the pickup point to navigation.
     */
    @Test
    public void rideMapShowsPickupPositionAndHandsOffNavigation() {
        DetailService detail = detail(1001, -1);
        detail.findViewById(R.id.detailServiceBtnDirection).performClick();
        MapDetail mapDetail = Host.next(detail, MapDetail.class);
        GoogleMap map = ((MapView) mapDetail.findViewById(R.id.mapDetailMap)).getMap();
        Host.waitFor(() -> text(mapDetail, R.id.mapDetailTxtInfoRoute).length() > 0);
        assertEquals(R.drawable.marker_pending_assign_service, map.getMarkers().get(0).getIcon().getResourceId());
        // The driver's marker is the last one added, titled "TAXISTA" and placed at the default
        // coordinates.
        Marker me = map.getMarkers().get(map.getMarkers().size() - 1);
        assertEquals("TAXISTA", me.getTitle());
        assertEquals(AppConfig.defaultLat, me.getPosition().latitude, 1e-6);
        assertTrue(text(mapDetail, R.id.mapDetailTxtInfoRoute).startsWith("Avenida del Oeste 36"));
        mapDetail.findViewById(R.id.mapDetailBtnNavigator).performClick();
        // Navigation is started with the pickup coordinates in a google.navigation URI.
        assertEquals("google.navigation:q=39.4705,-0.3764", shadowOf(mapDetail).getNextStartedActivity().getDataString());
    }

    /**
     * With both providers off and location permission denied, the map shows the location-settings
     * prompt once. The driver then places their position by typing an address.
     */
    @Test
    public void withLocationOffATypedAddressPlacesTheDriver() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(Host.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION); // nor allowed
        Intent intent = new Intent(app, MapDetail.class).putExtra("latitude", 39.4672).putExtra("longitude", -0.3831)
                .putExtra("status", "PEN_RECOGER");
        MapDetail mapDetail = Robolectric.buildActivity(MapDetail.class, intent).setup().get();
        GoogleMap map = ((MapView) mapDetail.findViewById(R.id.mapDetailMap)).getMap();
        Host.waitFor(() -> !map.getMarkers().isEmpty());
        // Status PEN_RECOGER selects the pending-collect marker icon.
        assertEquals(R.drawable.marker_pending_collect_service, map.getMarkers().get(0).getIcon().getResourceId());
        String prompt = app.getString(R.string.answerEnableLocationSettings);
        // Counts every dialog shown so far, so a second location prompt would fail this check.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && prompt.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count());
        // Declining the settings, choosing manual location and typing an address produce a second
        // marker at the found point, with the camera moved there.
        click(shown(R.string.answerEnableLocationSettings), AlertDialog.BUTTON_NEGATIVE);
        click(shown(R.string.answerManualLocation), AlertDialog.BUTTON_POSITIVE);
        AlertDialog typed = shown(R.string.manualLocationMessage);
        ((EditText) shadowOf(typed).getView()).setText("Calle de Colon");
        click(typed, AlertDialog.BUTTON_POSITIVE);
        Host.waitFor(() -> map.getMarkers().size() == 2);
        assertEquals(39.470560, map.getMarkers().get(1).getPosition().latitude, 1e-6);
        assertEquals(-0.372220, map.getCameraTarget().longitude, 1e-6);
        assertTrue(visible(mapDetail, R.id.mapDetailBtnNavigator));
    }

    /**
     * The inbox lists pushes newest first and marks a message read on click. A message tied to a
     * ride offers to open it. Messages are deleted one at a time and then all at once.
     */
    @Test
    public void inboxListsOpensAndDeletesMessages() {
        push("0", "", "Bienvenido");
        push("1", "1001", "Servicio 1001 disponible");
        Notifications inbox = Robolectric.buildActivity(Notifications.class).setup().get();
        ListView list = inbox.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Servicio 1001 disponible", ((TextView) newest.findViewById(R.id.notificationItemTxtMessage)).getText());
        // An unread row has the background 0xFFFFCC80, and clicking it turns the background white.
        assertEquals(0xFFFFCC80, ((ColorDrawable) newest.getBackground()).getColor());
        newest.performClick();
        assertEquals(0xFFFFFFFF, ((ColorDrawable) newest.getBackground()).getColor());
        String id = inboxId();
        assertFalse(new AppBBDD(app).isNotificationUnread(id));
        NotificationsDetails details = Host.next(inbox, NotificationsDetails.class);
        // The subject comes from the fixed value that message puts in every push.
        assertEquals("Aviso", text(details, R.id.notificationsDetailTxtSubject));
        details.findViewById(R.id.notificactionDetailBtnDetails).performClick();
        Intent ride = shadowOf(details).getNextStartedActivity();
        // The ride opened from the details screen carries both the service id and the inbox row
        // id.
        assertEquals(1001, ride.getIntExtra("idService", 0));
        assertEquals(Integer.parseInt(id), ride.getIntExtra("notificationID", -1));
        list.getAdapter().getView(1, null, list).performClick();
        // The general type 0 message has no ride, so its details screen hides the ride button.
        assertFalse(visible(Host.next(inbox, NotificationsDetails.class), R.id.notificactionDetailBtnDetails));
        inbox.findViewById(R.id.NotificationsBtnEdit).performClick();
        // Edit mode shows a delete button on each row, and each deletion is confirmed in a dialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.notificationItemBtnDelete).performClick();
        click(Host.dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        inbox.findViewById(R.id.NotificationsBtnDeleteAll).performClick();
        click(Host.dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(visible(inbox, R.id.notificationsTxtNoItems1));
    }

    /**
     * Builds the data map of a push, with a fixed subject and datetime and user 501, the signed-in
     * driver. An empty service marks a push with no ride.
     */
    private static Map<String, String> message(String type, String service, String text) {
        Map<String, String> data = new HashMap<>();
        data.put("subject", "Aviso");
        data.put("message", text);
        data.put("type", type);
        data.put("user", "501");
        data.put("attachedservice", service);
        data.put("datetime", "01/06/2024 10:00");
        return data;
    }

    /**
     * A newly created service each call, so every push reaches a new instance unless a test keeps
     * one.
     */
    private static TaxistaFirebaseMessageService service() {
        return Robolectric.buildService(TaxistaFirebaseMessageService.class).create().get();
    }

    private static void push(String type, String service, String text) {
        service().onMessageReceived(new RemoteMessage(message(type, service, text)));
    }

    /**
     * Id of the first row selectNotifications returns; the tests use it as the latest push.
     */
    private String inboxId() {
        Cursor inbox = new AppBBDD(app).selectNotifications(app);
        inbox.moveToFirst();
        return inbox.getString(0);
    }

    /**
     * Looked up by the one fixed id, so it returns the notification posted last under that id.
     */
    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(TaxistaFirebaseMessageService.APP_ID_NOTIFICATION_GCM);
    }

    /**
     * Consumes the next activity intent the app started, or returns null if it started none.
     */
    private static Intent started() {
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    private static CustomNotificationDialog offer() {
        return Robolectric.buildActivity(CustomNotificationDialog.class, started()).setup().get();
    }

    /**
     * -1 means the screen was not opened from a notification, so no notificationID extra is added.
     */
    private DetailService detail(int id, int notification) {
        Intent intent = new Intent(app, DetailService.class).putExtra("idService", id);
        if (notification != -1) {
            intent.putExtra("notificationID", notification);
        }
        DetailService detail = Robolectric.buildActivity(DetailService.class, intent).setup().get();
        settle();
        return detail;
    }

    /** Waits until no progress dialog shows (the server has answered and the answer is shown). */
    private static void settle() {
        Host.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Confirms a success message once the reload it started is done, as a driver reads it first. */
    private void ok(int message) {
        AlertDialog dialog = shown(message);
        settle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a taximeter tick may come while it reloads
        settle();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs whatever the button press posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ride as the server holds it now. */
    private ServiceDetailsModel ride(String code) {
        // Queries the server directly with the current auth code and takes the first parsed ride.
        // An empty reply makes get(0) throw.
        String auth = UserSettings.getAuthDetails(app).get("DETAIL_AUTHCODE");
        return XmlParserMethods.readXmlServicesDetail(HttpConnections.doBasicHttpConnection(app, URI.create(
                "https://taxi.example/TAXI/Wss/Services.svc/ReadTaxiServiceDetailsParam?loginService=t&passwordService=t"
                        + "&businessCode=t&authCode=" + auth + "&code=" + code))).get(0);
    }

    /** Waits until a dialog with this message shows. */
    private AlertDialog shown(int message) {
        // Every pass scans all the dialogs shown so far and keeps the last matching one that is
        // still showing, so the newest wins.
        String wanted = app.getString(message);
        AlertDialog[] found = new AlertDialog[1];
        Host.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && wanted.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The taximeter line's time ("Tiempo: hh:mm:ss ...") in seconds. */
    private static int seconds(DetailService detail) {
        // The clock is advanced one second first, so each read comes after a new taximeter tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Characters 8 to 15 hold "hh:mm:ss". For example "00:01:05" gives 0 × 3600 + 1 × 60 + 5 =
        // 65.
        String[] t = text(detail, R.id.detailServiceTxtTaximetro1).substring("Tiempo: ".length(), 16).split(":");
        return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
    }

    private static boolean visible(Activity a, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both read as false.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
