/*
 * Drives MyFirebaseMessagingService under Robolectric the way FCM would. push() wraps a Cloud API
 * webhook JSON as the backend does, and deliver() starts the service with that intent and waits
 * until the service stops itself. Each test then checks what the service left behind: the rows in
 * Phone.db(), the single posted notification, the open chat lists, or the stored and broadcast
 * token. The helpers are static and package-visible so that PushPayloadTest can import them. Every
 * test begins with Phone.start().
 */
package com.EvsaVan;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.EvsaVan.DatabaseCenter.WhatsappMessage;
import com.EvsaVan.FCMNotification.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

/** FCM delivers pushes and new tokens to MyFirebaseMessagingService, played here as FCM does. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * The webhook messages built by textMessage carry the same instant in seconds (1767225600).
     * Whichever of the two the service reads, the stored time is expected to equal
     * Phone.stamp(TS).
     */
    static final long TS = 1767225600000L; // epoch milliseconds, as the backend sends them

    @Before
    public void setUp() {
        // The count checks below (one row, one notification) assume each test starts from what
        // Phone.start() sets up.
        Phone.start();
    }

    @Test
    public void textMessageIsSavedAsIncomingAndNotified() {
        // With a null image, the "img" key is left out of the data JSON. The stored row's image
        // then reads "NA".
        deliver(push(null, textWebhook("919812345678", "wamid.IN1", "Is the shop open?")));

        // The second argument is the phone_number_id that webhook() always puts in the metadata.
        // single() fails unless exactly one row matches.
        WhatsappMessage m = single(Phone.db().getmessages_from("919812345678", "106540352242922"));
        assertEquals("Is the shop open?", m.getMsgtext());
        // extra1 holds the direction and extra2 holds the message id from the webhook's "id"
        // member.
        assertEquals("INCOMING", m.getMsgextra1());
        assertEquals("wamid.IN1", m.getMsgextra2());
        // This is the metadata's display_phone_number, not the sender's number.
        assertEquals("15550001111", m.getMsgdisplayphoneno());
        assertEquals(Phone.stamp(TS), m.getMsdtimestamp());
        assertEquals("NA", m.getMsgimage());

        Notification n = notification();
        // The notification is titled with the sender's number, and its text is the message body.
        assertEquals(app().getString(R.string.default_notification_channel_id), n.getChannelId());
        assertEquals("919812345678", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Is the shop open?", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void imageUrlIsShownInTheNotification() throws Exception {
        // The 7x5 size lets the check below tell the downloaded picture apart from any other
        // bitmap the notification might show.
        String url = upload(7, 5);
        deliver(push(url, textWebhook("919812345678", "wamid.IN2", "New stock")));

        assertEquals(url, single(Phone.db().getmessages_from("919812345678", "106540352242922")).getMsgimage());
        Notification n = notification();
        assertEquals("New stock", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // bigContentView is inflated into a throwaway FrameLayout so that its R.id.img ImageView
        // can be read.
        ImageView img = n.bigContentView.apply(app(), new FrameLayout(app())).findViewById(R.id.img);
        Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
        assertEquals(7, shown.getWidth()); // the downloaded picture, not the app icon
        assertEquals(5, shown.getHeight());
    }

    @Test
    public void openChatScreensRefreshWhenAPushArrives() {
        // These permissions are granted before ActivityHome is built, so the screen starts with
        // them already in place.
        Phone.grant(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(ActivityHome.class).setup();
        // ListViewchats is a static field of ActivityHome and is read directly. It is empty before
        // any push arrives.
        assertEquals(0, ActivityHome.ListViewchats.getCount());

        deliver(push(null, textWebhook("919812345678", "wamid.IN3", "Hello")));

        // The list refresh happens after deliver() returns, so the count is waited for rather than
        // asserted at once.
        Phone.waitFor(() -> ActivityHome.ListViewchats.getCount() == 1);
        assertEquals("Hello", ActivityHome.notificationListmsg.get(0).getMsgtext());

        // These extras pick the chat to open: the phone_number_id, the customer's number and the
        // display number, all matching webhook()'s metadata.
        Intent chat = new Intent().putExtra("msgphid", "106540352242922").putExtra("msgfrom", "919812345678").putExtra("msgto", "15550001111");
        Robolectric.buildActivity(ActivityWhatsappMessagePersonal.class, chat).setup();
        deliver(push(null, textWebhook("919812345678", "wamid.IN4", "Still there?")));
        // The open personal chat must show both stored messages, "Hello" and "Still there?", so
        // the count reaches 2.
        Phone.waitFor(() -> ActivityWhatsappMessagePersonal.ListViewlast.getCount() == 2);
    }

    @Test
    public void newTokenIsStoredAndBroadcast() {
        // The static is cleared first, so the later check proves that the service itself set it.
        MyFirebaseMessagingService.refreshedToken = null;
        // A one-element array lets the anonymous receiver hand the token back, since a captured
        // local must be effectively final.
        String[] heard = new String[1];
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0] = intent.getStringExtra("token");
            }
        }, new IntentFilter("registrationComplete"));

        // The new-token intent goes through the same deliver() path as a push and carries the
        // token in its "token" extra.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fT0k:APA91bNew"));

        Phone.waitFor(() -> heard[0] != null);
        assertEquals("fT0k:APA91bNew", heard[0]);
        assertEquals("fT0k:APA91bNew", MyFirebaseMessagingService.refreshedToken);
        // The token is also persisted under "fcmtokenpref" in the default preferences, the key
        // SettingsNewTest reads.
        assertEquals("fT0k:APA91bNew", PreferenceManager.getDefaultSharedPreferences(app()).getString("fcmtokenpref", null));
    }

    // ---- playing FCM and the shop's backend

    /** Starts the service with the push as FCM does and waits until it has handled it (a crash surfaces here). */
    static void deliver(Intent intent) {
        // create() then startCommand(0, 1) runs onCreate and a single start with no flags and
        // start id 1.
        ServiceController<MyFirebaseMessagingService> c =
                Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // deliver() relies on the service calling stopSelf when it is done. The main looper is
        // idled afterwards so that posted work, such as notifications, broadcasts and list
        // updates, runs before the test asserts.
        Phone.waitFor(() -> shadowOf(c.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The backend's data push: "data" JSON whose "message" is the webhook JSON, URL-, Base64- then URL-encoded. */
    static Intent push(String img, String webhook) {
        try {
            // The encoding order is URL-encode, Base64, then URL-encode again, so the service has
            // to reverse it: URL-decode, Base64-decode, URL-decode. The outer URL encoding escapes
            // the '+', '/' and '=' that Base64 output can contain.
            String inner = URLEncoder.encode(webhook, UTF_8);
            String message = URLEncoder.encode(Base64.getEncoder().encodeToString(inner.getBytes(UTF_8)), UTF_8);
            // The timestamp is sent as a decimal string of TS, not as a JSON number.
            JSONObject data = new JSONObject().put("title", "WhatsApp").put("timestamp", String.valueOf(TS))
                    .put("popup", "1").put("message", message);
            // "img" is added only when given, so the no-image path sees the key absent rather than
            // null.
            if (img != null) data.put("img", img);
            // The whole data JSON travels as one string in the "data" extra of a MESSAGING_EVENT
            // intent.
            return new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("data", data.toString());
        } catch (Exception e) {
            // Checked JSON and encoding exceptions are rethrown as an assertion failure, so
            // callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** Cloud API webhook JSON: entry[0].changes[0].value with the metadata and the given value members. */
    static String webhook(String valueMembers) {
        // Every single quote is turned into a double quote at the end, so an apostrophe anywhere
        // in valueMembers, message bodies included, would break the JSON. The entry id and
        // metadata are the same for every payload.
        return ("{'object':'whatsapp_business_account','entry':[{'id':'102290129340398','changes':[{'field':'messages','value':"
                + "{'messaging_product':'whatsapp','metadata':{'display_phone_number':'15550001111','phone_number_id':'106540352242922'},"
                + valueMembers + "}}]}]}").replace('\'', '"');
    }

    static String textWebhook(String from, String wamid, String body) {
        return webhook(textMessage(from, wamid, body));
    }

    static String textMessage(String from, String wamid, String body) {
        // The body is spliced in without escaping, so it must not contain quotes or backslashes.
        return "'messages':[{'from':'" + from + "','id':'" + wamid + "','timestamp':'1767225600','type':'text','text':{'body':'" + body + "'}}]";
    }

    static Notification notification() {
        // All notifications the app has posted are counted, and the method fails unless there is
        // exactly one.
        List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    static <T> T single(List<T> rows) {
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts a PNG of the given size on the upload server; answers the URL it is served from. */
    private static String upload(int width, int height) throws Exception {
        // A blank RGB image of the requested size is encoded as PNG in memory.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        // The multipart body is written by hand, with a single "file" part named offer.png.
        HttpURLConnection c = (HttpURLConnection) new URL("https://203.0.113.10:11021/api/AndroidUpload").openConnection();
        c.setDoOutput(true);
        // This boundary must match the "--b0undary" delimiters written below.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
        try (OutputStream o = c.getOutputStream()) {
            o.write(("--b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"offer.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes(UTF_8));
            o.write(png.toByteArray());
            // The closing delimiter ends with "--" to mark the last part.
            o.write("\r\n--b0undary--\r\n".getBytes(UTF_8));
        }
        // Reading the response sends the request. HttpURLConnection throws here on an error
        // status, which fails the test.
        String answer = new String(c.getInputStream().readAllBytes(), UTF_8);
        // The URL taken from urls[0].urlNormal becomes the "img" value of the push.
        return new JSONObject(answer).getJSONArray("urls").getJSONObject(0).getString("urlNormal");
    }
}
