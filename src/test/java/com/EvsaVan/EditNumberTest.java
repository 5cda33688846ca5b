package com.EvsaVan;

import static com.EvsaVan.AddNumberTest.ANDROID_ID;
import static com.EvsaVan.AddNumberTest.pref;
import static com.EvsaVan.AddNumberTest.text;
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
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;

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

import stubs.StandIns;

/** Editing a saved business number on ActivityEditNumber (extra "editmob"). */
@RunWith(RobolectricTestRunner.class)
public class EditNumberTest {

    @Before
    public void setUp() {
        Phone.start();
        // This is a static field. Left null, the token refresh falls back to Firebase unless a
        // test sets it.
        MyFirebaseMessagingService.refreshedToken = null;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // as MyFirebaseMessagingService.onNewToken leaves it on an installed app
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("fcmtokenpref", "device:APA91bToken").commit();
        // Arguments are mobile, phone id, device id, FCM token, name, access token and business
        // id. The stored device id and FCM token differ from the device's, and the form shows the
        // device's instead.
        Phone.db().savenumbers("9876543210", "106540352242922", "oldimei77", "old:token", "My Shop", "EAAold", "102290129340398");
    }

    @Test
    public void savesTheChangedRowRegistersItAndGoesHome() throws Exception {
        Phone.grant(Manifest.permission.READ_PHONE_STATE);
        Activity edit = open("9876543210");
        // The form fills from the stored row except for device id and FCM token. Those come from
        // ANDROID_ID and fcmtokenpref rather than "oldimei77" and "old:token".
        assertEquals("9876543210|106540352242922|My Shop|102290129340398|EAAold|" + ANDROID_ID + "|device:APA91bToken",
                text(edit, R.id.edt_mobileno) + "|" + text(edit, R.id.edt_phoneid) + "|" + text(edit, R.id.edt_whatsappname)
                        + "|" + text(edit, R.id.edt_whatsappid) + "|" + text(edit, R.id.edt_whatsapptoken)
                        + "|" + text(edit, R.id.edt_devimei) + "|" + text(edit, R.id.edt_fcmtoken));

        ((EditText) edit.findViewById(R.id.edt_whatsappname)).setText("New Shop");
        ((EditText) edit.findViewById(R.id.edt_whatsapptoken)).setText("EAAnew12");
        edit.findViewById(R.id.btn_addnumber).performClick();

        Phone.waitFor(() -> StandIns.registrations().containsKey("9876543210"));
        JSONObject posted = new JSONObject(StandIns.registrations().get("9876543210"));
        // The registration is keyed by mobile. The name is posted and stored with its space
        // removed, so "New Shop" becomes "NewShop".
        assertEquals("NewShop|EAAnew12|" + ANDROID_ID + "|device:APA91bToken", posted.getString("name") + "|"
                + posted.getString("whatsapptoken") + "|" + posted.getString("imei") + "|" + posted.getString("token"));
        WhatsappNumbers row = Phone.db().getnumbersfrommobile("9876543210").get(0);
        // The phone id, left alone in the form, is kept.
        assertEquals("NewShop|EAAnew12|" + ANDROID_ID + "|device:APA91bToken|106540352242922",
                row.getWwhatsname() + "|" + row.getWwhatstoken() + "|" + row.getWdevimei() + "|" + row.getWfcmtoken() + "|" + row.getWphid());
        // Saving finishes the screen and starts ActivityHome.
        Phone.waitFor(edit::isFinishing);
        Phone.follow(edit, ActivityHome.class);
    }

    @Test
    public void anUnknownOrMissingNumberGoesHome() {
        Phone.grant(Manifest.permission.READ_PHONE_STATE);
        // A number with no stored row and an intent without the extra both end the same way.
        Activity unknown = open("9999999999");
        assertTrue(unknown.isFinishing());
        assertEquals(ActivityHome.class.getName(), shadowOf(unknown).getNextStartedActivity().getComponent().getClassName());
        Activity missing = Robolectric.buildActivity(ActivityEditNumber.class).setup().get();
        assertTrue(missing.isFinishing());
        assertEquals(ActivityHome.class.getName(), shadowOf(missing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aShortFieldIsRefusedAndNothingChanges() {
        Activity edit = open("9876543210");
        ((EditText) edit.findViewById(R.id.edt_whatsapptoken)).setText("EAA");
        edit.findViewById(R.id.btn_addnumber).performClick();
        assertEquals("Invalid Whatsapp Access Token", String.valueOf(((EditText) edit.findViewById(R.id.edt_mobileno)).getError()));
        assertEquals("EAAold", Phone.db().getnumbersfrommobile("9876543210").get(0).getWwhatstoken());
        assertTrue(StandIns.registrations().isEmpty());
        assertTrue(!edit.isFinishing());
    }

    @Test
    public void tokenRefreshTakesTheServiceTokenElseFirebase() {
        Activity edit = open("9876543210");
        // A token set on the service wins and is also written to fcmtokenpref.
        MyFirebaseMessagingService.refreshedToken = "fresh:APA91bServiceToken";
        edit.findViewById(R.id.imgrefresffcmtoken).performClick();
        assertEquals("fresh:APA91bServiceToken", text(edit, R.id.edt_fcmtoken));
        assertEquals("fresh:APA91bServiceToken", pref("fcmtokenpref"));

        MyFirebaseMessagingService.refreshedToken = null;
        edit.findViewById(R.id.imgrefresffcmtoken).performClick();
        // Firebase answers asynchronously, hence the wait before comparing.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Phone.waitFor(() -> text(edit, R.id.edt_fcmtoken).equals(token));
        assertEquals(token, pref("fcmtokenpref"));
    }

    @Test
    public void importFillsTheFieldsAndExportSharesTheSameText() {
        Activity edit = open("9876543210");
        // Lines are "Key:value," joined by newlines, with no comma after the last. Export must
        // produce exactly the text that was imported.
        String settings = "PhoneNo:9876543210,\nPhoneId:200000000000001,\nBusinessName:Shop Two,\n"
                + "BusinessId:300000000000001,\nAccessToken:EAAimported";
        ((ClipboardManager) edit.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("settings", settings));
        edit.findViewById(R.id.icon_import).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_pastedata).performClick();
        dialog.findViewById(R.id.btn_addgroup).performClick();
        assertTrue(!dialog.isShowing());
        assertEquals("200000000000001|Shop Two|300000000000001|EAAimported", text(edit, R.id.edt_phoneid) + "|"
                + text(edit, R.id.edt_whatsappname) + "|" + text(edit, R.id.edt_whatsappid) + "|" + text(edit, R.id.edt_whatsapptoken));

        edit.findViewById(R.id.icon_export).performClick();
        // Export starts a chooser, and the share intent carrying the text is its EXTRA_INTENT.
        Intent share = shadowOf(edit).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(settings, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static Activity open(String mob) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEditNumber.class).putExtra("editmob", mob);
        return Robolectric.buildActivity(ActivityEditNumber.class, intent).setup().get();
    }
}
