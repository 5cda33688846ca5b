package com.EvsaVan;

import static com.EvsaVan.PushMessagesTest.single;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.EvsaVan.DatabaseCenter.FcmMessageDataSource;
import com.EvsaVan.DatabaseCenter.WhatsappMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubs.StandIns;

/** The group chat (ActivityWhatsappMessagePersonalGroup) of group "Family" with two contacts. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    /**
     * These are the contacts' ten-digit numbers with 91 in front. Chitra of "Work" must get
     * nothing.
     */
    private static final Set<String> FAMILY = Set.of("919876543210", "919876501234");
    private int grid;
    private FcmMessageDataSource db;

    @Before
    public void setUp() {
        Phone.start();
        db = Phone.shop("9123456789");
        db.saveGroupName("Family", "NA", "", "");
        db.saveGroupName("Work", "NA", "", "");
        // getGroupName lists the newest group first, so Family, saved before Work, is at index 1.
        grid = db.getGroupName().get(1).getGrid();
        db.saveGroupContact("Asha", "9876543210", "", "", grid, "Family");
        db.saveGroupContact("Bala", "9876501234", "", "", grid, "Family");
        db.saveGroupContact("Chitra", "9000000001", "", "", db.getGroupName().get(0).getGrid(), "Work");
    }

    /** One send per contact of the group (found by the group's name) with the token of the chat's number, one stored row each, listed once. */
    @Test
    public void aTextGoesToEveryContactOfTheGroup() {
        db.deleteallnumbers(); // two business numbers, the chat's the newer one
        db.savenumbers("9123400000", "PHID2", "imei", "fcm", "Branch", "TOKEN2", "BIZ2");
        db.savenumbers("9123456789", "PHID1", "imei", "fcm", "Shop", "TOKEN1", "BIZ1");
        ActivityWhatsappMessagePersonalGroup chat = open("grponly");
        ((EditText) chat.findViewById(R.id.edt_chatmsg)).setText("Hello all");
        chat.findViewById(R.id.img_sendmessage).performClick();
        List<WhatsappMessage> rows = awaitRows(2);

        List<Map<String, String>> sent = StandIns.messages();
        assertEquals(FAMILY, sent.stream().map(m -> m.get("to")).collect(Collectors.toSet()));
        for (Map<String, String> m : sent) {
            // Every send carries the phone id and token of 9123456789, not those of the other
            // number.
            assertEquals("PHID1 text TOKEN1", m.get("phoneNumberId") + " " + m.get("type") + " " + m.get("token"));
            assertTrue(m.get("body"), m.get("body").contains("Hello all"));
        }
        Set<String> wamids = sent.stream().map(m -> m.get("id")).collect(Collectors.toSet());
        for (WhatsappMessage r : rows) {
            assertEquals("Hello all OUTGOING " + grid, r.getMsgtext() + " " + r.getMsgextra1() + " " + r.getMsgextra5());
            // Each stored row holds in extra2 the id of one send, and no id is claimed twice.
            // extra1 is the direction and extra5 the group id.
            assertTrue(wamids.remove(r.getMsgextra2()));
        }
        // The two stored copies show as one entry.
        assertEquals(1, list(chat).getCount());
    }

    @Test
    public void anImageWithCaptionGoesToEveryContact() throws Exception {
        ActivityWhatsappMessagePersonalGroup chat = open("group");
        chat.findViewById(R.id.img_photos).performClick();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Files.write(png.toPath(), png());
        Phone.pickImage(chat, png);

        // The preview dialog appears only after the picked image is handled, hence the wait.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.img_sendmessage2) != null);
        Dialog preview = ShadowDialog.getLatestDialog();
        ((EditText) preview.findViewById(R.id.edt_chatmsg2)).setText("Our new shop");
        preview.findViewById(R.id.img_sendmessage2).performClick();
        // Image and caption go to each contact as separate messages, so there are four sends and
        // four rows.
        awaitRows(4);

        String url = new JSONObject(new JSONObject(StandIns.messages().stream().filter(m -> m.get("type").equals("image"))
                .findFirst().get().get("body")).getString("image")).getString("link"); // the app sends the image object as a JSON string
        assertTrue(url, url.startsWith("https://download.example/uploads/"));
        assertEquals(Set.of("image 919876543210", "image 919876501234", "text 919876543210", "text 919876501234"),
                StandIns.messages().stream().map(m -> m.get("type") + " " + m.get("to")).collect(Collectors.toSet()));
        List<WhatsappMessage> images = db.getmessages_from("Family", "PHID1").stream()
                .filter(r -> r.getMsgtext().equals("Image")).collect(Collectors.toList());
        assertEquals(2, images.size());
        // Stored rows keep the uploaded link as their image.
        assertEquals(url, images.get(0).getMsgimage());
        assertEquals(2, list(chat).getCount()); // "Image" and "Our new shop", once each
    }

    @Test
    public void aTemplateFetchedFromTheCloudApiGoesToEveryContact() throws Exception {
        // Registers the template under business id BIZ1 with TOKEN1 so the template list can fetch
        // it.
        Phone.post("https://graph.facebook.com/v18.0/BIZ1/message_templates", "TOKEN1", "application/json", ("{\"name\":\"hello_world\",\"language\":\"en_US\","
                + "\"category\":\"MARKETING\",\"components\":[{\"type\":\"BODY\",\"text\":\"Hello from the shop\"}]}").getBytes());
        ActivityWhatsappMessagePersonalGroup chat = open("home");
        chat.findViewById(R.id.img_templates).performClick();
        // The template list fills asynchronously.
        Phone.waitFor(() -> templateList() != null && templateList().getCount() == 1);
        shadowOf(templateList()).populateItems();
        templateList().getChildAt(0).findViewById(R.id.imgnext).performClick();
        List<WhatsappMessage> rows = awaitRows(2);

        assertEquals(FAMILY, StandIns.messages().stream().map(m -> m.get("to")).collect(Collectors.toSet()));
        assertEquals("hello_world", new JSONObject(StandIns.messages().get(0).get("body")).getJSONObject("template").getString("name"));
        // A template send is stored as "Template : " followed by the template's name.
        assertEquals("Template : hello_world", rows.get(0).getMsgtext());
    }

    @Test
    public void aCloudApiErrorIsShownAndNothingStored() {
        // This template exists only locally. The Cloud API knows no template of that name and
        // refuses each send.
        db.saveTemplate("77", "retired_offer", "", "", "", "Old offer", "", "", "", "en_US", "MARKETING", "APPROVED", "", "", "");
        ActivityWhatsappMessagePersonalGroup chat = open("home");
        chat.findViewById(R.id.img_templates).performClick();
        shadowOf(templateList()).populateItems();
        templateList().getChildAt(0).findViewById(R.id.imgnext).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Phone.waitFor(() -> ShadowToast.shownToastCount() == 2); // one refused send per contact

        // The toast shows the Cloud API's error message as it arrives, and a refused send stores
        // no row.
        assertEquals("(#132001) Template name does not exist in the translation: retired_offer (en_US)", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getmessages_from("Family", "PHID1").isEmpty());
    }

    @Test
    public void searchCopyAndDeleteOneMessage() {
        String now = Phone.stamp(System.currentTimeMillis());
        db.save_whatsapp_message("WHATSAPP", now, "NA", "919876543210", "PHID1", "Family", "Hello all", "OUTGOING", "w1", "", "", "" + grid);
        db.save_whatsapp_message("WHATSAPP", now, "NA", "919876501234", "PHID1", "Family", "Hello all", "OUTGOING", "w2", "", "", "" + grid);
        db.save_whatsapp_message("WHATSAPP", now, "NA", "919876543210", "PHID1", "Family", "See you", "OUTGOING", "w3", "", "", "" + grid);
        // This row has the same text and group id but sender "Work". The chat and its deletes go
        // by the name in msgfrom, so this row stays out of Family's chat.
        db.save_whatsapp_message("WHATSAPP", now, "NA", "919876543210", "PHID1", "Work", "Hello all", "OUTGOING", "w4", "", "", "" + grid);
        ActivityWhatsappMessagePersonalGroup chat = open("home");
        // "Hello all" appears once for its two copies, plus "See you".
        assertEquals(2, list(chat).getCount());

        chat.findViewById(R.id.img_search).performClick();
        ((EditText) chat.findViewById(R.id.edt_chatsearchh)).setText("see");
        Phone.waitFor(() -> list(chat).getCount() == 1);
        chat.findViewById(R.id.img_backsearchhide).performClick();
        Phone.waitFor(() -> list(chat).getCount() == 2);

        // Row 1 is "See you". The negative button copies and the positive one deletes.
        row(chat, 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeBtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("See you", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(chat, 0).performLongClick(); // "Hello all": one stored copy per contact, both go
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        assertEquals(1, list(chat).getCount());
        assertEquals("See you", single(db.getmessages_from("Family", "PHID1")).getMsgtext());
        assertEquals(1, db.getmessages_from("Work", "PHID1").size());
    }

    @Test
    public void anIncomingImageIsFetchedAndSaved() throws Exception {
        // Uploads a PNG to get a media id the chat can fetch.
        String mediaId = new JSONObject(new OkHttpClient().newCall(new Request.Builder()
                .url("https://graph.facebook.com/v18.0/PHID1/media").header("Authorization", "Bearer TOKEN1")
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", "in.png", RequestBody.create(png(), MediaType.get("image/png"))).build())
                .build()).execute().body().string()).getString("id");
        db.save_whatsapp_message("WHATSAPP", Phone.stamp(System.currentTimeMillis()), "NA", "9123456789", "PHID1", "Family", "",
                "INCOMING", "wamid.IN1", mediaId, "NO", "");
        open("home");

        // Opening the chat fetches the media of the incoming row and replaces its image with the
        // path of a saved .jpg, even though a PNG was uploaded.
        Phone.waitFor(() -> db.getmessages_from("Family", "PHID1").get(0).getMsgimage().endsWith(".jpg"));
        File saved = new File(db.getmessages_from("Family", "PHID1").get(0).getMsgimage());
        assertTrue(saved.getPath(), saved.getParent().endsWith("/EvsaVan/DownloadImages") && saved.length() > 0);
        assertEquals("Image downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backReturnsToWhereTheChatWasOpenedFrom() {
        Map<String, Class<? extends Activity>> back = Map.of("home", ActivityHome.class,
                "group", ActivityWhatsappGroupsMessages.class, "grponly", ActivityWhatsappGroups.class);
        for (Map.Entry<String, Class<? extends Activity>> e : back.entrySet()) {
            ActivityWhatsappMessagePersonalGroup chat = open(e.getKey());
            chat.findViewById(R.id.linlay_back).performClick();
            assertEquals(e.getValue().getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static ActivityWhatsappMessagePersonalGroup open(String backto) {
        // A chat is named by phone id and group name; backto only picks the screen that back
        // returns to.
        Intent i = new Intent().putExtra("msgphid", "PHID1").putExtra("msgfrom", "Family").putExtra("backto", backto);
        return Robolectric.buildActivity(ActivityWhatsappMessagePersonalGroup.class, i).setup().get();
    }

    /** Lets the sends (posted 800 ms after the tap) run, then waits until n rows are stored. */
    private List<WhatsappMessage> awaitRows(int n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Phone.waitFor(() -> db.getmessages_from("Family", "PHID1").size() == n);
        return db.getmessages_from("Family", "PHID1");
    }

    private static ListView list(Activity chat) {
        return chat.findViewById(R.id.ListViewlast);
    }

    private static View row(Activity chat, int i) {
        // Robolectric lays out no list items until populateItems, so getChildAt would return null
        // before it.
        shadowOf(list(chat)).populateItems();
        return list(chat).getChildAt(i).findViewById(R.id.linlaychat);
    }

    private static ListView templateList() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : d.findViewById(R.id.ListViewlasttmp);
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Any valid image serves; a 4×4 black PNG keeps it small.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
