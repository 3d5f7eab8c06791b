package quaretor.taxistapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServer;

/** Plays the host's part for the tests and the start: server, permissions, position, TTS check. */
public final class Host {
    private Host() { }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-in server from its seed data; permissions granted; providers on at a position. */
    public static void prepare(double latitude, double longitude) {
        // Restores the server's seed drivers, rides and sessions.
        StandInServer.start().reset();
        Main.m_pendingIntentGeolocationService = null; // each test is a new process of the app: not reporting yet
        // Every permission the app asks for is granted, so no request screen opens unless a test
        // denies one.
        shadowOf(app()).grantPermissions(Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.POST_NOTIFICATIONS);
        // A device names its networks (Common.isConnected reads the names); Robolectric's are unnamed.
        for (NetworkInfo network : ((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        position(latitude, longitude);
    }

    /** Connects or disconnects every network of the device. */
    public static void network(NetworkInfo.State state) {
        for (NetworkInfo network : ((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
            shadowOf(network).setConnectionStatus(state);
    }

    public static void position(double latitude, double longitude) {
        ShadowLocationManager locations = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        // Location must be on both for the device and for each provider, or providers report
        // nothing.
        locations.setLocationEnabled(true);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            locations.setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            // Each fix is stamped with the current time, so a later call replaces an earlier fix
            // in listeners that keep the newest one.
            location.setAccuracy(5f);
            location.setTime(System.currentTimeMillis());
            locations.simulateLocation(location);
        }
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void waitFor(BooleanSupplier condition) {
        // A condition that never holds fails after 20 s of real time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs what other threads have posted so far; the sleep gives those threads time to
            // post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last pass, so callbacks posted in the same moment the condition became true also
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the AsyncTasks queued so far (they run one after another) are done and back on the main looper;
     * after a test, so that none answers into the next test's start.
     */
    public static void backgroundDone() {
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one after another, so this marker runs only after every
        // earlier task's background part.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
    }

    /** Starts Splash, answers its text-to-speech check with "pass" and returns it. */
    public static Splash startSplash() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Advances past Splash's 3 s wait, which starts the text-to-speech check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        Intent check = shadowOf(splash).getNextStartedActivityForResult().intent;
        shadowOf(splash).getNextStartedActivity(); // the check is no screen for next()
        // Answers with the pass code, as an installed speech engine with voice data would.
        shadowOf(splash).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        return splash;
    }

    /** Waits until the activity starts another one and starts that one, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // A one-element array lets the lambda hand the found intent back.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The error names the screen that was started instead of the expected one.
        if (!expected.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        }
        // Built from the started intent, so its extras reach the new screen.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Waits until an alert dialog (not a progress one) shows and returns it. */
    public static AlertDialog dialog() {
        // ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Signs the seeded driver in through Splash and Login as a driver would; returns the Main that opens. */
    public static Main signIn() {
        return signIn("driver@example.com", "taxi1234");
    }

    /** The same for another seeded driver. */
    public static Main signIn(String userCode, String password) {
        Login login = next(startSplash(), Login.class);
        ((EditText) login.findViewById(R.id.loginTxtUsername)).setText(userCode);
        ((EditText) login.findViewById(R.id.loginTxtPassword)).setText(password);
        login.findViewById(R.id.loginBtnLogin).performClick();
        // Confirms the profile-recovered dialog that Login shows on success.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Login finishes before it starts Main, so this wait keeps next() from missing the start.
        waitFor(login::isFinishing);
        Main main = next(login, Main.class);
        shadowOf(app()).clearNextStartedActivities(); // the text-to-speech check is not for later next() calls
        return main;
    }
}
