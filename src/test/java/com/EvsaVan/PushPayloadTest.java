/*
 * Covers the payload branches the service handles beyond a plain text message. It reuses
 * PushMessagesTest's static helpers to build and deliver pushes: an image message, a delivery
 * status for a row stored by sent(), both together in one payload, and pushes whose data is
 * missing, unreadable or carries neither part. Assertions read rows from Phone.db() and count the
 * posted notifications.
 */
package com.EvsaVan;

import static com.EvsaVan.PushMessagesTest.deliver;
import static com.EvsaVan.PushMessagesTest.notification;
import static com.EvsaVan.PushMessagesTest.push;
import static com.EvsaVan.PushMessagesTest.single;
import static com.EvsaVan.PushMessagesTest.textMessage;
import static com.EvsaVan.PushMessagesTest.webhook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.EvsaVan.DatabaseCenter.FcmMessageDataSource;
import com.EvsaVan.DatabaseCenter.WhatsappMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How the webhook payload in a push is read. A text message is PushMessagesTest's; here an
 * image message, a status, both in one payload, and pushes that carry neither or do not parse.
 */
@RunWith(RobolectricTestRunner.class)
public class PushPayloadTest {

    /**
     * PHONE_ID must equal the phone_number_id that webhook() writes into the metadata, or
     * getmessages_from finds no rows.
     */
    static final String CUSTOMER = "919812345678", PHONE_ID = "106540352242922";

    @Before
    public void setUp() {
        Phone.start();
    }

    @Test
    public void imageMessageIsSavedForDownloadAndNotifiedAsImage() {
        // The image message has no text member and no timestamp member; the media id sits in
        // image.id.
        deliver(push(null, webhook("'messages':[{'from':'" + CUSTOMER + "','id':'wamid.IMG1','type':'image','image':"
                + "{'id':'1479537139650973','mime_type':'image/jpeg','sha256':'29ed500fa64eb55fc19dc4124acb300e'}}]")));

        WhatsappMessage m = single(Phone.db().getmessages_from(CUSTOMER, PHONE_ID));
        assertEquals("INCOMING", m.getMsgextra1());
        assertEquals("wamid.IMG1", m.getMsgextra2());
        assertEquals("1479537139650973", m.getMsgextra3()); // media id, fetched when the chat opens
        assertEquals("NO", m.getMsgextra4());
        // An image row stores empty text, and its notification shows the label "Image" instead.
        assertEquals("", m.getMsgtext());
        assertEquals("Image", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void statusPushUpdatesTheSentMessage() {
        // The outgoing row is stored first so that the status has a row with a matching id to
        // update.
        sent("wamid.OUT1");

        deliver(push(null, webhook(status("wamid.OUT1", "delivered"))));

        // The status is written into extra3 of the existing row. single() shows that no extra row
        // was added.
        assertEquals("delivered", single(Phone.db().getmessages_from(CUSTOMER, PHONE_ID)).getMsgextra3());
        assertEquals(0, notifications()); // a status is not a message
    }

    @Test
    public void messageAndStatusInOnePayloadAreBothHandled() {
        sent("wamid.OUT2");

        // "messages" and "statuses" are sibling members of value, joined by a comma inside the
        // same object.
        deliver(push(null, webhook(textMessage(CUSTOMER, "wamid.IN9", "Thanks") + "," + status("wamid.OUT2", "read"))));

        // Two rows result: the new incoming "Thanks" and the updated outgoing one. The status
        // itself adds no row.
        assertEquals(2, Phone.db().getmessages_from(CUSTOMER, PHONE_ID).size());
        for (WhatsappMessage m : Phone.db().getmessages_from(CUSTOMER, PHONE_ID)) {
            if (m.getMsgextra2().equals("wamid.OUT2")) assertEquals("read", m.getMsgextra3());
            else assertEquals("Thanks", m.getMsgtext());
        }
        // Only the message produces a notification.
        assertEquals(1, notifications());
    }

    @Test
    public void pushesWithoutAMessageOrStatusStoreNothing() {
        // Each of these four pushes must still end with the service stopping itself, or deliver()
        // would not return normally.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("other", "x")); // no "data"
        // The "message" value here is not valid URL or Base64 encoding.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("data", "{\"title\":\"WhatsApp\",\"message\":\"%%not-base64\"}"));
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("data", "not json"));
        // This is a well-formed webhook whose value has neither "messages" nor "statuses".
        deliver(push(null, webhook("'contacts':[]"))); // metadata only

        // Nothing may be stored from any of the four pushes.
        assertTrue(Phone.db().get_whatsappmessages().isEmpty());
        assertEquals(0, notifications());
    }

    /** A message the shop sent, stored as the personal chat stores it after the Cloud API accepted it. */
    private static void sent(String wamid) {
        FcmMessageDataSource db = Phone.db();
        // The row is saved with "OUTGOING" and the wamid in the slots read back as extra1 and
        // extra2. extra3 starts empty until a status fills it.
        db.save_whatsapp_message("WHATSAPP", "01-Jan-2026 10:00:00 AM", "NA", CUSTOMER, PHONE_ID, CUSTOMER, "Your order is ready",
                "OUTGOING", wamid, "", "", "");
    }

    private static String status(String wamid, String status) {
        // The status entry's id is what links it to the stored message.
        return "'statuses':[{'id':'" + wamid + "','status':'" + status + "','timestamp':'1767225600','recipient_id':'" + CUSTOMER + "'}]";
    }

    /**
     * Unlike notification(), this only counts, so zero is allowed.
     */
    private static int notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size();
    }
}
