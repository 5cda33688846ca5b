package com.EvsaVan;

import static org.junit.Assert.assertEquals;

import com.EvsaVan.DatabaseCenter.FcmMessageDataSource;
import com.EvsaVan.DatabaseCenter.WhatsappGroups;
import com.EvsaVan.DatabaseCenter.WhatsappMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules of FcmMessageDataSource that the chat lists and the settings rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {

    private FcmMessageDataSource db;

    @Before
    public void setUp() {
        Phone.start();
        db = Phone.db();
    }

    /**
     * Every row shares one timestamp, phone id PHID1 and direction INCOMING, so only the order of
     * the calls decides which row is latest.
     */
    private void save(String from, String text, String status, String wamid, String groupId) {
        db.save_whatsapp_message("", "01-Jan-2026 10:00:00 AM", "", "9876543210", "PHID1", from, text, "INCOMING", wamid, status, "", groupId);
    }

    private static List<String> texts(List<WhatsappMessage> messages) {
        List<String> texts = new ArrayList<>();
        for (WhatsappMessage m : messages) texts.add(m.getMsgfrom() + ":" + m.getMsgtext());
        return texts;
    }

    @Test
    public void chatListsKeepTheLatestMessagePerSender() {
        save("A", "a1", "", "w1", "");
        save("G", "g1", "", "w2", "7");
        save("B", "b1", "", "w3", "");
        save("A", "a2", "", "w4", "");
        save("G", "g2", "", "w5", "");
        // Senders come newest first, each shown by its latest row; G's g2 is kept even though it
        // has no group id.
        assertEquals(List.of("G:g2", "A:a2", "B:b1"), texts(db.get_whatsappmessages()));
        // the group list skips rows without a group before it keeps one per sender
        assertEquals(List.of("G:g1"), texts(db.get_whatsappmessagesonlygroup()));
    }

    @Test
    public void updatesKeepWhatTheyAreGivenEmpty() {
        db.saveGroupName("Friends", "weekend", "", "");
        int id = db.getGroupName().get(0).getGrid();
        // An empty argument leaves its column as it was, so only the remark changes.
        db.updateGroupname(id, "", "weekdays", "", "");
        WhatsappGroups group = db.getGroupName().get(0);
        assertEquals("Friends", group.getGrname());
        assertEquals("weekdays", group.getGrsubname());

        db.saveGroupContact("Asha", "2025550147", "", "", id, "Friends");
        int contact = db.getcountContacts("contactgrid = ?", new String[]{"" + id}).get(0).getContid();
        db.updateGroupcontact(contact, "", "2025550100");
        assertEquals("Asha", db.getcountContacts(null, null).get(0).getContname());
        assertEquals("2025550100", db.getcountContacts(null, null).get(0).getContmobile());

        save("A", "a1", "sent", "w1", "");
        // The status is read back as extra3; neither an empty status nor an empty image path may
        // overwrite "sent".
        db.updateMessageStatus("w1", "");
        db.updateMessageImagepath("w1", "");
        assertEquals("sent", db.get_whatsappmessages().get(0).getMsgextra3());

    }
}
