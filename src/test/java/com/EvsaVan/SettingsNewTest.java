/*
 * Exercises ActivitySettingsNew's list of saved business numbers. setUp stores two numbers; the
 * tests then check the order and text of the rows, the details dialog leading to
 * ActivityEditNumber, deletion through the confirm dialog, and the per-row token refresh that
 * writes a new FCM token to the row and posts a registration. The static
 * MyFirebaseMessagingService.refreshedToken is shared state: setUp clears it, and the refresh test
 * sets it to choose which token source the screen uses.
 */
package com.EvsaVan;

import static com.EvsaVan.AddNumberTest.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.EvsaVan.FCMNotification.MyFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;

/** The list of saved business numbers on ActivitySettingsNew. */
@RunWith(RobolectricTestRunner.class)
public class SettingsNewTest {

    @Before
    public void setUp() {
        Phone.start();
        // Cleared so that each test decides for itself whether a token from the service exists.
        MyFirebaseMessagingService.refreshedToken = null;
        Phone.grant(Manifest.permission.READ_PHONE_STATE);
        // savenumbers takes, in order: mobile, phone number id, device id, FCM token, business
        // name, access token and business id. The details text at the first test shows the same
        // order.
        Phone.db().savenumbers("9876543210", "106540352242922", "imei000001", "old:token1", "My Shop", "EAAfirst", "102290129340398");
        Phone.db().savenumbers("9123456780", "206540352242922", "imei000002", "old:token2", "Second Shop", "EAAsecond", "202290129340398");
    }

    @Test
    public void listsTheNumbersAndOpensTheEditorFromTheDetails() {
        Activity settings = Robolectric.buildActivity(ActivitySettingsNew.class).setup().get();
        // no token stored yet: the screen keeps the device's token for later
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), pref("fcmtokenpref"));
        ListView list = settings.findViewById(R.id.ListViewlast);
        assertEquals(2, list.getCount());
        // The number saved last is listed first, so the second shop is at position 0 and the first
        // shop at position 1.
        assertEquals("Second Shop 9123456780", rowText(list, 0));
        assertEquals("My Shop 9876543210", rowText(list, 1));

        // Position 1 holds the first saved number; its imgnext opens that number's details dialog.
        row(list, 1).findViewById(R.id.imgnext).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        String message = ((TextView) details.findViewById(R.id.message)).getText().toString();
        assertTrue(message, message.contains("Whatsapp Mobile No : 9876543210\nPhone Number ID : 106540352242922\n"
                + "Device ID : imei000001\nFCM Token : old:token1\nWhatsapp Business Name : My Shop\n"
                + "Whatsapp Access Token : EAAfirst\nWhatsapp Business ID : 102290129340398"));
        details.findViewById(R.id.positiveBtn).performClick();
        // The dialog's positive button opens ActivityEditNumber, which shows the business id of
        // the chosen row.
        Activity edit = Phone.follow(settings, ActivityEditNumber.class);
        assertEquals("102290129340398", ((TextView) edit.findViewById(R.id.edt_whatsappid)).getText().toString());
    }

    @Test
    public void deletesARowOnlyWhenConfirmed() {
        Activity settings = Robolectric.buildActivity(ActivitySettingsNew.class).setup().get();
        ListView list = settings.findViewById(R.id.ListViewlast);
        row(list, 0).findViewById(R.id.imgdelete).performClick();
        // Pressing the negative button dismisses the confirmation, and both rows remain.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeBtn).performClick();
        assertEquals(2, Phone.db().getnumbers().size());

        // Position 0 is the second saved number, whose mobile the confirmation text names.
        row(list, 0).findViewById(R.id.imgdelete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.message)).getText().toString().contains("Whatsapp Mobile No : 9123456780"));
        confirm.findViewById(R.id.positiveBtn).performClick();
        assertEquals(0, Phone.db().getnumbersfrommobile("9123456780").size());
        assertEquals(1, Phone.db().getnumbers().size());
        // The list refreshes at once to the one remaining row.
        assertEquals(1, list.getCount());
        assertEquals("My Shop 9876543210", rowText(list, 0));
    }

    @Test
    public void refreshTokenUpdatesTheRowAndTheBackend() throws Exception {
        // Set before the screen is built, so this token is the one the refresh uses.
        MyFirebaseMessagingService.refreshedToken = "fresh:APA91bServiceToken";
        Activity settings = Robolectric.buildActivity(ActivitySettingsNew.class).setup().get();
        ListView list = settings.findViewById(R.id.ListViewlast);
        row(list, 1).findViewById(R.id.imgrefreshtoken).performClick();
        // The refresh completes after the click; the "Updated" toast marks when it is done.
        Phone.waitFor(() -> "Updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("fresh:APA91bServiceToken", Phone.db().getnumbersfrommobile("9876543210").get(0).getWfcmtoken());
        JSONObject posted = new JSONObject(StandIns.registrations().get("9876543210"));
        // The posted JSON carries the token, name, imei and whatsapptoken. The name is expected as
        // "MyShop", without the space in the saved "My Shop".
        assertEquals("fresh:APA91bServiceToken|MyShop|imei000001|EAAfirst", posted.getString("token") + "|"
                + posted.getString("name") + "|" + posted.getString("imei") + "|" + posted.getString("whatsapptoken"));
        // Only the clicked row's token changes; the other row keeps its old token.
        assertEquals("old:token2", Phone.db().getnumbersfrommobile("9123456780").get(0).getWfcmtoken());

        // without a token from the service, the one Firebase hands out
        MyFirebaseMessagingService.refreshedToken = null;
        // Position 0 is the second saved number, which has no registration posted yet.
        row(list, 0).findViewById(R.id.imgrefreshtoken).performClick();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Phone.waitFor(() -> StandIns.registrations().containsKey("9123456780"));
        assertEquals(token, new JSONObject(StandIns.registrations().get("9123456780")).getString("token"));
        assertEquals(token, Phone.db().getnumbersfrommobile("9123456780").get(0).getWfcmtoken());
    }

    private static View row(ListView list, int position) {
        // The main looper is idled so that the list has laid out or refreshed its rows; getChildAt
        // sees only rows that are laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position);
    }

    private static String rowText(ListView list, int position) {
        View row = row(list, position);
        // Builds the row text as name, a space, then mobile, e.g. "My Shop 9876543210".
        return ((TextView) row.findViewById(R.id.txt_whatsaname)).getText() + " "
                + ((TextView) row.findViewById(R.id.txt_whatsamobile)).getText();
    }
}
