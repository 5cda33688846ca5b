/*
 * Robolectric tests for ActivityAddNumber: the device id and Firebase token fields, the checks
 * made by the Add button, registering a number and saving it locally, importing settings text from
 * the clipboard and sharing it back, and filling the mobile number from a picked contact. setUp
 * resets the phone environment, clears the static refreshedToken and writes a fixed ANDROID_ID, so
 * the device id field has a known value. Background work is awaited with Phone.waitFor, and the
 * posted registration is read from the recorded registrations, keyed by mobile number.
 */
package com.EvsaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.EvsaVan.DatabaseCenter.WhatsappNumbers;
import com.EvsaVan.FCMNotification.MyFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.StandIns;

/** Adding a business number on ActivityAddNumber, with its import/export, refresh icons and contact pick. */
@RunWith(RobolectricTestRunner.class)
public class AddNumberTest {

    /**
     * Written into Settings.Secure in setUp; the screen is expected to show it as the device id.
     */
    static final String ANDROID_ID = "a1b2c3d4e5f60718";
    /**
     * Clipboard text for the import test, one "Key:value" pair per line with a comma before each
     * line break; export must give back exactly this text, so key order and separators matter.
     */
    static final String SETTINGS = "PhoneNo:9876543210,\nPhoneId:106540352242922,\nBusinessName:My Shop,\n"
            + "BusinessId:102290129340398,\nAccessToken:EAAGm0PX4ZCpsBA";

    @Before
    public void setUp() {
        Phone.start();
        // A static field keeps its value between tests in one JVM; it is cleared so only
        // tokenRefreshTakesTheServiceToken sees a service token.
        MyFirebaseMessagingService.refreshedToken = null;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    @Test
    public void savesTheNumberRegistersItAndGoesHome() throws Exception {
        // With READ_PHONE_STATE granted, the device id is filled when the screen opens, unlike in
        // refusesShortFieldsAndAKnownNumber.
        Phone.grant(Manifest.permission.READ_PHONE_STATE);
        Activity add = Robolectric.buildActivity(ActivityAddNumber.class).setup().get();
        assertEquals(ANDROID_ID, text(add, R.id.edt_devimei));
        add.findViewById(R.id.imgrefresffcmtoken).performClick();
        // The token arrives in the background, so the test waits for the field to fill before
        // comparing it.
        Phone.waitFor(() -> text(add, R.id.edt_fcmtoken).length() > 0);
        // With refreshedToken null, the screen is expected to use the FirebaseMessaging token and
        // keep it under fcmtokenpref.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, text(add, R.id.edt_fcmtoken));
        assertEquals(token, pref("fcmtokenpref"));

        fill(add);
        add.findViewById(R.id.btn_addnumber).performClick();

        // Registration runs off the main thread, so the test waits until a POST for 9876543210 is
        // recorded.
        Phone.waitFor(() -> StandIns.registrations().containsKey("9876543210"));
        JSONObject posted = new JSONObject(StandIns.registrations().get("9876543210"));
        assertEquals(token, posted.getString("token"));
        // "My Shop" is expected without its space, both in the POST and in the stored row.
        assertEquals("MyShop", posted.getString("name"));
        assertEquals(ANDROID_ID, posted.getString("imei"));
        assertEquals("EAAGm0PX4ZCpsBA", posted.getString("whatsapptoken"));
        List<WhatsappNumbers> rows = Phone.db().getnumbersfrommobile("9876543210");
        assertEquals(1, rows.size());
        WhatsappNumbers row = rows.get(0);
        // Stored fields joined with "|": phone id, name, business id, access token, device id, FCM
        // token.
        assertEquals("106540352242922|MyShop|102290129340398|EAAGm0PX4ZCpsBA|" + ANDROID_ID + "|" + token,
                row.getWphid() + "|" + row.getWwhatsname() + "|" + row.getWwhatsid() + "|" + row.getWwhatstoken()
                        + "|" + row.getWdevimei() + "|" + row.getWfcmtoken());
        // After saving, the screen finishes and ActivityHome is expected as the next started
        // activity.
        Phone.waitFor(add::isFinishing);
        Phone.follow(add, ActivityHome.class);
    }

    @Test
    public void importFillsTheFieldsAndExportSharesTheSameText() {
        Activity add = Robolectric.buildActivity(ActivityAddNumber.class).setup().get();
        add.findViewById(R.id.icon_import).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming while the paste box is empty only shows a toast and leaves the dialog open.
        dialog.findViewById(R.id.btn_addgroup).performClick();
        assertEquals("No data found in textview. Please paste data in textview.", ShadowToast.getTextOfLatestToast());

        ((ClipboardManager) add.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("settings", SETTINGS));
        // Paste copies the clipboard into the dialog; confirming then fills the five form fields
        // and closes the dialog.
        dialog.findViewById(R.id.btn_pastedata).performClick();
        dialog.findViewById(R.id.btn_addgroup).performClick();
        assertTrue(!dialog.isShowing());
        assertEquals("9876543210|106540352242922|My Shop|102290129340398|EAAGm0PX4ZCpsBA",
                text(add, R.id.edt_mobileno) + "|" + text(add, R.id.edt_phoneid) + "|" + text(add, R.id.edt_whatsappname)
                        + "|" + text(add, R.id.edt_whatsappid) + "|" + text(add, R.id.edt_whatsapptoken));

        add.findViewById(R.id.icon_export).performClick();
        // Export starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent.
        Intent chooser = shadowOf(add).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(SETTINGS, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refusesShortFieldsAndAKnownNumber() {
        // READ_PHONE_STATE not granted: the device id stays empty until its refresh icon is tapped
        Activity add = Robolectric.buildActivity(ActivityAddNumber.class).setup().get();
        // All fields but the device id are filled, so Add is refused with "Invalid Device ID".
        fill(add);
        ((EditText) add.findViewById(R.id.edt_fcmtoken)).setText("tokenABCDEF");
        add.findViewById(R.id.btn_addnumber).performClick();
        assertEquals("Invalid Device ID", error(add));
        add.findViewById(R.id.imgrefreshimei).performClick();
        assertEquals(ANDROID_ID, text(add, R.id.edt_devimei));
        ((EditText) add.findViewById(R.id.edt_phoneid)).setText("123");
        add.findViewById(R.id.btn_addnumber).performClick();
        assertEquals("Invalid Phone Number ID", error(add));
        // No refused attempt has written a row.
        assertEquals(0, Phone.db().getnumbers().size());

        // A stored row with the same mobile number makes the next Add fail as a repeat, though its
        // other fields differ.
        Phone.db().savenumbers("9876543210", "1111", ANDROID_ID, "tokenOLD", "Other", "EAAold", "2222");
        ((EditText) add.findViewById(R.id.edt_phoneid)).setText("106540352242922");
        add.findViewById(R.id.btn_addnumber).performClick();
        assertEquals("This Mobile Number is already exist. So please enter new Mobile Number or edit details.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, Phone.db().getnumbers().size());
        // The repeat refusal posts nothing and leaves the screen open.
        assertTrue(StandIns.registrations().isEmpty());
        assertTrue(!add.isFinishing());
    }

    @Test
    public void tokenRefreshTakesTheServiceToken() {
        // A token already set on the service is expected to win over FirebaseMessaging when the
        // refresh icon is tapped.
        MyFirebaseMessagingService.refreshedToken = "fresh:APA91bServiceToken";
        Activity add = Robolectric.buildActivity(ActivityAddNumber.class).setup().get();
        add.findViewById(R.id.imgrefresffcmtoken).performClick();
        assertEquals("fresh:APA91bServiceToken", text(add, R.id.edt_fcmtoken));
        assertEquals("fresh:APA91bServiceToken", pref("fcmtokenpref"));
    }

    @Test
    public void picksTheMobileFromAContact() {
        Phone.contacts("Asha", "+91 98765-43210");
        Activity add = Robolectric.buildActivity(ActivityAddNumber.class).setup().get();
        add.findViewById(R.id.imgmobileno).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result points at contact data row 0; its "+91 98765-43210" is expected to land
        // in the field as "9876543210".
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/0")));
        assertEquals("9876543210", text(add, R.id.edt_mobileno));
    }

    /**
     * Fills every field but the device id and FCM token, which the tests set through their refresh
     * icons or directly.
     */
    private static void fill(Activity a) {
        ((EditText) a.findViewById(R.id.edt_mobileno)).setText("9876543210");
        ((EditText) a.findViewById(R.id.edt_phoneid)).setText("106540352242922");
        ((EditText) a.findViewById(R.id.edt_whatsappname)).setText("My Shop");
        ((EditText) a.findViewById(R.id.edt_whatsappid)).setText("102290129340398");
        ((EditText) a.findViewById(R.id.edt_whatsapptoken)).setText("EAAGm0PX4ZCpsBA");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * String.valueOf turns a missing error into "null", so assertions compare plain text.
     */
    static String error(Activity a) {
        return String.valueOf(((EditText) a.findViewById(R.id.edt_mobileno)).getError());
    }

    /**
     * Reads the default shared preferences, where the screen keeps the FCM token.
     */
    static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }
}
