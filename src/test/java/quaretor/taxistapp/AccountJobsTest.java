/*
 * Walks the sign-in screens end to end under Robolectric, checking the dialogs shown, the screens
 * started and what lands in the "app_preferences" file. Before each test Host.prepare resets the
 * server to its seed data, grants permissions and sets a position. After each test
 * Host.backgroundDone waits for queued AsyncTasks, so a late answer cannot reach the next test.
 * The private helpers turn taps into main-looper runs: click and ok press and then idle, type
 * fills the top alert's text boxes, and answer waits for the next non-progress alert and returns
 * its message.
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
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import seltafen.quaretor.configuration.AppConfig;
import stubs.server.StandInServer;

/** Jobs 1-5: start and sign in again, log in, reset a password, create an account, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * JUnit runs this after failing tests too, so no pending task leaks into the next test.
     */
    @After
    public void backgroundDone() {
        Host.backgroundDone();
    }

    @Before
    public void host() {
        Host.prepare(AppConfig.defaultLat, AppConfig.defaultLng);
    }

    @Test
    public void splashWithoutStoredUserOpensLogin() {
        // With nothing stored in the preferences, Splash has no user to sign in again.
        Host.next(Host.startSplash(), Login.class);
    }

    @Test
    public void splashWithoutSpeechEngineOrWithACameraDeniedForGoodStillOpensLogin() {
        shadowOf(Host.app()).denyPermissions(Manifest.permission.CAMERA);
        Splash splash = Host.startSplash();
        Intent ask = shadowOf(splash).getNextStartedActivity(); // the system's permission request
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Denies only CAMERA and grants every other requested name, keeping the request's order,
        // because the result array pairs each name with its result by index.
        int[] answers = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            answers[i] = names[i].equals(Manifest.permission.CAMERA) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        shadowOf(splash).receiveResult(ask, Activity.RESULT_OK, new Intent() // answered at once, as for a permission denied for good
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", answers));
        Host.next(splash, Login.class);

        // Second half: camera is now granted, so Splash gets past its permissions.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(Host.app()).checkActivities(true); // no speech engine installed to answer its check
        // Built directly rather than through Host.startSplash, so nothing answers the speech
        // check. With activity checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException.
        Splash alone = Robolectric.buildActivity(Splash.class).setup().get();
        // Advances the main looper's clock by 3 s so that delayed work posted by Splash comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Host.next(alone, Login.class);
    }

    @Test
    public void splashWithStoredUserRecoversProfileAndOpensMain() {
        // The same password the successful log-in tests use, so Splash's silent sign-in is
        // accepted.
        storeUser("taxi1234");
        Host.next(Host.startSplash(), Main.class);
        // Splash copies the recovered profile of the driver with GfaID 501 into the preferences.
        assertEquals("Jose", prefs().getString("detailName", ""));
        assertEquals("1234ABC", prefs().getString("detailPlate", ""));
        assertEquals("Radio Taxi & Teletaxi Valencia", prefs().getString("detailProvider", ""));
        assertEquals("501", prefs().getString("detailGfaID", ""));
        // The expected authCode is read from the server's private drivers map, keyed by GfaID,
        // instead of being fixed in the test.
        Map<String, Map<String, String>> drivers = ReflectionHelpers.getField(StandInServer.start(), "drivers");
        assertEquals(drivers.get("501").get("AuthCode"), prefs().getString("detailAuthCode", ""));
        assertEquals("4.5", prefs().getString("rating", ""));
    }

    @Test
    public void loginWithAccountOpensMain() {
        Login login = login("driver@example.com", "taxi1234");
        // Login reports the recovered profile first; ok() dismisses that dialog before Host.next
        // waits for Main.
        assertEquals(login.getString(R.string.dialogOkRecoveyProfileDetails), answer());
        ok();
        Host.next(login, Main.class);
        // The credentials are stored as typed, which is what storeUser imitates for the Splash
        // tests.
        assertEquals("taxi1234", prefs().getString("detailUserPass", ""));
        assertEquals("driver@example.com", prefs().getString("detailUserCode", ""));
        assertEquals("501", prefs().getString("detailGfaID", ""));
    }

    @Test
    public void loginScreenRotatedWhileTheServerAnswersShowsNothingOnTheOldScreen() throws Exception {
        // Built through a controller so that the same screen can be put through a configuration
        // change.
        ActivityController<Login> screen = Robolectric.buildActivity(Login.class).setup();
        ((EditText) screen.get().findViewById(R.id.loginTxtUsername)).setText("driver@example.com");
        ((EditText) screen.get().findViewById(R.id.loginTxtPassword)).setText("taxi1234");
        // The click and the rotation both happen while this thread holds the server object's
        // monitor.
        synchronized (StandInServer.start()) { // the server is slow to answer
            click(screen.get(), R.id.loginBtnLogin);
            RuntimeEnvironment.setQualifiers("+land");
            screen.configurationChange(); // and the driver turns the phone meanwhile
            // A condition that is already true makes waitFor just run the main looper once.
            Host.waitFor(() -> true);
        }
        // Sleeps while the main looper has nothing queued, stopping when something is posted or
        // after 20 s. A timeout is not a failure; the assertion below decides.
        for (long end = System.currentTimeMillis() + 20000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20); // until the answer reaches the old screen's dialog
        }
        Host.waitFor(() -> true);
        // Only progress dialogs may have shown; an alert from the answer reaching the replaced
        // screen would fail this.
        assertTrue(ShadowDialog.getShownDialogs().stream().allMatch(d -> d instanceof ProgressDialog));
    }

    @Test
    public void forgottenPasswordIsConfirmed() {
        Login login = Host.next(Host.startSplash(), Login.class);
        // type below fills the single text box of the dialog this button opens.
        click(login, R.id.loginBtnForgetPass);
        type("driver@example.com");
        assertEquals(login.getString(R.string.dialogOkRecoveryPassword), answer());
    }

    @Test
    public void registeredAccountIsSavedAndCanLogIn() {
        Login login = Host.next(Host.startSplash(), Login.class);
        click(login, R.id.loginBtnCreateAccount);
        Register register = Host.next(login, Register.class);
        fill(register, "new.driver@example.com");
        // fill set 7:30 with the picker, and the button shows it with a two-digit hour.
        assertEquals("07:30", text(register, R.id.registerTxtMondayFrom));
        click(register, R.id.registerBtnRegister);
        // The first dialog shows the conditions; pressing OK accepts them, after which the save is
        // confirmed.
        assertEquals(register.getString(R.string.registerUserAnswerConditionsMessage), answer());
        ok();
        assertEquals(register.getString(R.string.dialogOkSaveDetails), answer());
        ok();
        // Register finishes itself, leaving the earlier Login instance whose fields are reused
        // below.
        assertTrue(register.isFinishing());
        ((EditText) login.findViewById(R.id.loginTxtUsername)).setText("new.driver@example.com");
        ((EditText) login.findViewById(R.id.loginTxtPassword)).setText("secret99");
        click(login, R.id.loginBtnLogin); // the new account has no valoration yet
        assertEquals(login.getString(R.string.dialogOkRecoveyProfileDetails), answer());
        // These values come from the registration form. "07" and "15" are the hour parts of the
        // Monday times set in fill.
        assertEquals("Sanz", prefs().getString("detailFamilyName", ""));
        assertEquals("7777XYZ", prefs().getString("detailPlate", ""));
        assertEquals("true", prefs().getString("detailIsPets", ""));
        assertEquals("07", prefs().getString("detailMonFromH", ""));
        assertEquals("15", prefs().getString("detailMonToH", ""));
    }

    @Test
    public void settingsAreSavedAndTheLanguageAppliesAtNextStart() {
        storeUser("taxi1234");
        Main main = Host.next(Host.startSplash(), Main.class);
        // The first start shows the default language, Spanish.
        assertEquals("Iniciar localización", text(main, R.id.mainBtnLocationService_Start));
        click(main, R.id.mainBtnConfiguration);
        ListView menu = main.findViewById(android.R.id.list);
        // Row 1 of the side menu's list is the settings entry; getView builds that row without a
        // layout pass.
        menu.getAdapter().getView(1, null, menu).performClick();
        Configuration settings = Host.next(main, Configuration.class);
        click(settings, R.id.configurationBtnLanguage);
        // Item 1 of the language list is English, as the label check below confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Host.waitFor(() -> true);
        assertEquals(settings.getString(R.string.configurationChangeLanguage), answer());
        assertEquals(settings.getString(R.string.english), text(settings, R.id.configurationTxtLanguage));
        // The checkbox starts out checked, so this click turns it off, as asserted on the new
        // screen.
        click(settings, R.id.configurationChkReadMessage);
        field(settings, R.id.configurationBtnPorKm, "1.25");
        field(settings, R.id.configurationBtnPorTiempo, "0.5");
        // A fresh Configuration shows the values read back from storage, not the first screen's
        // state.
        Configuration again = Robolectric.buildActivity(Configuration.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.configurationChkReadMessage)).isChecked());
        assertEquals("1.25", text(again, R.id.configurationTxtPorKm));
        assertEquals("0.5", text(again, R.id.configurationTxtPorTiempo));
        Main next = Host.next(Host.startSplash(), Main.class);
        assertEquals("Start location", text(next, R.id.mainBtnLocationService_Start));
    }

    @Test
    public void storedUserWithChangedPasswordIsToldAndSentToLogin() {
        // A password that no longer matches the server's, as after a change made elsewhere.
        storeUser("old-password");
        Splash splash = Host.startSplash();
        assertEquals(splash.getString(R.string.httpInsuficientPrivileges), answer());
        ok();
        Host.next(splash, Login.class);
        // The refused sign-in leaves no authCode behind.
        assertEquals("", prefs().getString("detailAuthCode", ""));
    }

    @Test
    public void loginAndPasswordRefusalsShowTheirMessageAndStayOnLogin() {
        Login login = login("", "");
        assertEquals(login.getString(R.string.errorRecoveryUser_Empty), answer());
        ok();
        // Each case holds a user, a password and the resource id of the expected message: a wrong
        // password for a known mail, and a known password for an unknown mail.
        Object[][] cases = {{"driver@example.com", "wrong", R.string.httpInsuficientPrivileges},
                {"nobody@example.com", "taxi1234", R.string.httpNot_Found_Error}};
        for (Object[] c : cases) {
            ((EditText) login.findViewById(R.id.loginTxtUsername)).setText((String) c[0]);
            ((EditText) login.findViewById(R.id.loginTxtPassword)).setText((String) c[1]);
            click(login, R.id.loginBtnLogin);
            assertEquals(login.getString((Integer) c[2]), answer());
            ok();
        }
        click(login, R.id.loginBtnForgetPass);
        type("nobody@example.com");
        assertEquals(login.getString(R.string.httpNot_Found_Error), answer());
        // After every refusal Login is still open, has started nothing, and no authCode has been
        // stored.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", prefs().getString("detailAuthCode", ""));
    }

    @Test
    public void registerRefusesEmptyFieldsKeepsDeclinedConditionsAndATakenMail() {
        // Built directly; an empty form is refused before the conditions dialog appears.
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        click(register, R.id.registerBtnRegister);
        assertEquals(register.getString(R.string.dialogErrorSaveDetails_WrongValues), answer());
        ok();
        // This mail belongs to the seeded driver, so the form can only end with the taken-mail
        // message.
        fill(register, "driver@example.com");
        click(register, R.id.registerBtnRegister);
        AlertDialog conditions = ShadowAlertDialog.getLatestAlertDialog();
        // Declining the conditions shows nothing new: the latest alert stays the same object.
        conditions.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> true);
        assertSame(conditions, ShadowAlertDialog.getLatestAlertDialog());
        click(register, R.id.registerBtnRegister);
        // This time OK accepts the conditions, and the server refuses the mail.
        ok();
        assertEquals(register.getString(R.string.informUserOfAnotherUserExits), answer());
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the assertions read the app's values from this file.
        return Host.app().getSharedPreferences("app_preferences", 0);
    }

    /** What an earlier log-in leaves behind for the seeded driver, with this password. */
    private static void storeUser(String password) {
        // commit writes synchronously, so the values are in place before Splash starts.
        prefs().edit().putString("detailUserCode", "driver@example.com").putString("detailUserPass", password).commit();
    }

    private static Login login(String user, String password) {
        Login login = Host.next(Host.startSplash(), Login.class);
        ((EditText) login.findViewById(R.id.loginTxtUsername)).setText(user);
        ((EditText) login.findViewById(R.id.loginTxtPassword)).setText(password);
        click(login, R.id.loginBtnLogin);
        return login;
    }

    /** Fills the four sections of the form as a new driver would, with password secret99. */
    private static void fill(Register register, String mail) {
        click(register, R.id.registerBtnUserCredentials);
        field(register, R.id.registerBtnMail, mail);
        click(register, R.id.registerBtnPassword);
        type("secret99", "secret99");
        click(register, R.id.registerBtnUserDetails);
        field(register, R.id.registerBtnLicense, "LIC-46-0777");
        field(register, R.id.registerBtnUsername, "Pedro");
        field(register, R.id.registerBtnSecondname, "Luis");
        field(register, R.id.registerBtnFamilyname, "Sanz");
        field(register, R.id.registerBtnPhone, "600777888");
        click(register, R.id.registerBtnTaxiDetails);
        field(register, R.id.registerBtnModel, "Corolla");
        field(register, R.id.registerBtnBrand, "Toyota");
        field(register, R.id.registerBtnPlate, "7777XYZ");
        field(register, R.id.registerBtnCapacity, "4");
        click(register, R.id.registerChkPets);
        click(register, R.id.registerBtnScheduleDetails);
        click(register, R.id.registerChkMonday);
        time(register, R.id.registerBtnMondayFrom, 7, 30);
        time(register, R.id.registerBtnMondayTo, 15, 0);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted to the main looper before returning.
        Host.waitFor(() -> true);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a control that asks for one value and types it into the dialog. */
    private static void field(Activity activity, int id, String value) {
        click(activity, id);
        type(value);
    }

    /** Types the values into the text boxes of the dialog on top and presses OK. */
    private static void type(String... values) {
        // The dialog's view is either the text box itself or a group that holds the boxes.
        View view = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // i walks the group's children and n walks the values. Children that are not text boxes
        // are skipped, so type("secret99", "secret99") over a group of two EditTexts fills both
        // and stops.
        for (int i = 0, n = 0; n < values.length; i++) {
            View box = view instanceof EditText ? view : ((ViewGroup) view).getChildAt(i);
            if (box instanceof EditText) {
                ((EditText) box).setText(values[n++]);
            }
        }
        ok();
    }

    private static void time(Activity activity, int id, int hour, int minute) {
        activity.findViewById(id).performClick(); // no idling first: focus would fill the picker's typed-hour box
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker directly, and the positive button then reports the time to
        // the activity's listener.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
    }

    private static void ok() {
        // Presses the positive button of the newest alert, then runs what that press posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
    }

    /** The message of the dialog that shows once the screen's work is done. */
    private static String answer() {
        // Host.dialog skips progress dialogs, so the test reads the screen's answer, not its wait
        // indicator.
        return shadowOf(Host.dialog()).getMessage().toString();
    }
}
