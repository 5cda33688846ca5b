/*
 * Robolectric tests of the home screen's chat list, built over a shop number and four incoming
 * messages that setUp saves to the app database. home() builds the screen over that data. Each
 * test then works the list through view ids and checks the rows drawn, the intent started and, for
 * deletion, the database afterward. Phone.start() runs first so that no earlier test's static
 * screen state leaks in.
 */
package com.EvsaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.EvsaVan.DatabaseCenter.FcmMessageDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The chat list on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The same database the screen reads, opened by Phone.db(), so rows saved here appear on the
     * screen and deletions on the screen show up in queries.
     */
    private FcmMessageDataSource db;

    @Before
    public void setUp() {
        // Clears the activities' static data sources and adapters, so the screen built later opens
        // the database afresh.
        Phone.start();
        db = Phone.db();
        // Every chat intent below carries this number as msgto and PHID1 as msgphid.
        db.savenumbers("9876543210", "PHID1", "imei", "fcm", "Shop", "TOKEN1", "BIZ1");
        // Three days back, formatted with Phone.stamp's pattern; the test expects no live marker
        // on rows this old.
        String old = Phone.stamp(System.currentTimeMillis() - Duration.ofDays(3).toMillis());
        String now = Phone.stamp(System.currentTimeMillis());
        // Sender 919000000001 gets two messages, so the four messages yield three rows: one per
        // chat, showing its latest text.
        saveMessage("919000000001", "older hello", old, "");
        saveMessage("919000000002", "pay tomorrow", old, "");
        saveMessage("919000000001", "new order", now, "");
        // A non-empty last argument makes Friends a group chat; it is drawn as row 0.
        saveMessage("Friends", "group news", now, "1");
    }

    private void saveMessage(String from, String text, String date, String groupId) {
        // Each text gets a distinct wamid from its hashCode, and an empty groupId keeps the
        // message personal.
        db.save_whatsapp_message("", date, "", "9876543210", "PHID1", from, text, "INCOMING", "wamid." + text.hashCode(), "", "", groupId);
    }

    private static ActivityHome home() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // Drops intents started while the screen set up, so getNextStartedActivity later answers
        // the chat intent.
        shadowOf(home).clearNextStartedActivities(); // the permission requests
        return home;
    }

    private static View row(Activity home, int i) {
        return Phone.row(home.findViewById(R.id.ListViewchats), i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheLatestMessagePerChatSearchesAndOpensIt() {
        ActivityHome home = home();
        ListView list = home.findViewById(R.id.ListViewchats);
        // Four messages collapse to three chats.
        assertEquals(3, list.getAdapter().getCount());
        View group = row(home, 0), latest = row(home, 1), old = row(home, 2);
        assertEquals("Friends", text(group, R.id.txt_whatsaname));
        assertEquals("new order", text(latest, R.id.txt_whatsamobile));
        assertEquals(View.VISIBLE, latest.findViewById(R.id.imglive).getVisibility());
        assertEquals(View.GONE, old.findViewById(R.id.imglive).getVisibility());

        home.findViewById(R.id.img_search).performClick();
        ((EditText) home.findViewById(R.id.edt_chatsearch)).setText("pay");
        // Runs the looper so the search filter posted by the text change is applied before
        // counting.
        shadowOf(Looper.getMainLooper()).idle();
        // Only "pay tomorrow" contains "pay", so one row remains, 919000000002's.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("919000000002", text(row(home, 0), R.id.txt_whatsaname));

        // A tap on the filtered row opens that sender's chat, not the first unfiltered one.
        row(home, 0).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityWhatsappMessagePersonal.class.getName(), chat.getComponent().getClassName());
        assertEquals("PHID1", chat.getStringExtra("msgphid"));
        assertEquals("919000000002", chat.getStringExtra("msgfrom"));
        assertEquals("9876543210", chat.getStringExtra("msgto"));
    }

    @Test
    public void aGroupRowOpensTheGroupChat() {
        ActivityHome home = home();
        row(home, 0).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityWhatsappMessagePersonalGroup.class.getName(), chat.getComponent().getClassName());
        assertEquals("Friends", chat.getStringExtra("msgfrom"));
        assertEquals("PHID1", chat.getStringExtra("msgphid"));
        // The group chat is told to return to the home screen.
        assertEquals("home", chat.getStringExtra("backto"));
    }

    @Test
    public void longPressCopiesOrDeletesThatChatOnly() {
        ActivityHome home = home();
        // Row 1 is 919000000001's chat; the dialog's negative button copies its latest text.
        Phone.longPress(row(home, 1)).findViewById(R.id.negativeBtn).performClick();
        assertNull("the long press opens no chat", shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("new order", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The positive button deletes the whole chat: both messages of 919000000001 go, and
        // 919000000002 keeps its one.
        Phone.longPress(row(home, 1)).findViewById(R.id.positiveBtn).performClick();
        ListView list = home.findViewById(R.id.ListViewchats);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(0, db.getmessages_from("919000000001", "PHID1").size());
        assertEquals(1, db.getmessages_from("919000000002", "PHID1").size());
    }

    @Test
    public void aPickedContactOpensAChatWithItsLastTenDigits() {
        Phone.grant(android.Manifest.permission.READ_CONTACTS);
        // A single pair sits at index 0, which matches the picked uri data/0 below.
        Phone.contacts("Asha", "+1 (202) 555-0147");
        ActivityHome home = home();
        home.findViewById(R.id.fab).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/0")));
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityWhatsappMessagePersonal.class.getName(), chat.getComponent().getClassName());
        // The digits of +1 (202) 555-0147 are 12025550147; their last ten, 2025550147, are
        // prefixed with 91.
        assertEquals("912025550147", chat.getStringExtra("msgfrom"));
        assertEquals("PHID1", chat.getStringExtra("msgphid"));
        assertEquals("9876543210", chat.getStringExtra("msgto"));
    }
}
