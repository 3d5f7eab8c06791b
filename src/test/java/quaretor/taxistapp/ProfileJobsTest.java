/*
 * Drives the driver's profile screen and its photo screen under Robolectric, checking what they
 * show, what the saved preferences hold and which alerts appear. Each test starts signed in
 * through signedIn and ends through backgroundDone, both of which hand off to Host. Field edits go
 * through type and time: each opens the dialog a button raises, fills it in and presses OK. After
 * a save, shown reads the next alert's message and closes that alert before the test goes on. The
 * photo test feeds generated JPEG bytes through the content resolver in place of a gallery pick
 * and a camera shot.
 */
package quaretor.taxistapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import seltafen.quaretor.configuration.AppConfig;
import stubs.server.StandInServer;

/** Jobs 21-22: the profile (stored details, rating, edit, save) and the profile photo (show, pick or take, send). */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    @After
    public void backgroundDone() {
        Host.backgroundDone();
    }

    /**
     * Every test needs a signed-in driver, with the host prepared at the configured default
     * coordinates before signIn runs.
     */
    @Before
    public void signedIn() {
        Host.prepare(AppConfig.defaultLat, AppConfig.defaultLng);
        Host.signIn();
    }

    /**
     * Edits fields in the user, taxi, schedule and credential sections and saves once. It then
     * checks the stored preferences and a second opening of the screen, and finally leaves that
     * second screen through its confirm prompt.
     */
    @Test
    public void profileShowsStoredDetailsAndSavesEditsWithModifyProfile() {
        Profile p = open();
        // The rating comes from the stored details; open has already waited for it to become
        // non-zero.
        assertEquals(4.5f, ((RatingBar) p.findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals("Antonio", text(p, R.id.profileTxtSecondname));
        assertEquals("1234ABC", text(p, R.id.profileTxtPlate));
        assertEquals("08:00", text(p, R.id.profileTxtMondayFrom));
        p.findViewById(R.id.profileBtnUserDetails).performClick();
        type(p, R.id.profileBtnPhone, "611222333");
        type(p, R.id.profileBtnRadius); // the stored "5.0" accepted as it is
        p.findViewById(R.id.profileBtnTaxiDetails).performClick();
        type(p, R.id.profileBtnPlate, "9999XYZ");
        // Although 12 is typed here, the preferences check below expects "10" for detailCapacity.
        type(p, R.id.profileBtnCapacity, "12");
        p.findViewById(R.id.profileChkLifter).performClick();
        p.findViewById(R.id.profileBtnScheduleDetails).performClick();
        // Clicking Monday toggles it, and the check below expects detailMonday "false" with an
        // empty Monday start hour.
        p.findViewById(R.id.profileChkMonday).performClick();
        p.findViewById(R.id.profileChkSaturday).performClick();
        // The picker takes 24-hour values, and the check below expects them stored zero-padded:
        // "09", "30", "14", "00".
        time(p, R.id.profileBtnSaturdayFrom, 9, 30);
        time(p, R.id.profileBtnSaturdayTo, 14, 0);
        p.findViewById(R.id.profileBtnUserCredentials).performClick();
        type(p, R.id.profileBtnChangePassword, "nueva5678", "nueva5678");
        p.findViewById(R.id.profileBtnSave).performClick();
        assertEquals(p.getString(R.string.dialogOkSaveDetails), shown());

        SharedPreferences prefs = Host.app().getSharedPreferences("app_preferences", 0);
        // Seven preference values are joined with pipes so that one assertion covers them all. A
        // key that was not written reads as "", which leaves an empty slot in the joined string.
        // The keys are used exactly as the app stores them, "detailRaidus" included.
        assertEquals("611222333|5.0|9999XYZ|10|true|false|", prefs.getString("detailMobile", "") + "|" + prefs.getString("detailRaidus", "")
                + "|" + prefs.getString("detailPlate", "") + "|" + prefs.getString("detailCapacity", "") + "|"
                + prefs.getString("detailLifter", "") + "|" + prefs.getString("detailMonday", "") + "|" + prefs.getString("detailMonFromH", ""));
        assertEquals("true 09:30-14:00", prefs.getString("detailSaturday", "") + " " + prefs.getString("detailSatFromH", "") + ":"
                + prefs.getString("detailSatFromM", "") + "-" + prefs.getString("detailSatToH", "") + ":" + prefs.getString("detailSatToM", ""));
        // The user id stays 501 and the stored password is now the new one, so the credential
        // change reached the preferences.
        assertEquals("501 nueva5678", prefs.getString("detailGfaID", "") + " " + prefs.getString("detailUserPass", ""));
        // After the save, a non-empty auth code is stored again.
        assertFalse(prefs.getString("detailAuthCode", "").isEmpty());

        Profile again = open(); // its RecoveryProfile signs in with the new password
        // The phone and the Saturday start are read back from what was saved, not from the first
        // screen's fields.
        assertEquals("611222333 09:30", text(again, R.id.profileTxtPhone) + " " + text(again, R.id.profileTxtSaturdayFrom));
        // Leaving the screen asks for confirmation with the user-changes message, and the positive
        // button lets it finish.
        again.onBackPressed();
        AlertDialog leave = Host.dialog();
        assertEquals(p.getString(R.string.cancelProfileChangesUser), shadowOf(leave).getMessage());
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(again::isFinishing);
    }

    /**
     * Each of these refusals shows its own alert and leaves the stored credentials as they were at
     * sign-in.
     */
    @Test
    public void profileRefusesUnequalPasswordsEmptyFieldTakenMailAndStaleAuth() {
        Profile p = open();
        // Two different values in the two password inputs are refused before anything is saved.
        type(p, R.id.profileBtnChangePassword, "nueva5678", "nueva9999");
        assertEquals(p.getString(R.string.errorChangingPass_NotEquals), shown());
        // An empty username makes the save report wrong values.
        type(p, R.id.profileBtnUsername, "");
        p.findViewById(R.id.profileBtnSave).performClick();
        assertEquals(p.getString(R.string.dialogErrorSaveDetails_WrongValues), shown());
        type(p, R.id.profileBtnUsername, "Jose");
        // This address is expected to belong to another account, so the save is refused with the
        // user-exists message.
        type(p, R.id.profileBtnMail, "maria.lopez@example.com");
        p.findViewById(R.id.profileBtnSave).performClick();
        assertEquals(p.getString(R.string.informUserOfAnotherUserExits), shown());
        StandInServer.start().reset(); // a restarted server no longer knows the stored auth code
        p.findViewById(R.id.profileBtnSave).performClick();
        assertEquals(p.getString(R.string.httpInsuficientPrivileges), shown());
        SharedPreferences prefs = Host.app().getSharedPreferences("app_preferences", 0);
        // None of the refused saves changed the stored email or password, which still hold their
        // sign-in values.
        assertEquals("driver@example.com taxi1234", prefs.getString("detailEmail", "") + " " + prefs.getString("detailUserPass", ""));
        p.onBackPressed();
        // The negative button of the leave prompt keeps the screen, so the activity must not be
        // finishing afterwards.
        Host.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> true);
        assertFalse(p.isFinishing());
    }

    /**
     * Shows the placeholder when no photo is stored, then accepts a gallery pick and a camera
     * shot, sends the picture, and finds it again in a fresh photo screen.
     */
    @Test
    public void photoPlaceholderThenPickedOrTakenPictureIsSentAndShownAgain() throws Exception {
        Profile profile = open();
        profile.findViewById(R.id.profileBtnPhoto).performClick();
        ProfilePhotos photos = Host.next(profile, ProfilePhotos.class);
        ImageView preview = photos.findViewById(R.id.profilePhotoImgPreview);
        View send = photos.findViewById(R.id.profilePhotoBtnSend);
        // The preview only becomes visible once the stored photo has been looked up, so the test
        // waits for it.
        Host.waitFor(() -> preview.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.no_photo, shadowOf(preview.getDrawable()).getCreatedFromResId()); // none stored yet
        // The send button stays hidden until a picture has been chosen.
        assertEquals(View.GONE, send.getVisibility());

        // Load starts an activity for a result; the test takes that intent and answers it with a
        // content URI.
        photos.findViewById(R.id.profilePhotoBtnLoad).performClick();
        Intent pick = shadowOf(photos).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The stream must be registered before receiveResult, because handling the result reads
        // the picked URI at once.
        shadowOf(Host.app().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg()));
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertNotEquals(R.drawable.no_photo, shadowOf(preview.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, send.getVisibility());

        PackageManager pm = Host.app().getPackageManager(); // the device has a camera app
        // Without the camera feature and a resolvable capture intent, the capture button would
        // have no camera app to start.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        photos.findViewById(R.id.profilePhotoBtnCapture).performClick();
        // A cancelled capture hides both the preview and the send button.
        shadowOf(photos).receiveResult(shadowOf(photos).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(View.GONE, send.getVisibility());
        photos.findViewById(R.id.profilePhotoBtnCapture).performClick();
        // The capture intent carries an EXTRA_OUTPUT URI. The test writes the JPEG there as a
        // camera would, then returns RESULT_OK with no data, since the picture is already at that
        // URI.
        Intent shot = shadowOf(photos).getNextStartedActivityForResult().intent;
        try (OutputStream out = Host.app().getContentResolver().openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(jpeg());
        }
        shadowOf(photos).receiveResult(shot, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, preview.getVisibility());
        send.performClick();
        assertEquals(photos.getString(R.string.profilePhotoUpdateOk), shown());

        // A newly built photo screen loads the picture that was just sent.
        ImageView stored = Robolectric.buildActivity(ProfilePhotos.class).setup().get().findViewById(R.id.profilePhotoImgPreview);
        Host.waitFor(() -> stored.getVisibility() == View.VISIBLE);
        assertNotEquals(R.drawable.no_photo, shadowOf(stored.getDrawable()).getCreatedFromResId()); // the picture sent
    }

    /**
     * Builds and sets up the profile, then waits until the rating bar is above zero, which shows
     * the stored details have arrived.
     */
    private static Profile open() {
        Profile p = Robolectric.buildActivity(Profile.class).setup().get();
        Host.waitFor(() -> ((RatingBar) p.findViewById(R.id.ratingBar)).getRating() > 0);
        return p;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens a field's dialog, types the values into its inputs and presses OK. */
    private static void type(Profile p, int button, String... values) {
        p.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> inputs = inputs(dialog.getWindow().getDecorView(), new ArrayList<>());
        for (int i = 0; i < values.length; i++) {
            inputs.get(i).setText(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait's condition is already true; it comes after every dialog so that the OK press
        // is handled before the next step.
        Host.waitFor(() -> true);
    }

    /**
     * Walks the view tree pre-order, adding each EditText before its children. The loop condition
     * rechecks instanceof, so a view that is not a ViewGroup is never cast.
     */
    private static List<EditText> inputs(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            inputs(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** Opens a time picker, turns it to the time and presses OK. */
    private static void time(Profile p, int button, int hour, int minute) {
        p.findViewById(button).performClick();
        // The latest dialog is assumed to be the TimePickerDialog the button opened.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
    }

    /** The message of the next alert shown, which is then closed. */
    private static String shown() {
        // The dialog is dismissed before its message is read, and the message can still be read
        // from its shadow afterwards. String.valueOf turns a null message into "null", which keeps
        // the comparisons in the tests from throwing.
        AlertDialog dialog = Host.dialog();
        dialog.dismiss();
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Builds a 64×48 solid green bitmap and compresses it to JPEG at quality 90. The same bytes
     * serve as both the picked photo and the captured photo.
     */
    private static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
