package com.EvsaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.EvsaVan.DatabaseCenter.FcmMessageDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The group chat list (ActivityWhatsappGroupsMessages), the home screen's groups tab. */
@RunWith(RobolectricTestRunner.class)
public class GroupsMessagesTest {

    @Before
    public void setUp() {
        Phone.start();
        FcmMessageDataSource db = Phone.db();
        // The two stamps are 48 hours apart. Only Family's row, whose latest message is from now,
        // shows the live marker.
        String now = Phone.stamp(System.currentTimeMillis()), twoDaysAgo = Phone.stamp(System.currentTimeMillis() - 48 * 3600_000L);
        db.save_whatsapp_message("WHATSAPP", twoDaysAgo, "NA", "919876543210", "PHID1", "Family", "old news", "OUTGOING", "wamid.1", "", "", "1");
        db.save_whatsapp_message("WHATSAPP", twoDaysAgo, "NA", "919000000001", "PHID1", "Work", "meeting at 5", "OUTGOING", "wamid.2", "", "", "2");
        db.save_whatsapp_message("WHATSAPP", now, "NA", "919876543210", "PHID1", "Family", "dinner tonight", "OUTGOING", "wamid.3", "", "", "1");
        // A personal message with no group id stays out of this list, so only two rows show.
        db.save_whatsapp_message("WHATSAPP", now, "NA", "9123456789", "PHID1", "919111111111", "a customer's text", "INCOMING", "wamid.4", "", "", "");
    }

    @Test
    public void showsTheLatestMessageOfEachGroupAndOpensItsChat() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        home.findViewById(R.id.btn_whatsgroups).performClick();
        ActivityWhatsappGroupsMessages list = Phone.follow(home, ActivityWhatsappGroupsMessages.class);

        assertEquals(2, ((ListView) list.findViewById(R.id.ListViewlast)).getCount());
        // Groups come newest first, each shown by its latest message rather than "old news".
        assertEquals("Family: dinner tonight, live", rowText(list, 0));
        assertEquals("Work: meeting at 5", rowText(list, 1));

        row(list, 0).performClick();
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityWhatsappMessagePersonalGroup.class.getName(), chat.getComponent().getClassName());
        assertEquals("PHID1", chat.getStringExtra("msgphid"));
        assertEquals("Family", chat.getStringExtra("msgfrom"));
        // With backto "group", back in the chat returns to this list.
        assertEquals("group", chat.getStringExtra("backto"));
    }

    @Test
    public void longPressCopiesOrDeletesThatGroupsChat() {
        ActivityWhatsappGroupsMessages list = Robolectric.buildActivity(ActivityWhatsappGroupsMessages.class).setup().get();
        // The negative button copies the latest text, and the long press itself starts nothing.
        Phone.longPress(row(list, 0)).findViewById(R.id.negativeBtn).performClick();
        assertNull("the long press opens no chat", shadowOf(list).getNextStartedActivity());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("dinner tonight", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(2, Phone.db().getmessages_from("Family", "PHID1").size()); // copying deletes nothing

        // Deleting takes every row of that group, "old news" too, and leaves Work's row and its
        // list entry.
        Phone.longPress(row(list, 0)).findViewById(R.id.positiveBtn).performClick();
        assertTrue(Phone.db().getmessages_from("Family", "PHID1").isEmpty());
        assertEquals(1, Phone.db().getmessages_from("Work", "PHID1").size());
        assertEquals(1, ((ListView) list.findViewById(R.id.ListViewlast)).getCount());
        assertEquals("Work: meeting at 5", rowText(list, 0));
    }

    @Test
    public void addIconOpensTheGroupsAndBackGoesHome() {
        ActivityWhatsappGroupsMessages list = Robolectric.buildActivity(ActivityWhatsappGroupsMessages.class).setup().get();
        list.findViewById(R.id.img_addnumber).performClick();
        Phone.follow(list, ActivityWhatsappGroups.class);
        list.findViewById(R.id.linlay_back).performClick();
        Phone.follow(list, ActivityHome.class);
    }

    private static View row(ActivityWhatsappGroupsMessages list, int i) {
        // Clicks and long presses go to linlaychat inside the item.
        return Phone.row(list.findViewById(R.id.ListViewlast), i).findViewById(R.id.linlaychat);
    }

    /** "group: text", plus ", live" when the live marker shows. */
    private static String rowText(ActivityWhatsappGroupsMessages list, int i) {
        View row = row(list, i);
        return ((TextView) row.findViewById(R.id.txt_whatsaname)).getText() + ": "
                + ((TextView) row.findViewById(R.id.txt_whatsamobile)).getText()
                + (row.findViewById(R.id.imglive).getVisibility() == View.VISIBLE ? ", live" : "");
    }
}
